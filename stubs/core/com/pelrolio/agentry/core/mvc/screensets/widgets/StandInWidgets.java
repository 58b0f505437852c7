package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.DecimalEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.DurationDecimalEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.HTMLDisplayWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.IntegerEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.MultiLineTextEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextEditWidget;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;

/**
 * The stand-in core's way to make a text edit as the core does, through its interop, whose
 * constructor is package-private: the interop builds the TextEditWidget and adds it to the screen.
 * The numeric edits, whose interop the first commit lacks, are text edit interops (the natives
 * the stand-in serves) with their own model-controller interface. The HTML display, likewise,
 * through HTMLDisplayWidgetInterop.
 */
public final class StandInWidgets {
    private StandInWidgets() {
    }

    public static TextEditWidgetInterop textEdit(DetailScreenBaseInterop screen) {
        return new TextEditWidgetInterop(screen, TextEditWidget.class);
    }

    public static HTMLDisplayWidgetInterop html(DetailScreenBaseInterop screen) {
        return new HTMLDisplayWidgetInterop(screen, HTMLDisplayWidget.class);
    }

    public static TextEditWidgetInterop multiLineEdit(DetailScreenBaseInterop screen) {
        return new TextEditWidgetInterop(screen, MultiLineTextEditWidget.class);
    }

    /** @param kind integerEdit, decimalEdit or durationEdit */
    public static TextEditWidgetInterop numericEdit(DetailScreenBaseInterop screen, String kind) {
        switch (kind) {
            case "integerEdit":
                return new IntegerEdit(screen);
            case "decimalEdit":
                return new DecimalEdit(screen);
            default:
                return new DurationEdit(screen);
        }
    }

    private static final class IntegerEdit extends TextEditWidgetInterop implements IntegerEditWidgetModelController {
        IntegerEdit(DetailScreenBaseInterop screen) {
            super(screen, IntegerEditWidget.class);
        }
    }

    private static final class DecimalEdit extends TextEditWidgetInterop implements DecimalEditWidgetModelController {
        DecimalEdit(DetailScreenBaseInterop screen) {
            super(screen, DecimalEditWidget.class);
        }
    }

    private static final class DurationEdit extends TextEditWidgetInterop implements DurationDecimalEditWidgetModelController {
        DurationEdit(DetailScreenBaseInterop screen) {
            super(screen, DurationDecimalEditWidget.class);
        }
    }
}
