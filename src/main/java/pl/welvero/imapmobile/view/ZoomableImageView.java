package pl.welvero.imapmobile.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user pinch to zoom (up to MAX_ZOOM times
 * the fitted size) and drag the zoomed image. The image never leaves the view's edges and is
 * centred where it is smaller than the view.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_ZOOM = 5f;

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * A new image is fitted to the view. An image of the same size as the one shown (e.g. a
     * reloaded one) keeps the current zoom and position.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // The super constructor can set an image before this class's fields exist.
        if (scaleDetector != null && !isSameSize(previous, drawable)) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger left on the screen, without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private static boolean isSameSize(Drawable a, Drawable b) {
        return a != null && b != null && a.getIntrinsicWidth() == b.getIntrinsicWidth()
                && a.getIntrinsicHeight() == b.getIntrinsicHeight();
    }

    /**
     * Scales the image to fit the view whole and centres it. Waits for both a size and an image.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        applyMatrix();
    }

    /**
     * Moves the image back inside the view, then shows it with the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(getCorrection(bounds.left, bounds.right, getWidth()),
                    getCorrection(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Shift along one axis: centres an image shorter than the view, otherwise closes any gap at
     * either edge.
     */
    private static float getCorrection(float start, float end, int viewSize) {
        float length = end - start;
        if (length <= viewSize) {
            return (viewSize - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            matrix.getValues(matrixValues);
            float scale = matrixValues[Matrix.MSCALE_X];
            float newScale = Math.max(fitScale, Math.min(scale * detector.getScaleFactor(), fitScale * MAX_ZOOM));
            float factor = newScale / scale;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyMatrix();
            return true;
        }
    }
}
