/*
 * Makes an ImageView pinch-zoomable by combining two matrices: a base matrix that fits the
 * drawable inside the view's padding, and a zoom matrix built from scale gestures. applyMatrix
 * multiplies them into the matrix the view draws with. As a result, refitting after a layout or a
 * scale type change keeps the current zoom, and resetZoom clears the zoom without refitting. Touch
 * events go only to the scale detector.
 */
package app.common.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom on an ImageView: the image is fitted by the chosen scale type, and the pinch zooms
 * it between 1x and 3x around the fingers.
 */
public class ZoomAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_ZOOM = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
        // setImageMatrix takes effect only with the MATRIX scale type, so the requested fit is
        // computed in update instead.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // Refits after every layout so the base matrix follows size changes. Before the first
        // layout the size is zero, and update leaves the base matrix as identity.
        imageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> update());
    }

    /** FIT_CENTER and CENTER_INSIDE (which never enlarges) are told apart; others fit like FIT_CENTER. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
    }

    /** Fits the current drawable to the view again. */
    public void update() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        // The area inside the padding; the image matrix applies within the padding box, so the
        // target rectangle is in that space.
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // The smaller ratio makes the whole image fit. For example, a 1000x500 image in a
            // 500x500 area gives min(0.5, 1) = 0.5, a 500x250 rectangle offset 125 px from the
            // top.
            float scale = Math.min(viewWidth / width, viewHeight / height);
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // Capping at 1 keeps small images at their native size instead of enlarging them.
                scale = Math.min(scale, 1f);
            }
            RectF target = new RectF(0, 0, width * scale, height * scale);
            target.offset((viewWidth - target.width()) / 2, (viewHeight - target.height()) / 2);
            // FILL maps exactly without distortion, because the target already has the drawable's
            // aspect ratio.
            baseMatrix.setRectToRect(new RectF(0, 0, width, height), target, Matrix.ScaleToFit.FILL);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, in view coordinates. That is why the
        // gesture's focus point can be used directly.
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomMatrix.getValues(values);
        // The zoom matrix only ever holds uniform scales about points, so MSCALE_X is the current
        // zoom factor.
        float zoom = values[Matrix.MSCALE_X];
        // Clamps to the range 1 to 3. For example, zoom 2.5 with a gesture factor of 1.4 would
        // give 3.5, so the target becomes 3 and the applied factor is 1.2.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
        if (target == 1f) {
            // At 1x the matrix is reset rather than scaled. This drops the translation built up by
            // scaling around moving focus points, so the image returns exactly to its fitted
            // place.
            zoomMatrix.reset();
        } else {
            float factor = target / zoom;
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        }
        applyMatrix();
        // Returning true tells the detector the factor was consumed, so the next factor is
        // measured from this event.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale events for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
