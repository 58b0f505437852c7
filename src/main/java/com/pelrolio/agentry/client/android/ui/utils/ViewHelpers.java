/*
 * Attaches listeners that keep an EditText holding whole numbers within limits, and shows or hides
 * child views by id. The minus and plus buttons step the value with wrap-around, while a text
 * watcher lowers any typed value above the maximum to the maximum; both paths read the text as an
 * int and do nothing when it does not parse.
 */
package com.pelrolio.agentry.client.android.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;

public final class ViewHelpers
{
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	public static class EditTextUtils
	{
		/**
		 * Only the maximum is enforced here; typed values below any minimum are kept.
		 */
		public static void configureNumberTogglerEditTextMaxValue(final EditText editText, final int maxValue)
		{
			editText.addTextChangedListener(new TextWatcher()
			{

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void afterTextChanged(Editable s)
				{
					try
					{
						// Empty text also throws here and is left alone.
						int editTextValue = Integer.parseInt(s.toString());
						if (editTextValue > maxValue)
						{
							int cursorPosition = editText.getSelectionStart();
							// Setting the text calls this watcher again, but the new value equals
							// maxValue so it stops there; typing 15 with a maximum of 12 leaves
							// 12.
							editText.setText(Integer.toString(maxValue));
							// Puts the cursor back where it was before the replacement, or at the end if the text is now shorter.
							editText.setSelection(Math.min(cursorPosition, editText.getText().length()));

						}
					}
					catch (NumberFormatException e)
					{
						// Non-numeric text is left as it is
					}
				}
			});
		}
	}

	public static class ViewCombinationUtils
	{

		/**
		 * Views not found under parentView arrive as null, which the overload below reports and
		 * then skips.
		 */
		public static void configureMinusPlusEditControlSet(View parentView, int minusViewId, int editTextId,
				int plusViewId, final int minValue, final int maxValue)
		{
			Button plus = (Button) parentView.findViewById(plusViewId);
			Button minus = (Button) parentView.findViewById(minusViewId);
			EditText editText = (EditText) parentView.findViewById(editTextId);
			configureMinusPlusEditControlSet(minus, editText, plus, minValue, maxValue);

		}

		public static void configureMinusPlusEditControlSet(Button minus, final EditText editText, Button plus,
				final int minValue, final int maxValue)
		{
			// Any missing view stops the setup before a listener is attached, so the controls stay
			// inert.
			if (editText == null)
			{
				LOGGER.w("(editText == null)", "");
				return;
			}
			if (minus == null)
			{
				LOGGER.w("(minusButton == null)", "!");
				return;
			}
			if (plus == null)
			{
				LOGGER.w("(plusButton == null)", "!");
				return;
			}

			EditTextUtils.configureNumberTogglerEditTextMaxValue(editText, maxValue);

			// Decrementing below the minimum wraps around to the maximum
			minus.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						// With minimum 1 and maximum 12, pressing minus on 1 gives 0, which is
						// below 1 and becomes 12.
						int editTextValue = Integer.parseInt(editText.getText().toString());
						editTextValue--;
						if (editTextValue < minValue)
						{
							editTextValue = maxValue;
						}
						editText.setText(Integer.toString(editTextValue));
					}
					catch (NumberFormatException e)
					{
					}
				}
			});

			// Incrementing above the maximum wraps around to the minimum
			plus.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					try
					{
						int editTextValue = Integer.parseInt(editText.getText().toString());
						editTextValue++;
						if (editTextValue > maxValue)
						{
							editTextValue = minValue;
						}
						editText.setText(Integer.toString(editTextValue));
					}
					catch (NumberFormatException e)
					{
					}
				}
			});

		}

	}

	/**
	 * A missing parent or child is ignored; visibility is one of the View visibility constants.
	 */
	public static void setChildVisibilityById(View parent, int id, int visibility)
	{
		if (parent == null)
		{
			return;
		}
		View v = parent.findViewById(id);
		if (v == null)
		{
			return;
		}
		v.setVisibility(visibility);
	}
}
