package com.pelrolio.agentry.client.android.ui.screensets.widgets.extension;

import android.content.Intent;
import android.view.View;

import com.sap.mobile.platform.client.openui.adapters.FieldAdapter;
import com.sap.mobile.platform.client.openui.models.FieldModel;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController;

/**
 * Base class for extension widgets.
 *
 * @param <MC> the specific type of the widget model controller.
 * @param <ADAPTER> the specific type of the widget adapter.
 */
public abstract class ExtensionWidget<MC extends WidgetModelController, ADAPTER extends FieldAdapter>
	extends Widget<MC>
	implements FieldModel, ResultCallback
{
	/** The extension object, instantiated from the extension class name. */
	ADAPTER _extensionObject;
	/** The full name of the extension class. */
	final String _extensionClassName;

	/**
	 * Constructor.
	 *
	 * @param modelController the model controller for the widget.
	 */
	public ExtensionWidget(MC modelController)
	{
		super(modelController);
		// Only the simple name comes from the controller. For example, "MyCheck" becomes
		// com.sap.mobile.platform.client.openui.extensions.MyCheck.
		_extensionClassName = "com.sap.mobile.platform.client.openui.extensions"
			+ '.' + modelController.extensionClassName();
	}

	/**
	 * Initialize the extension object with the model, second step of initialization.
	 *
	 * @return <code>true</code> if success, <code>false</code> otherwise.
	 */
	public abstract boolean initExtensionWithModel();

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#initialize()
	 */
	@Override
	public void initialize()
	{
		// If the adapter cannot be created, none of the remaining setup runs, super.initialize()
		// included.
		if (initExtensionWithModel())
		{
			// The caption is kept only when the widget had one and the adapter leaves label
			// drawing to Agentry.
			_hasCaption = _extensionObject.isAgentryDisplayingLabel() && _hasCaption;
			_displayValidationFailure = _extensionObject.isAgentryDisplayingValidationFailure();
			// The caption, validation and autosize choices are applied before super.initialize(),
			// which runs last.
			_modelController.extensionAutosizeBehavior(_extensionObject.getAutosizeBehavior());

			super.initialize();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#createContentView()
	 */
	@Override
	protected View createContentView()
	{
		/* Register as the ResultCallback to handle the onActivityResult event */
		_detailScreen.getScreenSetActivity().registerWidgetListener(this);
		// The adapter supplies the whole content view.
		return _extensionObject.getView();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The base widget is updated before the adapter is told.
		super.setEnabled(enabled);
		_extensionObject.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		_extensionObject.setVisible(visible);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#setLabel(java.lang.String)
	 */
	@Override
	public void setLabel(String label)
	{
		// The label text goes to whichever side draws the label: the base widget when Agentry
		// displays it, otherwise the adapter.
		if (_extensionObject.isAgentryDisplayingLabel())
		{
			super.setLabel(label);
		}
		else
		{
			_extensionObject.updateLabel(label);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#setHyperlinkEnabled(boolean)
	 */
	@Override
	public void setHyperlinkEnabled(boolean enable)
	{
		// This follows the same split as setLabel, so the hyperlink state goes to whichever side
		// draws the label.
		if (_extensionObject.isAgentryDisplayingLabel())
		{
			super.setHyperlinkEnabled(enable);
		}
		else
		{
			_extensionObject.setHyperlinkEnabled(enable);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#getContentHeightForAutosizing(int)
	 */
	@Override
	public int getContentHeightForAutosizing(int heightSpec)
	{
		// The adapter alone decides the content height for autosizing.
		return _extensionObject.getContentHeightForAutosizing(heightSpec);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#updateValidationMessage(boolean,
	 *      java.lang.String)
	 */
	@Override
	public void updateValidationMessage(boolean valid, String validationText)
	{
		// The adapter decides who shows validation failures. When the adapter shows them, it
		// receives both the flag and the message text.
		if (_extensionObject.isAgentryDisplayingValidationFailure())
		{
			super.updateValidationMessage(valid, validationText);
		}
		else
		{
			_extensionObject.setValid(valid, validationText);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.mobile.platform.client.openui.models.FieldModel#getExtensionString(java.lang.String)
	 */
	@Override
	public String getExtensionString(String id)
	{
		return _extensionObject.getExtensionString(id);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#isEnabled()
	 */
	@Override
	public boolean isEnabled()
	{
		return _enabled;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#isHidden()
	 */
	@Override
	public boolean isHidden()
	{
		// FieldModel asks whether the field is hidden, so the visibility flag is inverted.
		return !_visible;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#getLabel()
	 */
	@Override
	public String getLabel()
	{
		return _modelController.getLabel();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#isHyperlinkEnabled()
	 */
	@Override
	public boolean isHyperlinkEnabled()
	{
		return _hyperlinkExecutable;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.mobile.platform.client.openui.models.FieldModel#executeHyperlinkAction()
	 */
	@Override
	public ActionResult executeHyperlinkAction()
	{
		return _modelController.executeHyperlinkAction();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#isAutosizeSupported()
	 */
	@Override
	public boolean isAutosizeSupported()
	{
		return _modelController.canAutoSize();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#requestLayoutHeight(int)
	 */
	@Override
	public void requestLayoutHeight(int height)
	{
		_modelController.requestLayoutHeight(height);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#launchActivity(android.content.Intent,
	 *      int)
	 */
	@Override
	public void launchActivity(Intent intent, int resultAction)
	{
		// This widget is passed as the result callback, so the outcome comes back through
		// onActivityResult below.
		getScreenSetActivity().launchActivity(intent, resultAction, this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.mobile.platform.core.openui.ResultCallback#onActivityResult(int,
	 *      int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results are handed to the adapter unchanged.
		_extensionObject.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#getAgentryActionEnableState(java.lang.String)
	 */
	@Override
	public ActionEnableType getAgentryActionEnableState(String actionId)
	{
		return _modelController.extensionAgentryActionEnableState(actionId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#executeAgentryAction(java.lang.String)
	 */
	@Override
	public ActionResult executeAgentryAction(String actionId)
	{
		return _modelController.executeExtensionAgentryAction(actionId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.FieldModel#getAgentryString(java.lang.String)
	 */
	@Override
	public String getAgentryString(String id)
	{
		return _modelController.getAgentryString(id);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#onPause()
	 */
	@Override
	public void onPause()
	{
		// Lifecycle calls reach the base widget before the adapter. onResume and onActivityEnding
		// keep the same order.
		super.onPause();
		_extensionObject.onPause();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		_extensionObject.onResume();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#onActivityEnding()
	 */
	@Override
	public void onActivityEnding()
	{
		super.onActivityEnding();
		_extensionObject.onActivityEnding();
	}
}
