package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.utils.BitmapHelper;
import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePosition;
import com.sap.mobile.platform.core.openui.ImagePresentation;

/**
 * Puts a possibly large image into a view without keeping more pixels than the view needs. The
 * source is an Agentry image (shown through an AgentryImageDrawable, as the image drawable of an
 * ImageView or as the background of any other view) or an image file (decoded bounded by the
 * screen size, rotated, and handed to the listener or set on the ImageView).
 */
public class LargeImageHelper {
    static final String TAG = "LargeImageHelper";
    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    /**
     * Told when the image of a file is ready; the listener then owns the bitmap.
     */
    public interface ImageListener {
        void imageCreated(AgentryImageDrawable agentryImageDrawable, Bitmap bitmap);
    }

    private final View _view;
    private AgentryImage _image;
    private ImagePosition _position;
    private ImagePresentation _presentation;
    private String _path;
    private BitmapHelper.Rotation _rotation;
    private ImageListener _listener;
    private AgentryImageDrawable _drawable;
    private boolean _cancelled;

    /**
     * Shows the image as the view's background, with the image's own position and presentation.
     */
    public LargeImageHelper(View view, AgentryImage image) {
        this(view, image, null, null);
    }

    public LargeImageHelper(View view, AgentryImage image, ImagePosition position, ImagePresentation presentation) {
        _view = view;
        _image = image;
        _position = position;
        _presentation = presentation;
    }

    public LargeImageHelper(ImageView view, String path, BitmapHelper.Rotation rotation) {
        _view = view;
        _path = path;
        _rotation = rotation;
    }

    public void setListener(ImageListener listener) {
        _listener = listener;
    }

    /**
     * Loads the image into the view. A file that cannot be decoded throws IllegalStateException.
     */
    public void create() {
        if (_cancelled || _view == null) {
            return;
        }
        if (_path != null) {
            Context context = _view.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Bitmap bitmap = setBitmapFromFile(new Point(dm.widthPixels, dm.heightPixels), _path, _rotation, context);
            if (bitmap == null) {
                throw new IllegalStateException("Cannot decode image " + _path);
            }
            if (_listener != null) {
                _listener.imageCreated(null, bitmap);
            } else if (_view instanceof ImageView) {
                ((ImageView) _view).setImageBitmap(bitmap);
            }
            return;
        }
        if (_image == null || !_image.isValid()) {
            return;
        }
        recycleAgentryImageDrawable();
        _drawable = new AgentryImageDrawable(_image, _position, _presentation);
        if (!_drawable.isValid()) {
            LOGGER.w(TAG, "Image could not be decoded: " + _image.getImageName());
            _drawable = null;
            return;
        }
        if (_view instanceof ImageView) {
            ((ImageView) _view).setImageDrawable(_drawable);
        } else {
            _view.setBackgroundDrawable(_drawable);
        }
        if (_listener != null) {
            _listener.imageCreated(_drawable, _drawable._bitmap.getBitmap());
        }
    }

    /**
     * A cancelled helper loads nothing more.
     */
    public void cancel() {
        _cancelled = true;
    }

    /**
     * Releases the bitmap of the drawable this helper made, and takes the drawable off the view.
     */
    public void recycleAgentryImageDrawable() {
        if (_drawable == null) {
            return;
        }
        if (_view instanceof ImageView && ((ImageView) _view).getDrawable() == _drawable) {
            ((ImageView) _view).setImageDrawable(null);
        } else if (_view.getBackground() == _drawable) {
            _view.setBackgroundDrawable(null);
        }
        _drawable.recycle();
        _drawable = null;
    }

    /**
     * The pixel size of the image's data, read without decoding the pixels; (0,0) when unknown.
     */
    public static Point getSize(AgentryImage image) {
        if (image == null || !image.isValid() || image.getBitmapData() == null) {
            return new Point(0, 0);
        }
        byte[] data = image.getBitmapData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Decodes the file sub-sampled to about maxSize, then turns it upright.
     *
     * @return the bitmap, or null when the file cannot be decoded.
     */
    public static Bitmap setBitmapFromFile(Point maxSize, String path, BitmapHelper.Rotation rotation, Context context) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LOGGER.e(TAG, "Not an image: " + path);
            return null;
        }
        options.inSampleSize = AgentryImageBitmap.calculateInSampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || rotation == null) {
            return bitmap;
        }
        return BitmapHelper.getRotatedBitmap(bitmap, rotation);
    }

    /**
     * Shows the image in the view, no taller than the share of the screen that the static image
     * height allows; hides the view when there is no valid image.
     */
    public static void setRestrictedLargeImage(Resources res, ImageView view, AgentryImage image) {
        if (view == null) {
            return;
        }
        if (image == null || !image.isValid()) {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        int maxHeight = AgentryImageDrawable.getSuggestedStaticImageHeight(res);
        int height = Math.min(getSize(image).y, maxHeight);
        AgentryImageDrawable.setImageViewWithAgentryImage(view, image, null,
                ImagePresentation.ImagePresentation_LockAspectRatio,
                android.view.ViewGroup.LayoutParams.FILL_PARENT, height > 0 ? height : maxHeight);
    }
}
