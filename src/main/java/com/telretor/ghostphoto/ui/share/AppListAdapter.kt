/*
 * RecyclerView adapter that shows an icon and a name for each entry in its own copy of the app
 * list, and reports the tapped entry's package name to an optional listener. updateApps replaces
 * the whole list and redraws every row.
 */
package com.telretor.ghostphoto.ui.share

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemOurAppBinding
import app.model.AppInfo

class AppListAdapter(ourApps: ArrayList<AppInfo> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnAppClickListener {
        fun onAppSelected(appPackage: String)
    }

    /**
     * Copied, so later changes to the list passed in do not alter the rows.
     */
    private val apps: ArrayList<AppInfo> = ArrayList(ourApps)
    var listener: OnAppClickListener? = null

    fun updateApps(newApps: ArrayList<AppInfo>) {
        apps.clear()
        apps.addAll(newApps)
        notifyDataSetChanged()
    }

    class AppViewHolder(val binding: ItemOurAppBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val app = apps[position]
        if (holder is AppViewHolder) {
            val binding = holder.binding
            // Captures this row's app at bind time; with a null listener, taps do nothing.
            binding.root.setOnClickListener { listener?.onAppSelected(app.packageName) }
            binding.imgAppIcon.setImageResource(app.icon)
            binding.tvAppName.text = app.name
        }
    }

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = AppViewHolder(
        ItemOurAppBinding.inflate(LayoutInflater.from(parent.context), parent, false),
    )
}
