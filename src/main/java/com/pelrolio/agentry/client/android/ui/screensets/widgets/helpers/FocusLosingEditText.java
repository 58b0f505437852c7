/*
 * An edit text that, on the Done, Go, Next or null editor action, or on release of Back or Enter
 * before the IME sees it, hides the keyboard and passes focus out through WidgetHelpers. Other
 * editor actions keep the default handling.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class FocusLosingEditText extends AppCompatEditText
{
	public FocusLosingEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FocusLosingEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FocusLosingEditText(Context context)
	{
		super(context);
	}

	@Override
	public void onEditorAction(int actionCode)
	{
		switch (actionCode)
		{
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			// IME_NULL is the action code sent for Enter when no specific IME action applies.
			case EditorInfo.IME_NULL:
				closeKeyboardAndCallLoseFocus();
				break;
			default:
				super.onEditorAction(actionCode);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only the key release is acted on. Returning true consumes it, so Back does not also
		// reach the IME's own handling.
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				closeKeyboardAndCallLoseFocus();
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	private void closeKeyboardAndCallLoseFocus()
	{
		WidgetHelpers.dismissKeyboard(getContext(), WidgetHelpers.getCurrentFocus(this));
		WidgetHelpers.sendOutFocus(getParent());
	}
}
