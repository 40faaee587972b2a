package collage;

import com.prineto.android.collageviews.CardView;

/**
 * What a CollageView reports: its cards' touch handler reports a card's delete badge tapped or the
 * card pressed, and the view reports touches that reach it outside every card.
 */
public interface CollageCallback {
    void onCardRemoved(CardView cardView);

    void onCardSelected(CardView cardView);

    void onCollageTouched();
}
