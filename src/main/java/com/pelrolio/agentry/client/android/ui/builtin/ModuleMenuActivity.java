/*
 * Shows the modules reported by the model controller as a list, each row with its name and an
 * optional image; tapping a row tells the controller to display that module and completes the
 * screen with UI_OK. When exactly one module exists, skipping is still allowed and the client is
 * not being restored, that module is opened automatically during onCreate. The static
 * _allowSkipModuleMenu flag, shared by all instances, is cleared after any selection so later
 * visits show the menu. refreshMenu rebuilds the toolbar menu from controller state: about,
 * optional password change and language choice, an online/offline toggle and log out.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePresentation;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.AgentryActivityWithModelController;
import com.pelrolio.agentry.client.android.ui.AgentryDialogFragment;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.ActionBarMenuOwner;
import com.pelrolio.agentry.client.android.ui.helpers.LargeImageHelper;
import com.pelrolio.agentry.client.android.ui.helpers.StackableTabToolbar;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.IActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.SimpleActionBarButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.LanguageSelectionDialog;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ModuleMenuModelController;
import com.pelrolio.agentry.core.mvc.ModuleMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleMenuActivity extends AgentryActivityWithModelController<ModuleMenuModelController> implements ModuleMenuView, ActionBarMenuOwner
{

	static final String TAG = "ModuleMenuActivity";

	private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	/**
	 * Static, so it holds across activity instances; it starts true and is set false after the
	 * first selection of either kind.
	 */
	private static boolean _allowSkipModuleMenu = true;

	private ImageView _headerImage;

	@Override
	public void onBackPressed()
	{
		// Log out if the device's back button is clicked
		Handler pendingWork = new Handler();
		// Back logs out instead of leaving; the logout is posted to this thread's Handler so it
		// runs after the back event finishes.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				_modelController.clientLogOut();
			}
		};
		pendingWork.post(runnable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reset the header image, if necessary.
		setHeaderImage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When already finishing, no views are built and the auto-select and idle-timeout steps
		// below are skipped.
		if (isFinishing())
		{
			LOGGER.d(TAG, this.getClass().getName() + " is finishing in onCreate(...)");
			return;
		}
		setContentView(R.layout.module_menu);

		StackableTabToolbar topToolbar = findViewById(R.id.topToolbar);
		setUpTopToolbar(topToolbar);
		topToolbar.setMenuOwner(this);

		// Must follow setUpTopToolbar because refreshMenu fetches the toolbar through
		// getTopToolbar.
		refreshMenu();

		// We need to do this after setting up the toolbar
		setTitle(_modelController.getCaption());

		// Set the header image, if necessary.
		_headerImage = (ImageView) findViewById(R.id.header_image);
		setHeaderImage();

		ListView listView = (ListView) findViewById(R.id.list);

		// Are any modules available?
		if (_modelController.getModuleCount() == 0)
		{
			// No modules available
			((TextView) findViewById(R.id.empty)).setVisibility(View.VISIBLE);
			// With zero modules only the empty message shows; the auto-select check below then
			// cannot fire since it needs exactly one.
			listView.setVisibility(View.GONE);
		}
		else
		{
			// So the listview and scroll bar aren't rammed up against
			// the button bar
			View footerView = new View(this);
			// Blank views drawn with the list divider act as spacers at both ends of the list.
			footerView.setBackgroundDrawable(listView.getDivider());
			listView.addFooterView(footerView);

			// Make the top of the list not immediately up against other stuff
			View headerView = new View(this);
			headerView.setBackgroundDrawable(listView.getDivider());
			listView.addHeaderView(headerView);

			listView.setFooterDividersEnabled(true);
			listView.setHeaderDividersEnabled(true);

			listView.setAdapter(new MyListViewAdapter());

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The id comes from getItemId, which equals the adapter position; the header
					// view shifts ListView positions by one, so tapping the first module gives
					// position 1 but id 0.
					_modelController.displayModule((int) id);
					_modelController.uiComplete(ScreenResult.UI_OK);

					// Use the menu next time
					setAllowSkipModuleMenu(false);
				}
			});
		}

		// Example: one module, first visit, not restoring, so module 0 is displayed and UI_OK sent
		// without the user seeing a choice.
		if (isAllowSkipModuleMenu() && (_modelController.getModuleCount() == 1) && !AgentryAndroidClient.getInstance().isClientBeingRestored())
		{
			LOGGER.i(TAG, "Autoselecting lone module '" + _modelController.getModuleName(0) + "'");
			AgentryAndroidClient.setSingleModuleAutoSelected(true);
			_modelController.displayModule(0);
			_modelController.uiComplete(ScreenResult.UI_OK);

			// Only skip the first time
			setAllowSkipModuleMenu(false);
		}

		AgentryAndroidClient.setModuleMenuShown();
		// The idle timeout is taken from the core in seconds each time the menu is created.
		AgentryAndroidClient.getInstance().setIdleTimeoutValue((ClientAppManagerInterop.getInstance().getIdleTimeoutValueSecs()));
	}

	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		// Core UI state is saved alongside the Android bundle.
		ClientUIManagerInterop.getInstance().saveCurrentState();
	}

	void setHeaderImage()
	{
		LargeImageHelper.setRestrictedLargeImage(getResources(), _headerImage, _modelController.getModuleMenuImage());
	}

	public static boolean isAllowSkipModuleMenu()
	{
		return _allowSkipModuleMenu;
	}

	public static synchronized void setAllowSkipModuleMenu(boolean value)
	{
		_allowSkipModuleMenu = value;
	}

	@Override
	protected void finishAndFlagForRestart()
	{
		LOGGER.d(TAG, "finishAndPossibleRestart() calling startup: " + this.getClass().getName());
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
		refreshMenu();
	}

	void refreshMenu()
	{
		List<IActionBarButton> buttonSet = new ArrayList<IActionBarButton>();
		// The about button is always first and log out always last; the optional buttons appear
		// only when the controller allows them.
		String aboutText = _modelController.aboutButtonText().toString();
		IActionBarButton buttonLaunchAbout = new SimpleActionBarButton(aboutText, null, new Runnable()
		{
			@Override
			public void run()
			{
				getModelController().displayAboutBox();
			}
		});
		buttonSet.add(buttonLaunchAbout);

		// Change password
		if (_modelController.canChangePassword())
		{
			// Added only when the controller reports the password can be changed.
			String changePassword = _modelController.changePasswordButtonText().toString();
			IActionBarButton buttonPasswordChange = new SimpleActionBarButton(changePassword, null, new Runnable()
			{
				@Override
				public void run()
				{
					getModelController().displayPasswordChangeDialog();
				}
			});

			buttonSet.add(buttonPasswordChange);
		}

		// Choose language
		if (_modelController.isUserSelectableLanguagesAvailable())
		{
			// The language list is copied once, when the menu is built, and reused by every dialog
			// opened from this button.
			final ArrayList<String> availableLanguages = new ArrayList<String>(Arrays.asList(_modelController.userSelectableLanguages()));

			IActionBarButton buttonLanguageChange = new SimpleActionBarButton(_modelController.changeLanguageText(), null, new Runnable()
			{
				@Override
				public void run()
				{
					LanguageSelectionDialog modalLanguageSelection = new LanguageSelectionDialog();
					modalLanguageSelection.setupDialog(_modelController.changeLanguageText(), availableLanguages, _modelController.languageOkButtonText(), _modelController.languageCancelButtonText(),
							_modelController.getUserSelectedLanguage());
					showDialogFragment(modalLanguageSelection);
					// Two steps: pick a language, then confirm an alert; the language is changed
					// only if both dialogs return UI_OK.
					ScreenResult screenResult = modalLanguageSelection.modal();

					if (screenResult == ScreenResult.UI_OK)
					{
						AgentryDialogFragment modalChangeLang = new AgentryDialogFragment();
						modalChangeLang.setupDialog(_modelController.changeLanguageText(), _modelController.languageAlertText(), _modelController.languageOkButtonText(), _modelController
								.languageCancelButtonText(), 0);
						showDialogFragment(modalChangeLang);
						screenResult = modalChangeLang.modal();
						if (screenResult == ScreenResult.UI_OK)
						{
							_modelController.setUserSelectedLanguage(modalLanguageSelection.getSelectedLanguage());
						}
					}
				}
			});

			buttonSet.add(buttonLanguageChange);
		}

		// Online/Offline
		String onlineOfflineText = _modelController.onlineOfflineCmdText();
		IActionBarButton buttonOnlineOffline = new SimpleActionBarButton(onlineOfflineText, null, new Runnable()
		{
			@Override
			public void run()
			{
				// Flips to the opposite of the current state, then rebuilds the menu so the toggle
				// text follows the new state.
				getModelController().workOffline(!getModelController().currentlyOffline());
				refreshMenu();
			}
		});
		buttonSet.add(buttonOnlineOffline);

		// Log out
		String logOutText = _modelController.logOutButtonText().toString();
		IActionBarButton buttonLogout = new SimpleActionBarButton(logOutText, null, new Runnable()
		{
			@Override
			public void run()
			{
				getModelController().clientLogOut();
			}
		});
		buttonSet.add(buttonLogout);

		StackableTabToolbar topToolbar = getTopToolbar();
		topToolbar.createSimpleMenu(buttonSet);
	}

	private class MyListViewAdapter extends BaseAdapter
	{
		LayoutInflater _inflater;

		public MyListViewAdapter()
		{
			_inflater = (LayoutInflater) ModuleMenuActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return _modelController.getModuleCount();
		}

		@Override
		public Object getItem(int position)
		{
			// Both item and id are the position, which the click handler depends on to map a row
			// to a module index.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so every branch below sets text and image visibility
			// explicitly to clear old content.
			if (convertView == null)
			{
				convertView = _inflater.inflate(R.layout.module_menu_row, parent, false);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView textView = (TextView) convertView.findViewById(R.id.text);

			String moduleName = _modelController.getModuleName(position);
			AgentryImage moduleImage = _modelController.moduleImage(position);

			// A null name shows as empty text rather than leaving a recycled row's previous name.
			if (moduleName == null)
			{
				textView.setText("");
			}
			else
			{
				textView.setText(moduleName);
			}

			// Rows with no image or an invalid one hide the image view entirely.
			if (moduleImage == null || !moduleImage.isValid())
			{
				imageView.setVisibility(View.GONE);
			}
			else
			{
				imageView.setVisibility(View.VISIBLE);
				// Height is capped by a dimension resource while width wraps, and adjustViewBounds
				// with FIT_CENTER keeps the image's proportions inside that cap.
				int imageHeight = (int) getResources().getDimension(R.dimen.module_row_image_max_height);
				LinearLayout.LayoutParams ip = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				ip.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				ip.height = imageHeight;
				imageView.setLayoutParams(ip);
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(imageHeight);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The helper draws the module image into the row with its aspect ratio locked.
				LargeImageHelper liq = new LargeImageHelper(imageView, moduleImage, null, ImagePresentation.ImagePresentation_LockAspectRatio);
				liq.create();
			}

			return convertView;
		}
	}
}
