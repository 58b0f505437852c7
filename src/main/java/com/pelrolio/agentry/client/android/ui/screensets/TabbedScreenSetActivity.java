package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListTileWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListViewWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TileScreenSetWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ButtonImage;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.TabbedScreenSetView;

import java.util.ArrayList;

/**
 * This tabbed screenset controller keeps track of the tab screens, and also
 * manages swapping out the detail screen within the tab fragment layout on tab
 * menu selections. This controller also manages navigation buttons as needed.
 * 
 * Additionally the Tabbed screenset controller handles state initialization and
 * saving.
 */
public class TabbedScreenSetActivity extends BaseScreenSetActivity<TabbedScreenSetModelController>
		implements TabbedScreenSetView, ActionBarMenuOwner, TabLayout.OnTabSelectedListener {
	private static final String TAG = "TabScreen";
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	
	/**
	 * Cached copy of screen activated by the model (Active screen).
	 */
	private DetailScreen _activeScreen;
	
	/**
	 * The order in which menu buttons will be added to the menu. in case
	 * the menu is an overflow menu.
	 */
	int _buttonOrder;
	/**
	 * All screens/tabs (including disabled ones).
	 */
	ArrayList<DetailScreen> _tabScreens = new ArrayList<DetailScreen>();
	/**
	 * List of all enabled tab screens. This list is updated by the model
	 * controller whenever the controller calls setScreenEnabledStates(long).
	 */
	ArrayList<DetailScreen> _enabledScreens = new ArrayList<DetailScreen>();
	
	/**
	 * Handler for cases where we have to make something run at a later time
	 * on the UI thread.
	 */
	Handler _handler = new Handler();
	
	/**
	 * Saved tab/screen position to restore earlier state.
	 */
	int _position = -1;
	
	/**
	 * Common code to show and change the Navigation Drawer in the Android App
	 */
	private DrawerLayout _drawerLayout;
	
	/**
	 * List View associated with the Navigation Drawer
	 */
	private ListView _drawerList;
	
	/**
	 * Boolean for checking if Navigation Drawer needs to be enabled.
	 */
	private boolean _isNavigationDrawerEnabled;
	
	/**
	 * Cached Detail screen object holding the view
	 */
	View _detail;
	
	
	/**
	 * We keep a handle on the navigation toast since we will want to cancel it
	 * in the event that our user moves away from the application at an early point
	 * in the screen.
	 */
	Toast _navigationToast;

	/**
	 * Handle the swipe operations on the detail screen.
	 */
	protected GestureDetector _gestureDetector;
	protected View.OnTouchListener _gestureListener;
	
	
	@Override
	public void activateScreen(DetailScreenModelController screenModelController) {
		DetailScreen newScreen = (DetailScreen)screenModelController.getUI();
		
		// Switch to the view page that corresponds to the tab that was
        // changed by the model controller.
		if (_isNavigationDrawerEnabled) {
			// In drawer mode only enabled screens can be shown. Any other screen is logged and
			// ignored.
			if(_enabledScreens.indexOf(newScreen) == -1)
			{
				LOGGER.e(TAG, new IllegalArgumentException("Cannot select disabled or missing screen " + newScreen.getInternalName()));
				return;
			}
			
			switchDisplayedScreen(newScreen);
			
		} else {
			this.selectTab(newScreen);
		}
	}
	
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
          
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	       try {
	           // Distances are in pixels and velocity in pixels per second. A fling drifting more
	           // than 250 px vertically is ignored. A horizontal move over 120 px faster than 200
	           // px/s counts as a swipe.
	           if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	               return false;

	           // right to left swipe
	           if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // Finger moving right to left goes to the next record; left to right goes to
	                // the previous one.
	                getActiveScreen().getNavigationNext().execute();
	           }  else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        	  getActiveScreen().getNavigationPrev().execute();
	           }
	       } catch (Exception e) {
	           // A failing navigation action is logged rather than thrown out of the gesture
	           // callback.
	           LOGGER.e(TAG, "An exception occurred while processing a Fling gesture", e);
	       }
	       // Always returns false, so the touch listener never consumes the event and the view
	       // still gets normal touch handling.
	       return false;
	    }

	}

	
	/**
	 * Cancels the record navigation toast, if one was created.
	 */
	private void cancelToast() {
		if (this._navigationToast != null) {
			this._navigationToast.cancel();
		}
	}
	
	/**
	 * Adds record navigation buttons for the screen, and shows the toast for
	 * the swipe navigation.
	 * 
	 * @param screen the screen for which to add record navigation buttons.
	 */
	private void addRecordNavigationButtons(DetailScreen screen) {
		screen.setUpRecordNavigationButtons();

		// One toast is created and reused so onPause can cancel whichever one is showing.
		if (_navigationToast == null) {
			_navigationToast = Toast.makeText(getApplicationContext(), "Swipe to navigate", Toast.LENGTH_SHORT);
		}
		_navigationToast.show();
		// A fresh detector and listener are created each time record navigation is set up for a
		// screen.
		_gestureDetector = new GestureDetector(this, new MyGestureDetector());
	    _gestureListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            return _gestureDetector.onTouchEvent(event);
	        }
	    };
		// The screen being shown takes the swipes: the active screen is still the one shown before it.
		screen.getView().setOnTouchListener(_gestureListener);
	}

	@Override
	public void addScreen(DetailScreenModelController screen) {
		if (screen == null) {
			return;
		} 
		DetailScreen uiScreen = (DetailScreen)screen.getUI();
		// Record the componenent
		this._tabScreens.add(uiScreen);
		// Disabled screens are kept in _tabScreens so a later enabled-state mask can still refer
		// to them by index.
		if (uiScreen.isEnabled()) {
			this._enabledScreens.add(uiScreen);
		}
	}

    /**
     * @return the currently active detail screen.
     */
    DetailScreen getActiveScreen() {
        // Returns null only when no screen is active and none is enabled.
        if (this._activeScreen == null && !this._enabledScreens.isEmpty()) {
           // If a screen becomes active, it will normally take care of
           // registering that it is.  However, in cases where it does not,
           // we will choose the first enabled screen instead.
           this._activeScreen = this._enabledScreens.get(0);
        }
        return this._activeScreen;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Layout setup is skipped when the activity is already finishing.
        if (this.isFinishing()) {
        		LOGGER.d(TAG, this.getClass().getName() + " is finishing in onCreate(...)");
        		return;
        }
		this.setContentView(R.layout.tabbed_screenset);
        this._detail = findViewById(R.id.tab_detail_screen);
        // Set only here. This flag decides drawer versus tab handling everywhere else in the
        // class.
        if(_modelController.isNavigationDrawerEnabled()) {
        	_isNavigationDrawerEnabled = true;
        	setupNavigationDrawer();
        } 
        
        StackableTabToolbar topToolbar = (StackableTabToolbar) findViewById(R.id.topToolbar);
        this.setUpTopToolbar(topToolbar);
        
        topToolbar.setMenuOwner(this);
        topToolbar.setOnTabSelectedListener(this);

        this.setTitle(getModelController().getCaption());

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LOGGER.d(TAG, "TabbedScreenSetActivity onDestroy()");
		// Screens are destroyed only while a model controller still exists; the list is then
		// emptied.
		if (this._modelController != null) {
			for (DetailScreen d : _tabScreens) {
				d.onDestroy();
			}
			_tabScreens.clear();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // cancel any pending toast messages.
		this.cancelToast();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

		if(_isNavigationDrawerEnabled) {
			// The drawer width comes from the current display width, so it is recomputed when the
			// configuration changes, for example on rotation.
			setupDrawerWidth();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (_modelController != null) {

			// List view widgets whose adapter holds exactly one item are reinitialized; the others
			// are just updated.
			for (int i = 0; i < getActiveScreen()._widgets.size(); i++) {

				if (getActiveScreen()._widgets.get(i) instanceof ListViewWidget) {
					if (((ListViewWidget)getActiveScreen()._widgets.get(i)).getAdapter().getCount() == 1) {
						getActiveScreen()._widgets.get(i).initialize();
					} else {
						getActiveScreen()._widgets.get(i).update();
					}
				} 
			}

			// The saved index is looked up in the current _enabledScreens, so it assumes the same
			// enabled set as when it was saved.
			if (this._position >= 0) {
				// reselect if saved position stored.
				DetailScreen selectScreen= _enabledScreens.get(_position);
				if(_isNavigationDrawerEnabled) {
					switchDisplayedScreen(selectScreen);
				} else {
					selectTab(selectScreen);
				}
			}
		} else {
			// Controller (and model component) has already been finalized.
			finish();
		}
	}
	
	@Override
	public void screenCreationComplete() {
		
		if (_isNavigationDrawerEnabled) {
			setupDrawerMenuAndSwitchToFirstEnabledScreen();
		} else {
			// Tabs are built only after all screens have been added, from the enabled subset.
			getTopToolbar().addTabs(_enabledScreens, this);
		}
		
		
	}

	// When the detail screen goes to edit mode, the list header should get update.
	void updateListHeaders() {
		for (int i = 0; i < getActiveScreen()._widgets.size(); i++) {

			if ((getActiveScreen()._widgets.get(i) instanceof ListViewWidget) || (getActiveScreen()._widgets.get(i) instanceof ListTileWidget)) {
				((ListWidget)getActiveScreen()._widgets.get(i)).updateListHeader();

			}
		}
	}

	@Override
	public void updateScreenSetUI() {
		this.refreshMenu();
		
		// The active screen's caption becomes the title only in drawer mode with more than one
		// enabled screen. Otherwise the screenset caption is used.
		if (_isNavigationDrawerEnabled && (_enabledScreens.size() > 1)) {
			// Change top toolbar as well
			setTitle(getActiveScreen().getCaption());
			
		} else {
			setTitle(getModelController().getCaption());	
		}
		
		this.updateScreenCaptions();
	}
	
	private void updateScreenCaptions() {
		if (_isNavigationDrawerEnabled) {
			((NavigationDrawerListAdapter) _drawerList.getAdapter()).notifyDataSetChanged();
		} else {
			
			StackableTabToolbar topToolbar = getTopToolbar();
			//check enabled screens count if 1 then update the header else update the tabs.
			if(_enabledScreens.size() == 1){
				topToolbar.setSubtitle((_enabledScreens.get(0).getCaption()));
			}else{
				for(int i = 0; i < _enabledScreens.size(); i++) {
					topToolbar.setTabText(i, _enabledScreens.get(i).getCaption());
				}
			}
		}
		
	}
	
	/**
	 * The model is told first. _activeScreen must be set before the header update, the view swap
	 * and the menu/title refresh, because each of those reads the active screen.
	 */
	private void switchDisplayedScreen(DetailScreen screen) {
		_modelController.onScreenActivated(screen.getModelController());
		if (screen.getModelController().allowRecordNavigation()){
			addRecordNavigationButtons(screen);
		}
		
		_activeScreen = screen;
		updateListHeaders();
		_activeScreen.dismissKeyboard();
		replaceDetailScreenView();
		updateScreenSetUI();
	}

	@Override
	public void setScreenEnabledStates(long enabledScreensMask) {

		DetailScreen previouslySelected = _activeScreen;
		this._enabledScreens.clear();

		for (int iScreen=0; iScreen < this._tabScreens.size(); iScreen++) {
			// Check if the mask indicates that this screen should be
			// enabled.
			long shiftedScreenMask = 1L << iScreen;
			// Bit i of the mask stands for _tabScreens index i, so the enabled list keeps the
			// order in which screens were added. For example, mask 5 (binary 101) with three
			// screens enables screens 0 and 2.
			if ((enabledScreensMask & shiftedScreenMask) != 0){
				_enabledScreens.add(_tabScreens.get(iScreen));
			}
		}

		if (!_isNavigationDrawerEnabled) {
			// Tabs are rebuilt from the enabled list, so tab index i always matches
			// _enabledScreens index i. selectTab depends on that match.
			getTopToolbar().addTabs(_enabledScreens, this);
		}
		// ensure we have an active screen.
		if (!_enabledScreens.contains(previouslySelected)) {
			// Falls back to the first enabled screen when the previous one was disabled or none
			// was active. This needs at least one enabled screen; on an empty list get(0) throws
			// IndexOutOfBoundsException.
			previouslySelected = _enabledScreens.get(0);
		}
		
		if (_isNavigationDrawerEnabled) {
			switchDisplayedScreen(previouslySelected);
		} else {
			selectTab(previouslySelected);
		}
	
		
	}
	
	/**
	 * Causes the screen t be selected as the active tab. (Updates the UI).
	 * 
	 * @param screen DetailScreen to select as the active tab.
	 */
	private void selectTab(DetailScreen screen){
		// Only enabled screens have a tab.
		int tabIndex = _enabledScreens.indexOf(screen);
		// A screen with no tab is logged and the selection is left unchanged.
		if (tabIndex == -1)
		{
			LOGGER.e(TAG, "", new IllegalArgumentException("Cannot select disabled or missing screen " + screen.getInternalName()));
			return;
		} 
		getTopToolbar().selectTabAt(tabIndex);
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved as an index into _enabledScreens, not as a screen ID. It is -1 when the active
		// screen is null or not enabled, and onResume then skips reselection.
		this._position = this._enabledScreens.indexOf(this._activeScreen);
		savedInstanceState.putInt("TAB", this._position);
		// Each tile widget's tab position is keyed by the saved tab index, detail screen ID and
		// widget ID, so tile widgets on different tabs get separate keys.
		this.doToWidgetListeners(new BaseScreenSetActivity.WidgetAction() {
			@Override
			public void run(Widget<?> widget) {
				// This coding is very specific to the tile screenset processing.
				if (widget instanceof TileScreenSetWidget) {
					// Listeners should only run if the a tile screen set is being processed...
					savedInstanceState.putInt("TSSTAB" + _position + ":" + ((TileScreenSetWidget)widget).getDetailScreenID() + ":" + widget.getID(), ((TileScreenSetWidget) widget).getTabPosition());
				}
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 when "TAB" is absent. This runs before onResume, which uses
		// _position to reselect the screen.
		this._position = savedInstanceState.getInt("TAB");
		this._savedState = savedInstanceState;
	}

	private void setupNavigationDrawer() {
		
		_drawerLayout = (DrawerLayout) findViewById(R.id.tab_screen_drawer_layout);
		
		_drawerList = (ListView) findViewById(R.id.left_drawer);
		
		setupDrawerWidth();

		_drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is backed by _enabledScreens, so the clicked position is an index
				// into that list.
				if((_drawerLayout != null) && _drawerLayout.isDrawerOpen(_drawerList)) {
					_drawerLayout.closeDrawer(_drawerList);
				}
				DetailScreen selectScreen= _enabledScreens.get(position);
				switchDisplayedScreen(selectScreen);
			}
		});

	}
	
	private void setupDrawerWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The drawer takes a third of the screen width on tablets, three quarters otherwise
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _drawerList.getLayoutParams();
		// For a 1200 px wide display this gives 400 px on a tablet and 900 px otherwise.
		if(AgentryAndroidClient.getInstance().isDeviceTablet()){
			params.width = metrics.widthPixels/3;
		} else 
			params.width = 3*(metrics.widthPixels)/4;
		_drawerList.setLayoutParams(params);
	}

	private void setupDrawerMenuAndSwitchToFirstEnabledScreen() {
		
		NavigationDrawerListAdapter drawerListAdapter = new NavigationDrawerListAdapter();

		_drawerList.setAdapter(drawerListAdapter);
		
		if ((_enabledScreens != null) && !_enabledScreens.isEmpty()) {
			switchDisplayedScreen(_enabledScreens.get(0));
		}
		
		// Change top toolbar as well
		StackableTabToolbar topToolbar = getTopToolbar();
		topToolbar.setSubtitle(null);
		
		topToolbar.setUpNavigationButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationDrawer();
            }
        });
	}
	
	public class NavigationDrawerListAdapter extends BaseAdapter {
		
		/**
		 * Every method reads _enabledScreens directly, so the list must be followed by
		 * notifyDataSetChanged after it changes, as updateScreenCaptions does.
		 */
		@Override
		public int getCount() {
			return _enabledScreens.size();
		}

		@Override
		public Object getItem(int position) {
			return _enabledScreens.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _enabledScreens.get(position).getID();
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.tab_background,  null);
			ImageView icons = (ImageView) view.findViewById(R.id.tab_icons);
			TextView tabText = (TextView) view.findViewById(R.id.tabsText);
			
			DetailScreen currentScreen = _enabledScreens.get(position);

			ButtonImage screenImage = new ButtonImage(getApplicationContext(), currentScreen.getImage(), ButtonImage.ButtonTypeForImages.tabButton);
			icons.setImageDrawable(screenImage.getDrawable());
			
			tabText.setText(currentScreen.getCaption().toUpperCase());
			// The custom foreground colour is used only when a non-default style sets one;
			// otherwise the text is white.
			if (_tabStyles != null && !_tabStyles.isDefaultStyle() && _tabStyles.isFgColorSet()) {
				tabText.setTextColor(_tabStyles.getForegroundColorAsInt());
			} else {
				tabText.setTextColor(Color.WHITE);
			}
			
			view.setBackgroundColor(Color.TRANSPARENT);
			
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getDropDownView(position, convertView, parent);
		}
	}
	
	private void toggleNavigationDrawer() {
		if(_drawerLayout.isDrawerOpen(_drawerList)) {
			_drawerLayout.closeDrawer(_drawerList);
		} else {
			_drawerLayout.openDrawer(_drawerList);
		}
	}
	
    private void replaceDetailScreenView()
    {
       // The new screen view goes in at the same child index as the old one, keeping its place in
       // the layout. At first _detail is the placeholder from the layout; afterwards it is the
       // last shown screen view.
       ViewGroup parent = (ViewGroup) _detail.getParent();
       int i = parent.indexOfChild(_detail);
       parent.removeView(_detail);
       _detail = _activeScreen.getView();
       parent.addView(_detail, i);
    }

	/**
	 * Refreshes the current menu based on the active (selected) tabbed screen.
	 */
	private void refreshMenu() {
		final DetailScreen currentScreen = getActiveScreen();
		// getActiveScreen returns null only when there are no enabled screens.
		if (currentScreen == null) {
			// If the current screen is null, we are probably cleaning up things after this
			// screenset is no longer needed.
			return;
		}
	
		ArrayList<IActionBarButton> navigationButtons = currentScreen.getNavigationButtons();
		ArrayList<IActionBarButton> toolbarButtons = currentScreen.getToolbarButtons();
		ArrayList<IActionBarButton> contextualButtons = currentScreen.getActionBarButtons();
		ArrayList<IActionBarButton> menuButtons = currentScreen.getMenuButtons();
		
		getTopToolbar().createMenu(navigationButtons, toolbarButtons, contextualButtons, menuButtons);
	}

	@Override
	public boolean onActionBarButtonClicked(IActionBarButton button) {
		// The focused widget gets its focus-out and the keyboard is dismissed before the button's
		// action runs.
		if ((getActiveScreen() != null) && (getActiveScreen().getCurrentFocusWidget() != null)) {
			WidgetHelpers.sendOutFocus(getActiveScreen().getCurrentFocusWidget().getParent());
			WidgetHelpers.dismissKeyboard(this, getCurrentFocus());
		}
		button.execute();
		return true;
	}
	
	@Override
	public void onEnabled(IActionBarButton button, boolean isEnabled) {
		// Any change in a button's enabled state rebuilds the whole menu from the active screen.
		refreshMenu();
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		for (DetailScreen screen : _enabledScreens) {
			// Tab tags hold screen IDs. A tag matching no enabled screen is logged and the
			// displayed screen stays the same.
			if (tab.getTag().equals(screen.getID())) {
				switchDisplayedScreen(screen);
				return;
			}
		}
		IllegalArgumentException e = new IllegalArgumentException("Tab tag is not a valid screen id");
		LOGGER.e(TAG, e);
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// do nothing
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		// do nothing
	}
}
