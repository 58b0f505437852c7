package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListSelectionWidget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListSelectionWidgetModelController;

/** The stand-in core's model controller of a list selection: a drop-down of the list's rows. */
public class ListSelectionController extends ListController implements ListSelectionWidgetModelController {
    ListSelectionController(ScreenController screen) {
        super(screen, ListSelectionWidget.class);
    }
}
