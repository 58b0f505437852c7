/*
 * Drives the login screen: onCreate fills the labels, hints and buttons from the model controller,
 * applies the user-ID case rule and initial focus, and locks the fields in demo mode. OK hands the
 * user ID and password to the controller and, when both are filled and the Play Services security
 * bypass flag is off, defers processInput to the asynchronous provider-install callbacks. The OK
 * button's enabled state is the submit guard: it is cleared on entry and set again by
 * passwordReprompt or onRestart. Back and Cancel both report UI_CLOSE and exit the core.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.security.ProviderInstaller;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.AgentryDialogFragment;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;
import com.pelrolio.agentry.client.android.ui.helpers.EditTextHelpers;
import com.pelrolio.agentry.client.android.ui.helpers.LargeImageHelper;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.SimpleActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.UserNameCase;
import com.pelrolio.agentry.core.mvc.LoginModelController;
import com.pelrolio.agentry.core.mvc.LoginView;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends AgentryActivityWithModelController<LoginModelController> implements LoginView, ActionBarMenuOwner, ProviderInstaller.ProviderInstallListener
{

	static final String TAG = "AgentryAndroidClient.LoginActivity";

	private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	EditText _userIDEditText;
	EditText _passwordEditText;
	private Button _okButton;
	private Button _cancelButton;
	private Button _exitDemoButton;

	private ImageView _headerImage;

	/**
	 * Last user ID shown or submitted; passwordReprompt writes it back into the field, so after a
	 * rejected login the field shows what was typed at OK time, while onResume reloads it from the
	 * controller.
	 */
	private String _userID;

	public void cancelClickHandler(View v)
	{
		_modelController.uiComplete(ScreenResult.UI_CLOSE);
		exitApplication();
	}

	public void exitDemoClickHandler(View v)
	{
		_modelController.exitDemoMode();
	}

	public void launchAboutBox()
	{
		LOGGER.i(TAG, "Trying to launch about box activity");

		// A false result from the controller is only logged; the user gets no feedback.
		if(!_modelController.showAboutBox())
		{
			LOGGER.w(TAG, "Couldn't show the about box");
		}
	}

	// call the native to cleanup and close the app
	public void exitApplication()
	{
		ClientAppManagerInterop.getInstance().exitCore(true);
	}

	/**
	 * Schedules a one-shot task on a fresh background Timer that, after the delay, scrolls so the
	 * bottom of the password field is in view. Example: password top 300 and measured height 48
	 * gives scrollTo(0, 348). Each call makes its own Timer, whose thread ends when the task
	 * cancels it.
	 */
	void makePasswordFieldVisible(int delayInMiliSeconds)
	{
		Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{

			@Override
			public void run()
			{
				// The single task has started, so the Timer thread can end
				timer.cancel();
				// Scroll on the UI thread so the password field is visible
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						// Views may only be touched on the UI thread, which is why this runs
						// through runOnUiThread rather than on the Timer thread.
						float buttonNow = _passwordEditText.getTop() + _passwordEditText.getMeasuredHeight();
						ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
						scrollView.scrollTo(0, (int) buttonNow);
					}
				});
			}
		};

		timer.schedule(task, delayInMiliSeconds);
	}

	public void okClickHandler(View v)
	{

		// Avoid duplicate key presses
		if (!_okButton.isEnabled())
			return;
		// Clicks reach this method through a posted Handler, so two quick taps can both be queued;
		// the second finds the button disabled and returns above.
		_okButton.setEnabled(false);
		_userID = _userIDEditText.getText().toString();

		// Values go to the controller before the empty check, so even empty input reaches
		// processInput.
		_modelController.setUserID(_userIDEditText.getText().toString());
		_modelController.setPassword(_passwordEditText.getText().toString());

		// With either field empty the controller still processes the input, but its result is
		// ignored and the form is always reset with OK re-enabled.
		if (_userIDEditText.getText().toString().isEmpty() || _passwordEditText.getText().toString().isEmpty())
		{
			_modelController.processInput();
			passwordReprompt();
		}
		else if (!Values.getInstance(AgentryAndroidClient.getInstance().getApplicationContext()).getGooglePlaySecurityUpdateBypassFlag())
		{
			//If the security provider installation is not successful, the onProviderInstallFailed() call back method is called.
			updateGooglePlayServicesProvider();
		}
		else
		{
			// Bypass flag set: no provider install; a false result means the login was not
			// accepted, so the form is reset for another try.
			if (!_modelController.processInput())
			{
				passwordReprompt();
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// Same path as the Cancel button.
		_modelController.uiComplete(ScreenResult.UI_CLOSE);
		exitApplication();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The header image is reapplied using the resources of the new configuration.
		super.onConfigurationChanged(newConfig);

		// Reset the header image, if necessary.
		setHeaderImage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When the activity is already finishing, none of the views or fields below are set up.
		if (isFinishing())
		{
			LOGGER.d(TAG, this.getClass().getName() + " is finishing in onCreate(...)");
			return;
		}

		// Entering the login screen clears the client's lock-out state.
		AgentryAndroidClient.getInstance().setClientIsLockingOut(false);

		setContentView(R.layout.login);

		StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
		setUpTopToolbar(topToolbar);
		topToolbar.setMenuOwner(this);

		// refreshMenu reads the toolbar through getTopToolbar, so it must follow setUpTopToolbar.
		refreshMenu();

		// Set title after the toolbar has been set up
		setTitle(_modelController.getDialogCaptionStyle1());

		// Labels and buttons
		((TextView) findViewById(R.id.UserIDLabel)).setText(_modelController.getUserIDLabelText());
		((TextView) findViewById(R.id.PasswordLabel)).setText(_modelController.getPasswordLabelText());

		_okButton = (Button) findViewById(R.id.OK_button);
		_okButton.setText(_modelController.getOkButtonText());
		_okButton.setEnabled(true);
		_okButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The click is posted to the main looper instead of handled inline, so
				// okClickHandler runs after the current click event completes.
				Handler pendingWork = new Handler(Looper.getMainLooper());
				pendingWork.post(() -> {
					okClickHandler(view);
				});
			}
		});

		_cancelButton = (Button) findViewById(R.id.Cancel_button);
		_cancelButton.setText(_modelController.getExitButtonText());
		_cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				cancelClickHandler(view);
			}
		});

		_exitDemoButton = (Button) findViewById(R.id.ExitDemo_button);
		_exitDemoButton.setText(_modelController.getExitDemoButtonText());
		_exitDemoButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				exitDemoClickHandler(view);
			}
		});

		// Login fields
		_userID = _modelController.getDisplayedUserIDString();
		_userIDEditText = (EditText) findViewById(R.id.UserIdEditText);
		_userIDEditText.setText(_userID);
		WidgetHelpers.applyOurTheme(this, _userIDEditText);
		// UPPER forces capital characters from the keyboard, LOWER uses the lower-case helper, and
		// any other case keeps the layout's input type.
		if (_modelController.getUserIDCase() == UserNameCase.UPPER)
		{
			_userIDEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		}
		else if (_modelController.getUserIDCase() == UserNameCase.LOWER)
		{
			EditTextHelpers.setEditLowerCaseOnly(_userIDEditText);
		}
		// The soft keyboard is requested visible whenever this window is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		_userIDEditText.setHint(_modelController.getUserIDHintText());

		_passwordEditText = (EditText) findViewById(R.id.PasswordEditText);
		WidgetHelpers.applyOurTheme(this, _passwordEditText);
		_passwordEditText.setHint(_modelController.getPasswordHintText());

		// With no known user ID the user starts typing the ID; otherwise the ID is prefilled and
		// focus goes to the password.
		if (_userID.isEmpty())
		{
			_userIDEditText.requestFocus();
		}
		else
		{
			_passwordEditText.requestFocus();
		}

		_headerImage = (ImageView) findViewById(R.id.LoginImage_imageView);
		setHeaderImage();
		_userIDEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Each time the user ID field gains focus, scroll after 100 ms so the password
					// field is also in view.
					makePasswordFieldVisible(100);
				}
			}
		});

		// Check the demo mode
		if (_modelController.isDemoMode())
		{
			// In demo mode the exit-demo button is shown and both fields are locked; otherwise the
			// button keeps its layout visibility.
			_exitDemoButton.setVisibility(View.VISIBLE);
			_userIDEditText.setEnabled(false);
			_passwordEditText.setEnabled(false);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Use the core to get the user ID to display
		_userID = _modelController.getDisplayedUserIDString();

		// Set the UI to the new values
		_userIDEditText.setText(_userID);
		// Every resume clears the password and reloads the user ID, then scrolls after a longer
		// 600 ms delay.
		_passwordEditText.setText("");
		makePasswordFieldVisible(600);
	}

	void setHeaderImage()
	{
		LargeImageHelper.setRestrictedLargeImage(getResources(), _headerImage, _modelController.getLoginImage());
	}

	@Override
	protected void finishAndFlagForRestart()
	{
		LOGGER.d(TAG, "finishAndPossibleRestart() calling startup: " + this.getClass().getName());
		// The restart flag is set before finish so the client knows a restart is wanted once this
		// activity closes.
		AgentryAndroidClient.getInstance().setRestartRequired(true);
		finish();
	}

	@Override
	public boolean onActionBarButtonClicked(IActionBarButton iActionBarButton)
	{
		iActionBarButton.execute();
		return true; // True means that the button was handled, so no more
						// event
						// handling should occur.
	}

	@Override
	public void onEnabled(IActionBarButton iActionBarButton, boolean isEnabled)
	{
		// Any enable change rebuilds the whole menu rather than updating one button.
		refreshMenu();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// An accepted login never calls passwordReprompt, so OK stays disabled; returning to this
		// activity re-enables it.
		_okButton.setEnabled(true);
	}

	private void refreshMenu()
	{
		// The login menu holds only the about button.
		String aboutText = _modelController.getAboutButtonText();
		IActionBarButton launchAbout = new SimpleActionBarButton(aboutText, null, new Runnable()
		{
			@Override
			public void run()
			{
				launchAboutBox();
			}
		});
		StackableTabToolbar topToolbar = getTopToolbar();
		topToolbar.createSimpleMenu(Arrays.asList(launchAbout));
	}

	private void updateGooglePlayServicesProvider()
	{
		// The provider installer reports back through onProviderInstalled or
		// onProviderInstallFailed on this activity.
		ProviderInstaller.installIfNeededAsync(this, this);
	}

	@Override
	public void onProviderInstalled()
	{
		// Provider ready: process the login, resetting the form when it is not accepted.
		if (!_modelController.processInput())
		{
			passwordReprompt();
		}
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent)
	{
		// The preference is true once the user ticked the dialog's checkbox; then the dialog is
		// skipped and login proceeds directly. Otherwise OK proceeds with login and Cancel only
		// resets the form, and in both cases a ticked checkbox is remembered.
		if (!AgentryAndroidClient.getGooglePlayServicesDialogPreferences())
		{
			AgentryDialogFragment modalDialog = new AgentryDialogFragment();
			modalDialog.setupDialog(_modelController.getGoogleServicesUpdateDialogTitle(), _modelController.getGoogleServicesUpdateDialogMessage(), 2,
					_modelController.getOkButtonText(), _modelController.getGoogleServicesUpdateDialogCancelButtonText(), 0, false, true,
					_modelController.getGoogleServicesUpdateDialogCheckboxText());
			showDialogFragment(modalDialog);
			// The dialog's result decides whether login goes ahead without the provider update.
			ScreenResult dialogResult = modalDialog.modal();
			if (dialogResult == ScreenResult.UI_OK)
			{
				if (modalDialog.isCheckboxChecked())
				{
					AgentryAndroidClient.setGooglePlayServicesDialogPreferences(true);
				}
				if (!_modelController.processInput())
				{
					passwordReprompt();
				}
			}
			else if (modalDialog.isCheckboxChecked())
			{
				AgentryAndroidClient.setGooglePlayServicesDialogPreferences(true);
				passwordReprompt();
			}
			else
			{
				passwordReprompt();
			}
		}
		else if (!_modelController.processInput())
		{
			passwordReprompt();
		}
	}

	public void passwordReprompt()
	{
		// Resets the form for another attempt: OK enabled, user ID restored from _userID, password
		// cleared, focus on the user ID.
		_okButton.setEnabled(true);
		_userIDEditText.setText(_userID);
		_passwordEditText.setText("");
		_userIDEditText.requestFocus();
	}
}
