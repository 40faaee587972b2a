/*
 * Holds an ordered list of CardView cards plus the index of the selected one, and lays them out as
 * children of a RelativeLayout. Methods that act on the selected card first check selectedIndex
 * against the list, so an index outside 0..size-1 makes them do nothing or return defaults. Adding
 * or inserting only changes the list and requests a layout. onMeasure then stores the measured
 * size and calls layoutCards, which, unless the list is empty or layoutLocked is set, removes
 * every child and re-adds each card with margins from its location fractions or chosen at random.
 * Border width, border colour and the touch callback are kept here, pushed to existing cards when
 * set and applied to each new card in addCard and insertCard.
 */
package com.prineto.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.IntRange;

import collage.CollageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A RelativeLayout which holds and lays out CardView(s).
 * Some common use-cases:
 * - Use CollageView.setDrawables to display a list of drawables.
 * - Use CollageView.setBitmaps to display a list of bitmaps.
 * - Use CollageView.setResources to display a list of resources.
 * - Use some of other APIs to perform other operations such as removeSelected(), enableErase(), flipSelectedVertically()...
 */
public class CollageView extends RelativeLayout {

  public final String DEFAULT_BORDER_COLOR = "#FFD4B081";

  public Context context;
  public final Random random = new Random();
  /**
   * List order is drawing order: layoutCards re-adds views in this order, so later cards draw over
   * earlier ones.
   */
  public List<CardView> cards;
  public int measuredWidth;
  public int measuredHeight;

  public CollageCallback touchCallback;
  public int cardBorderWidth;
  public String cardBorderColor;
  /**
   * Index into cards of the selected card; set to -1 by clearSelection and after a removal.
   */
  public int selectedIndex;
  /**
   * When true, layoutCards leaves the current children untouched.
   */
  public boolean layoutLocked;
  public boolean randomLayout;
  public boolean fixedCollage;
  public boolean eraseEnabled;

  public CollageView(Context context) {
    this(context, null);
    init(context);
  }

  public CollageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    init(context);
  }

  public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    cards = new ArrayList<>();
    layoutLocked = false;
    fixedCollage = false;
    randomLayout = false;
    cardBorderWidth = 0;
    cardBorderColor = "";
    eraseEnabled = false;
    init(context);
  }

  /**
   * Cards built from a drawable or resource keep a null bitmap field, so layoutCards places them
   * at the fixed fallback margins.
   */
  public void addResourceCard(int resId) {
    CardView card = new CardView(context);
    card.setImageResource(resId);
    addCard(card);
  }

  /**
   * setBitmap stores the bitmap in the card so it can be erased, flipped and placed by its own
   * size.
   */
  public void insertBitmapCard(int i,Bitmap bmp,float x,float y){
    CardView card = new CardView(context);
    card.setImageBitmap(bmp);
    card.setLocation(x,y);
    card.setBitmap(bmp);
    insertCard(i,card);
  }

  public void addBitmapCard(Bitmap bmp) {
    CardView card = new CardView(context);
    card.setImageBitmap(bmp);
    addCard(card);
  }

  /**
   * A null bitmap adds nothing.
   */
  public void addLocatedBitmapCard(Bitmap bmp,float x,float y) {
    if (bmp == null) return;
    CardView card = new CardView(context);
    card.setImageBitmap(bmp);
    card.setLocation(x,y);
    card.setBitmap(bmp);
    addCard(card);
  }

  /**
   * isDraw sets whether the card shows its delete badge while selected.
   */
  public void addBitmapCardWithDel(Bitmap bmp,float x,float y,boolean isDraw) {
    if (bmp == null) return;
    CardView card = new CardView(context);
    card.setImageBitmap(bmp);
    card.setLocation(x,y);
    card.setBitmap(bmp);
    card.setDrawDel(isDraw);
    addCard(card);
  }

  public void addDrawableCard(Drawable drawable) {
    CardView card = new CardView(context);
    card.setImageDrawable(drawable);
    addCard(card);
  }

  public final void init(Context context) {
    this.context = context;
    // Lets separate pointers go to different cards at the same time.
    this.setMotionEventSplittingEnabled(true);
    setBackgroundColor(Color.TRANSPARENT);
  }

  @Override public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

  /**
   * The size is stored before layoutCards, which needs it for margins, and layoutCards runs before
   * super.onMeasure so the re-added children are measured in this same pass.
   */
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    layoutCards();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    // Reached when no card handles the touch; returning false means Android sends this view no
    // further events of that gesture, so the callback fires once per unhandled gesture.
    super.onTouchEvent(event);
    if(touchCallback!=null){
        touchCallback.onCollageTouched();
    }
    return false;
  }

  /**
   * Moves the selected card to the end of the list: [A, B, C] with index 0 becomes [B, C, A] with
   * index 2. Only the list changes here; child order follows it when layoutCards next re-adds the
   * views.
   */
  public void bringSelectedToFront() {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      CardView card = cards.get(selectedIndex);
      cards.remove(card);
      cards.add(card);
      selectedIndex = cards.size() - 1;
      invalidate();
    }
  }

  public void clearSelection() {
    if (selectedIndex >= 0) {
      if (cards.size() > 0 && selectedIndex < cards.size()) {
        cards.get(selectedIndex).setIsSelected(false);
      }
    }
    selectedIndex = -1;
  }

  /**
   * Removes the card from both the list and the children, and clears the selection.
   */
  public void removeSelected() {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      CardView card = cards.get(selectedIndex);
      cards.remove(selectedIndex);
      selectedIndex = -1;
      removeView(card);
    }
  }

  /**
   * Finds the card's index by selecting it; a card not in the list leaves selectedIndex at -1, so
   * the range check fails and nothing is removed.
   */
  public void removeCard(CardView card) {
    setCardSelected(card);
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.remove(selectedIndex);
      card.setVisibility(GONE);
      removeView(card);
      selectedIndex = -1;
    }
  }

  public void flipSelectedHorizontally() {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).flipHorizontally();
    }
  }

  public void flipSelectedVertically() {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).flipVertically();
    }
  }

  /**
   * New cards pick the callback up in addCard and insertCard.
   */
  public void setCallback(CollageCallback touchCallback){
    this.touchCallback = touchCallback;
    if(cards.size()>0){
      for (CardView card : cards) {
        card.setCallback(this.touchCallback);
      }
    }
  }

  public void setCardBorderColor(String colorHex) {
    cardBorderColor = colorHex;
    if (cards.size() > 0) {
      for (CardView card : cards) {
        card.setBorderColor(colorHex);
      }
    }
  }

  public int getSelectedPosition() {
    return selectedIndex;
  }

  public void setCardBorderWidth(int width) {
    this.cardBorderWidth = width;
    if (cards.size() > 0) {
      for (CardView card : cards) {
        card.setBorderStrokeWidth(width);
      }
    }
  }

  /**
   * Deselects the previous card before looking up the new one's index.
   */
  public void setCardSelected(CardView card) {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setIsSelected(false);
    }
    selectedIndex = cards.indexOf(card);
    if (selectedIndex < cards.size()) {
      card.setIsSelected(true);
    }
  }

  public void setDrawDel(boolean b) {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setDrawDel(b);
    }
  }

  public void setEraseOffset(int eraseOffset) {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setEraseOffset(eraseOffset);
    }
  }

  public void setEraseStrokeWidth(int eraseStrokeWidth) {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setEraseStrokeWidth(eraseStrokeWidth);
    }
  }

  /**
   * Stores any index; one outside the list leaves no card marked selected.
   */
  public void setSelectedPosition(int i) {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setIsSelected(false);
    }
    selectedIndex = i;
    if (i >= 0 && i < cards.size()) {
      cards.get(i).setIsSelected(true);
    }
  }

  /**
   * Rebuilds the children from scratch on each measure pass, with each card sized to its
   * drawable's intrinsic size.
   */
  public final void layoutCards() {
    if (cards.isEmpty() || layoutLocked) {
      return;
    }
    removeAllViews();
    for (CardView cardView : cards) {
      LayoutParams params = new LayoutParams(cardView.getDrawable().getIntrinsicWidth(),
          cardView.getDrawable().getIntrinsicHeight());
      if(randomLayout) {
        // The left margin falls in -w/4 up to 3w/4: with measuredWidth 800, nextInt gives 0..799,
        // and subtracting 200 gives -200..599.
        final int x = random.nextInt(measuredWidth) - measuredWidth / 4;
        final int y = random.nextInt(measuredHeight) - measuredHeight / 4;
        params.leftMargin = x;
        params.topMargin = y;
        params.rightMargin = -x;
        params.bottomMargin = -y;
      }else{
        if(cardView.getBitmap()!=null) {
          // Centres the card on its location fraction: width 1000, locationX 0.5 and a 400-wide
          // bitmap give leftMargin 500 - 200 = 300.
          int x = (int) ((measuredWidth * cardView.getLocationX()) - cardView.getBitmap().getWidth() / 2);
          int y = (int) ((measuredHeight * cardView.getLocationY()) - cardView.getBitmap().getHeight() / 2);

          params.leftMargin = x;
          params.topMargin = y;
        }else{
          // Cards without a bitmap field all go to this fixed offset.
          params.leftMargin = 300;
          params.topMargin = 300;
        }
      }
      if(fixedCollage){
        // Applied during layout, so setFixedCollage affects cards only when layoutCards next runs.
        cardView.disableTransformGestures();
      }
      addView(cardView, params);
    }
  }

  public void setRandom(boolean random) {
    this.randomLayout = random;
  }

  public void rotateSelected() {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).rotate90();
    }
  }

  public void setFixedCollage(boolean fixedCollage) {
    this.fixedCollage = fixedCollage;
  }

  public int getCount(){
    return cards.size();
  }

  public void enableErase(){
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setEraseMode(true);
      // This flag only records erase state for isEraseEnabled; it does not change any card's delete
      // badge.
      this.eraseEnabled = true;
    }
  }

  public void disableErase(){
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).setEraseMode(false);
      this.eraseEnabled = false;
    }
  }

  /**
   * Falls back to CardView's defaults when no card is selected.
   */
  public int getCardEraseOffset() {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      return (int) cards.get(selectedIndex).getEraseOffset();
    }
    return (int) CardView.DEFAULT_ERASE_OFFSET;
  }

  public int getCardEraseStrokeWidth() {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      return (int) cards.get(selectedIndex).getEraseStrokeWidth();
    }
    return (int) CardView.DEFAULT_ERASE_STROKE_WIDTH;
  }

  public int getImageCardAlpha() {
    if (cards.size() > 0 && selectedIndex >= 0 && selectedIndex < cards.size()) {
      return cards.get(selectedIndex).getImageAlpha();
    }
    // 255 is fully opaque.
    return 255;
  }

  public boolean isEraseEnabled(){
    return this.eraseEnabled;
  }

  /**
   * The index must be in 0..size. The card is only stored here; its view is added by layoutCards
   * on the measure pass this requests.
   */
  public final void insertCard(int atIndex,CardView card){
    card.setBorderStrokeWidth(cardBorderWidth);
    // A blank colour string, the initial value, is skipped, so the card keeps its own white
    // default.
    if (!TextUtils.isEmpty(cardBorderColor.trim())) {
      card.setBorderColor(cardBorderColor);
    }
    card.setCallback(touchCallback);
    cards.add(atIndex,card);
    invalidate();
    requestLayout();
  }

  /**
   * Same set-up as insertCard, but appends, so the card draws above all others.
   */
  public final void addCard(CardView card) {
    card.setBorderStrokeWidth(cardBorderWidth);
    if (!TextUtils.isEmpty(cardBorderColor.trim())) {
      card.setBorderColor(cardBorderColor);
    }
    card.setCallback(touchCallback);
    cards.add(card);
    invalidate();
    requestLayout();
  }

  public void setSelectedBitmap(Bitmap bmp) {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      cards.get(selectedIndex).replaceBitmap(bmp);
    }
  }

  public void setBitmaps(List<Bitmap> bitmaps) {
    // Only the list is cleared; the previous child views are removed when layoutCards rebuilds on
    // the measure pass the new cards request.
    this.cards.clear();
    for (Bitmap bmp : bitmaps) {
      addBitmapCard(bmp);
    }
  }

  public void setDrawables(List<Drawable> drawables) {
    this.cards.clear();
    for (Drawable drawable : drawables) {
      addDrawableCard(drawable);
    }
  }

  public void setResources(List<Integer> resources) {
    this.cards.clear();
    for (int resource : resources) {
      addResourceCard(resource);
    }
  }

  /**
   * Changes only the displayed image; the card's bitmap field, used for placement and erasing, is
   * left as it was.
   */
  public void setBitmapAt(int index, Bitmap b) {
    if (index < cards.size()) {
      final CardView view = cards.get(index);
      view.setImageBitmap(b);
      invalidate();
    }
  }

  public void setSelectedImageAlpha(@IntRange(from = 0, to = 255) int alpha) {
    if (selectedIndex >= 0 && selectedIndex < cards.size()) {
      final CardView view = cards.get(selectedIndex);
      view.setImageAlpha(alpha);
    }
  }

  /**
   * The replacement goes in at the same index, so the card keeps its drawing order; the old view
   * leaves the layout when layoutCards rebuilds.
   */
  public void replaceCardAt(int index, Bitmap bitmap,float x,float y) {
    if (index < cards.size()) {
      final CardView view = cards.get(index);
      cards.remove(view);

      CardView card = new CardView(context);
      card.setImageBitmap(bitmap);
      card.setLocation(x,y);
      card.setBitmap(bitmap);
      insertCard(index,card);
    }
  }
}
