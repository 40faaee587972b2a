package app.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The feedback prompt of the share screens. A rating of four stars or more opens the app's store
 * page; any answer is then reported to the hosting activity, which must be a FeedbackListener.
 */
class FeedbackFragment : Fragment() {

    companion object {
        private const val ARG_PACKAGE = "package_name"

        fun newInstance(packageName: String) = FeedbackFragment().apply {
            arguments = Bundle().apply { putString(ARG_PACKAGE, packageName) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FeedbackView(inflater.context).apply { onRatingSubmitted = { onRated(it) } }

    private fun onRated(rating: Float) {
        if (rating >= 4f) {
            openStorePage(requireArguments().getString(ARG_PACKAGE).orEmpty())
        }
        (activity as? FeedbackView.FeedbackListener)?.onFeedbackSubmitted()
    }

    private fun openStorePage(packageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (_: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
