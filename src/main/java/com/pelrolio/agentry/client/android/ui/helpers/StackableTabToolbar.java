package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.tabs.TabLayout;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ButtonImage;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical view holding the toolbar row and the tab strip. It builds the action-bar buttons,
 * drop-down spinners and tabs, and passes button clicks to the ActionBarMenuOwner given to
 * setMenuOwner.
 */
public class StackableTabToolbar extends LinearLayout {

    static final String TAG = "AgentryAndroidClient.StackableTabToolbar";

    public static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    private static final int TOOLBAR_ITEM_LEFT_MARGIN = 35;


    private LinearLayout _toolbar;
    private TabLayout _tabLayout;
    private TextView _titleView;
    private TextView _subtitleView;
    private ImageButton _drawerView;
    private ImageButton _logoView;
    private LinearLayout _buttonContainer;
    private ActionBarMenuOwner _menuOwner;
    private int _menuItemForegroundColor;
    private int _menuItemBackgroundColor;

      public interface OnLogoClickListener
    {
      void onLogoClick();
    }

    public StackableTabToolbar(Context context) {
        this(context, null);
    }

    public StackableTabToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates stackable_tab_toolbar into this view and caches its children. Every later method
     * assumes these ids exist in that layout.
     */
    public StackableTabToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stackable_tab_toolbar, this, true);

        _toolbar = (LinearLayout) findViewById(R.id.mainToolbar);
        _tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        _titleView = (TextView) findViewById(R.id.title);
        _subtitleView = (TextView) findViewById(R.id.subtitle);
        _drawerView = (ImageButton) findViewById(R.id.navDrawer);
        _logoView = (ImageButton) findViewById(R.id.logo);
        _buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
        // These default colours stay until a screenset style replaces them: unselected tab text is
        // partly transparent white, and menu items are white on black.
        _tabLayout.setTabTextColors(0xa4ffffff, 0xffffffff);
        _menuItemForegroundColor = 0xffffffff;
        _menuItemBackgroundColor = 0xff000000;
        // Scrollable mode keeps many tabs on one row instead of squeezing them to the toolbar
        // width.
        _tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    public void setLogoVisibility(int visibility){
         _logoView.setVisibility(visibility);
    }

    /**
     * Set the header styles {@link Styles} for this screenset's toolbar
     * @param styles
     */
    public  void setScreenSetHeaderStyles(Styles styles) {
        // A default style leaves the current colours as they are, and each colour is only applied
        // when it is set.
        if (!styles.isDefaultStyle()) {
            if (styles.isBgColorSet()) {
                int color = styles.getBackgroundColorAsInt();
                // The colour is stored as well as applied because spinner popups and drop-down
                // rows read it when menus are built. Call this before createMenu so the colour
                // reaches the menu items.
                _menuItemBackgroundColor = color;
                _toolbar.setBackgroundColor(color);
            }
            if (styles.isFgColorSet()) {
                int color = styles.getForegroundColorAsInt();
                _menuItemForegroundColor = color;
                _titleView.setTextColor(color);
                _subtitleView.setTextColor(color);
            }
        }
    }

    /**
     * Set the tab styles {@link Styles} for this screenset's toolbar
     * @param styles
     */
    public void setTabStyles(Styles styles) {
        if (!styles.isDefaultStyle()) {
            if (styles.isBgColorSet()) {
                int color = styles.getBackgroundColorAsInt();
                _tabLayout.setBackgroundColor(color);
            }
            if (styles.isFgColorSet()) {
                int color = styles.getForegroundColorAsInt();
                // The AND keeps the colour's RGB and lowers its alpha. For example, 0xff336699
                // becomes 0xa4336699, so unselected tabs look dimmer than the selected one.
                int unselectedColor = 0xa4ffffff & color;
                _tabLayout.setTabTextColors(unselectedColor,  color);
                _tabLayout.setSelectedTabIndicatorColor(color);
            }
        }
    }

    public int getMenuItemForegroundColor() { return _menuItemForegroundColor; }

    public int getMenuItemBackgroundColor() { return _menuItemBackgroundColor; }

    /**
     * This also unhides the title view, even when the text is empty.
     */
    public void setTitle(CharSequence text){
        _titleView.setText(text);
        _titleView.setVisibility(VISIBLE);
    }

    public void setSubtitle(CharSequence text){
      String title = (String)_titleView.getText();
      // Null or empty text hides the subtitle. When the title is blank, the text goes into the
      // title instead, so a single line never sits alone in the subtitle slot.
      if(text ==null|| text.length() ==0)_subtitleView.setVisibility(GONE);
      else if(title ==null || title.trim().length() ==0) {
          _titleView.setText(text);
          _subtitleView.setVisibility(GONE);
      }
      else {
          _subtitleView.setText(text);
          _subtitleView.setVisibility(VISIBLE);
      }
    }

    /**
     * Sets the onTabSelectedListener to tabLayout
     * @param listener OnTabSelectedListener
     */
    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener listener){
          _tabLayout.setOnTabSelectedListener(listener);
    }

    private Spinner createDropdownSpinner(){
        Spinner dropdown;
        // Both branches build a drop-down mode spinner. Below API 21 the four-argument constructor
        // is used.
        if (Build.VERSION.SDK_INT < 21) {
            dropdown = new AppCompatSpinner(getContext(), null, 0, Spinner.MODE_DROPDOWN);
        } else {
            dropdown = new AppCompatSpinner(getContext(), Spinner.MODE_DROPDOWN);
        }
        return dropdown;
    }

    private void setUpSpinner(List<IActionBarButton> buttons, final Spinner spinner){
        // Spinners get the same 40dp square size as inline buttons.
        sizeToolbarItem(spinner);
        // The popup uses the menu background colour as it is at this call. A later style change
        // does not reach spinners that already exist.
        spinner.setPopupBackgroundDrawable((new ColorDrawable(_menuItemBackgroundColor)));
        final ActionButtonAdapter adapter = new ActionButtonAdapter(buttons, this);
        final ActionButtonListener listener = new ActionButtonListener(spinner, this);
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    // The user has selected the toolbar action button
                    // We have to set the listener and adapater here because we do not know until runtime
                    // a button has a submenu. Before the user selects the button no submenu is showing.
                    // Once the user opens the dropdown we can fill it with values and only want the
                    // onItemSelected to be hit when the user makes a selection - not just from the screenset
                    // Be careful with order - don't want to revert to main menu after choosing a sub menu value.
                    spinner.setOnItemSelectedListener(listener);
                    spinner.setAdapter(adapter);
                }

                // Returning false lets the spinner still handle the touch and open its popup.
                return false;
            }
        });
    }

    /**
     * Sets the size and margins for items in the toolbar
     * @param view
     */
    private void sizeToolbarItem(View view){
        getResources().getDimension(R.dimen.toolbar_image_height);
        // Converts 40dp to pixels for the current density, e.g. 80 px at density 2.0. The margins
        // below are raw pixels, not dp.
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width ,height);
        params.setMargins(5, 0, 5, 0);
        view.setLayoutParams(params);

    }



    private ImageButton createInlineButtonView(final IActionBarButton button){
        // The borderless style makes only the icon show.
        ImageButton inlineView = new ImageButton(getContext(), null, android.R.style.Widget_DeviceDefault_Button_Borderless);
        sizeToolbarItem(inlineView);
        inlineView.setImageDrawable(button.getIcon());
        inlineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenuOwner().onActionBarButtonClicked(button);
            }
        });
        // A disabled button keeps its icon, dimmed to alpha 100 of 255, and takes no clicks. The
        // drawable is null when the button has no icon.
        if( inlineView.getDrawable() != null ) {
            inlineView.getDrawable().setAlpha(button.isEnabled() ? 255 : 100);
        }
        inlineView.setEnabled(button.isEnabled());
        return inlineView;
    }

    /**
     * Clear old menu and add one overflow dropdown holding the given buttons
     * @param buttonList list of buttons
     */
    public void createSimpleMenu(List<IActionBarButton> buttonList){
        _buttonContainer.removeAllViews();
        // The simple menu is always a single overflow spinner, even when the list is empty.
        final Spinner dropdown = createDropdownSpinner();
        applyOverflowBackground(dropdown);
        setUpSpinner(buttonList, dropdown);
        _buttonContainer.addView(dropdown);
    }
    /* Assign ourselves as the listener for enabled complete. */
    private void assignEnabledListener( List<IActionBarButton> buttons )
            {
                // Each button reports enabled changes to the owner set at this moment. If
                // setMenuOwner has not been called yet, the buttons get null.
                if( buttons == null )
                {
                    return;
                }

                for
                        (
                                IActionBarButton button : buttons
                        )
                {
                    button.setOnEnabledListener(_menuOwner);
                }
            }

    /**
     * Replaces all menu items with the buttons from buttonsList
     * @param inlineButtons Buttons displayed as icons directly on the action bar
     * @param dropdownButtons Buttons displayed using an icon at the start of the action bar - when tapped a "drop-down" appears displaying the button options.
     * @param actionsButtons Buttons displayed using an image at the end of the action bar - when tapped a "drop-down" appears displaying the button options.
     * @param overflowButtons Buttons displayed using the Android overflow ("3 dot") icon. When tapped, a drop-down containing the buttons appears.
     */
    public void createMenu(List<IActionBarButton> inlineButtons,List<IActionBarButton> dropdownButtons,
                            List<IActionBarButton> actionsButtons, List<IActionBarButton> overflowButtons) {
        Spinner dropdown;

        // Views are added in the order inline, drop-down, actions, overflow, and that is their
        // order in the container.
        _buttonContainer.removeAllViews();

        // Create inline buttons.
        if( inlineButtons != null )
        {
            for
                    (
                            final IActionBarButton button : inlineButtons
                    )
            {
                ImageButton inlineView = createInlineButtonView(button);
                _buttonContainer.addView(inlineView);
            }
        }
        // Create drop-down buttons.
        if( dropdownButtons != null )
        {
            for
                    (
                            IActionBarButton button : dropdownButtons
                    )
            {
                // A drop-down entry without sub-entries is drawn as a plain icon button.
                if( button.getSubEntries() == null )
                {
                   ImageButton inlineView = createInlineButtonView(button);
                    _buttonContainer.addView(inlineView);
                }
                else // Button has sub-entries. Draw the button as a drop-down.
                {
                    dropdown = createDropdownSpinner();
                    // The button's own icon becomes the spinner background, so tapping the icon
                    // opens its sub-entries.
                    dropdown.setBackgroundDrawable(button.getIcon());
                    setUpSpinner(button.getSubEntries(), dropdown);
                    _buttonContainer.addView(dropdown);
                }
            }
        }

        // Create actions buttons.
        if(actionsButtons != null && !actionsButtons.isEmpty())
        {
            // A single entry holding a submenu is replaced by that submenu, so the popup opens
            // directly on its items.
            List<IActionBarButton>  menuToUse = collapseSingleSubMenu(actionsButtons);
            dropdown = createDropdownSpinner();
            dropdown.setBackgroundResource(R.drawable.action);
            this.setUpSpinner(menuToUse, dropdown);
            _buttonContainer.addView(dropdown);
        }

        // Create overflow buttons.
        if(overflowButtons != null && !overflowButtons.isEmpty())
        {
            List<IActionBarButton>  menuToUse = collapseSingleSubMenu(overflowButtons);
            dropdown = createDropdownSpinner();
            applyOverflowBackground(dropdown);
            this.setUpSpinner(menuToUse, dropdown);
            _buttonContainer.addView(dropdown);
        }

        // Add button enabled listeners.
        // We are going to do this last so a rebuild isn't caused by setting only inline entries, then only actions, then only overflow.
        assignEnabledListener(inlineButtons);
        assignEnabledListener(dropdownButtons);
        assignEnabledListener(actionsButtons);
        assignEnabledListener(overflowButtons);
    }

    private void applyOverflowBackground(Spinner spinner)
    {
        VectorDrawableCompat overflowIcon = VectorDrawableCompat.create(getResources(), R.drawable.abc_ic_menu_overflow_material, getContext().getTheme());

        // The overflow icon is always tinted white, whatever the header foreground colour is.
        overflowIcon.setTint(0xFFFFFFFF);
        spinner.setBackground(overflowIcon);
    }

    /**
     * On iOS, if there is only a single submenu, it is "flattened" into the parent menu.
     * To be consistent, we do the same.
     * @param subEntriesSet The parent menu
     * @return If the parent menu has a single submenu, the subentries are returned. Otherwise, the original menu is returned.
     */
    private List<IActionBarButton> collapseSingleSubMenu(List<IActionBarButton> subEntriesSet)
    {

        // This only collapses when the single entry has sub-entries. A single plain button stays a
        // one-item menu.
        if( subEntriesSet.size() == 1 )
        {
            ArrayList<IActionBarButton>  subEntries = subEntriesSet.get(0).getSubEntries();
            if( subEntries != null )
            {
                return subEntries;
            }
        }

        return subEntriesSet;
    }

    public void setMenuOwner(ActionBarMenuOwner owner) {
        _menuOwner = owner;
    }

    public ActionBarMenuOwner getMenuOwner() {
        return _menuOwner;
    }



    /**
     * Rebuilds the tabs with one tab per detail screen, each tagged with that screen's ID.
     */
    public void addTabs(List<DetailScreen> detailScreens, Context context){

        removeAllTabs();
        //check if any tabs have icons/images
        boolean buttonImageExists = false;
        //store all button images for later
        ArrayList<ButtonImage> buttonImages = new ArrayList<ButtonImage>();
        //get all images for tabs from detail screens
        for (DetailScreen detailScreen : detailScreens){
            ButtonImage buttonImage = new ButtonImage(context, detailScreen.getImage(), ButtonImage.ButtonTypeForImages.tabButton);
            // If any screen has a valid image, every tab gets its image drawable; otherwise all
            // tabs are text only.
            if(buttonImage.isValid() == true){
                buttonImageExists = true;
            }
            buttonImages.add(buttonImage);
        }

        //assign tabs according the the selected screenset.
        for (int i=0; i<detailScreens.size(); i++) {
            DetailScreen detailScreen = detailScreens.get(i);
            ButtonImage buttonImage = buttonImages.get(i);
            addTab(detailScreen.getCaption(), (buttonImageExists ? buttonImage.getDrawable() : null),  detailScreen.getID());
        }


        if(detailScreens.isEmpty()== false)selectTabAt(0);

        //if just one tab show action bar title as that tab caption an visa-versa
        if(detailScreens.size()==1){
            setSubtitle(detailScreens.get(0).getCaption());
            removeAllTabs();
        }
        else{
            setSubtitle(null);
        }
    }

    public void addTab(CharSequence text, Drawable icon, Object object){
        // Adding a tab shows the strip again after removeAllTabs has hidden it.
        _tabLayout.setVisibility(VISIBLE);
        TabLayout.Tab newTab = _tabLayout.newTab();
        newTab.setText(text);
        newTab.setIcon(icon);
        newTab.setTag(object);
        _tabLayout.addTab(newTab);
        //request layout change after this method is over
        post( new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

    }

    public void removeAllTabs(){
        _tabLayout.setVisibility(GONE);
        _tabLayout.removeAllTabs();
    }

    public void setTabText(int index, CharSequence text){
        //catch possible indexOutOfBounds Exception in getTabAt
        try{
            // An index with no tab is logged as a warning and otherwise ignored.
            _tabLayout.getTabAt(index).setText(text);
        }
        catch(RuntimeException e){
            LOGGER.w(TAG, e);
        }
    }

    public void selectTabAt(int index){
        //catch possible indexOutOfBounds Exception in getTabAt
        try{
            // An index with no tab is logged as a warning and otherwise ignored.
            _tabLayout.getTabAt(index).select();
        }
        catch(RuntimeException e){
            LOGGER.w(TAG, e);
        }
    }

    public void setUpNavigationButton(OnClickListener onClickListener){
        _drawerView.setVisibility(VISIBLE);
        _drawerView.setOnClickListener(onClickListener);
    }

    /**
     * Return true if the button should be enabled.
     * If button has submenu, return true if one of the submenu items is enabled.
     */
    boolean shouldButtonBeEnabled(IActionBarButton button){
        ArrayList<IActionBarButton> subentries = button.getSubEntries();
        // A button whose submenu list is empty counts as disabled.
        if (subentries == null) {
            return button.isEnabled();
        }
        else{
          for (IActionBarButton subentry : subentries){
              if (subentry.isEnabled()) return true;
          }
          return false;
        }

    }

    /**
     * Listener for the new action bar item
     */
    private static class ActionButtonListener implements AdapterView.OnItemSelectedListener
    {
        private Spinner _spinner;
        private StackableTabToolbar _toolbar;


        public ActionButtonListener(Spinner spinner, StackableTabToolbar toolbar)
        {
            _spinner = spinner;
            _toolbar = toolbar;

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 is the blank placeholder row added by the adapter, and setSelection(0)
            // below also lands here, so it does nothing.
            if (position == 0) return;
            IActionBarButton button = (IActionBarButton) parent.getItemAtPosition(position);
            if( button.getSubEntries() == null )
            {
                // A disabled leaf button is ignored, but the spinner is still reset.
                if( button.isEnabled() )
                {
                    _toolbar.getMenuOwner().onActionBarButtonClicked(button);
                }
            }
            else
            {
                //get enabled submenu items and use them to set up submenu.
                boolean shouldSubEntriesBeEnabled = _toolbar.shouldButtonBeEnabled(button);
                ArrayList<IActionBarButton> subEntries = button.getSubEntries();
                // A submenu whose entries are all disabled does not open, and the spinner just
                // returns to the placeholder.
                if (shouldSubEntriesBeEnabled) {
                    // The same spinner switches to the submenu entries with a fresh listener. The
                    // parent menu only comes back when the next touch release sets the original
                    // adapter again.
                    ActionButtonAdapter adapter = new ActionButtonAdapter(subEntries, _toolbar);
                    _spinner.setAdapter(adapter);
                    final ActionButtonListener listener = new ActionButtonListener(_spinner, _toolbar);
                    _spinner.setOnItemSelectedListener(listener);
                    //simulate a press of the spinner so submenu displays without waiting for user to press button.
                    _spinner.performClick();
                }
            }
            // Resetting to the placeholder lets the same item be picked again, because a spinner
            // only reports a selection when it changes.
            _spinner.setSelection(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    /**
     * Adapter for the action bar dropdown buttons.
     */
    private static class ActionButtonAdapter extends BaseAdapter
    {
        private List<IActionBarButton> _buttons;
        private StackableTabToolbar _toolbar;
        private boolean _showIconSpace;

        /**
         * Row 0 is a placeholder, and rows 1..n map to buttons 0..n-1. For example, 3 buttons give
         * 4 rows. Icon space is reserved when any button has an icon or sub-entries, because
         * sub-entries get a substitute icon.
         */
        public ActionButtonAdapter(List<IActionBarButton> buttons, StackableTabToolbar toolbar)
        {
            _buttons = buttons;
            _toolbar = toolbar;

            // Determine whether to reserve an icon space in the menu.
            // No icon space is needed if no buttons have associated icons.
            _showIconSpace = false;
            for
                    (
                            IActionBarButton button : _buttons
                    )
            {
                if
                        (
                        button.getIcon() != null
                                || button.getSubEntries() != null
                        )
                {
                    _showIconSpace = true;
                    break;
                }
            }
        }

        @Override
        public int getCount()
        {
            // The number of items include an empty one at the start so it will behave similar to the iOS drop-down.
            return _buttons.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            return _buttons.get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            return position + 1L;
        }

        private void setUpViewForButton(View v, IActionBarButton button, Integer substitutedIcon)
        {
            boolean isEnabled = _toolbar.shouldButtonBeEnabled(button);

            SpannableString spanString = new SpannableString(button.getText());
            int textColor = _toolbar.getMenuItemForegroundColor();
            if( !isEnabled )
            {
                // Disabled text keeps its RGB and has its alpha capped at 0x64. For example,
                // 0xffffffff becomes 0x64ffffff.
                textColor &= 0x64ffffff;
            }
            spanString.setSpan(new ForegroundColorSpan(textColor), 0, spanString.length(), 0);

            TextView text = (TextView)v.findViewById(R.id.text);
            text.setText(spanString);

            Drawable icon = button.getIcon();
            // An entry with a submenu but no icon of its own shows the overflow icon as a marker.
            if( icon == null && substitutedIcon != null )
            {
                icon = _toolbar.getResources().getDrawable(R.drawable.abc_ic_menu_overflow_material);
            }

            ImageView image = (ImageView)v.findViewById(R.id.image);
            image.setImageDrawable(icon);
            if( icon != null )
            {
                // Disabled entries use alpha 100 of 255, the same as inline buttons.
                icon.setAlpha(isEnabled ? 255 : 100);
            }

            v.setBackgroundColor(_toolbar.getMenuItemBackgroundColor());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The closed spinner shows only its background icon, so the selected-item view is an
            // empty TextView.
            return new TextView(_toolbar.getContext()); // Dummy.
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater)_toolbar.getContext().getSystemService
                            (
                                    Context.LAYOUT_INFLATER_SERVICE
                            );
            View v = convertView;
            // Recycled rows are reused, and both branches below reset the layout params so the 1px
            // placeholder height does not carry over into item rows.
            if( v == null )
            {
                v = inflater.inflate(_toolbar.getContext().getResources().getLayout(R.layout.toolbar_menu_dropdown), null);
            }

            if
                    (
                            position == 0 // This is only the base spinner. Do nothing, we will not use it.
                            )
            {
                // -2 and 1 mean wrap-content width and 1px height, so the placeholder takes almost
                // no space in the popup.
                v.setLayoutParams(new AbsListView.LayoutParams(-2, 1));  // Do not show empty space.
                v.setBackgroundColor(_toolbar.getMenuItemBackgroundColor());
            }
            else // This is a menu item.
            {
                v.setLayoutParams(new AbsListView.LayoutParams(-1, -1));

                IActionBarButton thisButton = _buttons.get(position - 1);

                if( thisButton.getSubEntries() == null )
                {
                    setUpViewForButton(v, thisButton, null);
                }
                else
                {
                    setUpViewForButton(v, thisButton, R.drawable.submenu_icon);
                }

                // If no buttons have an icon, do not show empty reserved space for icons.
                if( !_showIconSpace )
                {
                    // Hide auto-reserved icon space.
                    ImageView image = (ImageView)v.findViewById(R.id.image);
                    image.setVisibility(View.GONE);
                }
            }

            return v;
        }


    }

}
