/*
 * Sets a TextView's text only when the view and the text are both non-null; otherwise it logs a
 * warning and changes nothing.
 */
package com.pelrolio.agentry.client.android.ui.helpers;

import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;

public final class StringHelpers
{
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	public static void setTextViewTextSafely
			(
					TextView textView,
					String   text
					)
	{
		// With both arguments null, only the view warning is logged.
		if( textView == null )
		{
			LOGGER.w("StringHelpers::setTextViewTextSafely", "(textView == null)");
		}
		else if( text == null )
		{
			LOGGER.w("StringHelpers::setTextViewTextSafely", "(text == null)");
		}
		else
		{
			textView.setText(text);
		}
	}
}
