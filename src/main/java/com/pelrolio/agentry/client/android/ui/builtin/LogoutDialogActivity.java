package com.pelrolio.agentry.client.android.ui.builtin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.core.ClientAppManagerInterop;

/**
 * Shows only a logout confirmation dialog. It cannot be cancelled by back or outside taps, so one
 * of the two buttons must be chosen, and either one finishes this activity.
 */
public class LogoutDialogActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must be requested before any content is set. Content is only set later in the
		// logout handler.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 0. Messages and button text
		String message = ClientAppManagerInterop.getInstance().getLogoutPromptMessage();
		String title = ClientAppManagerInterop.getInstance().getTimeZoneDialogTitle();
		String logoutButtonText = ClientAppManagerInterop.getInstance().getLogoutButtonText();
		String cancelButtonText = ClientAppManagerInterop.getInstance().getCancelButtonText();

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setTitle(title).setMessage(message).setCancelable(false);

		// Logout button
		builder.setPositiveButton(logoutButtonText, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();

				//Hide the current screen from the end user
				setContentView(R.layout.startup);

				// The startup layout is shown before the core shuts down, and the activity
				// finishes afterwards.
				ClientAppManagerInterop.getInstance().shutDown();

				finish();
			}
		});

		// Cancel button
		builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				finish();
			}
		});

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();

		// 4. Show the dialog
		dialog.show();
	}
}
