/*
 * Edits a single text value bound to a model controller, with optional live telephone formatting,
 * a special-value button and a barcode scan button. createContentView reads the settings, fills
 * the field and attaches the focus and text listeners. processInput then sends the field's
 * contents to the model, stripped of phone formatting where needed. onTextChanged reformats phone
 * input as the user types and guards against its own setText calls. When a barcode scan succeeds,
 * onActivityResult passes the value to the core instead of writing it into the field.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.EditTextHelpers;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.FocusLosingEditText;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.client.android.ui.utils.StringFormatUtil;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetModelController;

public class TextEditWidget extends Widget<TextEditWidgetModelController> implements ResultCallback
{
	FocusLosingEditText	_editString;
    Button              _specialButton;
	StringFormatType	_formatType;
	String				_formattedString;
	ImageButton			_barcodeScan;
    
	/**
	 * Set through getSettings before the length filter is applied in createContentView; changing
	 * it later does not alter the filter already installed.
	 */
	private int			_maxLength;

    static final String TAG = "TextEditWidget";

    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	public TextEditWidget(TextEditWidgetModelController modelController)
	{
		super(modelController);
	}

	@Override
	protected View createContentView()
	{
	    View top = inflateContentView(R.layout.edit_text_field);

	    _detailScreen.getScreenSetActivity().registerWidgetListener(this);

		_editString = (FocusLosingEditText)top.findViewById(R.id.edit_text_for_string_integer_decimal);
        _specialButton = (Button)top.findViewById(R.id.edit_text_special_value_button);

        WidgetHelpers.applyOurTheme(getContext(), _editString);

		// Must run before the length filter below, which reads _maxLength.
		getSettings(_modelController);

		_formatType = _modelController.getStringFormatType();
		if (_formatType == StringFormatType.FormatTelephoneNumber)
		{
			_editString.setInputType (InputType.TYPE_CLASS_PHONE);
			_editString.setText(StringFormatUtil.formatStringAsPhoneNumberAsUserTypes(getContext().getResources().getConfiguration().locale.getCountry(), _modelController.getDisplayText()));
		}
		else
		{
			_editString.setText(_modelController.getDisplayText());
		}

        _editString.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                onFocusChanged(hasFocus);

                /* Reset the input manager for the view when it gains focus */
                if (hasFocus)
                {
                    WidgetHelpers.resetInputManagerForView(_detailScreen.getScreenSetActivity(), v);
                }

                /* If the widget is set up for a special value, then actually set up the
                 * button immediately
                 */
                if (hasFocus && _modelController.hasSpecialValue())
                {
                    setUpSpecialValueButton(_modelController, getTextEdit(), _specialButton);
                }
                else
                {
                    _specialButton.setVisibility(View.GONE);
                }
            }
        });

        _editString.addTextChangedListener(this);
		EditTextHelpers.setLengthAndNewlineFilter(_editString, _maxLength, true);
		if (_modelController.isPasswordInput())
		{
		    EditTextHelpers.setEditPassword(_editString);
		}


		LOGGER.i(TAG, "createContentView(" + _modelController.getCaption() + ", " + (_modelController.isPasswordInput() ? "***" : _editString.getText().toString()) + ")");

		// Focus goes to the inflated layout rather than to the widget itself.
		setFocusable(false);
		top.setFocusable(true);

		if (_modelController.getAllowsScanButton() &&
		        AgentryAndroidClient.getInstance().isBarcodeScannerAvailable())
		{
			_barcodeScan = (ImageButton)top.findViewById(R.id.barcode_scan);
			barcodeScanSetupButton(_barcodeScan, this);

			// With scanning available and keyboard input disallowed, the field can be filled only
			// by a scan.
			if (_modelController.getAllowsKeyboardInput() == false)
			{
	            _editString.setFocusable( false );
	            _editString.setClickable( false );
			}
		}

		return top;
	}

	@Override
	protected TextView [] getContentTextViews()
	{
		return new TextView[] { _editString };
	}

	public int getMaxLength()
	{
		return _maxLength;
	}

	public void getSettings(TextEditWidgetModelController modelController)
	{
		int maxLengthSetting = modelController.getMaxLength();
		setMaxLength (maxLengthSetting);
	}

	public EditText getTextEdit()
	{
		return _editString;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
	    final String result = barcodeParseActivityResult(requestCode, resultCode, intent);

	    // A null result means there is no scan value for this widget; then nothing is sent to the
	    // model or the core.
	    if (result != null)
	    {
			//User has completed bar code scan, now need to go to core sending in the scan value for processing.
		    _modelController.scanButtonClicked();
		    ClientUIManagerInterop.getInstance().receiveAlternateInputScannerData("", result);
	    }
	}

	@Override
	public ProcessInputReturn processInput()
	{
		ProcessInputReturn b;
		String contents = _editString.getText().toString();

		// When a special value is showing, the method returns a fixed ProcessInputReturn without
		// asking the model controller.
		if (hasSpecialValueDisplaying(contents))
		{
			b = new ProcessInputReturn(true, false, false);
		}
		else if (isSpecialValueSelected())
        {
			_editString.setSelectAllOnFocus(true);

			b = _modelController.processInputSpecialValue();
        }
		else
		{
		    if (_formatType == StringFormatType.FormatTelephoneNumber)
		    {
		        // Phone input is sent without its formatting characters, so the model gets the raw
		        // number rather than the text shown on screen.
		        contents = StringFormatUtil.phoneNumberWithoutFormatting(_editString.getText().toString());
		        b = _modelController.processInput(contents);
		    }
		    else
		    {
		        b = _modelController.processInput(_editString.getText().toString());
		    }

		    _editString.setSelectAllOnFocus(false);
		}

		return b;
	}

	@Override
	/* Override pulled in from Widget */
	public void setEnabled(boolean isEnabled)
	{
	    super.setEnabled(isEnabled);
	    _editString.setEnabled(isEnabled);

	    /* The barcode scan button is toggled through its clickable state
	     * and dimmed while disabled.
	     */
	    if (_barcodeScan != null)
	    {
	        _barcodeScan.setClickable( isEnabled );

	        if (isEnabled)
	            _barcodeScan.setAlpha(0xff);
	        else
                _barcodeScan.setAlpha(0x64);
	    }

            // Typing is allowed only when the widget is enabled and either there is no scan button
            // or keyboard input is allowed. For example, with a scan button present and keyboard
            // input off, the field stays unfocusable even when enabled, matching
            // createContentView.
            boolean canType = isEnabled && (_barcodeScan == null || _modelController.getAllowsKeyboardInput());
            _editString.setFocusable( canType );
            _editString.setFocusableInTouchMode( canType );

	    LOGGER.i(TAG, "setEnabled(" + isEnabled + ") on " + _modelController.getCaption());
	}

	public void setMaxLength(int maxLength)
	{
		_maxLength = maxLength;
	}

	@Override
    public void update()
	{
		// Phone fields skip super.update and rebuild their text from the model's display text with
		// formatting, showing the placeholder as a hint only when the result is empty.
		if (_formatType == StringFormatType.FormatTelephoneNumber)
		{
			String newValue = _modelController.getDisplayText();
			String placeholder = _modelController.getPlaceholderText();
			_editString.setInputType (InputType.TYPE_CLASS_PHONE);
			_editString.setText(StringFormatUtil.formatStringAsPhoneNumberAsUserTypes(getContext().getResources().getConfiguration().locale.getCountry(), newValue));
			if (_editString.getText() == null || _editString.getText().length() <= 0)
			{
				_editString.setHint(placeholder);
			}
		}
		else
		{
			super.update();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The checks below apply only to phone formatting; other fields go straight to the
		// superclass.
		if (_formatType == StringFormatType.FormatTelephoneNumber)
		{
			/* prevent recursive reentrancy */
			if (_formattedString != null && _formattedString.contentEquals(s))
			{
				return;
			}
			/* nothing to format when the field is empty */
			if (s.toString().isEmpty())
			{
				return;
			}
		}

		super.onTextChanged(s, start, before, count);

		if (_formatType == StringFormatType.FormatTelephoneNumber)
		{
			_formattedString = StringFormatUtil.formatStringAsPhoneNumberAsUserTypes(getContext().getResources().getConfiguration().locale.getCountry(),s);
			// This setText fires onTextChanged again with the formatted text, and the
			// _formattedString comparison above then returns early, which stops the recursion.
			_editString.setText(_formattedString);
			// The caret position is worked out from the typed text up to the end of the inserted
			// characters (start+count), mapped into the formatted string. If that position is past
			// the formatted length, the caret is not moved and the hint is set instead.
			int newPosition = StringFormatUtil.cursorPositionForPhoneNumber(s.subSequence(0,start+count), _formattedString);

			if (_formattedString != null && _formattedString.length() >= newPosition)
			{
				_editString.setSelection(newPosition);
			}
			else
			{
				_editString.setHint(_modelController.getPlaceholderText());
			}

		}
	}

    /* Shows the soft keyboard for the edit field */
    @Override
    public void requestShowKeyboard()
    {
        WidgetHelpers.showKeyboard(getContext(), _editString);
    }
}
