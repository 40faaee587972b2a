package app.feedback

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import com.cutestudio.ghost.photo.editor.R

/**
 * Asks how the user likes the photo: stars, then Submit reports the rating to onRatingSubmitted.
 */
class FeedbackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The screen that hosts the feedback prompt, told once the user has answered.
     */
    interface FeedbackListener {
        fun onFeedbackSubmitted()
    }

    var onRatingSubmitted: ((Float) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_feedback, this)
        val ratingBar = findViewById<RatingBar>(R.id.ratingFeedback)
        findViewById<Button>(R.id.btnSubmitFeedback).setOnClickListener {
            onRatingSubmitted?.invoke(ratingBar.rating)
        }
    }
}
