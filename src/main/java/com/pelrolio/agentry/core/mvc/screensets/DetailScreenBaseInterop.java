/*
 * Serves as both the model controller and the view of one detail screen or tile, so the core and
 * the platform UI talk to the same object. getModelController hands back the interop itself, while
 * getUI and every view call go to the platform view built during construction. Model getters ask
 * the core peer through a private native that takes the peer reference, and void calls such as
 * uiRedraw and tileDetailScreenPostActivate reach the core the same way. A subclass only has to
 * supply createScreen; the natives and view forwarding are shared.
 */
package com.pelrolio.agentry.core.mvc.screensets;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;
import com.pelrolio.agentry.internal.AgentryManagedObject;

/**
 * Base of the interops of detail screens and tiles.  SDK developers do not need to bother with this class.
 * The model calls reach the core through the native methods; the view calls are forwarded to
 * the platform view that createScreen stores in _screen.  Every native call is bracketed by
 * beginNativeMethodCall/endNativeMethodCall and falls back to a fixed value once the native
 * object is invalid.
 */
public abstract class DetailScreenBaseInterop extends AgentryManagedObject implements DetailScreenModelController, DetailScreenView
{
	/**
	 * The platform view of this screen, set by createScreen.
	 */
	protected DetailScreenView _screen;

	/**
	 * Builds the platform view right away, so that getUI() answers once the constructor returns.
	 */
	protected DetailScreenBaseInterop(ScreenSetView inParentScreenUI)
	{
		// createScreen runs inside this base constructor, before the subclass's field initializers
		// and constructor body, so an override can rely only on its argument and on this base's
		// state.
		createScreen(inParentScreenUI);
	}

	/**
	 * Creates the platform view through the UI manager and stores it in _screen.
	 */
	public abstract void createScreen(ScreenSetView inParentScreenUI);

	@Override
	public DetailScreenView getUI()
	{
		return _screen;
	}

	@Override
	public DetailScreenModelController getModelController()
	{
		// Returns this interop rather than _screen's controller, so code reaching the model
		// through the view gets the core-backed object.
		return this;
	}

	@Override
	public void addWidget(WidgetView inWidget)
	{
		// View calls bypass the native bracketing and the validity check; they depend only on
		// _screen having been set by createScreen.
		_screen.addWidget(inWidget);
	}

	@Override
	public AgentryButtonView createButton(AgentryButtonModelController inButton)
	{
		return _screen.createButton(inButton);
	}

	@Override
	public void screenElementCreationComplete()
	{
		_screen.screenElementCreationComplete();
	}

	@Override
	public void setFocusOnWidget(int inWidgetID, WidgetFocusReason inReason)
	{
		_screen.setFocusOnWidget(inWidgetID, inReason);
	}

	@Override
	public int getMinimumLayoutRowHeight()
	{
		return _screen.getMinimumLayoutRowHeight();
	}

	@Override
	public int getID()
	{
		try
		{
			// The bracket opens before the validity check, so the check and the native call fall
			// inside the same bracket; the finally closes it on every path, including the early
			// return.
			beginNativeMethodCall();
			// A gone peer yields ID 0.
			if (!isNativeObjectValid())
				return 0;
			return getID(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native int getID(long inNativeRef);

	@Override
	public String getInternalName()
	{
		try
		{
			beginNativeMethodCall();
			// The fallback is an empty string rather than null, so text getters hand back a String
			// even after the peer is gone.
			if (!isNativeObjectValid())
				return "";
			return getInternalName(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native String getInternalName(long inNativeRef);

	@Override
	public String getCaption()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return "";
			return getCaption(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native String getCaption(long inNativeRef);

	@Override
	public AgentryImage getImage()
	{
		try
		{
			beginNativeMethodCall();
			// With no peer the screen reports no image, the same null a screen without an image
			// gives.
			if (!isNativeObjectValid())
				return null;
			return getImage(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native AgentryImage getImage(long inNativeRef);

	@Override
	public boolean isEnabled()
	{
		try
		{
			beginNativeMethodCall();
			// A screen whose peer is gone reads as disabled.
			if (!isNativeObjectValid())
				return false;
			return isEnabled(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean isEnabled(long inNativeRef);

	@Override
	public AgentryImage getBackgroundImage()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return null;
			return getBackgroundImage(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native AgentryImage getBackgroundImage(long inNativeRef);

	@Override
	public boolean backgroundImageObscuredByControls()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return false;
			return backgroundImageObscuredByControls(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean backgroundImageObscuredByControls(long inNativeRef);

	@Override
	public boolean isLabelPositionTop()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return false;
			return isLabelPositionTop(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean isLabelPositionTop(long inNativeRef);

	@Override
	public boolean allowRecordNavigation()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return false;
			return allowRecordNavigation(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean allowRecordNavigation(long inNativeRef);

	@Override
	public boolean recordNavigationPrevious()
	{
		try
		{
			beginNativeMethodCall();
			// Since the return value says whether a previous record remains, false here tells the
			// caller there is nothing further to move to.
			if (!isNativeObjectValid())
				return false;
			return recordNavigationPrevious(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean recordNavigationPrevious(long inNativeRef);

	@Override
	public boolean recordNavigationNext()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return false;
			return recordNavigationNext(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean recordNavigationNext(long inNativeRef);

	@Override
	public boolean recordNavigationPreviousEnabled()
	{
		try
		{
			beginNativeMethodCall();
			// The enabled checks fall back to false as well, so navigation controls read as off
			// once the peer is gone.
			if (!isNativeObjectValid())
				return false;
			return recordNavigationPreviousEnabled(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean recordNavigationPreviousEnabled(long inNativeRef);

	@Override
	public boolean recordNavigationNextEnabled()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid())
				return false;
			return recordNavigationNextEnabled(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native boolean recordNavigationNextEnabled(long inNativeRef);

	@Override
	public void tileDetailScreenPostActivate(boolean inSetFocus)
	{
		try
		{
			beginNativeMethodCall();
			// Void calls skip the native silently when the peer is gone; the caller learns nothing
			// of it.
			if (isNativeObjectValid())
				tileDetailScreenPostActivate(getNativeObjectReference(), inSetFocus);
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native void tileDetailScreenPostActivate(long inNativeRef, boolean inSetFocus);

	@Override
	public void uiRedraw()
	{
		try
		{
			beginNativeMethodCall();
			// The redraw request reaches the core only while the peer exists; the core then pushes
			// its values to the widgets.
			if (isNativeObjectValid())
				uiRedraw(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}

	private native void uiRedraw(long inNativeRef);
}
