/*
 * Bridges a list transaction tile detail screen to native code. The constructor passes the parent
 * view to the base class, and createScreen asks the client UI manager to build the platform
 * screen. The two inline-transaction calls reach native code only while the native object is still
 * valid.
 */
package com.pelrolio.agentry.core.mvc.screensets;

import com.pelrolio.agentry.core.ClientUIManagerInterop;

/** Interop interface for ListTransactionTileDetailScreen UI object.  SDK developers do not need to bother with this class. */
public class ListTransactionTileDetailScreenInterop extends ListTileDetailScreenInterop implements ListTransactionTileDetailScreenModelController, ListTransactionTileDetailScreenView
{
	public ListTransactionTileDetailScreenInterop(ScreenSetView inUI)
    {
        super(inUI);
    }

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.DetailScreenInterop#createScreen(com.pelrolio.agentry.core.mvc.screensets.ScreenSetView)
	 */
	@Override
	public void createScreen(ScreenSetView inParentScreenUI)
	{
		// Stores the view built by the UI manager in the inherited _screen field, passing this
		// interop and the given parent view to the factory.
		_screen = ClientUIManagerInterop.getInstance().createListTransactionTileDetailScreenUI(this, inParentScreenUI);
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop#finishInlineTransaction()
	 */
    @Override
	public boolean finishInlineTransaction()
	{
		try
		{
			// beginNativeMethodCall and endNativeMethodCall bracket each native call. The finally
			// block makes the end call run after the early false return and also when the native
			// call throws.
			beginNativeMethodCall();
			
			// With no valid native object, no native call is made and false is returned, so a
			// false result alone does not tell whether native code refused to finish the
			// transaction.
			if (!isNativeObjectValid())
				return false;
				
			return finishInlineTransaction(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop#finishInlineTransaction(long)
     */
	private native boolean finishInlineTransaction(long inNativeRef);
	
    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop#cancelInlineTransaction()
     */
	private native void cancelInlineTransaction(long inNativeRef);

    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.ListTransactionTileDetailScreenInterop#cancelInlineTransaction()
     */
	@Override
	public void cancelInlineTransaction()
	{
		try
		{
			beginNativeMethodCall();
			// Cancel returns nothing, so an invalid native object makes this a no-op, and
			// endNativeMethodCall still runs in the finally block.
			if (isNativeObjectValid())
				cancelInlineTransaction(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

}
