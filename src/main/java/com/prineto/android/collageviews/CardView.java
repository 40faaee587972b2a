/*
 * Shows one bitmap as a collage card that sizes itself to the bitmap's aspect ratio, draws an
 * optional border and, while selected, a delete badge, and can erase bitmap pixels under the
 * finger. Each method here that assigns the bitmap field also builds a new bitmapCanvas on it and
 * passes it to setImageBitmap, which keeps the shown image and the erase target in step. Touches
 * go to CardTouchHandler until setEraseMode installs EraseTouchListener. That listener paints
 * transparent strokes through bitmapCanvas and moves centerX and centerY, where onDraw shows the
 * eraser indicator.
 */
package com.prineto.android.collageviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import collage.CardTouchHandler;
import collage.CollageCallback;

public class CardView extends ImageView {

  /**
   * Screen-pixel defaults; the erase offset, erase stroke width and border width are divided by
   * getScaleX where used, so their on-screen size ignores the card's scale.
   */
  public static final float DEFAULT_ERASE_OFFSET = 100;
  public static final float DEFAULT_ERASE_STROKE_WIDTH = 50;
  public static final float DEFAULT_BORDER_WIDTH = 0f;

  /**
   * Four x,y pairs in the order top-left, top-right, bottom-left, bottom-right, as written by
   * updateCorners.
   */
  public final float[] corners = new float[8];

  /**
   * Eraser indicator position in view coordinates; onMeasure resets it to the view centre and each
   * erase touch moves it.
   */
  public float centerX;
  public float centerY;
  public int viewWidth;
  public int viewHeight;

  public float borderWidth = DEFAULT_BORDER_WIDTH;
  public int borderColor = Color.WHITE;
  public Paint borderPaint;
  public CardTouchHandler touchHandler;

  public float locationX = 0.5f;
  public float locationY = 0.5f;
  public Bitmap bitmap;
  public boolean isSelected = false;
  public boolean drawDel = true;

  public boolean eraseMode = false;
  /**
   * Draws straight into bitmap; erase strokes go through it, so it must be rebuilt after every
   * bitmap replacement.
   */
  public Canvas bitmapCanvas;
  public Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public float eraseOffset = DEFAULT_ERASE_OFFSET;
  public float eraseStrokeWidth = DEFAULT_ERASE_STROKE_WIDTH;
  public Path erasePath = new Path();

  public static Bitmap flipHorizontal(Bitmap bmp) {
    Matrix matrix = new Matrix();
    matrix.preScale(-1, 1);
    return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
  }

  public static Bitmap flipVertical(Bitmap bmp) {
    Matrix matrix = new Matrix();
    matrix.preScale(1, -1);
    return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
  }

  /**
   * createBitmap sizes the result to the rotated bounds, so a 400x300 bitmap turned 90 degrees
   * gives 300x400.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }

  public CardView(Context context) {
    this(context, null);
    init();
  }

  public CardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    init();
  }

  public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
    initBorderPaint();
  }

  @Override @SuppressLint("RestrictedApi") public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    updateCorners(corners);

    float bitmapStartX = corners[0];
    float bitmapStartY = corners[1];
    float lowerLeftX = corners[4];
    float lowerLeftY = corners[5];
    float lowerRightX = corners[6];
    float lowerRightY = corners[7];

    float viewScaleX = getScaleX();
    if (borderWidth > 0) {
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(borderColor);
      // Divided by scale so the border shows borderWidth screen pixels, and inset by half the
      // stroke so the line stays inside the view: borderWidth 8 at scale 2 gives a 4-unit stroke
      // inset by 2.
      float noScaleStrokeWidth = borderWidth / viewScaleX;
      borderPaint.setStrokeWidth(noScaleStrokeWidth);
      float offset = noScaleStrokeWidth / 2;
      canvas.drawRect(bitmapStartX + offset, bitmapStartY + offset, getWidth() - offset,
          getHeight() - offset, borderPaint);
    }

    if (drawDel && isSelected) {
      //region Draw delete icon
      float angle = computeAngle(lowerRightX, lowerRightY, lowerLeftX, lowerLeftY);
      // Rotates by the bottom edge's angle; with the corners from updateCorners that edge is
      // horizontal, so atan2 gives 0 and the badge is drawn unrotated.
      canvas.rotate(angle);

      // Draw filled red circle
      borderPaint.setStyle(Paint.Style.FILL);
      borderPaint.setColor(Color.parseColor("#E21B1B"));
      // At scale 1 the circle has radius 24 and centre (48, 48); all badge sizes shrink as the
      // scale grows so the badge keeps its screen size.
      float circleRadius = 24 / viewScaleX;
      float centerPadding = circleRadius * 2;
      float cx = centerPadding;
      float cy = cx;
      canvas.drawCircle(cx, cy, circleRadius, borderPaint);

      // Draw white line
      borderPaint.setColor(Color.parseColor("#FFFFFF"));
      borderPaint.setStrokeWidth(1f);
      // At scale 1 this fills a 32 by 8 bar from (32, 44) to (64, 52), centred on the circle.
      float left = 32 / viewScaleX;
      float top = 44 / viewScaleX;
      float right = 64 / viewScaleX;
      float bottom = 52 / viewScaleX;
      canvas.drawRect(new RectF(left, top, right, bottom), borderPaint);

      //endregion
      touchHandler.setDeleteButtonSize((int) (2 * centerPadding), (int) (2 * centerPadding));
    } else {
      // Reports a 0 by 0 delete button when no badge shows; otherwise the size is 96 square at
      // scale 1.
      touchHandler.setDeleteButtonSize(0, 0);
    }
  }

  /**
   * Returns degrees in -180..180 for the vector from (originX, originY) to (px, py). atan2 copes
   * with a zero x difference; a point straight below gives 90.
   */
  public final float computeAngle(float px, float py, float originX, float originY) {
    return (float) Math.toDegrees(Math.atan2(py - originY, px - originX));
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * Shows the new bitmap before recycling the old one, skips recycling when equals reports them
   * the same, and only prints a RuntimeException from recycle.
   */
  public void replaceBitmap(Bitmap bitmap) {
    Bitmap oldBitmap = this.bitmap;
    this.bitmap = bitmap;
    bitmapCanvas = new Canvas(bitmap);
    setImageBitmap(bitmap);

    if (oldBitmap != null && !oldBitmap.equals(bitmap)) {
      try {
        oldBitmap.recycle();
      } catch (RuntimeException ex) {
        ex.printStackTrace();
      }
    }

    requestLayout();
  }

  public void flipHorizontally() {
    bitmap = flipHorizontal(bitmap);
    bitmapCanvas = new Canvas(bitmap);
    setImageBitmap(bitmap);
    requestLayout();
  }

  public void flipVertically() {
    bitmap = flipVertical(bitmap);
    bitmapCanvas = new Canvas(bitmap);
    setImageBitmap(bitmap);
    requestLayout();
  }

  public void setDrawDel(boolean b) {
    this.drawDel = b;
  }

  /**
   * Writes the unscaled view rectangle from viewWidth and viewHeight; the view's own scale and
   * rotation are not applied.
   */
  public final void updateCorners(float[] bitmapPoints) {
    // top left
    bitmapPoints[0] = 0;
    bitmapPoints[1] = 0;
    // top right
    bitmapPoints[2] = this.viewWidth;
    bitmapPoints[3] = 0;
    // bottom left
    bitmapPoints[4] = 0;
    bitmapPoints[5] = this.viewHeight;
    //bottom right;
    bitmapPoints[6] = this.viewWidth;
    bitmapPoints[7] = this.viewHeight;
  }

  @Override public void onDraw(Canvas canvas) {
    // Skips all drawing while the bitmap is null or recycled, since drawing a recycled bitmap
    // throws.
    if (bitmap != null && !bitmap.isRecycled()) {
      super.onDraw(canvas);
      if (isSelected && eraseMode) {
        indicatorPaint.setStrokeWidth(2f / getScaleX());
        indicatorPaint.setStyle(Paint.Style.STROKE);
        // A ring of the eraser's diameter at the erase point, then a dot eraseOffset below it,
        // which lands on the finger because the listener sets centerY to the touch y minus that
        // same offset.
        canvas.drawCircle(centerX, centerY, eraseStrokeWidth / 2 / getScaleX(), indicatorPaint);
        indicatorPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY + eraseOffset / getScaleX(), 12 / getScaleX(), indicatorPaint);
      }
    }
  }

  /**
   * Shrinks one side of the offered size to the bitmap's ratio: a 1000x1000 spec with a 400x200
   * bitmap gives ratio1 1 below ratio2 2, so height becomes 200*1000/400 = 500.
   */
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    float width, height;
    width = MeasureSpec.getSize(widthMeasureSpec);
    height = MeasureSpec.getSize(heightMeasureSpec);
    if (bitmap != null && !bitmap.isRecycled()) {
      float ratio1 = width / height;
      float ratio2 = bitmap.getWidth() * 1.0f / bitmap.getHeight();
      if (ratio1 > ratio2) {
        width = bitmap.getWidth() * height / bitmap.getHeight();
      } else {
        height = bitmap.getHeight() * width / bitmap.getWidth();
      }
      viewWidth = (int) width;
      viewHeight = (int) height;
      setMeasuredDimension(viewWidth, viewHeight);
    } else {
      // Without a usable bitmap the spec sizes are stored, but the measured size stays as
      // super.onMeasure set it.
      viewWidth = MeasureSpec.getSize(widthMeasureSpec);
      viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
    centerX = viewWidth / 2;
    centerY = viewHeight / 2;
  }

  @SuppressLint("ClickableViewAccessibility") public final void init() {
    // FIT_XY stretches the bitmap over the whole view; onMeasure keeps the view at the bitmap's
    // ratio, so the stretch does not distort it.
    setScaleType(ScaleType.FIT_XY);
    touchHandler = new CardTouchHandler();
    setOnTouchListener(touchHandler);
    erasePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    erasePaint.setStyle(Paint.Style.STROKE);
    // Round caps let a zero-length path, as a tap produces, erase a dot.
    erasePaint.setStrokeCap(Paint.Cap.ROUND);
    erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    indicatorPaint.setColor(Color.GREEN);
  }

  public final void initBorderPaint() {
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);
  }

  public void setEraseMode(boolean eraseMode) {
    if (eraseMode) {
      setOnTouchListener(new EraseTouchListener());
    } else {
      setOnTouchListener(touchHandler);
    }
    this.eraseMode = eraseMode;
    invalidate();
  }

  public void setBitmap(Bitmap bitmap) {
    // The previous bitmap is recycled first, and the new one must be mutable, since Canvas throws
    // on an immutable bitmap.
    if (this.bitmap != null && !this.bitmap.isRecycled()) {
      this.bitmap.recycle();
    }
    this.bitmap = bitmap;
    bitmapCanvas = new Canvas(this.bitmap);
    setImageBitmap(this.bitmap);
  }

  public void setBorderColor(String color) {
    this.borderColor = Color.parseColor(color);
    invalidate();
  }

  public void setBorderStrokeWidth(int strokeWidth) {
    // A width of 0 or less turns the border off in dispatchDraw.
    this.borderWidth = strokeWidth;
    this.borderPaint.setStrokeWidth(borderWidth);
    invalidate();
  }

  public void setCallback(CollageCallback touchCallback) {
    touchHandler.setCallback(touchCallback);
    touchHandler.setCardView(this);
    invalidate();
  }

  public void setEraseOffset(float eraseOffset) {
    this.eraseOffset = eraseOffset;
    invalidate();
  }

  public void setEraseStrokeWidth(float eraseStrokeWidth) {
    this.eraseStrokeWidth = eraseStrokeWidth;
    invalidate();
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
    // Deselecting also leaves erase mode, restoring the normal touch handler.
    if (!isSelected)
      setEraseMode(false);
    invalidate();
  }

  public void rotate90() {
    bitmap = rotateBitmap(bitmap, 90);
    bitmapCanvas = new Canvas(bitmap);
    setImageBitmap(bitmap);
    requestLayout();
  }

  public void disableTransformGestures() {
    touchHandler.translateEnabled = false;
    touchHandler.scaleEnabled = false;
    touchHandler.rotateEnabled = false;
  }

  public void setLocation(float locationX, float locationY) {
    this.locationX = locationX;
    this.locationY = locationY;
  }

  public float getEraseOffset() {
    return eraseOffset;
  }

  public float getEraseStrokeWidth() {
    return eraseStrokeWidth;
  }

  public float getLocationX() {
    return locationX;
  }

  public float getLocationY() {
    return locationY;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public class EraseTouchListener implements OnTouchListener {

    @Override public boolean onTouch(View v, MotionEvent event) {
      // Returning false outside erase mode leaves the event unconsumed for the view's own
      // handling.
      if (!eraseMode) return false;
      float scale = getScaleX();
      float x = event.getX();
      float y = event.getY();
      // Divided by scale to keep on-screen size: stroke 50 at scale 2 is 25 view units, and offset
      // 100 puts the erase point 50 units above the finger.
      float noScaleStrokeWidth = eraseStrokeWidth / scale;
      float noScaleOffsetY = eraseOffset / scale;
      erasePaint.setStrokeWidth(noScaleStrokeWidth);
      // The path is in view units; FIT_XY stretches the bitmap over the view, so the canvas maps
      // the view onto the bitmap's pixels, stroke width included.
      Matrix viewToBitmap = new Matrix();
      // A 400x200 view over an 800x400 bitmap scales by 2, so path point (100, 50) erases bitmap
      // pixel (200, 100).
      viewToBitmap.setScale(bitmap.getWidth() * 1f / getWidth(), bitmap.getHeight() * 1f / getHeight());
      bitmapCanvas.setMatrix(viewToBitmap);
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          erasePath.moveTo(x, y - noScaleOffsetY);
          erasePath.lineTo(x, y - noScaleOffsetY);
          centerX = x;
          centerY = y - noScaleOffsetY;
          bitmapCanvas.drawPath(erasePath, erasePaint);
          invalidate();
          break;

        case MotionEvent.ACTION_MOVE:
          erasePath.lineTo(x, y - noScaleOffsetY);
          centerX = x;
          centerY = y - noScaleOffsetY;
          // The whole path is redrawn on each move; clearing already cleared pixels changes
          // nothing, so this equals drawing only the newest segment.
          bitmapCanvas.drawPath(erasePath, erasePaint);
          invalidate();
          break;

        case MotionEvent.ACTION_UP:
          erasePath.lineTo(x, y - noScaleOffsetY);
          centerX = x;
          centerY = y - noScaleOffsetY;
          bitmapCanvas.drawPath(erasePath, erasePaint);
          invalidate();
          // Reset so the next gesture starts a new path instead of joining this one.
          erasePath.reset();
          break;
      }
      return true;
    }
  }
}
