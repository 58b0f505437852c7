package com.pelrolio.agentry.client.android.ui.screensets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.WizardScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.WizardScreenSetView;

import java.util.Vector;

/**
 * Wizard host for detail screens. Screens are stacked in one container, only the active one is
 * shown, and the four nav buttons forward to the model controller, which owns the caption and
 * enabled state of each button.
 */
public class WizardScreenSetActivity extends BaseScreenSetActivity<WizardScreenSetModelController> implements
		WizardScreenSetView
{
	private static final String TAG = "WizardScreenSetActivity"; //$NON-NLS$
	private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	// The stuff that we use to manage the views
	private Button _backButton;
	private Button _nextButton;
	private Button _finishButton;
	private Button _cancelButton;
	private ViewGroup _screenContainer;

	// The set of screens that we have registered with this object
	private Vector<DetailScreen> _screens;

	// The currently active screen
	DetailScreen _activeScreen;

	@Override
	public void onBackPressed()
	{
		// The cancelable check runs on a later main-thread message rather than inline. When the
		// current action is not cancelable, the back press is dropped entirely.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (getModelController().isCurrentActionCancelable())
				{
					WizardScreenSetActivity.super.onBackPressed();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Returning here leaves the buttons and container unset and _screens null; onDestroy
		// guards against that null.
		if (isFinishing())
		{
			LOGGER.d(TAG, getClass().getName() + " is finishing in onCreate(...)");
			return;
		}

		// And set the view that we will use to contain it
		setContentView(R.layout.wizard_screenset);
		setUpTopToolbar((StackableTabToolbar) findViewById(R.id.topToolbar));

		_screenContainer = (ViewGroup) findViewById(R.id.screenContainer);

		_backButton = (Button) findViewById(R.id.wizard_screen_back_button);
		_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// When we click the back button we will record any input
				// and then tell the model back was clicked
				dismissKeyboard();
				processInputWithCurrentFocus();
				getModelController().handleBackButtonClick();
			}
		});

		_nextButton = (Button) findViewById(R.id.wizard_screen_next_button);
		_nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// When we click the next button we will tell the model we did
				// so, but we will attempt to record any input before we do this
				// and it will be the model's responsibility to use it or undo
				// the operation
				dismissKeyboard();
				// Captured before the input is processed so the same widget can get focus back if
				// the model rejects the step. _activeScreen must already be set, so a screen has
				// to have been added.
				Widget w = _activeScreen.getCurrentFocusWidget();
				processInputWithCurrentFocus();
				if (!getModelController().handleNextButtonClick())
				{
					// Click onNext will return true only if it is processed.
					// If not, then we want to make sure that the focus/keyboard
					// is restored so that the user can continue
					_activeScreen.setCurrentFocusWidget(w);
				}
			}
		});

		_finishButton = (Button) findViewById(R.id.wizard_screen_finish_button);
		_finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// When we click the finish button we will tell the model we did
				// so, but we will attempt to record any input before we do this
				// and it will be the model's responsibility to use it or undo
				// the operation
				dismissKeyboard();
				Widget w = _activeScreen.getCurrentFocusWidget();
				processInputWithCurrentFocus();
				if (!getModelController().handleFinishButtonClick())
				{
					// Click Finish will return true only if it is processed.
					// If not, then we want to make sure that the focus/keyboard
					// is restored so that the user can continue
					_activeScreen.setCurrentFocusWidget(w);
				}
			}
		});

		_cancelButton = (Button) findViewById(R.id.wizard_screen_cancel_button);
		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// List widgets get no focus-out event. No input is processed on cancel, so edits
				// on the active screen are not recorded.
				if (_activeScreen.getCurrentFocusWidget() != null
						&& !(_activeScreen.getCurrentFocusWidget() instanceof ListWidget))
				{
					// Need to send out a focus changed event
					WidgetHelpers.sendOutFocus(_activeScreen.getCurrentFocusWidget().getParent());
				}
				// When we click the cancel button we will dismiss the keyboard
				// without recording any input and tell the model we did this
				// so it can cleanup what it had done.
				dismissKeyboard();
				getModelController().handleCancelButtonClick();
			}
		});

		// rescale the button images
		int iconSize = (int) getResources().getDimension(R.dimen.wizard_screen_button_icon_size);
		// setCompoundDrawables draws nothing without bounds, so every icon is given an explicit
		// square of iconSize pixels. getDimension returns pixels and the cast truncates, e.g.
		// 24.75 becomes 24.
		Drawable backPress = getResources().getDrawable(R.drawable.wizard_screen_back_icon_selector);
		Drawable nextPress = getResources().getDrawable(R.drawable.wizard_screen_next_icon_selector);
		Drawable cancelPress = getResources().getDrawable(R.drawable.wizard_screen_cancel_icon_selector);
		Drawable finishPress = getResources().getDrawable(R.drawable.wizard_screen_finish_icon_selector);

		backPress.setBounds(0, 0, iconSize, iconSize);
		nextPress.setBounds(0, 0, iconSize, iconSize);
		cancelPress.setBounds(0, 0, iconSize, iconSize);
		finishPress.setBounds(0, 0, iconSize, iconSize);
		_backButton.setCompoundDrawables(backPress, null, null, null);
		_nextButton.setCompoundDrawables(nextPress, null, null, null);
		_cancelButton.setCompoundDrawables(cancelPress, null, null, null);
		_finishButton.setCompoundDrawables(finishPress, null, null, null);

		// Runs before _screens exists, so it must touch only the buttons and the model controller.
		refreshButtonStates();
		_screens = new Vector<DetailScreen>();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null when onCreate returned early for a finishing activity.
		if (_screens != null)
		{
			for (DetailScreen detailScreen : _screens)
			{
				detailScreen.onDestroy();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The controller may be unset here; refreshButtonStates dereferences it without a check.
		if (_modelController != null)
		{
			refreshButtonStates();
		}
	}

	@Override
	public void addScreen(DetailScreenModelController detailScreen)
	{
		LOGGER.i("WizardScreenSetActivity add Screen", "running");
		DetailScreen screen = (DetailScreen) detailScreen.getUI();
		_screens.add(screen);
		// Only the first registered screen is shown automatically. Later screens stay hidden until
		// activateScreen selects them.
		if (_screens.size() == 1)
		{
			showScreen(screen);
		}
	}

	public void showScreen(DetailScreen screen)
	{
		/**
		 * Shows the specified screen and removes any previously displayed
		 * screens
		 * 
		 * @param screen
		 *            - The screen to be shown
		 */
		_screenContainer.removeAllViews();
		_screenContainer.addView(screen.getView());
		_activeScreen = screen;
		// The activity title follows whichever screen is active.
		setTitle(_activeScreen.getCaption());

	}

	@Override
	public void activateScreen(DetailScreenModelController detailScreen)
	{
		((AgentryAndroidClient) getApplicationContext()).getToastManager().cancel();
		DetailScreen screen = (DetailScreen) detailScreen.getUI();
		showScreen(screen);
		// The model is told only after the new screen's view is already in the container and is
		// the active screen.
		_modelController.onScreenActivated(detailScreen);
	}

	void refreshButtonStates()
	{
		LOGGER.i(TAG, "refresh button states");
		_backButton.setText(_modelController.getBackButtonCaption());
		_backButton.setEnabled(_modelController.getBackButtonEnabled());
		_nextButton.setText(_modelController.getNextButtonCaption());
		_nextButton.setEnabled(_modelController.getNextButtonEnabled());
		_finishButton.setText(_modelController.getFinishButtonCaption());
		_finishButton.setEnabled(_modelController.getFinishButtonEnabled());
		_cancelButton.setText(_modelController.getCancelButtonCaption());
		_cancelButton.setEnabled(_modelController.getCancelButtonEnabled());
	}

	void dismissKeyboard()
	{
		// Uses the container's focused child, which is null when nothing inside has focus.
		WidgetHelpers.dismissKeyboard(this, _screenContainer.getFocusedChild());
	}

	void processInputWithCurrentFocus()
	{
		if (_activeScreen != null)
		{
			_activeScreen.processInputWithCurrentFocus();
		}
	}

	@Override
	public void updateScreenSetUI()
	{
		// Only the button captions and enabled states are refreshed here; the screen content is
		// untouched.
		refreshButtonStates();
	}
}
