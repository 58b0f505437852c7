package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.sap.mobile.platform.core.openui.AgentryImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's model controller of a detail screen (the first commit has no interop class
 * for it): it builds its view through the UI manager, then its buttons and widgets, as the core
 * does, from the definition's screen; its record navigation steps through the screen set's rows.
 */
public class ScreenController extends DetailScreenBaseInterop {
    /** Rows a tile screen set widget takes on its screen. */
    private static final int TILE_ROWS = 4;

    private final ScreenSetController _screenSet;
    private final Definition.Screen _definition;
    private final int _id;
    private final List<WidgetModel> _widgets = new ArrayList<WidgetModel>();
    private final List<WidgetInterop<?>> _widgetViews = new ArrayList<WidgetInterop<?>>();
    /** Each widget's height, in the order of the screen's widgets, one below the other. */
    private final List<Integer> _heights = new ArrayList<Integer>();
    /** The widget that shows this screen as its tile, told of each change (a tile edit's). */
    WidgetInterop<?> container;
    /** The screen sets its tile screen set widgets show: the core saves and drops their values with this screen's. */
    final List<ScreenSetController> tiles = new ArrayList<ScreenSetController>();

    ScreenController(ScreenSetController screenSet, ScreenSetView view, Definition.Screen definition, int id) {
        super(view);
        _screenSet = screenSet;
        _definition = definition;
        _id = id;
        ClientUIManagerInterop ui = ClientUIManagerInterop.getInstance();
        _screen = screenSet.isTile() ? ui.createTileDetailScreenUI(this, view) : ui.createDetailScreenUI(this, view);
        for (Definition.Button button : definition.buttons) {
            createButton(new ButtonController(screenSet, button));
        }
        int top = 0;
        int rowHeight = getMinimumLayoutRowHeight();
        int width = AgentryAndroidClient.getInstance().getResources().getDisplayMetrics().widthPixels;
        for (Definition.Widget widget : definition.widgets) {
            WidgetModel model = new WidgetModel(this, widget, _widgets.size() + 1);
            // A recreated view: what was typed and accepted stays, as the core keeps it.
            WidgetModel earlier = screenSet.earlier(widget);
            if (earlier != null) {
                model.typed = earlier.typed;
                model.acceptedWarning = earlier.acceptedWarning;
            }
            boolean tile = "tileScreenSet".equals(widget.kind);
            WidgetInterop<?> interop;
            WidgetModel.creating = model;
            try {
                interop = Widgets.create(this, model);
            } finally {
                WidgetModel.creating = null;
            }
            _widgets.add(model);
            _widgetViews.add(interop);
            int height = rowHeight * (widget.rows > 0 ? widget.rows : tile ? TILE_ROWS : 1);
            interop.initialize();
            if (widget.autosize) {
                // The core asks a widget sized to its content for its height.
                height = interop.getContentHeightForAutosizing(width);
            }
            _heights.add(height);
            // The core tells each widget its state once it is built: without it a widget takes no taps.
            interop.setEnabled(interop.isEnabled());
            interop.setVisible(interop.isVisible());
            interop.updateLayout(0, top, width, height);
            interop.update();
            top += _heights.get(_heights.size() - 1);
        }
        screenElementCreationComplete();
    }

    /** A widget asks for another height: the widgets below it move, as the core lays out a screen. */
    void layOut(WidgetInterop<?> widget, int height) {
        _heights.set(_widgetViews.indexOf(widget), height);
        int width = AgentryAndroidClient.getInstance().getResources().getDisplayMetrics().widthPixels;
        int top = 0;
        for (int i = 0; i < _widgetViews.size(); i++) {
            _widgetViews.get(i).updateLayout(0, top, width, _heights.get(i));
            top += _heights.get(i);
        }
    }

    /**
     * A value changed: as the core does, the widgets whose states follow a rule are told them again,
     * and the widget this screen is the tile of shows whether a transaction is open.
     */
    void statesChanged() {
        for (int i = 0; i < _widgetViews.size(); i++) {
            Definition.Widget widget = _widgets.get(i).definition;
            if (!(widget.enabled + widget.visible + widget.readonly).matches("(true|false)*")) {
                WidgetInterop<?> view = _widgetViews.get(i);
                view.setEnabled(view.isEnabled());
                view.setVisible(view.isVisible());
                view.update();
            }
        }
        if (container != null) {
            container.update();
        }
    }

    /** The view is built in the constructor, once the screen's definition is set. */
    @Override
    public void createScreen(ScreenSetView screenSet) {
    }

    ScreenSetController screenSet() {
        return _screenSet;
    }

    Definition.Screen definition() {
        return _definition;
    }

    List<WidgetModel> widgets() {
        return _widgets;
    }

    @Override
    public int getID() {
        return _id;
    }

    @Override
    public String getCaption() {
        return _definition.caption;
    }

    @Override
    public String getInternalName() {
        return _definition.caption;
    }

    @Override
    public boolean isEnabled() {
        return _definition.enabled;
    }

    @Override
    public AgentryImage getImage() {
        return Images.load(null);
    }

    @Override
    public AgentryImage getBackgroundImage() {
        return null;
    }

    @Override
    public boolean allowRecordNavigation() {
        return _screenSet.hasRows();
    }

    @Override
    public boolean recordNavigationPrevious() {
        return _screenSet.moveRow(-1);
    }

    @Override
    public boolean recordNavigationNext() {
        return _screenSet.moveRow(1);
    }

    @Override
    public boolean recordNavigationPreviousEnabled() {
        return _screenSet.rowEnabled(-1);
    }

    @Override
    public boolean recordNavigationNextEnabled() {
        return _screenSet.rowEnabled(1);
    }

    /** The widgets show the model's values again (another row, or values dropped). */
    @Override
    public void uiRedraw() {
        for (WidgetInterop<?> widget : _widgetViews) {
            widget.update();
        }
    }
}
