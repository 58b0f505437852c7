package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.extension.BooleanDisplayExtensionWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.extension.BooleanEditExtensionWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.EmbeddedImageWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.LabelDisplayWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.MultiLineTextDisplayWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextDisplayWidget;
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
            case "tileEdit":
                return new TileEditController(screen);
            case "textEdit":
                return StandInWidgets.textEdit(screen);
            case "html":
                return StandInWidgets.html(screen);
            case "multiLineEdit":
                return StandInWidgets.multiLineEdit(screen);
            case "externalData":
                return new ExternalDataController(screen);
            case "signature":
                return new SignatureController(screen);
            case "imageCapture":
                return new ImageCaptureController(screen);
            case "integerEdit":
            case "decimalEdit":
            case "durationEdit":
                return StandInWidgets.numericEdit(screen, kind);
            case "button":
                return new ButtonWidgetController(screen);
            case "textDisplay":
                return new DisplayWidgetController(screen, TextDisplayWidget.class);
            case "multiLineDisplay":
                return new DisplayWidgetController(screen, MultiLineTextDisplayWidget.class);
            case "label":
                return new DisplayWidgetController(screen, LabelDisplayWidget.class);
            case "image":
                return new DisplayWidgetController(screen, EmbeddedImageWidget.class);
            case "booleanDisplay":
                return new ExtensionWidgetController(screen, BooleanDisplayExtensionWidget.class);
            case "booleanEdit":
                return new ExtensionWidgetController(screen, BooleanEditExtensionWidget.class);
            case "listView":
                return new ListViewController(screen);
            case "listSelection":
                return new ListSelectionController(screen);
            case "listSearch":
                return new ListSearchController(screen);
            case "listTile":
                return new ListTileController(screen);
            case "tree":
                return new TreeController(screen);
            default:
                throw new IllegalArgumentException("Unknown widget kind '" + kind + "'");
        }
    }
}
