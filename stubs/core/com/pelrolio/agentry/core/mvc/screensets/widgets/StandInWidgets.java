package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextEditWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;

/**
 * The stand-in core's way to make a text edit as the core does, through its interop, whose
 * constructor is package-private: the interop builds the TextEditWidget and adds it to the screen.
 */
public final class StandInWidgets {
    private StandInWidgets() {
    }

    public static TextEditWidgetInterop textEdit(DetailScreenBaseInterop screen) {
        return new TextEditWidgetInterop(screen, TextEditWidget.class);
    }
}
