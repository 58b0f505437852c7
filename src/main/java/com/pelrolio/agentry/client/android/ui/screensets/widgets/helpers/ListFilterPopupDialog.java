/*
 * Presents a dialog for building or editing one list filter: a filter property, an operator and
 * then either one value, two values or a free-text search string. The layout may provide spinners
 * or plain lists for the filter and operator selectors, and usingSpinners decides which path each
 * method takes. Each selector change funnels into filterSelected or operatorSelected, which switch
 * among three value layouts and call configureSaveButton to enable Save. Save builds
 * FilterParameters and hands them to the FilterCondition set through setFilterCondition; Delete
 * also acts on that condition. setUpFilterSelections preloads an existing filter and switches the
 * buttons into edit mode.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.NoSelSpinnerAdapter;
import com.pelrolio.agentry.core.FilterOperatorType;
import com.pelrolio.agentry.core.FilterParameters;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListWidgetModelController;

/**
 * Customized popup dialog for use with configuring list filters.
 */
public class ListFilterPopupDialog extends Dialog
{

    private static final String TAG = "";
    private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    private TextView _dialogMessageTextView;

    private TextView _filterHeaderTextView;
    Spinner _filterSpinner;
    ListView _filterList;

    private TextView _operatorHeaderTextView;
    Spinner _operatorSpinner;
    ListView _operatorList;

    Spinner _value1Spinner;
    private TextView _andTextView;
    Spinner _value2Spinner;
    EditText _containsEditText;

    private Button _saveButton;
    private Button _deleteButton;
    private Button _resetButton;
    private Button _cancelButton;

    /**
     * The target of both Save and Delete; it stays null until setFilterCondition is called.
     */
    FilterCondition _filterCondition;

    final ListWidgetModelController _modelController;

    /**
     * Zero-based index of the current filter, where -1 means none is chosen; filterSelected
     * compares against it so that choosing the same filter again changes nothing.
     */
    private int _filterPosition = -1;

    /**
     * Set up the popup dialog with the provided list model controller
     *
     * @param context         The context to render the dialog in
     * @param modelController The list  model controller containing the filters and filter values
     */
    public ListFilterPopupDialog(Context context,
                                 ListWidgetModelController modelController)
    {
        // The content view must be set before the setup calls below, because each one looks up its
        // views by id. setUpSoftKeyboardBehavior has to come after setupEndSearchString, since it
        // attaches to the edit text that step finds.
        super(context, R.style.PopUpWindowDialog);
        setContentView(R.layout.list_filter_popup_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The keyboard starts hidden, and the window pans rather than resizes when it opens.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCancelable(true);
        _modelController = modelController;
        setupFilterSelector();
        setupOperatorSel();
        setupValue1Sel();
        setupAndTextView();
        setupDeleteSel();
        setupValue2Sel();
        setupEndSearchString();
        setupSaveButton();
        setupResetButton();
        setupCancelButton();
        setUpSoftKeyboardBehavior();
    }

    private void setupDeleteSel()
    {
        _deleteButton = (Button) findViewById(R.id.list_filter_popup_delete_button);
        String deleteLabel = _modelController.getFilterDeleteButtonText();

        _deleteButton.setText(deleteLabel);
        // Hidden here and shown only by setUpFilterSelections, so Delete appears only when an
        // existing filter is being edited.
        _deleteButton.setVisibility(View.GONE);
        _deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Relies on setFilterCondition having been called before the button is pressed.
                _filterCondition.delete(true);
                dismiss();
            }

        });
    }

    /**
     * Set up the dialog to reflect the provided filter parameters, for example if editing an existing filter (new or existing)
     *
     * @param params The filter parameters to show in the dialog
     */
    public void setUpFilterSelections(FilterParameters params)
    {
        // The filter is restored by its index and the operator by its enum ordinal, which match
        // selector positions because the operator entries follow FilterOperatorType order.
        boolean usingSpinners = usingSpinners();

        // Stored before the selector is moved, so the selection callback that follows calls
        // filterSelected with this same index and does not rebuild the value spinners.
        _filterPosition = params.getFilterIndex();

        if (usingSpinners)
        {
            if (_filterSpinner != null && _filterSpinner.getAdapter() != null)
            {
                ((NoSelSpinnerAdapter) _filterSpinner.getAdapter()).setSelection(_filterSpinner, _filterPosition, true);
            }
            if (_operatorSpinner != null && _operatorSpinner.getAdapter() != null)
            {
                ((NoSelSpinnerAdapter) _operatorSpinner.getAdapter()).setSelection(_operatorSpinner, params.getOperatorType().ordinal(), true);
                // The operator selector starts disabled (see setupOperatorSel) and is enabled here
                // because a filter is now known.
                _operatorSpinner.setEnabled(true);
            }
        }
        else
        {
            // List mode has no prompt row, so indexes are used directly as checked positions.
            _filterList.setItemChecked(_filterPosition, true);
            _operatorList.setItemChecked(params.getOperatorType().ordinal(), true);
            _operatorList.setEnabled(true);
        }

        if (params.getOperatorType() == FilterOperatorType.FilterOperatorContains)
        {
            // For the contains operator only the search text is restored, but both value spinners
            // are still reloaded for this filter so that a later change of operator has values to
            // offer.
            _containsEditText.setText(params.getSearchString());
            setUpContainsOperatorView();
            _value1Spinner.setAdapter(createValueAdapter(true, _value1Spinner));
            _value2Spinner.setAdapter(createValueAdapter(true, _value2Spinner));
        }
        else
        {
            // The adapter must be in place before setSelection, because the saved index refers to
            // its entries.
            _value1Spinner.setAdapter(createValueAdapter(true, _value1Spinner));
            ((NoSelSpinnerAdapter) _value1Spinner.getAdapter()).setSelection(_value1Spinner, params.getValue1Index(), true);
            _value1Spinner.setEnabled(true);

            _value2Spinner.setAdapter(createValueAdapter(true, _value2Spinner));
            // The second value is restored only for two-operand operators; otherwise value2 stays
            // hidden.
            if (params.getOperatorType().getAcceptsTwoOperands())
            {
                ((NoSelSpinnerAdapter) _value2Spinner.getAdapter()).setSelection(_value2Spinner, params.getValue2Index(), true);
                setUpTwoValueOperatorView();
            }
            else
            {
                setUpSingleOperatorView();
            }
        }
        // Save is checked against the restored state; Delete is shown and Reset hidden because
        // this is edit mode.
        configureSaveButton();
        _deleteButton.setVisibility(View.VISIBLE);
        _resetButton.setVisibility(View.GONE);
    }


    /**
     * Receives a zero-based filter index; in spinner mode the prompt row arrives as -1. For
     * example, spinner position 3 becomes filterSelected(2).
     */
    void filterSelected(int filterIndex)
    {
        // Called when a filter property is selected. If the filter is changed,
        // enable the operator selector and reload the value selectors.

        if (filterIndex != _filterPosition)
        {
            _filterPosition = filterIndex;

            View operatorListOrSpinner = getOperatorSelector();

            operatorListOrSpinner.setEnabled(true);
            _value1Spinner.setEnabled(true);
            _value1Spinner.setClickable(true);

            // An operator may already be chosen before the filter changes, so the value layout
            // follows that operator, and the single-value layout is used when none is chosen.
            if (getSelectedOperatorType() != null)
            {
                FilterOperatorType operatorType = getSelectedOperatorType();
                if (operatorType.getAcceptsTwoOperands())
                {
                    setUpTwoValueOperatorView();
                }
                else if (operatorType.requiresInput())
                {
                    setUpContainsOperatorView();
                }
                else
                {
                    setUpSingleOperatorView();
                }
            }
            else
            {
                setUpSingleOperatorView();
            }

            configureSaveButton();

            // Reloading with the new filter's unique values drops any earlier value selection.
            _value1Spinner.setAdapter(createValueAdapter(true, _value1Spinner));
            _value2Spinner.setAdapter(createValueAdapter(true, _value2Spinner));
        }
    }

    /**
     * operatorIndex is an ordinal into FilterOperatorType.values(). A negative index (the spinner
     * prompt row) changes no layout, and only the Save state is checked again.
     */
    void operatorSelected(int operatorIndex)
    {
        if (operatorIndex >= 0)
        {
            if (FilterOperatorType.values()[operatorIndex].getAcceptsTwoOperands())
            {
                // Leaving the contains operator clears its text so it cannot feed a later save.
                _containsEditText.getText().clear();
                setUpTwoValueOperatorView();
            }
            else if (FilterOperatorType.values()[operatorIndex].requiresInput())
            {
                // The contains operator hides both value spinners and moves them back to their
                // first entry.
                _value1Spinner.setSelection(0);
                _value2Spinner.setSelection(0);
                setUpContainsOperatorView();
            }
            else
            {
                _containsEditText.getText().clear();
                // A single-operand operator resets the hidden second value and clears any search
                // text.
                _value2Spinner.setSelection(0);
                setUpSingleOperatorView();
            }
        }
        configureSaveButton();
    }

    private void setupFilterSelector()
    {
        // Which branch below runs depends on whether the layout has the filter spinner id;
        // otherwise the header plus list variant is used.
        String dialogMessage = _modelController.getFilterDialogMessage();
        _dialogMessageTextView = (TextView) findViewById(R.id.list_filter_popup_message);
        _dialogMessageTextView.setText(dialogMessage);

        String[] filterArrayStrings = _modelController.getDisplayStringsForFilters();
        String filterSelectorHeaderText = _modelController.getFilterHeaderText();

        _filterSpinner = (Spinner) findViewById(R.id.list_filter_popup_filter_spinner);
        if (_filterSpinner != null)
        {
            NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams params = new NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams(filterArrayStrings, filterSelectorHeaderText);
            NoSelSpinnerAdapter adapter = new NoSelSpinnerAdapter(getContext(), params, R.layout.list_filter_spinner_item, R.layout.list_filter_spinner_drop_down_item, _filterSpinner);
            _filterSpinner.setAdapter(adapter);
            _filterSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    filterSelected(position - 1); // skip first entry that's just
                    // the sel prompt
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    // When nothing is selected, the whole dialog is cleared rather than just the
                    // filter.
                    clearAllSelections();

                }

            });
        }
        else
        {
            _filterHeaderTextView = (TextView) findViewById(R.id.list_filter_popup_filter_header);
            _filterHeaderTextView.setText(filterSelectorHeaderText);

            _filterList = (ListView) findViewById(R.id.list_filter_popup_filter_list);
            // A plain ArrayAdapter has no prompt row, so clicked positions go to filterSelected
            // unchanged.
            _filterList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_filter_list_item, filterArrayStrings));
            _filterList.setOnItemClickListener(new OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    filterSelected(position);

                }
            });
        }
    }

    private void setupOperatorSel()
    {

        FilterOperatorType[] enumValues = FilterOperatorType.values();

        // Holds one fewer entry than there are enum constants, so the last constant is never
        // offered. Positions 0 to n-2 equal the ordinals, which is what lets
        // getSelectedOperatorType index values() directly; for example, 6 constants give 5
        // strings.
        String[] displayStrings = new String[enumValues.length - 1];
        for (int i = 0; i < displayStrings.length; i++)
        {
            displayStrings[i] = _modelController.getDisplayStringForFilterOperator(enumValues[i]);
        }

        String operatorSelectorHeaderText = _modelController.getFilterOperatorHeaderText();

        _operatorSpinner = (Spinner) findViewById(R.id.list_filter_popup_operator_spinner);
        if (_operatorSpinner != null)
        {
            NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams params = new NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams(displayStrings, operatorSelectorHeaderText);
            NoSelSpinnerAdapter adapter = new NoSelSpinnerAdapter(getContext(), params, R.layout.list_filter_spinner_item, R.layout.list_filter_spinner_drop_down_item, _operatorSpinner);
            _operatorSpinner.setAdapter(adapter);
            _operatorSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    operatorSelected(position - 1); // skip first entry that's
                    // just the sel prompt
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    setUpSingleOperatorView();
                }

            });
            // Kept disabled until filterSelected enables it, so an operator cannot be chosen
            // before a filter.
            _operatorSpinner.setEnabled(false);
        }
        else
        {
            _operatorHeaderTextView = (TextView) findViewById(R.id.list_filter_popup_operator_header);
            _operatorHeaderTextView.setText(operatorSelectorHeaderText);

            _operatorList = (ListView) findViewById(R.id.list_filter_popup_operator_list);
            _operatorList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_filter_list_item, displayStrings));
            _operatorList.setOnItemClickListener(new OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    operatorSelected(position);

                }
            });
            _operatorList.setEnabled(false);
        }

    }

    private void setupValue1Sel()
    {
        _value1Spinner = (Spinner) findViewById(R.id.list_filter_popup_value1_spinner);
        // Built with no values (forKnownFilter false) and disabled until a filter is chosen.
        _value1Spinner.setAdapter(createValueAdapter(false, _value1Spinner));
        _value1Spinner.setEnabled(false);
        _value1Spinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Any value change re-checks whether Save can be enabled.
                configureSaveButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });

    }

    private void setupAndTextView()
    {
        _andTextView = (TextView) findViewById(R.id.list_filter_popup_and);
        _andTextView.setText(_modelController.getFilterAndLabelText());
        _andTextView.setVisibility(View.GONE);
    }

    private void setupValue2Sel()
    {
        _value2Spinner = (Spinner) findViewById(R.id.list_filter_popup_value2_spinner);
        _value2Spinner.setAdapter(createValueAdapter(false, _value2Spinner));
        // Hidden until a two-operand operator is chosen.
        _value2Spinner.setVisibility(View.GONE);

        _value2Spinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                configureSaveButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

    }

    private void setupEndSearchString()
    {
        _containsEditText = (EditText) findViewById(R.id.list_filter_popup_contains_edit_text);
        _containsEditText.setVisibility(View.GONE);

        _containsEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Save is re-checked on every keystroke, so emptying the field disables it again.
                configureSaveButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

    }

    private void setupSaveButton()
    {
        _saveButton = (Button) findViewById(R.id.list_filter_popup_save_button);
        String saveLabel = _modelController.getFilterSaveButtonText();

        _saveButton.setText(saveLabel);
        _saveButton.setEnabled(false);
        _saveButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The same selections are read again on click, and only two combinations are
                // accepted. A non-contains operator needs a filter, an operator, value1 and, for
                // two-operand operators, value2. The contains operator needs a filter and a
                // non-empty search string. Anything else leaves the dialog open and does nothing.
                int filterSelPosition = getFilterSelectedPosition();
                FilterOperatorType operatorEnum = getSelectedOperatorType();
                int value1SelPosition = ((NoSelSpinnerAdapter) _value1Spinner.getAdapter()).getSelectedItemPosition(_value1Spinner);
                int value2SelPosition = ((NoSelSpinnerAdapter) _value2Spinner.getAdapter()).getSelectedItemPosition(_value2Spinner);
                String endSearchString = _containsEditText.getText().toString();

                if (filterSelPosition >= 0 && operatorEnum != null && value1SelPosition >= 0 &&
                        operatorEnum != FilterOperatorType.FilterOperatorContains &&
                        (!operatorEnum.getAcceptsTwoOperands() || value2SelPosition >= 0))
                {
                    FilterParameters params = new FilterParameters(filterSelPosition, operatorEnum,
                            value1SelPosition, value2SelPosition);
                    // Without a FilterCondition, the dialog simply closes without reporting the
                    // parameters.
                    if (_filterCondition != null)
                    {
                        _filterCondition.finish(params);
                    }
                    dismiss();
                }
                else if (filterSelPosition >= 0 && operatorEnum == FilterOperatorType.FilterOperatorContains &&
                        (endSearchString != null && !endSearchString.isEmpty()))
                {
                    // The contains form carries the search string instead of value indexes.
                    FilterParameters params = new FilterParameters(filterSelPosition, operatorEnum, endSearchString);
                    if (_filterCondition != null)
                    {
                        _filterCondition.finish(params);
                    }
                    dismiss();
                }

            }

        });
    }

    /**
     * Return the ui selector for the list of operators. Could be Spinner or ListView.
     */
    View getOperatorSelector()
    {
        // The spinner is used when the layout provides one; otherwise the list is used.
        return _operatorSpinner == null ? _operatorList : _operatorSpinner;
    }

    /**
     * Return true if the control being used is a spinner, else we return false indicating that the
     * selector being used is a list.
     *
     * @return true if the control being used is a spinner
     */
    boolean usingSpinners()
    {
        //Filter and operator selection must both use spinners or both use lists
        if ((_operatorSpinner == null && (_operatorList == null || _filterSpinner != null)) ||
                (_filterSpinner == null && (_filterList == null || _operatorSpinner != null)))
        {
            // A mismatched layout is only logged, not thrown, and the answer below still rests on
            // the operator spinner alone.
            LOGGER.e(TAG, "", new IllegalStateException("Mismatched list and spinners for filter or operator selection"));
        }

        return (_operatorSpinner != null);

    }

    NoSelSpinnerAdapter createValueAdapter(boolean forKnownFilter, View v)
    {
        String filterValuesText = _modelController.getFilterValueHeaderText();
        // With a known filter, the values are the unique values of the filter currently selected;
        // otherwise an empty array leaves the spinner with only its header text.
        String[] value1Array = forKnownFilter ? _modelController.getDisplayStringsForUniqueFilterValues(getFilterSelectedPosition()) : new String[0];
        NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams params = new NoSelSpinnerAdapter.NoSelSpinnerArrayAdapterParams(value1Array, filterValuesText);
        NoSelSpinnerAdapter adapter = new NoSelSpinnerAdapter(getContext(), params, R.layout.list_filter_spinner_item, R.layout.list_filter_spinner_drop_down_item, v);

        return adapter;
    }

    int getFilterSelectedPosition()
    {
        if (usingSpinners())
        {
            // Spinner positions come from the adapter, which accounts for its prompt row. In list
            // mode getCheckedItemPosition returns -1 when nothing is checked, which callers treat
            // as no filter.
            return ((NoSelSpinnerAdapter) _filterSpinner.getAdapter()).getSelectedItemPosition(_filterSpinner);
        }
        return _filterList.getCheckedItemPosition();
    }

    FilterOperatorType getSelectedOperatorType()
    {
        int selectedPosition;
        if (usingSpinners())
        {
            selectedPosition = ((NoSelSpinnerAdapter) _operatorSpinner.getAdapter()).getSelectedItemPosition(_operatorSpinner);
        }
        else
        {
            selectedPosition = _operatorList.getCheckedItemPosition();
        }
        // A negative position maps to null, and callers read null as no operator chosen.
        return selectedPosition >= 0 ? FilterOperatorType.values()[selectedPosition] : null;
    }

    /**
     * Shared by the Reset button and the filter spinner's nothing-selected callback; it returns
     * the dialog to the state the constructor left it in, apart from the Save button.
     */
    void clearAllSelections()
    {

        if (usingSpinners())
        {
            // Selecting position 0 picks the prompt row, which sends the selection listeners an
            // index of -1.
            _filterSpinner.setSelection(0);
            _operatorSpinner.setSelection(0);
        }
        else
        {
            _filterList.clearChoices();
            _operatorList.clearChoices();
            _filterList.requestLayout();
        }
        // Resetting to -1 makes the next filter choice, even the same one as before, count as a
        // change in filterSelected.
        _filterPosition = -1;
        _value1Spinner.setAdapter(createValueAdapter(false, _value1Spinner));
        _value2Spinner.setAdapter(createValueAdapter(false, _value2Spinner));
        _containsEditText.getText().clear();
        getOperatorSelector().setEnabled(false);
        setUpSingleOperatorView();

        _value1Spinner.setEnabled(false);
    }

    private void setupResetButton()
    {
        _resetButton = (Button) findViewById(R.id.list_filter_popup_reset_button);
        String resetLabel = _modelController.getFilterResetButtonText();
        _resetButton.setText(resetLabel);
        _resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                clearAllSelections();
                // Disabled here because clearAllSelections does not call configureSaveButton.
                _saveButton.setEnabled(false);
            }
        });
    }

    private void setupCancelButton()
    {
        _cancelButton = (Button) findViewById(R.id.list_filter_popup_cancel_button);
        String cancelLabel = _modelController.getFilterCancelButtonText();
        _cancelButton.setText(cancelLabel);
        _cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    /**
     * Each of the three layout methods sets the visibility of the search field, the "and" label
     * and both value spinners, so whichever runs last decides the layout.
     */
    private void setUpContainsOperatorView()
    {
        _containsEditText.setVisibility(View.VISIBLE);
        _andTextView.setVisibility(View.GONE);
        _value2Spinner.setVisibility(View.GONE);
        _value1Spinner.setVisibility(View.GONE);
    }

    private void setUpTwoValueOperatorView()
    {
        _containsEditText.setVisibility(View.GONE);
        _andTextView.setVisibility(View.VISIBLE);
        _value1Spinner.setVisibility(View.VISIBLE);
        _value1Spinner.setEnabled(true);
        _value2Spinner.setVisibility(View.VISIBLE);
        _andTextView.setVisibility(View.VISIBLE);
    }

    private void setUpSingleOperatorView()
    {
        _value1Spinner.setVisibility(View.VISIBLE);
        _value1Spinner.setEnabled(true);
        _containsEditText.setVisibility(View.GONE);
        // The single-value layout also clears the search text, so switching to it discards typed
        // input.
        _containsEditText.getText().clear();
        _andTextView.setVisibility(View.GONE);
        _value2Spinner.setVisibility(View.GONE);
    }

    private void setUpSoftKeyboardBehavior()
    {
        _containsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus hides the keyboard; gaining focus in spinner mode scrolls the field
                // into view.
                if (!hasFocus)
                {
                    hideSoftInputKeyboard(v);
                }
                else if (usingSpinners())
                {
                    makeContainsEditTextVisible();
                }
            }
        });

    }

    private void hideSoftInputKeyboard(View anchorView)
    {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        }
    }

    void makeContainsEditTextVisible()
    {
        // The Handler is created on the calling thread, which is the UI thread during focus
        // callbacks.
        final Handler h = new Handler();
        h.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                ScrollView scrollView = (ScrollView) findViewById(R.id.list_filter_scroll);
                // Scrolls to the field's bottom edge after 200 ms; for example, a top of 400 and a
                // height of 60 scroll to y=460.
                scrollView.smoothScrollTo(0, (_containsEditText.getTop() + _containsEditText.getMeasuredHeight()));
            }
        }, 200);
    }

    /**
     * Set the FilterCondition on which the save and delete actions will be performed.
     *
     * @param filterCondition The filter condition used to initialize
     */
    public void setFilterCondition(FilterCondition filterCondition)
    {
        _filterCondition = filterCondition;
    }

    /**
     * Enables Save when any one of three rules holds, and leaves the button untouched when no
     * operator is selected. For example, with a two-operand operator and value1 at 2 but value2 at
     * -1, no rule holds and Save is disabled.
     */
    public void configureSaveButton()
    {
        int value1SelPosition = ((NoSelSpinnerAdapter) _value1Spinner.getAdapter()).getSelectedItemPosition(_value1Spinner);
        int value2SelPosition = ((NoSelSpinnerAdapter) _value2Spinner.getAdapter()).getSelectedItemPosition(_value2Spinner);
        String endSearchString = _containsEditText.getText().toString();

        boolean aboutToShowSave = false;
        FilterOperatorType operator = getSelectedOperatorType();

        if (operator != null)
        {
            // Rule for single-value operators: they need only value1, and input-requiring or
            // two-operand operators are excluded.
            if (value1SelPosition >= 0 && !operator.requiresInput() && !operator.getAcceptsTwoOperands())
            {
                aboutToShowSave = true;
            }
            // Rule for the contains operator: it needs a non-empty search string, and the value
            // spinners are ignored.
            if (operator == FilterOperatorType.FilterOperatorContains
                    && endSearchString.isEmpty() == false)
            {
                aboutToShowSave = true;
            }
            // Rule for two-operand operators: both value spinners must have an entry selected.
            if (operator.getAcceptsTwoOperands() && value1SelPosition >= 0 && value2SelPosition >= 0)
            {
                aboutToShowSave = true;
            }

            _saveButton.setEnabled(aboutToShowSave);
        }

    }

}
