package com.pelrolio.agentry.standin;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePosition;
import com.sap.mobile.platform.core.openui.ImagePresentation;

import java.io.File;
import java.nio.file.Files;

/** The definition's images: a PNG or JPEG file named relative to the definition file. */
final class Images {
    private Images() {
    }

    /** @return the image, or one with no data (not valid) when none is named or it can't be read */
    static AgentryImage load(String name) {
        byte[] data = null;
        if (name != null && !name.isEmpty()) {
            File definition = new File(System.getProperty(StandInCore.DEFINITION_PROPERTY, "stubs/definitions/default.json"));
            try {
                data = Files.readAllBytes(new File(definition.getAbsoluteFile().getParentFile(), name).toPath());
            } catch (Exception e) {
                data = null;
            }
        }
        return new AgentryImage(name, AgentryImage.ImageType.ImageType_Bitmap, data, ImagePosition.ImagePosition_Center,
                ImagePresentation.ImagePresentation_LockAspectRatio, null);
    }
}
