/*
 * Edits model text through a read-only looking EditText that opens a MultilinePopUp editor when
 * clicked or touched. Settings for newlines, wrapping and maximum length are copied from the model
 * when the view is built, and done and cancel button labels when the widget is constructed.
 * processInput sends either the special value or the current text to the model and then refreshes.
 * Autosizing height is measured from the edit text and cached per width and text object.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.MultilinePopUp;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextEditWidgetModelController;

public class MultiLineTextEditWidget extends Widget<TextEditWidgetModelController>

{

  /**
   * Edit View for capturing the value entered by the user.
   */
  EditText _editString;

  /**
   * Maximum length of the text the user can enter.
   */
  private int _maxLength;

  /**
   * Determines whether we should allow multiline editing.
   */
  private boolean _carriageReturn;

  /**
   * Determines whether long lines wrap.
   */
  private boolean _wordWrap;

  /**
   * Indicates whether or not the special value has been selected by the user.
   */
  private boolean _specialValueSet;

  /**
   * Button labels for the pop-up, read from the model in the constructor.
   */
  CharSequence _doneButtonText;

  CharSequence _cancelButtonText;

  /**
   * Autosizing cache; -1 means no height cached.
   */
  private int _cachedHeight = -1;
  private CharSequence _cachedText = null;
  private int _cachedWidth = -1;


  public MultiLineTextEditWidget(TextEditWidgetModelController modelController)
  {
    super(modelController);
    _doneButtonText = _modelController.doneButtonText();
    _cancelButtonText = _modelController.cancelButtonText();
  }
  
  /**
   * Create the edit view; clicking or tapping it opens the multiline pop-up editor.
   */
  @Override
  protected View createContentView()
  {
    View nl = inflateContentView(R.layout.edit_text_field);
    _editString = (EditText)nl.findViewById(R.id.edit_text_for_string_integer_decimal);
    _editString.setText(_modelController.getDisplayText());
    _editString.setSingleLine(false);

    WidgetHelpers.applyOurTheme(getContext(), _editString);

    // Copies carriage-return, word-wrap and maximum-length settings from the model before
    // listeners that depend on them are added.
    getSettings(_modelController);
    // Handles clicks not coming from touch, such as performClickActions.
    _editString.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        forceAgentryFocus();
        MultilinePopUp mpu = new MultilinePopUp(getContext(), MultiLineTextEditWidget.this, v, _modelController, _fieldStyle, _doneButtonText,
            _cancelButtonText);
        // Resize mode lets the pop-up shrink to stay visible above the soft keyboard.
        mpu.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mpu.show();
      }
    });
    
    _editString.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Consuming ACTION_DOWN keeps the EditText from starting its own press and cursor
        // handling, so the pop-up is opened here on ACTION_UP instead.
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
          return true;
        }
        else if(event.getAction()==MotionEvent.ACTION_UP)
        {
          forceAgentryFocus();
          MultilinePopUp mpu = new MultilinePopUp(getContext(), MultiLineTextEditWidget.this, v, _modelController, _fieldStyle, _doneButtonText,
              _cancelButtonText);
          mpu.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
          mpu.show();
        }

        return false;
      }
    });
    // Registers this widget as the text watcher for the edit field.
    _editString.addTextChangedListener(this);
    return nl;
  }

  @Override
  protected TextView[] getContentTextViews()
  {
    return new TextView[] { _editString };
  }

  public int getMaxLength()
  {
    return _maxLength;
  }

  public void getSettings(TextEditWidgetModelController control)
  {
    setCarriageReturn(control.allowCarriageReturn());
    setWordWrap(control.useWordWrap());
    setMaxLength(control.getMaxLength());
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    if (isEnabled())
    {
      // Moves the cursor to the start on each layout so the beginning of the text is shown.
      _editString.setSelection(0);
    }
    super.onLayout(changed, left, top, right, bottom);
  }

  public boolean isCarriageReturn()
  {
    return _carriageReturn;
  }

  public boolean isSpecialValueSet()
  {
    return _specialValueSet;
  }

  public boolean isWordWrap()
  {
    return _wordWrap;
  }

  @Override
  public void performClickActions()
  {
    _editString.performClick();
  }

  /**
   * Once the user has made changes, process the input into the data model.
   */
  @Override
  public ProcessInputReturn processInput()
  {
    ProcessInputReturn toReturn = processInput(_modelController);
    // Refreshes the view from the model after input is processed, so the field shows the value the
    // model kept.
    update();
    return toReturn;
  }

  public ProcessInputReturn processInput(TextEditWidgetModelController iListSelectionModelController)
  {
    // Uses the special value when isSpecialValueSelected() is true; otherwise the edit field's
    // current text is sent.
    return isSpecialValueSelected() ? iListSelectionModelController.processInputSpecialValue() : iListSelectionModelController.processInput(_editString.getText().toString());
  }

  public void setCarriageReturn(boolean carriageReturn)
  {
    _carriageReturn = carriageReturn;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _editString.setEnabled(enabled);
    // Disabling also removes focusability so the field cannot take focus by key or touch.
    _editString.setFocusable(enabled);
    _editString.setFocusableInTouchMode(enabled);
  }

  public void setMaxLength(int maxLength)
  {
    _maxLength = maxLength;
  }

  public void setSpecialValueSet(boolean specialValueSet)
  {
    _specialValueSet = specialValueSet;
  }

  public void setWordWrap(boolean wordWrap)
  {
    _wordWrap = wordWrap;
  }

  @Override
  public int getContentHeightForAutosizing(int maxwidth)
  {
    _autoSize = true;
    // Same cache rule as for display text: same width and the same text object by reference.
    if(_cachedHeight!=-1 && _cachedWidth == maxwidth && _cachedText==_editString.getText())
    {
       return _cachedHeight;
    }
    
    // The pixel width is passed on without density scaling, after removing padding and a label
    // placed beside the field.
    int allowedWidth = maxwidth - _editString.getPaddingLeft() - _editString.getPaddingRight();
    if (_labelView != null && !_detailScreen.isLabelPositionTop())
    {
      int labelWidth = _labelView.getWidth() + _labelView.getPaddingLeft() + _labelView.getPaddingRight();
      allowedWidth -= labelWidth;
    }
    int contentHeight = WidgetHelpers.AutosizeUtils.heightForMultiLineText(_editString, allowedWidth, _carriageReturn, _wordWrap);
    if (_labelView != null)
    {
      int labelHeight = _labelView.getHeight();
      if (_detailScreen.isLabelPositionTop())
      {
        // Only a label placed on top adds its height to the measured content.
        contentHeight += labelHeight;
      }
    }
    _cachedWidth = maxwidth;
    _cachedText = _editString.getText();
    _cachedHeight = contentHeight;
    return contentHeight;
  }

}
