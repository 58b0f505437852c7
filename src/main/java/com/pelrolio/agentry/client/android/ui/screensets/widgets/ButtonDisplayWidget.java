package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ButtonImage;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.CheckableButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.CheckableImageButton;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ButtonWidgetModelController;

/**
 * This class represents the button widget in a detail screen. It can be
 * displayed as a normal button, check box, radio button, or an image.
 */
public class ButtonDisplayWidget extends Widget<ButtonWidgetModelController>
{
	/**
	 * The tag that we should use for logging
	 */
	final static String TAG = "AgentryAndroidClient.ButtonDisplayWidget"; //$NON-NLS$

	/* initialize default logging */
	private final static AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	/**
	 * The view that displays the widget
	 */
	View _button;

	/**
	 * Constructs a new ButtonWidget for the given controller
	 * 
	 * @param _controller
	 *            - The model controller that defines the button type and state
	 */
	public ButtonDisplayWidget(ButtonWidgetModelController _controller)
	{
		super(_controller);
	}

	@Override
	protected View createContentView()
	{
		_button = getMeAButton(_modelController);

		// add any special handling
		if (_button instanceof Button)
		{
			// set some look and feel
			((Button) _button).setIncludeFontPadding(false);
			((Button) _button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}

		// build the padding; checkboxes and radio buttons use their own
		// left padding
		int leftPadding = (int) getResources().getDimension(R.dimen.push_button_widget_L_padding);
		// Both are Buttons, so they are tested here before the push-button default is kept.
		if (_button instanceof CheckBox || _button instanceof RadioButton)
		{
			leftPadding = (int) getResources().getDimension(R.dimen.radio_checkbox_button_widget_L_padding);
		}
		int rightPadding = (int) getResources().getDimension(R.dimen.button_widget_R_padding);
		int topPadding = (int) getResources().getDimension(R.dimen.button_widget_T_padding);
		int bottomPadding = (int) getResources().getDimension(R.dimen.button_widget_B_padding);

		_button.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

		// and if we have a button add the caption to it
		String buttonCaption = _modelController.getButtonText();
		// A null or empty caption leaves the view's text unset. The Button cast holds for every
		// type that can reach it: an image button is only created for an empty caption, which
		// skips this block.
		if (buttonCaption != null && !buttonCaption.equalsIgnoreCase("")) //$NON-NLS$
		{
			((Button) _button).setText(buttonCaption);
			// Have the button caption be one line and ellipsize it if needed
			((Button) _button).setSingleLine();
			((Button) _button).setEllipsize(TextUtils.TruncateAt.END);
		}

		// If we are readonly, we really just want to set clickable to false
		if (_modelController.isReadOnly())
		{
			// Read-only only removes clickability; the enabled state is left to setEnabled.
			_button.setClickable(false);
		}

		return _button;
	}

	/**
	 * Creates the view matching the button type of the model.
	 * 
	 * @return the view to display, or null for an unknown button type
	 */
	private View getMeAButton(ButtonWidgetModelController model)
	{
		View result = null;

		switch (model.getButtonType())
		{
		case ButtonStylePush:
		{
			// an empty caption makes it an image button,
			// otherwise it is a push button
			String caption = _modelController.getButtonText();
			// Null and empty captions differ. "" gives an image button, while null still gives a
			// push button with no text.
			if (caption != null && caption.equalsIgnoreCase("")) //$NON-NLS$
			{
				result = getMeAnImageButton();
			}
			else
			{
				result = getMeAPushButton();
			}
		}
			break;
		case ButtonStyleCheckbox:
		{
			result = getMeACheckBox();
		}
			break;
		case ButtonStyleRadio:
			result = getMeARadioButton();
			break;
		default:
			break;
		}
		return result;
	}

	private CheckBox getMeACheckBox()
	{
		CheckBox b = new CheckBox(getContext());

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each variant takes Agentry focus before reporting the click, so the model sees
				// input from the focused widget.
				ButtonDisplayWidget.this.forceAgentryFocus();
				_modelController.processInput();
			}
		});
		return b;
	}

	private CheckableButton getMeAPushButton()
	{
		CheckableButton b = new CheckableButton(getContext());

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ButtonDisplayWidget.this.forceAgentryFocus();
				_modelController.processInput();
			}
		});

		return b;
	}

	private CheckableImageButton getMeAnImageButton()
	{
		CheckableImageButton b = new CheckableImageButton(getContext());

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ButtonDisplayWidget.this.forceAgentryFocus();
				_modelController.processInput();
			}
		});
		return b;
	}

	private RadioButton getMeARadioButton()
	{
		RadioButton b = new RadioButton(getContext());

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ButtonDisplayWidget.this.forceAgentryFocus();
				_modelController.processInput();
			}
		});
		return b;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// Do our Update
		updateButtonEnable(enabled);
	}

	@Override
	public void update()
	{
		LOGGER.i(TAG,
				"BUTTON '" + _modelController.getButtonText() + "' selected=" + _modelController.isSelected() //$NON-NLS$
						+ " ButtonType =" + String.valueOf(_button.getClass())); //$NON-NLS$

		// Every view this widget creates has to support setChecked, because the selected state is
		// pushed through Checkable.
		if (_button instanceof Checkable == false)
		{
			throw new IllegalStateException("A checkable Button or ImageButton should be created."); //$NON-NLS$
		}

		// take the current state from the model and put it into the widget
		// checkable needs the state to be set using a function
		((Checkable) _button).setChecked(_modelController.isSelected());

		// Set the button image
		(new ButtonImage(getContext(), _modelController.getButtonImage(), ButtonImage.ButtonTypeForImages.buttonWidget))
				.putImageOnButton(this._button);
	}

	@Override
	public void updateBlockingLogItemChange()
	{
		// If different blocking log status, then update the blocking widget modes
		updateButtonEnable(_enabled);
	}

	/**
	 * Enables the button unless it is an action button and a blocking
	 * transaction is active.
	 */
	public void updateButtonEnable(boolean enable)
	{
		// Enabled only when the caller asks for it and the button is not an action button during
		// an active blocking transaction. For example, enable=true on an action button while
		// blocking gives disabled.
		boolean newEnabled = true;

		// Only block if this is a action button
		if (_modelController.supportsAction() && ClientAppManagerInterop.getInstance().blockingTransactionActive())
		{
			newEnabled = false;
		}

		_button.setEnabled(enable && newEnabled);
	}

	@Override
	public void updateFieldStyle()
	{
		super.updateFieldStyle();

		if (_fieldStyleInfo == null)
		{
			_fieldStyleInfo = new StyleInfo();
		}

		// Custom field styles apply only to enabled buttons; disabled Buttons, check boxes and
		// radio buttons included, are reset to the default style.
		if (_button.isEnabled())
		{
			if (_button instanceof Button)
			{
				// Update style for the Button
				_fieldStyleInfo.apply((Button) _button, _modelController.getFieldStyleJSONString());
			}
			else if (_button instanceof ImageButton)
			{
				// Update style for the ImageButton
				Styles myStyle = new Styles();
				if (!myStyle.parse(_modelController.getFieldStyleJSONString()))
				{
					if (myStyle.isBgColorSet())
					{
						_button.setBackgroundColor(myStyle.getBackgroundColorAsInt());
					}
				}
			}
		}
		else
		{
			if (_button instanceof Button)
			{
				// Apply default style to disable button
				_fieldStyleInfo.applyDefaultStyle((TextView) _button);
			}
		}
	}
}
