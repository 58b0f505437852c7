package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.FocusLosingEditText;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetModelController;

import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

/**
 * The edit field of the numeric edits (integer, decimal, duration decimal): the text edit's field
 * that, while the user edits it, takes only text that is a number of its kind or the start of one
 * (digits, at most one decimal separator, a leading sign where allowed). Text set from the model
 * is shown as it comes. On focus loss the value goes to processInput(String); text without a
 * digit ("", "-", ".") goes as "".
 * Each subclass must directly extend NumericEditWidget<ItsModelController> (see WidgetInterop).
 */
public abstract class NumericEditWidget<MC extends TextEditWidgetModelController> extends Widget<MC> {

    private final boolean _signed;
    private final boolean _decimal;
    private Pattern _partialValue;
    private FocusLosingEditText _editText;
    private Button _specialButton;
    private boolean _updating;

    protected NumericEditWidget(MC modelController, boolean signed, boolean decimal) {
        super(modelController);
        _signed = signed;
        _decimal = decimal;
    }

    @Override
    protected View createContentView() {
        View top = inflateContentView(R.layout.edit_text_field);

        _detailScreen.getScreenSetActivity().registerWidgetListener(this);

        _editText = (FocusLosingEditText) top.findViewById(R.id.edit_text_for_string_integer_decimal);
        _specialButton = (Button) top.findViewById(R.id.edit_text_special_value_button);
        WidgetHelpers.applyOurTheme(getContext(), _editText);

        char separator = DecimalFormatSymbols.getInstance(getResources().getConfiguration().locale).getDecimalSeparator();
        _partialValue = Pattern.compile((_signed ? "[-+]?" : "") + "\\d*"
                + (_decimal ? "(" + Pattern.quote(String.valueOf(separator)) + "\\d*)?" : ""));
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | (_signed ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0)
                | (_decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));

        InputFilter kindFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions always pass, and so does text set while the user is not editing.
                if (start == end || _updating || !_editText.hasFocus()) {
                    return null;
                }
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Refused: the replaced text stays.
                return _partialValue.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
            }
        };
        int maxLength = _modelController.getMaxLength();
        _editText.setFilters(maxLength > 0
                ? new InputFilter[] { new InputFilter.LengthFilter(maxLength), kindFilter }
                : new InputFilter[] { kindFilter });

        _editText.setText(_modelController.getDisplayText());
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(hasFocus);
                if (hasFocus) {
                    WidgetHelpers.resetInputManagerForView(_detailScreen.getScreenSetActivity(), v);
                }
                if (hasFocus && _modelController.hasSpecialValue()) {
                    setUpSpecialValueButton(_modelController, _editText, _specialButton);
                } else {
                    _specialButton.setVisibility(View.GONE);
                }
            }
        });
        _editText.addTextChangedListener(this);

        // Focus goes to the layout root rather than to the widget itself, as in TextEditWidget.
        setFocusable(false);
        top.setFocusable(true);
        return top;
    }

    @Override
    protected TextView[] getContentTextViews() {
        return new TextView[] { _editText };
    }

    public EditText getTextEdit() {
        return _editText;
    }

    @Override
    public ProcessInputReturn processInput() {
        String contents = _editText.getText().toString();

        if (hasSpecialValueDisplaying(contents)) {
            return new ProcessInputReturn(true, false, false);
        }
        if (isSpecialValueSelected()) {
            _editText.setSelectAllOnFocus(true);
            return _modelController.processInputSpecialValue();
        }
        _editText.setSelectAllOnFocus(false);
        return _modelController.processInput(contents.matches(".*\\d.*") ? contents : "");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _editText.setEnabled(enabled);
        _editText.setFocusable(enabled);
        _editText.setFocusableInTouchMode(enabled);
    }

    @Override
    public void update() {
        _updating = true;
        try {
            super.update();
        } finally {
            _updating = false;
        }
    }

    @Override
    public void requestShowKeyboard() {
        WidgetHelpers.showKeyboard(getContext(), _editText);
    }
}
