/*
 * Connects a read-only boolean field to an adapter class that is loaded by name at run time.
 * ExtensionWidget.initialize first calls initExtensionWithModel, which creates the adapter and
 * passes this widget to it as its model. After that, update pushes the controller's value to the
 * adapter, and the adapter reads the value back through getValue.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.extension;

import com.sap.mobile.platform.client.openui.adapters.BooleanDisplayAdapter;
import com.sap.mobile.platform.client.openui.models.BooleanDisplayModel;
import com.pelrolio.agentry.core.mvc.screensets.widgets.BooleanDisplayWidgetModelController;

/**
 * The extension widget for a boolean display field.
 */
public class BooleanDisplayExtensionWidget
	extends ExtensionWidget<BooleanDisplayWidgetModelController, BooleanDisplayAdapter>
	implements BooleanDisplayModel
{
	/** Tag used for logging. */
	static final String TAG = "AgentryAndroidClient.BooleanDisplayExtensionWidget";

	/**
	 * Constructor.
	 *
	 * @param modelController the model controller for the widget.
	 */
	public BooleanDisplayExtensionWidget(BooleanDisplayWidgetModelController modelController)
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
			// The class named by the base constructor is loaded by reflection, so it needs an
			// accessible no-argument constructor.
			_extensionObject = (BooleanDisplayAdapter)Class.forName(_extensionClassName).newInstance();
		}
		catch (InstantiationException ex)
		{
			// On false, ExtensionWidget.initialize skips all further setup, including
			// super.initialize.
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

		// This must run before the base class asks the adapter for its label and validation flags.
		_extensionObject.initialize(this, getContext());

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.BooleanDisplayModel#update()
	 */
	@Override
	public void update()
	{
		_extensionObject.valueChanged(_modelController.value());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.mobile.platform.client.openui.models.BooleanDisplayModel#getValue()
	 */
	@Override
	public boolean getValue()
	{
		return _modelController.value();
	}
}
