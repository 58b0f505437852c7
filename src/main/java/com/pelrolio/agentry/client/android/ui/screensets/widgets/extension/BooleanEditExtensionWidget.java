/*
 * Connects an editable boolean field to an adapter class that is loaded by name at run time.
 * initExtensionWithModel creates the adapter and passes this widget to it as its model, before
 * ExtensionWidget.initialize reads the adapter's display flags. The controller holds the value:
 * update pushes it to the adapter, getValue reads it, and processInput sends the user's edits back
 * to the controller.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.extension;

import com.sap.mobile.platform.client.openui.adapters.BooleanEditAdapter;
import com.sap.mobile.platform.client.openui.models.BooleanEditModel;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.core.mvc.screensets.widgets.BooleanEditWidgetModelController;

/**
 * The extension widget for a boolean field.
 */
public class BooleanEditExtensionWidget
	extends ExtensionWidget<BooleanEditWidgetModelController, BooleanEditAdapter>
	implements BooleanEditModel
{
	/** Tag used for logging. */
	static final String TAG = "AgentryAndroidClient.BooleanEditExtensionWidget";

	/**
	 * Constructor.
	 *
	 * @param modelController the model controller for the widget.
	 */
	public BooleanEditExtensionWidget(BooleanEditWidgetModelController modelController)
	{
		super(modelController);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelrolio.agentry.client.android.ui.screensets.widgets.extension.ExtensionWidget#initExtensionWithModel()
	 */
	@Override
	public boolean initExtensionWithModel()
	{
		try
		{
			// Reflective loading needs an accessible no-argument constructor in the named class.
			_extensionObject = (BooleanEditAdapter)Class.forName(_extensionClassName).newInstance();
		}
		catch (InstantiationException ex)
		{
			// Returning false makes ExtensionWidget.initialize skip the rest of the setup.
			return false;
		}
		catch (IllegalAccessException ex)
		{
			return false;
		}
		catch (ClassNotFoundException ex)
		{
			return false;
		}

		_extensionObject.initialize(this, getContext());

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.BooleanEditModel#update()
	 */
	@Override
	public void update()
	{
		// The widget keeps no value of its own, so the controller's value is always the one sent.
		_extensionObject.valueChanged(_modelController.value());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.BooleanEditModel#getValue()
	 */
	@Override
	public boolean getValue()
	{
		return _modelController.value();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.BooleanEditModel#processInput(boolean)
	 */
	@Override
	public ProcessInputReturn processInput(boolean newValue)
	{
		// Whatever the controller decides about the edit goes back to the adapter unchanged.
		return _modelController.processInput(newValue);
	}
}
