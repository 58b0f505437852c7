package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * Model controller of an EmbeddedImageWidget: a read-only field showing an image.
 */
public interface EmbeddedImageWidgetModelController extends WidgetModelController {

    /**
     * @return the image to show; null or an invalid image shows nothing.
     */
    AgentryImage getImage();
}
