/*
 * A button that keeps its own checked flag, flips it on every click and exposes it to drawables as
 * android's state_checked, so a state-list background can show the checked look. setChecked
 * refreshes the drawable state only when the value really changes, and onCreateDrawableState
 * merges the extra state in. The flag survives instance-state save and restore through the nested
 * SavedState parcel.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatButton;

public class CheckableButton extends AppCompatButton implements Checkable
{
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean _checked;

	public CheckableButton(Context context)
	{
		super(context);
	}

	@Override
	public boolean isChecked()
	{
		return this._checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		if (checked != this._checked)
		{
			this._checked = checked;
			// refreshDrawableState makes the framework call onCreateDrawableState again, which is
			// where the new flag reaches the drawables.
			refreshDrawableState();
		}
	}

	@Override
	public void toggle()
	{
		this.setChecked(!this._checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// Asks the parent for one spare slot so that mergeDrawableStates has room to append
		// state_checked without overflowing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (this.isChecked())
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	public boolean performClick()
	{
		// Toggles before super.performClick, so click listeners already see the new checked value.
		toggle();
		return super.performClick();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		ss._checked = this.isChecked();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// Expects the SavedState built by onSaveInstanceState; any other Parcelable makes this
		// cast throw ClassCastException.
		final SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());
		setChecked(ss._checked);
		requestLayout();
	}

	static class SavedState extends View.BaseSavedState
	{
		boolean _checked;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		SavedState(Parcel in)
		{
			super(in);
			// Must read in the same order that writeToParcel writes: first the parent state, then
			// the boxed Boolean.
			this._checked = (Boolean) in.readValue(null);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeValue(this._checked);
		}

		@Override
		public String toString()
		{
			return "CheckableImageButton.SavedState{" +
					Integer.toHexString(System.identityHashCode(this)) +
					" checked=" + this._checked + "}";
		}

		/**
		 * The framework uses CREATOR to rebuild SavedState objects from a parcel through the
		 * Parcel constructor.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
