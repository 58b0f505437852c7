package com.pelrolio.agentry.client.android.ui.screensets.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageBitmap;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ButtonImage;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonModelController;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonType;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonView;
import com.sap.mobile.platform.core.openui.AgentryImage;

import java.util.ArrayList;

/**
 * A detail screen button shown in the action bar, toolbar or application menu. It is the view of
 * its AgentryButtonModelController; a popup-menu button collects the entries that follow it as
 * its submenu.
 */
public class AgentryActionBarButton extends SimpleActionBarButton implements AgentryButtonView {

    /** How the button's image is built: a multi-frame state image, or one plain bitmap. */
    public enum ImageType {
        MultiStateImage,
        NormalImage
    }

    private final AgentryButtonModelController _modelController;
    private ArrayList<IActionBarButton> _subEntries;
    private Drawable _icon;
    private Context _context;
    private ImageType _imageType;

    public AgentryActionBarButton(AgentryButtonModelController modelController) {
        super(null, null, modelController::execute);
        _modelController = modelController;
        setEnabled(modelController.enabled());
    }

    public AgentryButtonModelController getMC() {
        return _modelController;
    }

    public AgentryButtonType getButtonType() {
        return _modelController.getButtonType();
    }

    public boolean isOnButtonMenu() {
        return _modelController.isOnButtonMenu();
    }

    public boolean isPopupMenu() {
        return _modelController.isPopupMenu();
    }

    public String getCaption() {
        return _modelController.getCaption();
    }

    /**
     * Builds the icon from the model's image. Without a valid image the button has no icon.
     */
    public void setupImage(Context context, ImageType imageType) {
        _context = context;
        _imageType = imageType;
        _icon = null;
        AgentryImage image = _modelController.getImage();
        if (image == null || !image.isValid()) {
            return;
        }
        if (imageType == ImageType.MultiStateImage) {
            ButtonImage buttonImage = new ButtonImage(context, image, ButtonImage.ButtonTypeForImages.actionButton);
            if (buttonImage.isValid()) {
                _icon = buttonImage.getDrawable();
            }
        } else {
            Bitmap bitmap = AgentryImageBitmap.decodeBitmap(image);
            if (bitmap != null) {
                _icon = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
    }

    /** Adds an entry to this popup button's submenu. */
    public void addMenuEntry(AgentryActionBarButton entry) {
        if (_subEntries == null) {
            _subEntries = new ArrayList<IActionBarButton>();
        }
        _subEntries.add(entry);
    }

    @Override
    public CharSequence getText() {
        String caption = _modelController.getCaption();
        return caption == null ? "" : caption;
    }

    @Override
    public Drawable getIcon() {
        return _icon;
    }

    @Override
    public ArrayList<IActionBarButton> getSubEntries() {
        return _subEntries;
    }

    @Override
    public void updateImage() {
        if (_context != null) {
            setupImage(_context, _imageType);
            notifyEnabledListener();
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getText());
    }
}
