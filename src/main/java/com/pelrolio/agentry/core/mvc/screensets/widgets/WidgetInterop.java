/*
 * Generic base for widget interops. It builds the Java-side widget view through reflection,
 * registers it with the parent detail screen's view, and then works in two directions. View calls
 * such as setEnabled, update or updateLayout go straight to that widget object. Model-controller
 * queries and actions go to native code through private native methods that take the reference
 * from the managed-object base. Each native wrapper opens a native call, checks validity, returns
 * a fixed default when the object is invalid (false, 0, empty string, null or an enum value), and
 * closes the call in a finally block.
 */
package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;
import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenBaseInterop;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.internal.AgentryManagedObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/** Generic interface for Widget UI object.  SDK developers do not need to bother with this class. */
public abstract class WidgetInterop<WV extends WidgetView> extends AgentryManagedObject implements WidgetView, WidgetModelController
{
	/**
	 * Static cache of widget constructors keyed by widget class, shared by every instance and
	 * subclass. createWidget fills it lazily, so later widgets of a class already seen skip the
	 * reflective lookup.
	 */
	private static Map<Class<? extends WidgetView>, Constructor<? extends WidgetView>> _widgetConstructors = new HashMap<Class<? extends WidgetView>, Constructor<? extends WidgetView>>();
	
	/**
	 * The Java widget view built in the constructor. The forwarding methods such as initialize,
	 * setEnabled and updateLayout call it directly without a null check, so it must be set before
	 * any of them runs.
	 */
	protected WV _widget;
	/**
	 * The parent screen's view, taken from the parent interop's getUI at construction and returned
	 * unchanged by getDetailScreenUI.
	 */
	private DetailScreenView _detailScreenView;
	
	@SuppressWarnings("unchecked")
    protected WidgetInterop(DetailScreenBaseInterop inParentInterop, Class<? extends WV> inWidgetClass)
    {
		// The screen view is read first so the widget can be added to it right after creation. The
		// widget's constructor receives this interop before any subclass constructor body has run.
		_detailScreenView = inParentInterop.getUI();
		_widget = createWidget(inWidgetClass);
		// The widget is added to the screen view only when one was created.
		if (_widget != null)
			_detailScreenView.addWidget(_widget);
    }
	
    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#initialize()
     */
    @Override
    public void initialize()
	{
	    // Forwards to the widget with no native bracketing or validity check, because it acts only
	    // on the Java-side view.
	    _widget.initialize();
	}
    
	/**
	 * Looks up the widget class's public constructor whose single parameter is the first type
	 * argument of the class's generic superclass, then invokes it with this interop. For example,
	 * a widget class whose superclass is parameterized with TextEditWidgetModelController gets its
	 * constructor taking TextEditWidgetModelController, and TextEditWidgetInterop can be passed
	 * because it implements that interface.
	 */
	private WV createWidget(Class<? extends WV> inWidgetClass)
	{
		try
		{
			// The cast from the map is unchecked, but put below only ever stores a constructor
			// found for the same key class, so a cached entry matches that class.
			Constructor<? extends WV> ctor = (Constructor<? extends WV>)_widgetConstructors.get(inWidgetClass);

        	if (ctor == null)
        	{
        		// Throws ClassCastException when the superclass is not parameterized, for example
        		// when the widget extends a non-generic base. The first catch below turns that
        		// into a RuntimeException that names the class.
        		ParameterizedType widgetParent = (ParameterizedType)inWidgetClass.getGenericSuperclass();
        		
	        	// Only the first type argument is used. If it is not a plain Class, such as a type
	        	// variable or a nested parameterized type, this cast also throws
	        	// ClassCastException.
	        	Class<?> modelControllerClass = (Class<?>)widgetParent.getActualTypeArguments()[0];
	        	
	        	// getConstructor finds only public constructors whose parameter type matches
	        	// exactly. When none exists it throws NoSuchMethodException, which the general
	        	// catch wraps.
	        	ctor = (Constructor<? extends WV>)inWidgetClass.getConstructor(modelControllerClass);
	        	_widgetConstructors.put(inWidgetClass, ctor);
	        }
	        
			// newInstance throws IllegalArgumentException if this is not an instance of the
			// parameter type. Exceptions thrown inside the widget constructor arrive wrapped in
			// InvocationTargetException and are wrapped again below.
			return ctor.newInstance(this);
		}
		catch (ClassCastException cce)
		{
			// Any ClassCastException reaching here comes from the two superclass casts, because
			// newInstance wraps exceptions thrown inside the constructor in
			// InvocationTargetException.
			final String error = "does not have a parameterized superclass with a type that extends WidgetModelController";
			final String msg = inWidgetClass.getName() +" "+ error;
			throw new RuntimeException(msg, cce);
		}
		catch (Exception e)
		{
			// Every other failure, checked or unchecked, becomes a RuntimeException and propagates
			// out of the interop constructor.
			throw new RuntimeException(e);
		}
	}
	
	@Override
    public DetailScreenView getDetailScreenUI()
    {
	    // Returns the view captured at construction without touching native code.
	    return _detailScreenView;
    }
	
	/**
	 * Empty override, so calling detach on this object has no effect at this level.
	 */
	@Override
	public void detach()
	{
	}
    
    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean inEnabled)
	{
	    // This and the following WidgetView methods call the widget directly, with no native
	    // bracketing or validity check, because they act only on the Java view.
	    _widget.setEnabled(inEnabled);
	}
    
    /**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean inVisible)
    {
    	_widget.setVisible(inVisible);
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#setLabel(java.lang.String)
     */
	@Override
    public void setLabel(String inLabel)
    {
		_widget.setLabel(inLabel);
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#setHyperlinkEnabled(boolean)
     */
	@Override
    public void setHyperlinkEnabled(boolean inHyperlinkEnabled)
    {
		_widget.setHyperlinkEnabled(inHyperlinkEnabled);
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#update()
     */
	@Override
    public void update()
    {
		_widget.update();
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#updateValidationMessage(boolean, java.lang.String)
     */
	@Override
    public void updateValidationMessage(boolean inIsValid, String inValidationMessage)
    {
		_widget.updateValidationMessage(inIsValid, inValidationMessage);
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#updateFieldStyle()
     */
	@Override
    public void updateFieldStyle()
    {
		_widget.updateFieldStyle();
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#updateLabelStyle()
     */
	@Override
    public void updateLabelStyle()
    {
		_widget.updateLabelStyle();
    }
    
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#updateHyperlinkStyle()
     */
	@Override
    public void updateHyperlinkStyle()
    {
		_widget.updateHyperlinkStyle();
    }
    
	@Override
	public void updateLayout(int inLeft, int inTop, int inWidth, int inHeight)
	{
		// Position and size are passed through unchanged. This class applies no range rules of its
		// own.
		_widget.updateLayout(inLeft, inTop, inWidth, inHeight);
	}
	
	@Override
	public int getContentHeightForAutosizing(int inWidth)
	{
		// The widget computes the content height for the given width, and the result is returned
		// as-is. canAutoSize below is answered by native code instead.
		return _widget.getContentHeightForAutosizing(inWidth);
	}
	
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#updateBlockingLogItemChange()
     */
	@Override
	public void updateBlockingLogItemChange()
	{
		_widget.updateBlockingLogItemChange();
	}
	
	/**
     * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView#getExtensionString(java.lang.String)
     */
	@Override
    public String getExtensionString(String inName)
    {
	    // Extension strings come from the widget view, whereas getAgentryString below reads from
	    // native code.
	    return _widget.getExtensionString(inName);
    }
    
    /**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionAgentryActionEnableState(long,
	 *      java.lang.String)
	 */
	private native ActionEnableType extensionAgentryActionEnableState(long inNativeRef, String inActionName);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionAgentryActionEnableState(java.lang.String)
	 */
	@Override
    public ActionEnableType extensionAgentryActionEnableState(String inActionName)
	{
		try
		{
			beginNativeMethodCall();

			// With no valid native object the enable state is ActionNoOperation, and the native
			// method is not called.
			if (isNativeObjectValid())
				return extensionAgentryActionEnableState(getNativeObjectReference(), inActionName);
			else
				return ActionEnableType.ActionNoOperation;
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#executeExtensionAgentryAction(long,
	 *      java.lang.String)
	 */
	private native ActionResult executeExtensionAgentryAction(long inNativeRef, String inActionName);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#executeExtensionAgentryAction(java.lang.String)
	 */
	@Override
    public ActionResult executeExtensionAgentryAction(String inActionName)
	{
		try
		{
			beginNativeMethodCall();

			// An invalid native object yields Action_Error without native work, the same fallback
			// that executeHyperlinkAction uses.
			if (isNativeObjectValid())
				return executeExtensionAgentryAction(getNativeObjectReference(), inActionName);
			else
				return ActionResult.Action_Error;
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getAgentryString(long, java.lang.String)
	 */
	private native String getAgentryString(long inNativeRef, String inName);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getAgentryString(java.lang.String)
	 */
	@Override
    public String getAgentryString(String inName)
	{
		try
		{
			beginNativeMethodCall();

			// inName is forwarded unchanged, and an invalid native object yields an empty string.
			if (isNativeObjectValid())
				return getAgentryString(getNativeObjectReference(), inName);
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionAutosizeBehavior(long,
	 *      AutosizeBehavior inAutosizeBehavior)
	 */
	private native void extensionAutosizeBehavior(long inNativeRef, AutosizeBehavior inAutosizeBehavior);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionAutosizeBehavior(AutosizeBehavior)
	 */
	@Override
    public void extensionAutosizeBehavior(AutosizeBehavior inAutosizeBehavior)
	{
		try
		{
			beginNativeMethodCall();

			// A void setter: with an invalid native object the autosize behavior is dropped and
			// the caller gets no indication.
			if (isNativeObjectValid())
				extensionAutosizeBehavior(getNativeObjectReference(), inAutosizeBehavior);
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionClassName(long)
	 */
	private native String extensionClassName(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#extensionClassName()
	 */
	@Override
    public String extensionClassName()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return extensionClassName(getNativeObjectReference());
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#cancelButtonText(long)
	 */
	private native String cancelButtonText(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#cancelButtonText()
	 */
	@Override
    public String cancelButtonText()
	{
		try
		{
			beginNativeMethodCall();

			// cancelButtonText, doneButtonText and getInternalName all fall back to an empty
			// string, so an empty result does not prove that native code holds empty text.
			if (isNativeObjectValid())
				return cancelButtonText(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#doneButtonText(long)
	 */
	private native String doneButtonText(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#doneButtonText()
	 */
	@Override
    public String doneButtonText()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return doneButtonText(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getInternalName(long)
	 */
	private native String getInternalName(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getInternalName()
	 */
	@Override
    public String getInternalName()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return getInternalName(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getPlaceholderText()
	 */
	private final native String getPlaceholderText(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getPlaceholderText()
	 */
	@Override
	public String getPlaceholderText()
	{
		try
		{
			beginNativeMethodCall();

			// The placeholder text comes from native code, with an empty string when the native
			// object is invalid.
			if (isNativeObjectValid())
				return getPlaceholderText(getNativeObjectReference());
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getFieldStyleJSONString(long)
	 */
	private native String getFieldStyleJSONString(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getFieldStyleJSONString()
	 */
	@Override
    public String getFieldStyleJSONString()
	{
		try
		{
			beginNativeMethodCall();

			// Callers of the three style getters receive an empty string instead of JSON text when
			// the native object is invalid, so any parsing must accept an empty result.
			if (isNativeObjectValid())
				return getFieldStyleJSONString(getNativeObjectReference());
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getLabelStyleJSONString(long)
	 */
	private native String getLabelStyleJSONString(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getLabelStyleJSONString()
	 */
	@Override
    public String getLabelStyleJSONString()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return getLabelStyleJSONString(getNativeObjectReference());
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getHyperlinkStyleJSONString(long)
	 */
	private native String getHyperlinkStyleJSONString(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getHyperlinkStyleJSONString()
	 */
	@Override
    public String getHyperlinkStyleJSONString()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return getHyperlinkStyleJSONString(getNativeObjectReference());
			else
				return "";
		}
		finally
		{
			endNativeMethodCall();
		}
	}

    private native boolean getAllowsScanButton(long inNativeRef);

    public boolean getAllowsScanButton()
    {
    	try
    	{
    		beginNativeMethodCall();
    		
    		if (!isNativeObjectValid())
    			return false;
    			
    		// Reports false both when native code disallows the scan button and when the native
    		// object is invalid.
    		return getAllowsScanButton(getNativeObjectReference());
    	}
    	finally
    	{
    		endNativeMethodCall();
    	}
    }

    private native void scanButtonClicked(long inNativeRef);

    public void scanButtonClicked()
    {
    	try
    	{
    		beginNativeMethodCall();
    		
    		if (!isNativeObjectValid())
    			return;
    			
    		// The click reaches native code only while the native object is valid. Otherwise it is
    		// dropped, and the finally block still closes the call.
    		scanButtonClicked(getNativeObjectReference());
    	}
    	finally
    	{
    		endNativeMethodCall();
    	}
    }
    
	private native void requestLayoutHeight(long inNativeRef, int inNewHeight);
	
	@Override
	public void requestLayoutHeight(int inNewHeight)
	{
		try
		{
			beginNativeMethodCall();

			// The height request goes from the Java side to native code. inNewHeight is passed
			// unchanged, with no range check here.
			if (isNativeObjectValid())
				requestLayoutHeight(getNativeObjectReference(), inNewHeight);
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#canAutoSize()
	 */
	private native boolean canAutoSize(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#canAutoSize()
	 */
	@Override
	public boolean canAutoSize()
	{
		try
		{
			beginNativeMethodCall();
			
			// Reports false without a native object.
			if (!isNativeObjectValid())
				return false;
				
			return canAutoSize(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
    
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getLabelWidth()
	 */
    private native int getLabelWidth(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getLabelWidth()
	 */
	@Override
    public int getLabelWidth()
	{
    	try
		{
			beginNativeMethodCall();
			
			// getLabelWidth and getID both fall back to 0, so an ID of 0 can mean either a native
			// ID of 0 or no native object.
			if (!isNativeObjectValid())
				return 0;
				
			return getLabelWidth(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
    }
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getID()
	 */
    private native int getID(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getID()
	 */
	@Override
    public int getID()
	{
    	try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return 0;
				
			return getID(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
    }
    
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValueDisplayString(long)
	 */
	public native String getSpecialValueDisplayString(long inNativeRef);
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValueDisplayString()
	 */
	@Override
    public String getSpecialValueDisplayString()
	{
    	try
		{
			beginNativeMethodCall();
			
			// Returns null, not an empty string, when the native object is invalid, unlike
			// getSpecialValue and getSpecialValueButtonLabel below, so callers must check for
			// null.
			if (!isNativeObjectValid())
				return null;
				
			return getSpecialValueDisplayString(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
    }

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#isSpecialValue()
	 */
	private native boolean isSpecialValue(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#isSpecialValue()
	 */
	@Override
	public boolean isSpecialValue()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// isSpecialValue and hasSpecialValue are separate native queries with the same false
			// fallback.
			return isSpecialValue(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValueButtonLabel(long)
	 */
	private native String getSpecialValueButtonLabel(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValueButtonLabel()
	 */
	@Override
	public String getSpecialValueButtonLabel()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return "";
				
			// The button label falls back to an empty string.
			return getSpecialValueButtonLabel(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValue()
	 */
	private native String getSpecialValue(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#getSpecialValue()
	 */
	@Override
	public String getSpecialValue()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return "";
				
			return getSpecialValue(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#hasSpecialValue(long)
	 */
	private native boolean hasSpecialValue(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#hasSpecialValue()
	 */
	@Override
	public boolean hasSpecialValue()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// hasSpecialValue and hasHyperlink follow the same pattern and report false without a
			// native object.
			return hasSpecialValue(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#hasHyperlink(long)
	 */
	private native boolean hasHyperlink(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#hasHyperlink()
	 */
	@Override
	public boolean hasHyperlink()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			return hasHyperlink(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#executeHyperlinkAction(long)
	 */
	private native ActionResult executeHyperlinkAction(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController#executeHyperlinkAction()
	 */
	@Override
	public ActionResult executeHyperlinkAction()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return ActionResult.Action_Error;
				
			// An invalid native object gives Action_Error, matching executeExtensionAgentryAction.
			return executeHyperlinkAction(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#enableContentHyperlinkRecongitionByOS(long)
	 */
	private final native boolean enableContentHyperlinkRecongitionByOS(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#enableContentHyperlinkRecongitionByOS()
	 */
	@Override
	public boolean enableContentHyperlinkRecongitionByOS()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// The native side binds to this method name and signature exactly as written, so
			// renaming it here alone would break the native link.
			return enableContentHyperlinkRecongitionByOS(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#forceUpdate(long)
	 */
	private native boolean forceUpdate(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#forceUpdate()
	 */
	@Override
	public boolean forceUpdate()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// Returns the native boolean result, or false when no native object exists.
			return forceUpdate(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#hasFocus(long,
	 *      boolean)
	 */
	private final native void hasFocus(long inNativeRef, boolean inHasFocus);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#hasFocus(boolean)
	 */
	@Override
	public void hasFocus(boolean inHasFocus)
	{
		{
			try
			{
				beginNativeMethodCall();

				// The focus change is passed to native code only while the object is valid, and is
				// otherwise ignored.
				if (isNativeObjectValid())
				{
					hasFocus(getNativeObjectReference(), inHasFocus);
				}
			}
			finally
			{
				endNativeMethodCall();
			}
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getStringFormatType(long)
	 */
	private final native StringFormatType getStringFormatType(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelActionsInterop#getStringFormatType()
	 */
	@Override
	public StringFormatType getStringFormatType()
	{
		try
		{
			beginNativeMethodCall();

			// FormatDefault is returned when the native object is invalid.
			if (isNativeObjectValid())
				return getStringFormatType(getNativeObjectReference());
			else
				return StringFormatType.FormatDefault;

		}
		finally
		{
			endNativeMethodCall();
		}

	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getDisplayText(long)
	 */
	private final native String getDisplayText(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getDisplayText()
	 */
	@Override
	public String getDisplayText()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return getDisplayText(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#hasCaption(long)
	 */
	private final native boolean hasCaption(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#hasCaption()
	 */
	@Override
	public boolean hasCaption()
	{
		try
		{
			beginNativeMethodCall();

			// hasCaption and getCaption are separate native calls. An invalid object gives false
			// and an empty string.
			if (isNativeObjectValid())
				return hasCaption(getNativeObjectReference());
			else
				return false;

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getCaption(long)
	 */
	private final native String getCaption(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#getCaption()
	 */
	@Override
	public String getCaption()
	{
		try
		{
			beginNativeMethodCall();

			if (isNativeObjectValid())
				return getCaption(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isReadOnly(long)
	 */
	private final native boolean readonly(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isReadOnly()
	 */
	@Override
	public boolean isReadOnly()
	{
		try
		{
			beginNativeMethodCall();

			// The native methods behind isReadOnly, isEnabled, isVisible, getDisplayFormat and
			// getLabel are named readonly, enabled, visible, displayFormat and label. The native
			// side binds to those names, so they must stay as written.
			if (isNativeObjectValid())
				return readonly(getNativeObjectReference());
			else
				return false;

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isEnabled(long)
	 */
	private native boolean enabled(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		try
		{
			beginNativeMethodCall();

			// An invalid native object reads as not enabled (false), the same fallback as
			// isReadOnly.
			if (isNativeObjectValid())
				return enabled(getNativeObjectReference());
			else
				return false;

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isVisible(long)
	 */
	private final native boolean visible(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#isVisible()
	 */
	@Override
	public boolean isVisible()
	{
		try
		{
			beginNativeMethodCall();

			// An invalid native object reads as not visible. setVisible above changes only the
			// Java widget and does not go through this query.
			if (isNativeObjectValid())
				return visible(getNativeObjectReference());
			else
				return false;

		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#displayFormat()
	 */
	private final native String displayFormat(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#displayFormat()
	 */
	@Override
	public String getDisplayFormat()
	{
		try
		{
			beginNativeMethodCall();

			// The display format falls back to an empty string.
			if (isNativeObjectValid())
				return displayFormat(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#label(long)
	 */
	private native String label(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerInterop#label()
	 */
	@Override
	public String getLabel()
	{
		try
		{
			beginNativeMethodCall();

			// getLabel reads the label from native code, while setLabel above pushes a label into
			// the Java widget, so one does not go through the other.
			if (isNativeObjectValid())
				return label(getNativeObjectReference());
			else
				return "";

		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerImpl#useWordWrap(long)
	 */
	private native boolean useWordWrap(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerImpl#useWordWrap()
	 */
	@Override
	public boolean useWordWrap()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			// useWordWrap and allowCarriageReturn both default to false when the native object is
			// invalid.
			return useWordWrap(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerImpl#allowCarriageReturn(long)
	 */
	private native boolean allowCarriageReturn(long inNativeRef);

	/**
	 * @see com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelControllerImpl#allowCarriageReturn()
	 */
	@Override
	public boolean allowCarriageReturn()
	{
		try
		{
			beginNativeMethodCall();
			
			if (!isNativeObjectValid())
				return false;
				
			return allowCarriageReturn(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

}
