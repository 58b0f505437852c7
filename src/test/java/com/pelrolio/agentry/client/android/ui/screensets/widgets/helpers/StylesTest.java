/*
 * Checks that one `StyleInfo` applies a JSON style to a `TextView` (background, text colour, bold
 * and underline) and that applying null afterwards restores the green text and yellow background
 * the view had before. The same instance is used for both calls, so the original look has to be
 * kept between them.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StylesTest {

    @Test
    public void styleInfoStylesTextAndRestoresItForDefaultStyle() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextColor(Color.GREEN);
        view.setBackgroundColor(Color.YELLOW);
        StyleInfo info = new StyleInfo();
        info.apply(view, "{\"foregroundColor\":\"#0000FF\",\"bold\":true,\"underline\":true,\"backgroundColor\":\"#FF0000\"}");
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(Color.BLUE, view.getCurrentTextColor());
        assertEquals(Typeface.BOLD, view.getTypeface().getStyle());
        assertTrue((view.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // A null style also clears the underline flag that the earlier style set.
        info.apply(view, null);
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(0, view.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
    }
}
