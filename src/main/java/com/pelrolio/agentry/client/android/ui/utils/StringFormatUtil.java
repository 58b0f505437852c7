/*
 * Formats phone numbers while they are typed using the libphonenumber library, and maps a cursor
 * position from the old text onto the reformatted text.
 */
package com.pelrolio.agentry.client.android.ui.utils;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class StringFormatUtil
{
	public final static String formatStringAsPhoneNumberAsUserTypes(String countryCode, CharSequence charSequence)
	{
		if (charSequence.toString().isEmpty())
		{
			return null;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		AsYouTypeFormatter f = phoneUtil.getAsYouTypeFormatter(countryCode);
		f.clear();
		CharSequence maskedInput = phoneNumberWithoutFormatting(charSequence);
		String formattedInput = null;

		// Every character is fed so the formatter keeps its state, but only the output after the
		// last one is kept; input with nothing left after stripping returns null.
		for (int i = 0; i < maskedInput.length(); i++)
		{
			int numberOfRemainingCharacters = maskedInput.length() - i;
			if (numberOfRemainingCharacters == 1)
			{
				formattedInput = f.inputDigit(maskedInput.charAt(i));
			}
			else
			{
				f.inputDigit(maskedInput.charAt(i));
			}
		}

		return formattedInput;

	}

	/**
	 * Keeps uppercase letters, digits, +, # and *, e.g. "(555) 12-3" becomes "555123".
	 */
	public static final String phoneNumberWithoutFormatting(CharSequence charSequence)
	{
		return charSequence.toString().replaceAll("[^A-Z0-9+#*]", "");
	}

	/**
	 * Advances through the new text until it has passed as many kept characters as the old text
	 * had, e.g. old "5551" and new "(555) 1" give 7.
	 */
	public static final int cursorPositionForPhoneNumber(CharSequence prevChar, CharSequence currentChar)
	{

		if (prevChar == null && currentChar != null)
		{
			return currentChar.length();
		}

		if (currentChar == null)
		{
			return 0;
		}

		String prev = phoneNumberWithoutFormatting(prevChar);
		int unFormattedCurrentCharaterCount = 0;

		int adjustedPosition = 0;

		for (int i = 0; i < currentChar.length(); i++)
		{
			if (unFormattedCurrentCharaterCount < prev.length())
			{
				CharSequence currentChar2 = currentChar.subSequence(i, i + 1);
				if (!phoneNumberWithoutFormatting(currentChar2).equals(""))
				{
					unFormattedCurrentCharaterCount += 1;
				}
				adjustedPosition += 1;
			}
		}

		return adjustedPosition;
	}

}
