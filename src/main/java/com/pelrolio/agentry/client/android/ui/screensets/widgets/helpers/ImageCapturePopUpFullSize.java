/*
 * Draws a bitmap unscaled in a view that asks for no more than the maximum size. On each axis, a
 * bitmap that fits is centred and a larger one is drawn at a stored offset that dragging changes.
 * ACTION_DOWN records the touch point. Each ACTION_MOVE adds the movement since that point to the
 * offsets, clamps them and redraws. A null bitmap measures as zero and takes no touches.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a captured image at its actual size in a popup no larger than maxWidth x maxHeight. An
 * image bigger than that is panned by dragging; a smaller one is centred.
 */
public class ImageCapturePopUpFullSize extends View {
    private final Bitmap _bitmap;
    private final int _maxWidth;
    private final int _maxHeight;
    private float _offsetX;
    private float _offsetY;
    private float _lastX;
    private float _lastY;

    public ImageCapturePopUpFullSize(Context context, Bitmap bitmap, int maxWidth, int maxHeight) {
        super(context);
        _bitmap = bitmap;
        _maxWidth = maxWidth;
        _maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 2000x800 bitmap with a 1000x1000 maximum asks for 1000x800, and resolveSize
        // then applies the parent's measure spec.
        int width = _bitmap == null ? 0 : Math.min(_bitmap.getWidth(), _maxWidth);
        int height = _bitmap == null ? 0 : Math.min(_bitmap.getHeight(), _maxHeight);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_bitmap == null || _bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        // Centring uses the laid-out size. An 800-high bitmap in an 800-high view gets top 0, and
        // the Y offset is ignored.
        float left = _bitmap.getWidth() <= getWidth() ? (getWidth() - _bitmap.getWidth()) / 2f : _offsetX;
        float top = _bitmap.getHeight() <= getHeight() ? (getHeight() - _bitmap.getHeight()) / 2f : _offsetY;
        matrix.setTranslate(left, top);
        canvas.drawBitmap(_bitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                _lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is kept between the image's far edge and the view's edge.
                _offsetX = clamp(_offsetX + event.getX() - _lastX, getWidth() - _bitmap.getWidth());
                _offsetY = clamp(_offsetY + event.getY() - _lastY, getHeight() - _bitmap.getHeight());
                _lastX = event.getX();
                _lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float offset, int minimum) {
        // Keeps the offset between the overhang and 0. A view 1000 wide showing a 2000-wide bitmap
        // allows -1000..0, so no edge can be dragged inward. A bitmap that fits allows only 0.
        return Math.max(Math.min(offset, 0), Math.min(minimum, 0));
    }
}
