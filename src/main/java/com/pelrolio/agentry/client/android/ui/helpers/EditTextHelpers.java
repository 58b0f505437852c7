package com.pelrolio.agentry.client.android.ui.helpers;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Static helpers that configure EditText input behaviour.
 */
public final class EditTextHelpers {
    public static void setEditPassword(EditText editText)
    {
      // The following two statements ensure that a request to make the password style
      // is successfull.  Note that without the call to setTypeface(), the insertion
      // point position is incorrect.
      //
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
      editText.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);

      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    /**
     * Replaces every filter already on the field. maxLength must be non-null, and zero or negative
     * means no length limit. allowNewlines must also be non-null.
     */
    public static void setLengthAndNewlineFilter(EditText editText, final Integer maxLength, final Boolean allowNewlines)
    {
        InputFilter newlineFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning null keeps the inserted text. Returning "" drops the whole insertion,
				// so pasting "a\nb" inserts nothing at all.
				if (allowNewlines)
					return null;
				
				for (int i = start; i < end; i++)
					if (Character.valueOf(source.charAt(i)) == '\n')
						return "";
				
				return null;

			}
		};

     if (maxLength > 0)
     {
            // This sets length from function call.
            InputFilter[] FilterArray = new InputFilter[2];
            
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            FilterArray[1] = newlineFilter;
            editText.setFilters(FilterArray);
     }
     else
     	editText.setFilters(new InputFilter[] { newlineFilter });
    }

    /**
     * Prepends the lowercase filter ahead of the existing filters, so filters such as a length
     * limit see the lowered text.
     */
    public static void setEditLowerCaseOnly(EditText editText) {
        InputFilter intialFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend)
            {
	            // Plain Strings are lowered in one step. Other sequences, such as Spanned text, are
	            // lowered one character at a time in a copy, which keeps their spans.
	            if (source instanceof String) {

                    String lowerCase = ((String) source).toLowerCase();
                    if (lowerCase.equals(source)) {
                        // The string does not contain upper case
                        return null;
                    }
                    return lowerCase;
                } else {
                    boolean hasCharactersToReplace = false;
                    SpannableStringBuilder lowered = new SpannableStringBuilder(source);

                    for (int i = 0; i < source.length(); i++)
                    {
                        char charAt = source.charAt(i);
                        if (Character.isUpperCase(charAt)) {
                            lowered.replace(i, i + 1, Character.toString(Character.toLowerCase(charAt)));
                            hasCharactersToReplace = true;
                        }
                    }
                    return hasCharactersToReplace ? lowered : null;
                }
            }
        };
        InputFilter[] oldInputFilters = editText.getFilters();
        InputFilter[] newInputFilters = new InputFilter[oldInputFilters.length + 1];
        // Index starts at 1 because slot 0 holds the lowercase filter.
        int i = 0;
        i++;
        newInputFilters[0] = intialFilter;
        for(InputFilter f : oldInputFilters) {
            newInputFilters[i++] = f;
        }
        editText.setFilters(newInputFilters);
    }
}
