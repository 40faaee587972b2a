/* Stand-in for the puzzle library's view (com.xiaopo.flying.puzzle, not served here), with the
 * members the app calls. It lays the photos out in the layout's areas (photo i in area i), draws
 * them clipped to the areas with optional lines and shape borders, and lets a piece be picked by a
 * tap, panned by a drag, swapped by a drag onto another area, and replaced, turned, mirrored and
 * zoomed through the calls below. */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private static final float ZOOM_STEP = 1.1f;

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int handlingPosition = -1;
    private final RectF bounds = new RectF();
    private float piecePadding;
    private float pieceRadian;
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean canSwap = true;
    private Drawable shapeBorderDrawable;
    private OnPieceSelectedListener onPieceSelectedListener;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapeBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shapeBorderPath = new Path();
    private int touchedPosition = -1;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{linePaint, selectedPaint, shapeBorderPaint}) {
            paint.setStyle(Paint.Style.STROKE);
        }
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        selectedPaint.setStrokeWidth(3 * density);
        selectedPaint.setColor(Color.BLACK);
        shapeBorderPaint.setStrokeWidth(4 * density);
        shapeBorderPaint.setColor(Color.TRANSPARENT);
    }

    /** Drops the pieces: the photos are added again for the new layout. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        handlingPosition = -1;
        refresh();
    }

    /** Puts the photo in the next free area; photos beyond the area count are ignored. */
    public void addPiece(Bitmap bitmap) {
        if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) return;
        pieces.add(new PuzzlePiece(bitmap, "", puzzleLayout.getArea(pieces.size())));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** Replaces the photo of the handling piece; the new one starts unturned and unzoomed. */
    public void replace(Bitmap bitmap, String path) {
        if (handlingPosition < 0) return;
        pieces.get(handlingPosition).set(bitmap, path);
        invalidate();
    }

    /** Swaps the bitmap of the piece at position (a re-render of its photo): turn and zoom stay. */
    public void replacePiece(Bitmap bitmap, int position) {
        if (position < 0 || position >= pieces.size()) return;
        pieces.get(position).bitmap = bitmap;
        invalidate();
    }

    /** Lays the areas out again (after a layout, padding or radian change) and redraws. */
    public void refresh() {
        if (puzzleLayout != null && !bounds.isEmpty()) {
            puzzleLayout.layout(bounds, piecePadding, pieceRadian);
        }
        invalidate();
    }

    public int getHandlingPiecePosition() {
        return handlingPosition;
    }

    /** Unselects the piece without redrawing (the caller redraws). */
    public void clearHandling() {
        handlingPosition = -1;
    }

    public void clearHandlingPieces() {
        clearHandling();
        invalidate();
    }

    public void rotate(float degree) {
        if (handlingPosition < 0) return;
        pieces.get(handlingPosition).turn.postRotate(degree);
        invalidate();
    }

    public void flipHorizontally() {
        if (handlingPosition < 0) return;
        pieces.get(handlingPosition).turn.postScale(-1, 1);
        invalidate();
    }

    public void flipVertically() {
        if (handlingPosition < 0) return;
        pieces.get(handlingPosition).turn.postScale(1, -1);
        invalidate();
    }

    public void zoomIn() {
        if (handlingPosition < 0) return;
        pieces.get(handlingPosition).zoom *= ZOOM_STEP;
        invalidate();
    }

    /** Zooms out down to the size that just covers the area. */
    public void zoomOut() {
        if (handlingPosition < 0) return;
        PuzzlePiece piece = pieces.get(handlingPosition);
        piece.zoom = Math.max(1f, piece.zoom / ZOOM_STEP);
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setPiecePadding(float padding) {
        piecePadding = padding;
        refresh();
    }

    public void setPieceRadian(float radian) {
        pieceRadian = radian;
        refresh();
    }

    public void setShapePadding(float padding) {
        if (puzzleLayout != null) puzzleLayout.setPadding(padding);
        refresh();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /** Lines can't be dragged here, so there are no handle bars to colour. */
    public void setHandleBarColor(int color) {
    }

    /** Pieces change at once here; there is nothing to animate. */
    public void setAnimateDuration(int duration) {
    }

    public void setCanSwap(boolean canSwap) {
        this.canSwap = canSwap;
    }

    /** Colour of the border drawn along every area's outline; transparent draws none. */
    public void setShapeBorderColor(int color) {
        shapeBorderPaint.setColor(color);
        shapeBorderDrawable = null;
        invalidate();
    }

    /** Paints the shape border with the drawable instead of a colour. */
    public void setShapeBorderBitmap(Drawable drawable) {
        shapeBorderDrawable = drawable;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || bounds.isEmpty()) return;
        for (PuzzlePiece piece : pieces) {
            piece.draw(canvas, bitmapPaint);
            drawShapeBorder(canvas, piece.area.createPath());
        }
        if (needDrawLine) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                canvas.drawPath(puzzleLayout.getArea(i).createPath(), linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(bounds, linePaint);
        }
        if (handlingPosition >= 0) {
            canvas.drawPath(pieces.get(handlingPosition).area.createPath(), selectedPaint);
        }
    }

    private void drawShapeBorder(Canvas canvas, Path outline) {
        if (shapeBorderDrawable != null) {
            shapeBorderPaint.getFillPath(outline, shapeBorderPath);
            canvas.save();
            canvas.clipPath(shapeBorderPath);
            shapeBorderDrawable.setBounds(0, 0, getWidth(), getHeight());
            shapeBorderDrawable.draw(canvas);
            canvas.restore();
        } else if (Color.alpha(shapeBorderPaint.getColor()) != 0) {
            canvas.drawPath(outline, shapeBorderPaint);
        }
    }

    /** The topmost piece under the point (later areas are drawn over earlier ones), or -1. */
    private int findPiece(float x, float y) {
        for (int i = pieces.size() - 1; i >= 0; i--) {
            if (pieces.get(i).area.contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * A tap picks the piece under it (or none) and tells the listener; a drag pans the touched
     * piece's photo and, when swapping is on and it ends over another piece, swaps the two photos.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null || bounds.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedPosition = findPiece(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && touchedPosition >= 0) {
                    PuzzlePiece piece = pieces.get(touchedPosition);
                    piece.offsetX += x - lastX;
                    piece.offsetY += y - lastY;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    handlingPosition = touchedPosition;
                    if (touchedPosition >= 0 && onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(pieces.get(touchedPosition), touchedPosition);
                    }
                } else if (canSwap && touchedPosition >= 0) {
                    int target = findPiece(x, y);
                    if (target >= 0 && target != touchedPosition) {
                        PuzzlePiece from = pieces.get(touchedPosition);
                        PuzzlePiece to = pieces.get(target);
                        Bitmap bitmap = to.bitmap;
                        String path = to.path;
                        to.set(from.bitmap, from.path);
                        from.set(bitmap, path);
                    }
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
