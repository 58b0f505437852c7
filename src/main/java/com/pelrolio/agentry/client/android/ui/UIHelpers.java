/*
 * Builds a bitmap drawable from a 1x40 pixel strip filled with the given colour and ending in a
 * fixed-colour underline band.
 */
package com.pelrolio.agentry.client.android.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;

/**
 * Helpers for UI.
 */
public class UIHelpers {
    public static Drawable underlinedBackgroundDrawable(int backgroundColor) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap image = Bitmap.createBitmap(1, 40, conf);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Rows 0 to 35 satisfy y < 36.0 (40 * 0.9) and take the background; rows 36 to 39
                // form the underline.
                if (y < image.getHeight() * 0.9) {
                    image.setPixel(x, y, backgroundColor);
                } else {
                    image.setPixel(x, y, 0xFF2DB3EF);  // underline color
                }

            }
        }
        return new BitmapDrawable( AgentryAndroidClient.getInstance().getResources(), image);
    }
}
