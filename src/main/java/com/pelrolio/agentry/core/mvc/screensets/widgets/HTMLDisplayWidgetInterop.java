/*
 * Exposes an embedded web-content widget's navigation state and commands to Java by forwarding
 * each call to a native counterpart, using the reference held by the managed-object base. Every
 * public method follows the same order: open the native call, check that the native object is
 * still valid, call the private native overload with that reference, and close the call in a
 * finally block. When the native object is gone, queries fall back to false or an empty string,
 * and the moveBack and moveForward commands do nothing.
 */
package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;

/** Interop interface for HTMLDisplayWidget UI object.  SDK developers do not need to bother with this class. */
public class HTMLDisplayWidgetInterop extends WidgetInterop<WidgetView> implements HTMLDisplayWidgetModelController 
{
	/**
	 * Package-private, so only classes in this package can construct it. The inherited constructor
	 * builds the Java widget of the given class and registers it with the parent screen's view.
	 */
	HTMLDisplayWidgetInterop(DetailScreenBaseInterop inParentInterop, Class<? extends WidgetView> inWidgetClass)
    {
	    super(inParentInterop, inWidgetClass);
    }
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#blockingURL()
	 */
	private native String blockingURL(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#showNavigationBar()
	 */
	@Override
	public boolean showNavigationBar()
	{
		try
		{
			beginNativeMethodCall();
			
			// The validity test runs after beginNativeMethodCall, so the test and the native call
			// sit in the same bracketed section, and this method never passes a stale reference to
			// native code.
			if (!isNativeObjectValid())
				return false;
				
			return showNavigationBar(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#showNavigationBar()
	 */
	private native boolean showNavigationBar(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#canMoveBack()
	 */
	@Override
	public boolean canMoveBack()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// Defaults to false when the native object is invalid, so back navigation reports as
			// unavailable in that case rather than raising an error.
			return canMoveBack(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#canMoveBack()
	 */
	private native boolean canMoveBack(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#canMoveForward()
	 */
	@Override
	public boolean canMoveForward()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// Mirrors canMoveBack: the same guard, and false as the fallback.
			return canMoveForward(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#canMoveForward()
	 */
	private native boolean canMoveForward(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#isBlockedURL()
	 */
	@Override
	public boolean isBlockedURL()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// isBlockedURL and blockingURL are separate native queries, and each checks validity
			// on its own. If the native object becomes invalid between them, a caller can get true
			// from the first and an empty string from the second.
			return isBlockedURL(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#isBlockedURL()
	 */
	private native boolean isBlockedURL(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#blockingURL()
	 */
	@Override
	public String blockingURL()
	{
		try
		{
			beginNativeMethodCall();
			
			// Returns an empty string, not null, when the native object is invalid, which matches
			// the fallback of valueAsStringForDisplay and getWebsiteIsBlockedText in this class.
			if (!isNativeObjectValid())
				return "";
				
			return blockingURL(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#isDisplayValueHTML()
     */
	private native boolean isDisplayValueHTML(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#isDisplayValueHTML()
	 */
	@Override
	public boolean isDisplayValueHTML()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// isDisplayValueHTML and valueAsStringForDisplay are queried separately, each with its
			// own validity check. Their fallbacks are false and an empty string.
			return isDisplayValueHTML(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#valueAsStringForDisplay()
	 */
	private native String valueAsStringForDisplay(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#valueAsStringForDisplay()
	 */
	@Override
	public String valueAsStringForDisplay()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return "";
				
			// The display string comes back from native code unchanged. An empty result can mean
			// either an empty native value or an invalid native object.
			return valueAsStringForDisplay(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#moveBack()
	 */
	private native void moveBack(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#moveBack()
	 */
	@Override
	public void moveBack()
	{
		try
		{
			beginNativeMethodCall();
			
			// The bare return skips the native call, and the finally block still calls
			// endNativeMethodCall, so the bracket stays balanced.
			if (!isNativeObjectValid())
				return;
				
			moveBack(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#moveForward()
	 */
	private native void moveForward(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetInterop#moveForward()
	 */
	@Override
	public void moveForward()
	{
		try
		{
			beginNativeMethodCall();
			
			// Same guard as moveBack: a forward move on an invalid native object is silently
			// dropped.
			if (!isNativeObjectValid())
				return;
				
			moveForward(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetModelController#gotoURL(java.lang.String)
	 */
	private native boolean gotoURL(String inURL, long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetModelController#gotoURL(java.lang.String)
	 */
	@Override
	public boolean gotoURL(String inURL)
	{
		try
		{
			beginNativeMethodCall();
			
			// False here means there is no native object, so from the return value alone a caller
			// cannot tell this case from a URL that native code declined.
			if (!isNativeObjectValid())
				return false;
				
			// The native signature takes the URL first and the reference second, the reverse of
			// the other calls. inURL is forwarded unchanged, and this method does no checking of
			// its own on null or empty text.
			return gotoURL(inURL, getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetModelController#getWebsiteIsBlockedText()
	 */
	private native String getWebsiteIsBlockedText(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.HTMLDisplayWidgetModelController#getWebsiteIsBlockedText()
	 */
	@Override
	public String getWebsiteIsBlockedText()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return "";
				
			// Native query for the blocked-website text, with an empty string when the native
			// object is invalid.
			return getWebsiteIsBlockedText(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

}
