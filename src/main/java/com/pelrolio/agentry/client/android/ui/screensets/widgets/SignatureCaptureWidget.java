/*
 * Shows a button that opens a dialog for drawing a signature, then turns the drawing into an 8-bit
 * pixel array for the model controller. Tapping the button builds the dialog once (held in a
 * DialogHolder) and reuses it on later taps, resizing it and clearing its drawing surface each
 * time. While the dialog is open, an accelerometer shake listener is registered; shaking clears
 * the drawing. Done draws the text and time stamps into the bitmap before its pixels are sent, and
 * every way of closing the dialog unregisters the shake listener. The inner MyPaintView records
 * finger strokes into an offscreen bitmap and tracks the bounding box of the touched points.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.listeners.ShakeEventListener;
import com.pelrolio.agentry.core.SignatureEncodeFormat;
import com.pelrolio.agentry.core.mvc.screensets.widgets.SignatureCaptureWidgetModelController;

public class SignatureCaptureWidget extends Widget<SignatureCaptureWidgetModelController>
{
    private static final String TAG = "SignatureCaptureWidget";

    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    /**
     * Reads the widget's view to open the dialog; its text switches between placeholder and
     * display text in updateValidationMessage, and it is enabled along with the widget.
     */
    private Button      _button;
    /**
     * Null until the first launch, then reused for the life of the widget, so getDialog returns
     * null before that.
     */
    private DialogHolder _dialog;

    /**
     * The same view as _dialog._paintView once the dialog exists; the shake, Done, Clear and
     * Cancel handlers all act on it.
     */
    MyPaintView _signaturePaintView;
    /**
     * Null until the dialog is built, which is why updateStamp checks these two text views before
     * writing to them.
     */
    TextView    _textStamp;
    TextView    _timeStamp;
    SensorManager _sensorManager;
    ShakeEventListener _sensorListener;

    /**
     * Pen and stamp color; sendBitmap relies on drawn pixels matching this exact value, so
     * changing it changes what counts as ink.
     */
    private static final int SIGNATURE_COLOR = Color.BLACK;


    public SignatureCaptureWidget(SignatureCaptureWidgetModelController modelController)
    {
        super(modelController);
    }

    @Override
    protected View createContentView()
    {
        View view = inflateContentView(R.layout.pop_up_button_layout);

        // The shake handler only acts once a paint view exists, so a shake before the first dialog
        // does nothing.
        _sensorListener = new ShakeEventListener();
        _sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        _sensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener()
        {
            public void onShake()
            {
                if (_signaturePaintView != null) {
                    _signaturePaintView.clear();
                    updateStamp();
                }
            }
        });

        _button = (Button) view.findViewById(R.id.pop_up_button);
        _button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                forceAgentryFocus();
                launchSignatureCaptureDialog();
                updateStamp();
                // launchSignatureCaptureDialog has already registered this same listener with the
                // same accelerometer and rate just above, so the dialog is showing by the time
                // this call runs.
                _sensorManager.registerListener(_sensorListener,
                        _sensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);

            }
        });

        return view;
    }

    /**
     * Builds the dialog tree once: title (hidden when the model gives none), a paint view filling
     * the content frame, the stamp text views, and Done, Clear and Cancel buttons whose labels
     * fall back to the layout's text when the model returns null.
     */
    DialogHolder createSignatureCaptureDialog()
    {
        DialogHolder holder = new DialogHolder();
        Dialog dlg = holder._dlg = new Dialog(getContext(), R.style.PopUpWindowDialog);

        String title = _modelController.captureWindowTitle();

        View top = holder._top =
                LayoutInflater.from(getContext()).inflate(R.layout.signature_dialog, null);
        FrameLayout content = (FrameLayout) top.findViewById(R.id.content);

        TextView t = (TextView) top.findViewById(R.id.signature_dialog_title);
        if (title != null)
            t.setText(title);
        else t.setVisibility(View.GONE);

        MyPaintView paint_view = _signaturePaintView = new MyPaintView(getContext());
        holder._paintView = paint_view;
        paint_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        content.addView(paint_view);

        _textStamp = (TextView) top.findViewById(R.id.signature_text_stamp);
        _timeStamp = (TextView) top.findViewById(R.id.signature_time_stamp);
        updateStamp();

        Button button = (Button) top.findViewById(R.id.done);
        String label = _modelController.doneButtonText();
        if (label != null)
            button.setText(label);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // tell the paint view to add strings.
                _signaturePaintView.addTimeStamps();
                sendBitmap(_signaturePaintView);
                getDialog()._dlg.dismiss();
                _sensorManager.unregisterListener(_sensorListener);
                // Refreshes the widget so the button and the stamp text reflect the value just
                // sent to the model.
                update(); /* update widget's view. */
            }
        });

        button = (Button) top.findViewById(R.id.clear);
        label = _modelController.clearButtonText();
        if (label != null)
            button.setText(label);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                _signaturePaintView.clear();
                updateStamp();
            }
        });

        button = (Button) top.findViewById(R.id.cancel);
        label = _modelController.cancelButtonText();
        if (label != null)
            button.setText(label);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancel clears the drawing and closes without calling sendBitmap, so the model
                // keeps its earlier value.
                _signaturePaintView.clear();
                getDialog()._dlg.dismiss();
                _sensorManager.unregisterListener(_sensorListener);

            }
        });

        // Covers every dismissal, including the back key and outside touches, not only the Done
        // and Cancel buttons.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface d)
            {
                _sensorManager.unregisterListener(_sensorListener);
            }
        });

        dlg.setContentView(top);
        return holder;
    }

    @Override
    protected TextView[] getContentTextViews()
    {
        return new TextView[] { _button };
    }

    public DialogHolder getDialog()
    {
        return _dialog;
    }

    /**
     * A max width or height of 0 means fill: the content and the window both use MATCH_PARENT on
     * that axis. A nonzero value sets the content size and lets the window wrap it. For example,
     * 400 by 0 gives content 400 by MATCH_PARENT and a window of WRAP_CONTENT by MATCH_PARENT.
     */
    Dialog getSignatureCaptureDialog()
    {
        if (_dialog == null)
        {
            _dialog = createSignatureCaptureDialog();
        }

        int width = _modelController.signatureWindowMaxWidth();
        int height = _modelController.signatureWindowMaxHeight();
        int w, h;
        int cover_w, cover_h;

        if (width != 0)
        {
            w = width;
            cover_w = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            w = FrameLayout.LayoutParams.MATCH_PARENT;
            cover_w = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        if (height != 0)
        {
            h = height;
            cover_h = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            h = FrameLayout.LayoutParams.MATCH_PARENT;
            cover_h = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        _dialog._top.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        _dialog._dlg.getWindow().setLayout(cover_w, cover_h);

        // Clears the reused paint view so a new launch never shows a signature from an earlier
        // one; this does nothing before the view's first layout, when no bitmap exists yet.
        _dialog._paintView.clear();

        LOGGER.i(TAG, "Signature Capture Dialog " + width + " x " + height);

        return _dialog._dlg;
    }

    void launchSignatureCaptureDialog()
    {
        getSignatureCaptureDialog().show();
        _sensorManager.registerListener(_sensorListener,
                _sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

    }

    /*
     * We forward to the _button (the button that brings up a signature input
     * dialog)
     */
    @Override
    public void performClickActions()
    {
        if (_enabled)
        {
            _button.performClick();
        }
    }

    /**
     * Called when the dialog is built, when a shake or Clear wipes the drawing, and on each
     * update, so the on-screen stamps follow the model's current strings.
     */
    void updateStamp()
    {
        String ts = _modelController.signatureTextStamp();
        String tms = _modelController.signatureTimestamp();
        if (_textStamp != null)
            _textStamp.setText(ts);
        if (_timeStamp != null)
            _timeStamp.setText(tms);
    }

    /**
     * Walks the bitmap row by row from the top left and writes one byte per pixel: 0 where the
     * pixel exactly equals SIGNATURE_COLOR and 255 anywhere else. Lighter antialiased edge pixels
     * therefore become 255. A 300 by 200 bitmap yields 60000 bytes, and the one at (x, y) sits at
     * index y*300+x.
     */
    void sendBitmap(MyPaintView paintView)
    {
        Bitmap bits = paintView.getBitmap();
        int w = bits.getWidth();
        int h = bits.getHeight();
        byte pixels[] = new byte[w * h];

        int i = 0;
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int pix = bits.getPixel(x, y);
                pixels[i++] = (byte) ((pix == SIGNATURE_COLOR) ? 0 : 255);
            }
        }

        _modelController.processInput(pixels, w, h,
                paintView.getSignatureWidth(), paintView.getSignatureHeight(),
                SignatureEncodeFormat.BPP8_WhiteIs255_TopLeftOrigin);

        LOGGER.i(TAG, "Sent a " + w + "x" + h + " image to core with a " +
                paintView.getSignatureWidth() + "x" + paintView.getSignatureHeight() + " signature spread");
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Syncs the button with the enabled state that the superclass has just stored in _enabled.
        super.setEnabled(enabled);
        {
            _button.setEnabled(_enabled);
        }
    }

    @Override
    public void updateValidationMessage(boolean valid, String messageToDisplay)
    {
        super.updateValidationMessage(valid, messageToDisplay);

        String placeholder = _modelController.getPlaceholderText();
        String display = _modelController.getDisplayText();

        // The placeholder is shown only when validation fails and there is placeholder text;
        // otherwise the button shows the display text.
        if (valid == false && placeholder.length() > 0)
        {
            _button.setText(placeholder);
        }
        else
        {
            _button.setText(display);
        }

    }

    @Override
    public void updateBlockingLogItemChange()
    {
        _button.setEnabled(_enabled);
    }

    @Override
    public void update()
    {
        super.update();
        updateStamp();
    }

    class DialogHolder {
        Dialog _dlg;
        MyPaintView _paintView;
        View _top;
    }

    /**
     * Finished strokes and stamps are drawn onto _bitmap through _canvas; the stroke in progress
     * lives in _path and is drawn on top of the bitmap only in onDraw until the finger lifts.
     */
    class MyPaintView extends View
    {
        /**
         * A move is added to the path only when it travels at least this many pixels on the x or y
         * axis from the last recorded point.
         */
        private static final float TOUCH_TOLERANCE = 1;

        private Bitmap  _bitmap;
        private Canvas  _canvas;
        private Paint   _linePaint;
        private Path    _path = new Path();
        private Paint   _bitmapPaint = new Paint(Paint.DITHER_FLAG);
        private TextPaint _textPaint = new TextPaint(Paint.DITHER_FLAG);
        private float   _x, _y;

        /**
         * Bounding box of the recorded touch points. It is valid only while _usedSet is true, and
         * clear resets that flag.
         */
        private float   _minUsedX, _minUsedY, _maxUsedX, _maxUsedY;
        private boolean _usedSet;


        private static final int TEXT_LEFT_OFFSET   = 5;
        private static final int TEXT_BOTTOM_OFFSET = 20; /* pixels from bottom */
        private static final int TEXT_TOP_OFFSET    = 5;


        public MyPaintView(Context context)
        {
            super(context);

            _textPaint.setTextSize(18);
            _textPaint.setColor(SIGNATURE_COLOR);

            _linePaint = new Paint();
            _linePaint.setAntiAlias(true);
            _linePaint.setDither(true);
            _linePaint.setColor(SIGNATURE_COLOR);
            _linePaint.setStyle(Paint.Style.STROKE);
            _linePaint.setStrokeJoin(Paint.Join.ROUND);
            _linePaint.setStrokeCap(Paint.Cap.ROUND);
            _linePaint.setStrokeWidth(6);
        }

        void addString(String str, int x, int y)
        {
            if (str != null && str.length() > 0)
            {
                _canvas.drawText(str, x, y, _textPaint);
                invalidate();
            }
        }

        void addStringLowerLeft(String str)
        {
            addString(str, TEXT_LEFT_OFFSET, this.getHeight() - TEXT_BOTTOM_OFFSET);
        }

        void addStringUpperLeft(String str) {
            // Text ascent is negative, so the baseline goes down by the rounded-up ascent height
            // to put the top of the glyphs about TEXT_TOP_OFFSET below the top. For example, an
            // ascent of -17.2 gives a baseline at 5 + 18 = 23.
            addString(str, TEXT_LEFT_OFFSET, TEXT_TOP_OFFSET + (int) Math.ceil(-_textPaint.ascent()));
        }

        void addTimeStamps()
        {
            addStringLowerLeft(_modelController.signatureTimestamp());
            addStringUpperLeft(_modelController.signatureTextStamp());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            // The bitmap is created only when the view has a nonzero size. A later resize replaces
            // it with a new white bitmap, so anything drawn before is lost.
            if (w != 0 && h != 0)
            {
                _bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                _canvas = new Canvas(_bitmap);
                clear();
            }
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if (_bitmap != null)
            {
                // This fill shows only in areas the bitmap does not cover; the bitmap itself is
                // painted white by clear.
                canvas.drawColor(0xffaaaaaa);
                canvas.drawBitmap(_bitmap, 0, 0, _bitmapPaint);
                canvas.drawPath(_path, _linePaint);
            }
        }

        Bitmap getBitmap()
        {
            return _bitmap;
        }

        void clear()
        {
            if (_canvas != null)
            {
                _canvas.drawColor(Color.WHITE);
                invalidate();
            }
            _usedSet = false;
        }

        // return the total numbers of pixels making up the signature
        // (the bounding	box)
        public int getSignatureWidth()
        {
            // Counts both end pixels: a minimum of 10 and a maximum of 109 give 100. With no
            // recorded touches the result is 0. Only touch points count, not stroke thickness or
            // stamps.
            if (_usedSet)
            {
                return (int) (_maxUsedX - _minUsedX + 1);
            }
            else
            {
                return 0;
            }
        }

        public int getSignatureHeight()
        {
            if (_usedSet)
            {
                return (int) (_maxUsedY - _minUsedY + 1);
            }
            else
            {
                return 0;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    touchStart(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    invalidate();
                    break;
            }
            // Returning true claims the whole gesture, so the view also receives the move and up
            // events that follow a down event.
            return true;
        }

        private void record(float x, float y)
        {
            if (_usedSet)
            {
                if (x < _minUsedX)
                    _minUsedX = x;
                if (x > _maxUsedX)
                    _maxUsedX = x;
                if (y < _minUsedY)
                    _minUsedY = y;
                if (y > _maxUsedY)
                    _maxUsedY = y;
            }
            else
            {
                _usedSet = true;
                _minUsedX = x;
                _maxUsedX = x;
                _minUsedY = y;
                _maxUsedY = y;
            }
        }

        private void touchMove(float x, float y)
        {
            float dx = Math.abs(x - _x);
            float dy = Math.abs(y - _y);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
            {
                // Uses the previous point as the control point and the midpoint to the new point
                // as the end point, which gives a smooth curve through the touch samples instead
                // of straight segments.
                _path.quadTo(_x, _y, (x + _x) / 2, (y + _y) / 2);
                _x = x;
                _y = y;
                record(x, y);
            }
        }

        private void touchStart(float x, float y)
        {
            _path.reset();
            _path.moveTo(x, y);
            _x = x;
            _y = y;
            record(x, y);
        }

        private void touchUp()
        {
            // Extends the path to the last accepted point, which the last quadTo stopped halfway
            // short of.
            _path.lineTo(_x, _y);
            // commit the path to our offscreen
            _canvas.drawPath(_path, _linePaint);
            // kill this so we don't double draw
            _path.reset();
        }
    }
}
