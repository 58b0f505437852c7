/*
 * Shows read-only model text in a multi-line TextView whose newline and wrapping behaviour come
 * from the model. update() copies the display text in, turning newlines into spaces when carriage
 * returns are not allowed. getContentHeightForAutosizing measures the text for a given width,
 * accounts for padding and a label, and caches the result per width and text object.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController;

public class MultiLineTextDisplayWidget extends Widget<WidgetModelController>
{
  TextView _textDisplay;

  boolean _carriageReturn;
  boolean _wordWrap;
  
  /**
   * Cache for getContentHeightForAutosizing; -1 means nothing cached yet.
   */
  private int _cachedHeight = -1;
  private CharSequence _cachedText = null;
  private int _cachedWidth = -1;

  public MultiLineTextDisplayWidget(WidgetModelController modelController)
  {
    super(modelController);
  }

  /**
   * Create the text view that we're displaying on the screen.
   *
   * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#createContentView()
   */
  @Override
  protected View createContentView()
  {
    _textDisplay = new TextView(getContext());
    _textDisplay.setSingleLine(false);
    _textDisplay.setGravity(Gravity.CENTER_VERTICAL);
    
    // Both flags are read once when the view is built and then drive update() and height
    // measuring.
    _carriageReturn = _modelController.allowCarriageReturn();
    _wordWrap = _modelController.useWordWrap();
    
    int leftPad = (int)getResources().getDimension(R.dimen.value_padding_left);
    int uprPad = (int)getResources().getDimension(R.dimen.value_padding_general);
    _textDisplay.setPadding(leftPad, uprPad, uprPad, uprPad);

    //Because we have no backgroundImage known at this time (null), this will look up the right color
    //to make the text appear enabled.
    setDisabledForegroundColor(_textDisplay, false);

    return _textDisplay;
  }


  /* (non-Javadoc)
   * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#update()
   */
  @Override
  public void update()
  {
    String tmp = _modelController.getDisplayText();
    if (!_carriageReturn)
    {
      // Example: "a\nb" becomes "a b"; only "\n" is replaced.
      tmp = tmp.replace("\n", " ");
    }
    _textDisplay.setText(tmp);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    
    _textDisplay.setEnabled(enabled);
    
    if (_fieldStyleInfo != null && !enabled)
    {
      //If we have to modify the field style, because it's a disabled control without style,
      //we have to update the control appropriately.
      setDisabledForegroundColor(_textDisplay, false);
    }
    
  }
  @Override
  public int getContentHeightForAutosizing(int maxwidth)
  {
    // Set on every call to mark that this widget is being autosized.
    _autoSize = true;
    // The text is compared by reference (==), not by content, so the cache hits only while the
    // view holds the same text object and the width is unchanged.
    if(_cachedHeight!=-1 && _cachedWidth == maxwidth && _cachedText==_textDisplay.getText())
    {
       return _cachedHeight;
    }

    int allowedWidth = maxwidth - _textDisplay.getPaddingLeft() - _textDisplay.getPaddingRight();
    // A label beside the text (not on top) takes its width and padding from the room left for
    // text.
    if (_labelView != null && !_detailScreen.isLabelPositionTop())
    {
      int labelWidth = _labelView.getWidth() + _labelView.getPaddingLeft() + _labelView.getPaddingRight();
      allowedWidth -= labelWidth;
    }
    // Density is capped at 1.5: on a 3.0 screen a 900 pixel width becomes 600, not 300, before
    // measuring.
    double density = Math.min(1.5, getContext().getResources().getDisplayMetrics().density);
    allowedWidth = (int)(allowedWidth/density);
    int contentHeight = WidgetHelpers.AutosizeUtils.heightForMultiLineText(_textDisplay, allowedWidth, _carriageReturn, _wordWrap);
    if (_labelView != null)
    {
      int labelHeight = _labelView.getHeight();
      // A label on top adds its height; a label beside the text adds nothing.
      if (_detailScreen.isLabelPositionTop())
      {
        contentHeight += labelHeight;
      }
    }
    
    _cachedWidth = maxwidth;
    _cachedText = _textDisplay.getText();
    _cachedHeight = contentHeight;

    return contentHeight;
  }
}
