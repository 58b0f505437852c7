package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageDrawable;
import com.pelrolio.agentry.core.mvc.screensets.widgets.EmbeddedImageWidgetModelController;

/**
 * Read-only field showing the model's image, filling the widget, placed and scaled by the image's
 * own position and presentation.
 */
public class EmbeddedImageWidget extends Widget<EmbeddedImageWidgetModelController> {

    private ImageView _imageView;

    public EmbeddedImageWidget(EmbeddedImageWidgetModelController modelController) {
        super(modelController);
    }

    @Override
    protected View createContentView() {
        _imageView = new ImageView(getContext());
        return _imageView;
    }

    @Override
    public void update() {
        // The old image goes first: the helper leaves the view as it is for a missing or invalid
        // image.
        recycleImage();
        AgentryImageDrawable.setImageViewWithAgentryImage(_imageView, _modelController.getImage(),
                null, null, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _imageView.setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImage();
    }

    private void recycleImage() {
        if (_imageView == null) {
            return;
        }
        Drawable d = _imageView.getDrawable();
        if (d instanceof AgentryImageDrawable) {
            ((AgentryImageDrawable) d).recycle();
        }
        // Cleared after recycling so the view never draws recycled bitmaps.
        _imageView.setImageDrawable(null);
    }
}
