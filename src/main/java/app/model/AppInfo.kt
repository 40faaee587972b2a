package app.model

/**
 * One app in the share screen's "other apps" grid; icon is a mipmap resource id.
 */
data class AppInfo(val name: String, val packageName: String, val icon: Int)
