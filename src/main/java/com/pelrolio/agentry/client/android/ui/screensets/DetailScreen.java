/*
 * Builds the detail screen's buttons as the framework creates them one by one. createButton sorts
 * each button by type into action bar, toolbar or application menu lists, while a button flagged
 * as on a button menu is attached as an entry to the most recent popup-owning button instead.
 * Order of calls therefore matters: a popup entry must follow the button that owns it. Lists are
 * created lazily, so their getters return null until a button of that kind arrives, and the has
 * methods test for both null and empty. Previous and next record-navigation buttons are built
 * separately and keep their enabled states in step with the model controller after each move.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.content.Context;
import android.content.res.Resources;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.AgentryActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.SimpleActionBarButton;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonModelController;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonType;
import com.pelrolio.agentry.core.mvc.screensets.AgentryButtonView;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;

import java.util.ArrayList;

public class DetailScreen extends DetailScreenBase<DetailScreenModelController> {
  private static final String TAG = "DetailScreen";
  static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

  ArrayList<IActionBarButton> _actionBarButtons;
  ArrayList<IActionBarButton> _navigationButtons;
  ArrayList<IActionBarButton> _toolbarButtons;
  ArrayList<IActionBarButton> _menuButtons;
  /**
   * Most recent button that can own popup entries: a popup-menu action or toolbar button, or any
   * application menu button; read when a later action button is on a button menu.
   */
  AgentryActionBarButton _lastButton;

  SimpleActionBarButton _navigationPrev;
  SimpleActionBarButton _navigationNext;

  public DetailScreen(DetailScreenModelController controller, ScreenSetView screenSetView)
      {
    super(controller, screenSetView, R.layout.detail_screen);
  }

  public void setUpRecordNavigationButtons() {
    _navigationButtons = new ArrayList<IActionBarButton>();

    // Uses the view's context, so this must run after the view exists.
    Resources res = getView().getContext().getResources();

    _navigationPrev = new SimpleActionBarButton("Prev", res.getDrawable(R.drawable.record_navigation_previous_selector), new Runnable(){
        @Override
        public void run() {
            // The return value of the move becomes Prev's enabled state, and Next is re-queried
            // because moving back changes whether moving forward is possible.
            _navigationPrev.setEnabled(_modelController.recordNavigationPrevious());
            _navigationNext.setEnabled(_modelController.recordNavigationNextEnabled());
        }});

    _navigationNext = new SimpleActionBarButton("Next", res.getDrawable(R.drawable.record_navigation_next_selector), new Runnable(){
        @Override
        public void run() {
            // Mirrors the Prev handler: the move's result drives Next and Prev is refreshed from
            // the controller.
            _navigationNext.setEnabled(_modelController.recordNavigationNext());
            _navigationPrev.setEnabled(_modelController.recordNavigationPreviousEnabled());
        }});

    _navigationButtons.add(_navigationPrev);
    _navigationButtons.add(_navigationNext);

    // Initial states come from the controller so the buttons are correct before any move.
    _navigationPrev.setEnabled(_modelController.recordNavigationPreviousEnabled());
    _navigationNext.setEnabled(_modelController.recordNavigationNextEnabled());
  }

  @Override
  public AgentryButtonView createButton(AgentryButtonModelController button) {
    AgentryActionBarButton newButton = new AgentryActionBarButton(button);

    // Stays true only when the type matches none of the three branches, which triggers the error
    // log below.
    boolean needsAdding = true;
    Context context = getView().getContext();

    if (newButton.getButtonType() == AgentryButtonType.Action_Button) {

      if (newButton.isOnButtonMenu()) {
        // Without an owner the entry is not dropped: after the warning it falls through and is
        // added as an ordinary action bar button.
        if (_lastButton == null) {
          // Should not get into this situation. If you do, it means the screen definition was incorrect.
          LOGGER.w(TAG, "Expected popup menu definition before encountering popup button");
        } else {
          newButton.setupImage(context, AgentryActionBarButton.ImageType.MultiStateImage);
          _lastButton.addMenuEntry(newButton);
          needsAdding = false;
        }
      }

      if (needsAdding) {
        if (_actionBarButtons == null) {
          _actionBarButtons = new ArrayList<IActionBarButton>();
        }

        newButton.setupImage(context, AgentryActionBarButton.ImageType.MultiStateImage);
        _actionBarButtons.add(newButton);

        // Only popup-menu action buttons become the owner, so entries after a plain action button
        // still attach to an earlier owner.
        if (newButton.isPopupMenu()) {
          _lastButton = newButton;
        }

        needsAdding = false;
      }
    } else if (newButton.getButtonType() == AgentryButtonType.Toolbar_Button)
    {
      if (_toolbarButtons == null) {
        _toolbarButtons = new ArrayList<IActionBarButton>();
      }

      newButton.setupImage(context, AgentryActionBarButton.ImageType.MultiStateImage);
      _toolbarButtons.add(newButton);

      if (newButton.isPopupMenu()) {
        _lastButton = newButton;
      }

      needsAdding = false;

    } else if (newButton.getButtonType() == AgentryButtonType.Application_Menu)
    {
     if (_menuButtons == null){
      _menuButtons = new ArrayList<IActionBarButton>();
     }

     // Menu buttons use NormalImage while action and toolbar buttons use MultiStateImage.
     newButton.setupImage(context, AgentryActionBarButton.ImageType.NormalImage);
     _menuButtons.add(newButton);
     // Unlike the other kinds, every application menu button becomes the owner, whether or not it
     // is a popup menu.
     _lastButton = newButton;

     needsAdding = false;
    }

    if (needsAdding) {
      LOGGER.e(TAG, "Unrecognized button type for " + newButton.getCaption());
    }

    // On a recreated activity the enabled state is copied from the button's model controller;
    // otherwise the button keeps the state its constructor gave it.
    if (this.getScreenSetActivity().isRestart())
    	newButton.setEnabled(newButton.getMC().enabled());
    return newButton;
  }

  /**
   * Return the ActionBar menu buttons
   *
   * @return the ArrayList of IActionBarButton buttons
   */
  public ArrayList<IActionBarButton> getMenuButtons() {
    return _menuButtons;
  }

  /**
   * Return the toolbar buttons
   *
   * @return the ArrayList of IActionBarButton buttons
   */
  public ArrayList<IActionBarButton> getToolbarButtons() {
    return _toolbarButtons;
  }

  /**
   * Return the navigation buttons
   *
   * @return the ArrayList of IActionBarButton buttons
   */
  public ArrayList<IActionBarButton> getNavigationButtons() {
    return _navigationButtons;
  }

  /**
   * Return the navigation previous button
   *
   * @return the navigation previous button
   */
  public IActionBarButton getNavigationPrev() {
    return _navigationPrev;
  }

  /**
   * Return the navigation next button
   *
   * @return the navigation next button
   */
  public IActionBarButton getNavigationNext() {
    return _navigationNext;
  }

  /**
   * Return the ActionBar buttons
   *
   * @return the ArrayList of IActionBarButton buttons
   */
  public ArrayList<IActionBarButton> getActionBarButtons() {
    return _actionBarButtons;
  }

  public String getCaption()
      {
    return _modelController.getCaption();
  }
  public AgentryImage getImage() {
    return _modelController.getImage();
  }

  @Override
  public int getMinimumLayoutRowHeight() {
    if (this.isLabelPositionTop()) {
      // The dimension is truncated to whole pixels by the int cast; the taller minimum applies
      // when labels sit above fields.
      return (int) getView().getResources().getDimension(R.dimen.minimum_row_height_with_labels_on_top);
    } else {
      return (int) getView().getResources().getDimension(R.dimen.minimum_row_height);
    }
  }

  public boolean hasApplicationMenu() {
    // False both when no menu button was ever created and when the list exists but is empty.
    return _menuButtons != null && _menuButtons.size() > 0;
  }

  public boolean hasToolbarButtons() {
    return _toolbarButtons != null && _toolbarButtons.size() > 0;
  }

  public boolean hasActionbarButtons() {
    return _actionBarButtons != null && _actionBarButtons.size() > 0;
  }

  public boolean hasNavigationButtons() {
    return _navigationButtons != null && _navigationButtons.size() > 0;
  }

  public boolean isEnabled() {
    return _modelController.isEnabled();
  }

  @Override
  public void screenElementCreationComplete() {
    // Adds no behaviour beyond the base class.
    super.screenElementCreationComplete();
  }
}
