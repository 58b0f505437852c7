/*
 * Hosts a tile screen set inside a detail screen. The constructor picks one display strategy for
 * good: a single-screen view that puts the active screen's view in its own place and makes the
 * whole widget a hyperlink target, or a multi-screen view with a tab toolbar. update creates the
 * tile screen set once it can. Screens then arrive through addScreen, screenCreationComplete,
 * activateScreen and setScreenEnabledStates. The selected tab index is kept in _position and
 * restored from the activity bundle on restart, and pause and resume reach the tile screen set as
 * hidden and visible.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.TileScreenSet;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TileScreenSetWidgetModelController;

import java.util.ArrayList;
import java.util.List;

public class TileScreenSetWidget extends Widget<TileScreenSetWidgetModelController> implements View.OnClickListener {
    static final String TAG = "AgentryAndroidClient.TileScreenSetWidget";
    /**
     * Index of the selected tab within the enabled-screen list. It is -1 until a tab is switched
     * to or restored.
     */
    private int _position = -1;
    /**
     * These objects are final and are changed in place by updateStyles through setFrom, never
     * replaced.
     */
    final Styles _tabStyle = new Styles();
    final Styles _screenSetHeaderStyle = new Styles();
    private AbstractTileView _tileView;
    private TileScreenSet _tileScreenSet;

    public TileScreenSetWidget(TileScreenSetWidgetModelController modelController) {
        super(modelController);
        // Only the single-screen mode listens for clicks, and it uses them for its hyperlink
        // action.
        if (_modelController.displaySingleScreen()) {
            _tileView = new SingleScreenTileView(this);
            setOnClickListener(this);
        } else {
            _tileView = new MultiScreenTileView(this);
        }
    }

    public void setPosition(int position) {
        _position = position;
    }

    @Override
    protected View createContentView() {
        _detailScreen.getScreenSetActivity().registerWidgetListener(this);
        return _tileView.createContentView();
    }

    private void loadTile() {
        // The tile screen set is built at most once. If createScreenSetTile returns null, the next
        // update tries again.
        if (_tileScreenSet != null) {
            return;
        }
        _tileScreenSet = (TileScreenSet) _modelController.createScreenSetTile();
        if (_tileScreenSet != null) {
            _tileView.setTileScreenSet(_tileScreenSet);
            _tileScreenSet.setScreenSetActivity(_detailScreen.getScreenSetActivity());
            _tileScreenSet.setTileScreenSetWidget(this);
            _tileScreenSet.uiInitialized();
            // uiVisible is sent here only if the widget is already showing; otherwise onResume
            // sends it later.
            if (_visible) {
                _tileScreenSet.uiVisible();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void update() {
        updateStyles();
        loadTile();
    }

    public void addScreen(DetailScreenModelController modelController) {
        if (modelController == null) {
            return;
        }
        // The screen's view is registered with the widget before it goes into the view strategy's
        // lists.
        DetailScreen screen = (DetailScreen) modelController.getUI();
        screen.setContainingWidget(this);
        _tileView.addScreen(screen);
    }

    public void screenCreationComplete() {
        updateStyles();
        _tileView.screenCreationComplete();
    }

    public void activateScreen(DetailScreenModelController modelController) {
        DetailScreen screen = (DetailScreen) modelController.getUI();
        // This assumes loadTile has already created the tile screen set. The model hears of the
        // activation before the view changes.
        _tileScreenSet.getModelController().onScreenActivated(modelController);
        _tileView.activateScreen(screen);
    }

    public void updateScreenSetUI() {
        _tileView.updateScreenSetUI();
    }


    /**
     * Each bit of the mask tells whether one added screen is enabled; see
     * MultiScreenTileView.setScreenEnabledStates.
     */
    public void setScreenEnabledStates(long screenEnabledStates) {
        _tileView.setScreenEnabledStates(screenEnabledStates);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_tileScreenSet != null) {
            _tileScreenSet.uiHidden();
        }

        // From here on, loadTile will not send uiVisible until onResume sets this again.
        _visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_modelController != null) {
            _tileView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_tileScreenSet != null) {
            _tileScreenSet.uiVisible();
        }

        _visible = true;

        // On restart, restore _position from the saved state
        if (getScreenSetActivity().isRestart()) {
            // The key is built from the activity tab, the detail screen ID and this widget's ID.
            // For example, tab 2, screen 5 and widget 7 give "TSSTAB2:5:7". A missing key reads as
            // 0, which selects the first enabled screen.
            int currentScreenSetTab = getScreenSetActivity().getBundle().getInt("TAB");
            int savedPosition = getScreenSetActivity().getBundle().getInt("TSSTAB" + currentScreenSetTab + ":" + getDetailScreenID() + ":" + getID());
            _position = savedPosition;

            if(_tileView instanceof MultiScreenTileView) {
                ((MultiScreenTileView)_tileView).restoreTabPosition(_position);
            }

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A single-screen tile with a hyperlink takes both the down and the up touch from its
        // children, so the tap reaches onClick instead of the inner screen.
        if (_modelController.hasHyperlink() &&
                _modelController.displaySingleScreen()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN ||
                    ev.getAction() == MotionEvent.ACTION_UP) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (_modelController.hasHyperlink() &&
                _modelController.displaySingleScreen()) {
            _modelController.executeHyperlinkAction();
        }
    }

    public int getTabPosition() {
        return _position;
    }

    public void setTabPosition(int position) {
        _position = position;
    }

    public int getDetailScreenID() {
        return _detailScreen.getID();
    }

    private void updateStyles() {
        // The JSON is parsed again on each call, and the result is copied into the shared Styles
        // objects.
        Styles tabStyle = Styles.createFromJSON(_modelController.getTabStyleJSONString());
        _tabStyle.setFrom(tabStyle);
        Styles screenSetHeaderStyle = Styles.createFromJSON(_modelController.getScreenSetHeaderStyleJSONString());
        _screenSetHeaderStyle.setFrom(screenSetHeaderStyle);
    }

    /**
     * Shows the enabled screens as tabs on a toolbar. Selecting a tab puts that screen's view in
     * place of the current one and rebuilds the menu and captions from it.
     */
    private static class MultiScreenTileView extends AbstractTileView implements  ActionBarMenuOwner, TabLayout.OnTabSelectedListener {

        private View _screenView;
        private StackableTabToolbar _toolbar;
        /**
         * The subset of _tabScreens, kept in add order, that currently has tabs. Tab indexes and
         * the widget's _position both index this list.
         */
        List<DetailScreen> _enabledScreens = new ArrayList<DetailScreen>();

        MultiScreenTileView(TileScreenSetWidget widget) {
            _widget = widget;
        }

        public void restoreTabPosition(int position) {
            DetailScreen detailScreen;
            try {
                // A saved index that is out of range, for example after screens were disabled, is
                // logged and ignored.
                detailScreen = _enabledScreens.get(position);
            } catch (IndexOutOfBoundsException e) {
                LOGGER.w(TAG, e);
                return;
            }
            selectTab(detailScreen);
        }

        @Override
        View createContentView() {
            _contentView = _widget.inflateContentView(R.layout.tile_screen_set_widget);
            _screenView = _contentView.findViewById(R.id.screen_view);
            _toolbar = (StackableTabToolbar) _contentView.findViewById(R.id.toolbar);
            _toolbar.setOnTabSelectedListener(this);
            _toolbar.setMenuOwner(this);
            _toolbar.setLogoVisibility(View.GONE);
            return _contentView;
        }

        @Override
        void screenCreationComplete() {
            _toolbar.setScreenSetHeaderStyles(_widget._screenSetHeaderStyle);
            _toolbar.setTabStyles(_widget._tabStyle);
            _toolbar.addTabs(_enabledScreens, _widget.getContext());
            // From here on, updateScreenCaptions may write captions.
            _screenCreationComplete = true;
        }

        @Override
        public void onEnabled(IActionBarButton actionBarButton, boolean enabled) {
            refreshMenu();
        }

        @Override
        public void activateScreen(DetailScreen screen) {
            selectTab(screen);
        }

        @Override
        public void updateScreenSetUI() {
            refreshMenu();
            _toolbar.setTitle(_tileScreenSet.getModelController().getCaption());
            updateScreenCaptions();
        }

        private void updateScreenCaptions() {
            if (!_screenCreationComplete) { // Do Not Update captions for partial screens.
                return;
            }

            // With exactly one enabled screen, its caption becomes the toolbar subtitle; otherwise
            // each tab's text is set by its index.
            if (_enabledScreens.size() == 1) {
                _toolbar.setSubtitle(_enabledScreens.get(0).getCaption());
            } else {
                for (int i = 0; i < _enabledScreens.size(); ++i) {
                    _toolbar.setTabText(i, _enabledScreens.get(i).getCaption());
                }
            }
        }

        @Override
        public void addScreen(DetailScreen screen) {
            super.addScreen(screen);
            if (screen.isEnabled()) {
                _enabledScreens.add(screen);
            }
        }

        @Override
        public void setScreenEnabledStates(long enabledStates) {

            // Both locals hold the same screen, read before the list is rebuilt.
            DetailScreen selectedTabScreen = _activeScreen;        // previously selected tab
            DetailScreen activeScreen = _activeScreen;          // previously active screen.
            _enabledScreens.clear();

            for (int i = 0; i < _tabScreens.size(); ++i) {
                // Bit i stands for the i-th added screen. For example, states 0b101 with three
                // screens enable screens 0 and 2.
                long mask = 1L << i;
                if ((mask & enabledStates) != 0) {
                    _enabledScreens.add(_tabScreens.get(i));
                }
            }
            // The tabs are rebuilt from the new list, which also allows captions to be updated.
            _toolbar.addTabs(_enabledScreens, _widget.getContext());
            _screenCreationComplete = true;
            if (_enabledScreens.isEmpty()) {
                // No screen is enabled, so there is no tab to select.
            } else if (!_enabledScreens.contains(selectedTabScreen)) {
                selectTab(_enabledScreens.get(0)); // Previously selected Screen is disabled, select first tab by default.
            } else {
                selectTab(activeScreen);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Forces focus before the displayed screen changes.
            _widget.forceAgentryFocus();
            for (DetailScreen screen:_enabledScreens) {
                // Each tab's tag holds its screen's ID, and that is how the tab is matched back to
                // a screen.
                if(tab.getTag().equals(screen.getID())) {
                    switchDisplayedScreen(screen);
                    return;
                }
            }
            LOGGER.e(TAG, new IllegalArgumentException("Tab tag is not a valid screen id"));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        private void replaceDetailScreenView() {
            // The new view goes in at the same child index as the old one, so the order of its
            // siblings is kept.
            ViewGroup parent = (ViewGroup) _screenView.getParent();
            int index = parent.indexOfChild(_screenView);
            parent.removeView(_screenView);
            _screenView = _activeScreen.getView();
            parent.addView(_screenView, index);

            // ListTileWidget views inside the new screen are refreshed once it is attached.
            updateTileLists(_screenView);
        }

        private void updateTileLists(View v) {
            if (v instanceof ListTileWidget) {
                ((ListTileWidget) v).update();
            } else if (v instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) v;
                // Walks the whole view tree depth-first and updates every ListTileWidget it finds.
                for (int i = 0; i < parentView.getChildCount(); ++i) {
                    updateTileLists(parentView.getChildAt(i));
                }
            }
        }

        private void switchDisplayedScreen(DetailScreen screen) {
            _tileScreenSet.getModelController().onScreenActivated(screen.getModelController());
            // The tab position is stored as an index into the enabled list, matching what
            // restoreTabPosition reads back.
            _widget.setPosition(_enabledScreens.indexOf(screen));
            _activeScreen = screen;
            // The keyboard is dismissed before the view is replaced, and the menu and captions are
            // then rebuilt for the new screen.
            _activeScreen.dismissKeyboard();
            replaceDetailScreenView();
            updateScreenSetUI();
        }

        private void selectTab(DetailScreen detailScreen) {
            // Selecting on the toolbar triggers onTabSelected, which switches the displayed
            // screen. A screen that is not enabled is logged and left unselected.
            int index = _enabledScreens.indexOf(detailScreen);
            if ( index == -1) {
                LOGGER.e(TAG, new IllegalArgumentException("Cannot select disabled or missing screen " + detailScreen.getInternalName()));
                return;
            }
            _toolbar.selectTabAt(index);
        }

        @Override
        public boolean onActionBarButtonClicked(IActionBarButton button) {
            button.execute();
            return true; // We Handled it
        }

        private void refreshMenu() {

            // There is nothing to build until a screen has been displayed.
            if (_activeScreen == null) {
                return;
            }

            ArrayList<IActionBarButton> toolbarButtons = _activeScreen.getToolbarButtons();
            ArrayList<IActionBarButton> actionBarButtons = _activeScreen.getActionBarButtons();
            ArrayList<IActionBarButton> overflowMenuButtons = _activeScreen.getMenuButtons();
            _toolbar.createMenu(null, toolbarButtons, actionBarButtons, overflowMenuButtons);
        }
    }

    /**
     * Starts as an empty full-size frame. On activation, the frame is put aside for the screen's
     * own view at the same place in the parent.
     */
    private static class SingleScreenTileView extends AbstractTileView {
        SingleScreenTileView(TileScreenSetWidget widget) {
            _widget = widget;
        }

        @Override
        View createContentView() {
            _contentView = new FrameLayout(_widget.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            _contentView.setLayoutParams(lp);
            return _contentView;
        }

        @Override
        void activateScreen(DetailScreen screen) {
            _activeScreen = screen;
            // This needs the content view to be attached already. After the first call,
            // _contentView is the active screen's view, and the next activation replaces that.
            ViewGroup parent = (ViewGroup) _contentView.getParent();
            int index = parent.indexOfChild(_contentView);
            parent.removeView(_contentView);
            _contentView = _activeScreen.getView();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(_contentView, index, lp);
        }
    }

    /**
     * Holds the shared state of both display strategies. Its no-op hooks let the single-screen
     * view ignore tab, caption and enabled-state calls.
     */
    private static abstract class AbstractTileView {
        TileScreenSetWidget _widget;
        View _contentView;
        boolean _screenCreationComplete;
        TileScreenSet _tileScreenSet;
        DetailScreen _activeScreen;
        /**
         * Every added screen in add order, including disabled ones. Enabled-state bit i refers to
         * entry i.
         */
        ArrayList<DetailScreen> _tabScreens = new ArrayList<DetailScreen>();

        abstract View createContentView();

        void screenCreationComplete() {

        }

        abstract void activateScreen(DetailScreen screen);

        void updateScreenSetUI() {

        }

        void setTileScreenSet(TileScreenSet tileScreenSet) {
            _tileScreenSet = tileScreenSet;
        }

        void addScreen(DetailScreen screen) {
            _tabScreens.add(screen);
        }

        void setScreenEnabledStates(long screenEnabledStates) {
        }

        void onDestroy() {
            // Every added screen is destroyed, not only the enabled ones, and the list is then
            // cleared.
            for (DetailScreen screen : _tabScreens) {
                screen.onDestroy();
            }
            _tabScreens.clear();
        }
    }
}
