package com.pelrolio.agentry.core.mvc.screensets;

import com.pelrolio.agentry.core.ClientUIManagerInterop;

/** Interop interface for ListTileDetailScreen UI object.  SDK developers do not need to bother with this class. */
public class ListTileDetailScreenInterop extends DetailScreenBaseInterop implements ListTileDetailScreenModelController, ListTileDetailScreenView
{
	public ListTileDetailScreenInterop(ScreenSetView inUI)
	{
		super(inUI);
	}

	@Override
	public void createScreen(ScreenSetView inParentScreenUI)
	{
		_screen = ClientUIManagerInterop.getInstance().createListTileDetailScreenUI(this, inParentScreenUI);
	}

	/**
	 * The view forwards a retarget to its model, so this one goes to the core and not back to the view.
	 */
	@Override
	public void retargetToRow(long inRow)
	{
		try
		{
			beginNativeMethodCall();
			if (isNativeObjectValid())
				retargetToRow(getNativeObjectReference(), inRow);
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native void retargetToRow(long inNativeRef, long inRow);
}
