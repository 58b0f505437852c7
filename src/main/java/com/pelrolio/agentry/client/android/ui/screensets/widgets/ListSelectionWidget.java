/*
 * Shows a list choice as a Spinner whose rows come from the model controller through a
 * NoSelSpinnerAdapter, with the placeholder text used when nothing is chosen. When the model has a
 * special value, it takes spinner slot 0 and model rows are shifted down by one, both when rows
 * are read and when a selection is written back. A user pick reaches the model only while the
 * adapter's in-touch flag is set, and updateListSelection then pushes the model's selection back
 * into the spinner. Model change notifications, style changes and update() all end in
 * updateListSelection.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters.NoSelSpinnerAdapter;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ListSelectionWidgetModelController;

public class ListSelectionWidget extends ListWidget<ListSelectionWidgetModelController> {

  private static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
  static final String TAG = "ListSelectionWidget";

  /**
   * Created in createContentView; every other method assumes that has already run.
   */
  private Spinner _list;
  NoSelSpinnerAdapter _adapter;

  /**
   * Placeholder captured once from the model when the view is built; later placeholder changes are
   * not picked up.
   */
  String _noSelection;

  public ListSelectionWidget(ListSelectionWidgetModelController modelController) {
    super(modelController);
  }

  @Override
  protected View createContentView() {
    LinearLayout nl = (LinearLayout)inflateContentView(R.layout.list_selection_widget);

    _noSelection = _modelController.getPlaceholderText();
    _list = (Spinner)nl.findViewById(R.id.list_selection_spinner);
    _list.setBackgroundResource(android.R.drawable.btn_default);

    _adapter = new NoSelSpinnerAdapter(getContext(), new NoSelSpinnerAdapter.NoSelSpinnerAdapterParams()
    {
      @Override
      public int getCount()
      {
        // With a special value the count is one more than the model rows, e.g. 3 display rows give
        // 4 spinner entries.
        int count = _modelController.getDisplayRowCount();
        if (_modelController.hasSpecialValue())
        {
          count++;
        }
        return count;
      }

      @Override
      public String getValue(int position)
      {
        // Slot 0 is the special value label and slot n shows model row n-1, so position 2 shows
        // row 1.
        if (_modelController.hasSpecialValue())
        {
          if (position == 0)
          {
            return _modelController.getSpecialValueButtonLabel();
          }
          else
          {
            return _modelController.getDisplayStringForRowAndColumn(position - 1, 0);
          }
        }
        else
        {
          return _modelController.getDisplayStringForRowAndColumn(position, 0);
        }
      }

      @Override
      public String getNoSelectionString()
      {
        return _noSelection;
      }
    }, _list);

    _adapter.setMaxLines(3);
    final OnTouchListener adapterOnTouchListener = _adapter.generateOnTouchListener();
    _list.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Focus is taken before the adapter's own touch handling runs, so the widget is current
        // before the dropdown opens.
        forceAgentryFocus();
        return adapterOnTouchListener.onTouch(v, event);
      }
    });
    _list.setAdapter(_adapter);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    
    _list.setPadding((int)getContext().getResources().getDimension(R.dimen.list_sel_padding_left),
                     (int)getContext().getResources().getDimension(R.dimen.list_sel_padding_top),
                     (int)getContext().getResources().getDimension(R.dimen.list_sel_padding_right),
                     (int)getContext().getResources().getDimension(R.dimen.list_sel_padding_bottom));

    _list.setLayoutParams(layoutParams);

    _list.setOnItemSelectedListener(new ListSelectionOnItemSelectedListener());
    _list.setPrompt(_modelController.getCaption());

    LOGGER.i(TAG, "ListSelectionWidget " + _modelController.getCaption() + " NO SELECTION=" + _noSelection + ", " + _modelController.getDisplayText());
    return nl;
  }

  /**
   * Uses the item id with the same shift as getValue: with a special value, id 0 is the special
   * value and id n is model row n-1.
   */
  public class ListSelectionOnItemSelectedListener implements AdapterView.OnItemSelectedListener
  {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // Selections made by code, such as the setSelection in updateListSelection, arrive while the
      // in-touch flag is clear and are ignored, so they are not fed back into the model.
      if (_adapter.isInOnTouch() && id >= 0)
      {
        // The flag is cleared before processing, so one touch gives at most one model update.
        _adapter.clearInOnTouch();
        if (_modelController.hasSpecialValue())
        {
          if (id == 0)
          {
            _modelController.processInputSpecialValue();
          }
          else
          {
            _modelController.processInput((int)id - 1);
          }
        }
        else
        {
          _modelController.processInput((int)id);
        }

        // Re-reads the model's selection, because processing input may change what the model
        // reports.
        updateListSelection();
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
      _adapter.clearInOnTouch();
    }
  }

  public void updateListSelection()
  {
    // Converts the model's row index into a spinner slot; -1 means nothing is selected and is kept
    // as -1 (the no-selection state).
    int pos = _modelController.getSelectedPosition();

    // place an extra space at the start of list if special value setting exists
    if (_modelController.hasSpecialValue())
    {
      if (_modelController.isSpecialValue())
      {
        pos = 0; // by virtue of the extra space
      }
      else if (pos >= 0)
      {
        // Example: model row 2 becomes spinner slot 3 when slot 0 is the special value.
        pos = pos + 1;// + because of extra space
      }
    }

    // if there is only one option - automatically select it
    if (_modelController.getDisplayRowCount() == 1 && pos == -1)
    {
      _modelController.processInput(0);
      pos = _modelController.hasSpecialValue() ? 1 : 0;
    }

    _adapter.setSelection(_list, pos);
    // Forces the spinner to redraw rows after row text or count has changed.
    _adapter.notifyDataSetChanged();

  }

  @Override
  public void performClickActions()
  {
    if (_enabled)
    {
      _list.performClick();
      // The flag is set after opening the spinner so that the next onItemSelected is treated as a
      // user choice.
      _adapter.setInOnTouch(true);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    _list.setEnabled(enabled);
    if (!enabled)
    {
      // Only the row currently shown in the closed spinner is recoloured for the disabled look.
      TextView tv = (TextView)_list.getSelectedView();
      setDisabledForegroundColor(tv, _hasHyperlink);
    }
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    _list.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void update()
  {
    // Skips all view work once the hosting activity is finishing.
    if (getScreenSetActivity().isActivityEnding())
    {
      return;
    }

    super.update();
    updateListSelection();
  }

  @Override
  public void updateFieldStyle()
  {
    String style = _modelController.getFieldStyleJSONString();
    if (_adapter != null)
    {
      _adapter.setStyle(style);
      // Setting the adapter again makes the spinner rebuild its row views with the new style; the
      // selection is then reapplied because resetting the adapter can lose it.
      _list.setAdapter(_adapter);
      updateListSelection();
    }
    Styles disabledStyles = new Styles();
    // When parse returns false and the style sets a background colour, that colour replaces the
    // default button drawable on both the widget and the spinner; otherwise the drawable is
    // restored and opacity follows whether controls hide the screen's background image.
    if (!disabledStyles.parse(style) && disabledStyles.isBgColorSet())
    {
      setBackgroundColor(disabledStyles.getBackgroundColorAsInt());
      _list.setBackgroundColor(disabledStyles.getBackgroundColorAsInt());
    }
    else
    {
      _list.setBackgroundResource(android.R.drawable.btn_default);
      setOpaque(_detailScreen.backgroundImageObscuredByControls());
    }
  }

  @Override
  public void allItemsChanged()
  {
    if (getScreenSetActivity().isActivityEnding())
    {
      return;
    }

    updateListSelection();
  }

  @Override
  public void itemAdded(int row, int column, int displayRow, boolean isReusable)
  {
    updateListSelection();
  }

  @Override
  public void itemRemoved(int row, int column, int displayRow, boolean isReusable)
  {
    updateListSelection();
  }

  @Override
  public void itemChanged(int row, int column, int displayRow)
  {
    updateListSelection();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the view and styles only while the in-touch flag is set, i.e. while a user
    // interaction with the dropdown is under way.
    if(_adapter.isInOnTouch())
    {
      initialize();
      updateFieldStyle();
      updateLabelStyle();
    }

  }


}
