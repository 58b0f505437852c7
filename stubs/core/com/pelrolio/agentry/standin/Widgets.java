package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.mvc.screensets.widgets.StandInWidgets;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;

/**
 * The stand-in core makes each widget of a screen by the kind that the definition gives it, as the
 * core does: through its interop, which builds the widget's view and adds it to the screen.
 */
final class Widgets {
    private Widgets() {
    }

    static WidgetInterop<?> create(ScreenController screen, WidgetModel model) {
        String kind = model.definition.kind == null ? "textEdit" : model.definition.kind;
        switch (kind) {
            case "tileScreenSet":
                return new TileScreenSetWidgetController(screen);
            case "textEdit":
                return StandInWidgets.textEdit(screen);
            default:
                throw new IllegalArgumentException("Unknown widget kind '" + kind + "'");
        }
    }
}
