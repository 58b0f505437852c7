/*
 * Connects a text entry widget to native code for its keyboard and length settings, password mode
 * and input processing. Each public method checks that the native object is valid, then calls its
 * private native overload between beginNativeMethodCall and endNativeMethodCall. When the native
 * object is invalid, the length limits read as 0, the flags read as false, and both processing
 * calls return a ProcessInputReturn built from three false values instead of reaching native code.
 */
package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;

/** Interop interface for TextEditWidget UI object.  SDK developers do not need to bother with this class. */
public class TextEditWidgetInterop extends WidgetInterop<WidgetView> implements TextEditWidgetModelController 
{
	/**
	 * Package-private. The inherited constructor creates the Java widget of the given class and
	 * adds it to the parent screen's view.
	 */
	TextEditWidgetInterop(DetailScreenBaseInterop inParentInterop, Class<? extends WidgetView> inWidgetClass)
    {
	    super(inParentInterop, inWidgetClass);
    }

    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetModelController#getAllowsKeyboardInput()
     */
    private native boolean getAllowsKeyboardInput(long inNativeRef);
    
    /**
     * Follows the same guarded pattern as the methods below and reports false when no native
     * object exists.
     */
    @Override
	public boolean getAllowsKeyboardInput()
	{
    	try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			return getAllowsKeyboardInput(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
    
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#getMaxLength(long)
	 */
	private native int getMaxLength(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#getMaxLength()
	 */
	@Override
	public int getMaxLength()
	{
		try
		{
			beginNativeMethodCall();
			
			// Both getMinLength and getMaxLength fall back to 0. With an invalid native object the
			// two limits therefore read the same, and neither can be told apart from a real native
			// limit of 0.
			if (!isNativeObjectValid())
				return 0;
				
			return getMaxLength(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#getMinLength(long)
	 */
	private native int getMinLength(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#getMinLength()
	 */
	@Override
	public int getMinLength()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return 0;
				
			return getMinLength(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#isPasswordInput(long)
	 */
	private native boolean isPasswordInput(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#isPasswordInput()
	 */
	@Override
	public boolean isPasswordInput()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			return isPasswordInput(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#processInput(long, java.lang.String)
	 */
	private native ProcessInputReturn processInput(long inNativeRef, String inInput);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#processInput(java.lang.String)
	 */
	@Override
	public ProcessInputReturn processInput(String inInput)
	{
		try
		{
			beginNativeMethodCall();
			
			// Returns a new ProcessInputReturn with all three flags false instead of calling
			// native code. Each call creates its own object, so callers never share one result
			// instance.
			if (!isNativeObjectValid())
				return new ProcessInputReturn(false, false, false);
				
			// The native signature takes the reference first and the input text second. inInput is
			// forwarded unchanged, and this method does no checking of its own on it.
			return processInput(getNativeObjectReference(), inInput);
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#processInputSpecialValue(long)
	 */
	private native ProcessInputReturn processInputSpecialValue(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetInterop#processInputSpecialValue()
	 */
	@Override
	public ProcessInputReturn processInputSpecialValue()
	{
		try
		{
			beginNativeMethodCall();
			
			// Same fallback as processInput. Only the native reference is passed here, with no
			// input text.
			if (!isNativeObjectValid())
				return new ProcessInputReturn(false, false, false);
				
			return processInputSpecialValue(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

}
