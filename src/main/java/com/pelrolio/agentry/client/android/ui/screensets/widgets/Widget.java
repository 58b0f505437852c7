/*
 * Base Android view for one screen widget: it fills a RelativeLayout with an optional caption
 * label, a content view that the subclass supplies, and an optional validation message line, and
 * keeps them in step with its model controller. The constructor only reads data from the
 * controller. initialize() must run before setEnabled, update, the style updates or the validation
 * calls, because it creates the views they touch. Enabled and hyperlink state pass through
 * setEnabled and setHyperlinkEnabled into the label, hyperlink and field style updates, which lay
 * disabled text colours over the parsed styles. Losing focus processes input and refreshes the
 * display, and a text change makes the next pre-draw ask the controller for a new autosize height.
 * Drawing catches StackOverflowError and reports it in a dialog.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ProcessInputReturn;
import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.OnDestroyListener;
import com.pelrolio.agentry.client.android.ui.screensets.BaseScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreenBase;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.WeakOnPreDrawListener;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.StyleInfo;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.Styles;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ScanEnabledWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;

/**
 * Generic over the controller type, so subclasses get typed access to their controller. The widget
 * is its own long-click, text-change and pre-draw listener, and most of those callbacks are empty
 * hooks here.
 */
public abstract class Widget<MC extends WidgetModelController> extends RelativeLayout
		implements View.OnLongClickListener, WidgetView, OnDestroyListener, TextWatcher,
		ViewTreeObserver.OnPreDrawListener {
	
	private static final String TAG = "Widget";
	public static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	/**
	 * A listener for callbacks when the widget focus changes
	 */
	public interface OnFocusChangedListener {
		void onFocusChanged(Widget<? extends WidgetModelController> widget, boolean hasFocus);
	}

	/**
	 * Id of the caption label, so the content and validation views can be placed RIGHT_OF or BELOW
	 * it. The content view gets 1 and the validation view 3, which keeps all three ids distinct
	 * within this layout.
	 */
	private static final int LABEL_ID = 2;

	protected TextView _labelView;
	private String _specialValueButtonLabel;
	/**
	 * Set to true by the special value button and by hasSpecialValueDisplaying, and cleared only
	 * when the button is set up again.
	 */
	private boolean _specialValueSelected;
	private View _contentView;
	private int _id;
	/**
	 * The last value passed to setEnabled. Scanner clicks are ignored while it is false, and
	 * updateFieldStyle() uses it to choose disabled colours.
	 */
	protected boolean _enabled;
	protected boolean _visible;
	/**
	 * Read only in onPreDraw. Nothing in this class sets it, so autosize reporting stays off
	 * unless something else turns it on.
	 */
	protected boolean _autoSize;
	/**
	 * Set once a scanner button is wired up, so that onDestroy tells the application the scanner
	 * is gone.
	 */
	protected boolean _barcodeScanning;
	protected boolean _hasCaption;
	/**
	 * Read from the controller at construction. It picks underlined label text and the blue colour
	 * pair instead of the black one.
	 */
	protected final boolean _hasHyperlink;
	protected Styles _fieldStyle;
	protected StyleInfo _fieldStyleInfo;
	protected StyleInfo _labelStyleInfo;
	protected StyleInfo _hyperlinkStyleInfo;
	protected OnFocusChangedListener _focusListener;
	protected final DetailScreenBase<?> _detailScreen;
	protected final MC _modelController;
	/**
	 * Must be set before initialize(). When it is false, no validation view is created, and every
	 * use of _validationTextView is skipped.
	 */
	protected boolean _displayValidationFailure = true;
	private TextView _validationTextView;
	/**
	 * True once the autosize height has been reported for the current text. onTextChanged clears
	 * it.
	 */
	private boolean _widgetDrawn;
	/**
	 * Wrapper built around this widget and registered with the view tree observer in initialize(),
	 * in place of the widget itself.
	 */
	private WeakOnPreDrawListener _weakOnPreDrawListener;
	/**
	 * True while the label has a click listener running the hyperlink action. An enabled hyperlink
	 * label is only shown as enabled while this is true.
	 */
	protected boolean _hyperlinkExecutable;

	/**
	 * The context comes from the detail screen's view. The controller's getDetailScreenUI() must
	 * return a DetailScreenBase, or both casts throw ClassCastException. No child views are made
	 * here; initialize() makes them.
	 */
	public Widget(MC modelController) {
		super(((DetailScreenBase<?>) modelController.getDetailScreenUI()).getView().getContext());

		_modelController = modelController;
		_detailScreen = (DetailScreenBase<?>) _modelController.getDetailScreenUI();
		_hasHyperlink = _modelController.hasHyperlink();
		_hasCaption = _modelController.hasCaption();
	}

	protected String barcodeParseActivityResult(int requestCode, int resultCode, Intent data) {
		return AgentryAndroidClient.getInstance().barcodeParseActivityResult(
				requestCode, resultCode,	data);
	}

	/**
	 * Makes the scanner button visible and wires it to start a scan whose result goes to
	 * resultCallback. It then tells the application the scanner was created and is ready, in that
	 * order, and sets _barcodeScanning so that onDestroy can undo the registration.
	 */
	protected void barcodeScanSetupButton(ImageButton scannerButton, final ResultCallback resultCallback) {
		
		final BaseScreenSetActivity<? extends ScreenSetModelController> screenSetActivity = getScreenSetActivity();
		final AgentryAndroidClient app = AgentryAndroidClient.getInstance();
		
		scannerButton.setVisibility(View.VISIBLE);
		scannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled widget ignores the click. Otherwise focus moves to this widget and
				// the controller hears of the click before the scan starts.
				if (_enabled) {
					forceAgentryFocus();

					if (_modelController instanceof ScanEnabledWidgetModelController) {
						((ScanEnabledWidgetModelController)_modelController).scanButtonClicked();
					}
					
					app.barcodeInitiateScan(getScreenSetActivity(), resultCallback);
				}
			}
		});

		app.barcodeScannerCreated(screenSetActivity);
		
		app.barcodeScannerReady(screenSetActivity, resultCallback);
		
		_barcodeScanning = true;
	}
	
	public void forceAgentryFocus()
	{
		_detailScreen.forceAgentryFocus(this);
	}

	/** Tells this widget's screen that the focus lies inside it (in a screen nested in it). */
	public void reportFocusInside() {
		if (_focusListener != null) {
			_focusListener.onFocusChanged(this, true);
		}
	}

	/**
	 * Creates the widget's content view.
	 */
	protected abstract View createContentView();

	/**
	 * By default the content view is returned only when it is a TextView itself; otherwise the
	 * result is null. Every caller in this class treats null as "no text views to style".
	 */
	protected TextView[] getContentTextViews() {
		if (_contentView instanceof TextView) {
			return new TextView[] { (TextView) _contentView };
		}

		return null;
	}

	/**
	 * Gets the view that holds this widget's content.
	 */
	public final View getContentView() {
		return _contentView;
	}

	public final int getID() {
		return _id;
	}

	public final TextView getLabelView() {
		return _labelView;
	}

	protected BaseScreenSetActivity<? extends ScreenSetModelController> getScreenSetActivity() {
		return _detailScreen.getScreenSetActivity();
	}

	public final String getSpecialValueButtonLabel() {
		return _specialValueButtonLabel;
	}

	/**
	 * Inflating with a null root means the layout attributes on the resource's root are not
	 * applied. initialize() adds the view with its own LayoutParams.
	 */
	protected final View inflateContentView(int resourceID) {
		return _detailScreen.getLayoutInflater().inflate(resourceID, null);
	}

	/**
	 * Perform first-time setup of the widget.
	 */
	public void initialize() {
		// Remove all views.
		removeAllViews();

		// createContentView() must not return null, since the result is used at once. Id 1 keeps
		// it apart from the label (2) and the validation view (3).
		_contentView = createContentView();
		_contentView.setId(1);
		
		_id = _modelController.getID();
		
		// Add pre-draw listener callback
		_weakOnPreDrawListener = new WeakOnPreDrawListener(this);
		getViewTreeObserver().addOnPreDrawListener(_weakOnPreDrawListener);

		// If appropriate, create the field label.
		RelativeLayout.LayoutParams labelLayoutParams;

		// Caption Label Left
		int captionLabelLeft = (int) getResources().getDimension(R.dimen.caption_label_left);
		int captionLabelPadding = (int) getResources().getDimension(R.dimen.caption_label_padding);
		
		// The condition reduces to "has a caption, and is either not a LabelDisplayWidget or has a
		// hyperlink". A LabelDisplayWidget with a caption but no hyperlink gets no separate label.
		if ((_hasCaption && !(this instanceof LabelDisplayWidget)) ||
			(_hasCaption && _hasHyperlink)) {
			_labelView = new TextView(getContext());
			_labelView.setTypeface(Typeface.DEFAULT_BOLD);
			_labelView.setId(LABEL_ID);

			// Determine the width from the default widget dimension or the model value
			int labelWidth = _modelController.getLabelWidth();

			_labelView.setGravity(Gravity.CENTER_VERTICAL);
			_labelView.setSingleLine();
			_labelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			_labelView.setPadding(captionLabelLeft, captionLabelPadding, captionLabelPadding, captionLabelPadding); //small margin between border of screen and caption
		
			// A model width of zero or less uses the default label width dimension. A positive
			// width is taken as dp and converted to pixels: 100 on a 2.0-density screen gives 200
			// px.
			if (labelWidth <= 0) 
			{
				labelWidth = (int) getContext().getResources().getDimension(R.dimen.default_widget_label_width);
			} 
			else 
			{
				labelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelWidth, getResources().getDisplayMetrics());
			}

			// With labels on top, the label spans the full width at the top. Otherwise it has the
			// fixed width computed above, fills the height and is centred vertically.
			if (_detailScreen.isLabelPositionTop()) {
				labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				labelLayoutParams = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.MATCH_PARENT);
				// Set the vertical positioning
				labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			labelLayoutParams.setMargins(0, 0, 0, 0); 
			// Setting the text through setLabel also applies the underline and the disabled colour
			// pair when the widget has a hyperlink.
			setLabel(_modelController.getLabel());
			addView(_labelView, labelLayoutParams);
		}

		// With labels on top, the content spans the full width. Otherwise its width of 0 is
		// resolved by the rules below: it is anchored right of the label and to the parent's right
		// edge, so it stretches across the space between them.
		if (_detailScreen.isLabelPositionTop())
			labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		else
			labelLayoutParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);

		if (this instanceof LabelDisplayWidget || this instanceof EmbeddedImageWidget)
			labelLayoutParams.setMargins(0, 0, 0, 0);
		else
			labelLayoutParams.setMargins(0, 0, 0, 0);

		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Without a label, the content is anchored to both parent edges and fills the width.
		if(_labelView != null)
		{
			if (_detailScreen.isLabelPositionTop()) {
				labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				labelLayoutParams.addRule(RelativeLayout.BELOW, _labelView.getId());
			} else {
				labelLayoutParams.addRule(RelativeLayout.RIGHT_OF, _labelView.getId());
			}
		} 
		else
		{
			labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		// Add the content to the screen.
		addView(_contentView, labelLayoutParams);

		// The validation line starts GONE and is shown only when updateValidationMessage reports a
		// failure.
		if (_displayValidationFailure) {
			int validationMarginBottom = (int) getResources().getDimension(R.dimen.validation_margin_bottom);
			_validationTextView = new TextView(getContext());
			_validationTextView.setId(3);
			_validationTextView.setSingleLine(true);
			_validationTextView.setEllipsize(TextUtils.TruncateAt.END);
			_validationTextView.setVisibility(View.GONE);
			_validationTextView.setTextColor(getResources().getColor(R.color.validation_error));
			_validationTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			_validationTextView.setPadding(captionLabelLeft, captionLabelPadding, captionLabelPadding, captionLabelPadding); //small margin between border of screen and validation messages
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.bottomMargin = validationMarginBottom;

			// It sits under the label or to its right, like the content, and is pinned to the
			// bottom edge.
			if (_labelView != null) {
				if (_detailScreen.isLabelPositionTop()) {
					layoutParams.addRule(RelativeLayout.BELOW, _labelView.getId());
				} else {
					layoutParams.addRule(RelativeLayout.RIGHT_OF, _labelView.getId());
				}
			}

			addView(_validationTextView, layoutParams);
		}

		if (_modelController.hasSpecialValue()) {
			setSpecialValueButtonLabel(_modelController.getSpecialValueButtonLabel());
		}

		// When the activity restarts, the enabled and visible state is re-applied from the
		// controller, because it is not otherwise set during initialize().
		if (getScreenSetActivity().isRestart()) {
			setEnabled(_modelController.isEnabled());
			setVisible(_modelController.isVisible());
		}
	}

	public boolean isSpecialValueSelected() {
		return _specialValueSelected;
	}

	@Override
	public void onDestroy() {
		// Counterpart of barcodeScanSetupButton: it runs only if a scanner was registered.
		if (_barcodeScanning) {
			BaseScreenSetActivity<? extends ScreenSetModelController> screenSetActivity = getScreenSetActivity();
			((AgentryAndroidClient) screenSetActivity.getApplicationContext()).barcodeScannerDestroyed(screenSetActivity);
		}
	}

	/**
	 * When focus is lost, the input is processed first, and update() then shows the controller's
	 * display text as it stands afterwards. The listener hears about both gaining and losing
	 * focus.
	 */
	protected void onFocusChanged(boolean focused) {
		// When focus is lost, process the input and refresh the display.
		if (!focused) {
			processInput();
			update();
		}

		if (_focusListener != null) {
			_focusListener.onFocusChanged(this, focused);
		}
	}

	public void onActivityEnding() {

	}

	/**
	 * Runs the hyperlink action and returns true, which consumes the long click.
	 */
	public boolean onLongClick(View view) {
		_modelController.executeHyperlinkAction();
		return true;
	}

	public void onPause() {
		_detailScreen.dismissKeyboard();
	}

	public void onResume() {

	}

	public void performClickActions() {

	}
	/**
	 * The default reports no result. Subclasses that take input are expected to override it.
	 */
	public ProcessInputReturn processInput() {
		return null;
	}

	/**
	 * The default no-op implementation
	 */
	public void requestShowKeyboard() {}

	/**
	 * Plain buttons get the default button drawable, but RadioButton and CheckBox, which are
	 * Button subclasses, keep their own. EditText gets the holo light edit background. The widget
	 * is then made opaque only when the screen says controls obscure its background image.
	 */
	private void setDefaultBackground()
	{
		if(getContentTextViews() != null)
		{
			for (int iEl = 0; iEl < getContentTextViews().length; iEl++) {
				TextView elem = getContentTextViews()[iEl];
				if (elem instanceof Button
						&& !(elem instanceof RadioButton)
						&& !(elem instanceof CheckBox)) {
					((Button) elem).setBackgroundResource(android.R.drawable.btn_default);
				}

				if (elem instanceof EditText )
				{
					((EditText) elem).setBackgroundResource(R.drawable.edit_text_holo_light);
				}
			}
		}
		
		setOpaque(_detailScreen.backgroundImageObscuredByControls());
	}

	/**
	 * Builds a ColorStateList whose first entry matches the disabled state and whose empty second
	 * entry matches every other state. The order matters, because the first matching entry wins.
	 * Example: a disabled hyperlink label shows disabled_blue_color, and an enabled one shows
	 * Color.BLUE. Any text colour set earlier for these views is replaced.
	 */
	protected void setDisabledForegroundColor(TextView view, boolean hasHyperlinkAssociated) {
		if (view == null) {
			return;
		}

		int grayID;
		int fontOriginal;
		if (hasHyperlinkAssociated) {
			grayID = R.color.disabled_blue_color;
			fontOriginal = Color.BLUE;
		} else {
			grayID = R.color.disabled_color;
			fontOriginal = Color.BLACK;
		}

		int [][] states = new int[][]{new int[] { -android.R.attr.state_enabled},
						new int[] {}
		};

		int [] colors = new int[]{ getResources().getColor(grayID), fontOriginal};

		ColorStateList csl = new ColorStateList(states, colors);
		view.setTextColor(csl);
	}

	/**
	 * The label is updated first, then the hyperlink style, then the field style. Hyperlink
	 * styling is applied after label styling, so it takes precedence on the label.
	 */
	public void setEnabled(boolean enable) {
		_enabled = enable;

		if (_labelView != null) {
			setLabelEnabled(enable);
			updateLabelStyle();
			if (_hasHyperlink) {
				updateHyperlinkStyle();
			}
		}

		updateFieldStyle(enable);

		if (!enable) {
			TextView[] views = getContentTextViews();
			if (views != null) {
				for (TextView view : views) {
					setDisabledForegroundColor(view, _modelController.hasHyperlink());
				}
			}
			if(_displayValidationFailure) {
				// Requires initialize() to have run, since that is what creates the validation
				// view.
				_validationTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A hyperlink label counts as enabled only while its action is executable. A plain label
	 * simply follows the enable flag.
	 */
	void setLabelEnabled(boolean enable) {
		if (_labelView == null) {
			return;
		}

		if(enable) {
			if(_hasHyperlink) {
				_labelView.setEnabled(_hyperlinkExecutable);
			}
			else {
				_labelView.setEnabled(true);
			}
		}
		else {
			_labelView.setEnabled(false);
		}
	}

	@Override
	public void setHyperlinkEnabled(boolean enable) {
		if (_labelView != null) {
			if (enable) {
				_labelView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						forceAgentryFocus();
						_modelController.executeHyperlinkAction();
					}
				});
				_hyperlinkExecutable = true;
			}
			else {
				_labelView.setOnClickListener(null);
				_hyperlinkExecutable = false;
			}
			// getText().toString() drops the existing spans, so the underline is applied again
			// only when the hyperlink is being enabled.
			setLabel(_labelView.getText().toString(), enable);
			setLabelEnabled(_enabled);
			updateHyperlinkStyle();
		}
	}

	@Override
	public void setLabel(String text) {
		if (_labelView != null) {
			setLabel(text, _hasHyperlink);
		}
	}

	/**
	 * The underline covers the whole text, from 0 to its length. The colour pair is chosen by the
	 * hasHyperlink argument, not by the widget's field.
	 */
	void setLabel(String text, boolean hasHyperlink) {
		if (_labelView == null) {
			return;
		}

		if (hasHyperlink) {
			SpannableString content = new SpannableString(text);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			_labelView.setText(content);
			setDisabledForegroundColor(_labelView, true);
		}
		else {
			_labelView.setText(text);
			setDisabledForegroundColor(_labelView, false);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangedListener listener) {
		_focusListener = listener;
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
	 */
	public void setOpaque(Boolean bOpaque) {
		if (bOpaque) {
			setBackgroundColor(this.getResources().getColor(R.color.default_bg_color));
		} else {
			setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		}
	}

	public void setSpecialValueButtonLabel(String specialValueButtonLabel) {
		_specialValueButtonLabel = specialValueButtonLabel;
	}

	public void setSpecialValueSelected(boolean specialValueSelected) {
		_specialValueSelected = specialValueSelected;
	}

	/**
	 * Shows the special value button with the controller's label. A click marks the special value
	 * as selected, moves focus out, hides the keyboard and the button, and puts the controller's
	 * display text into the field. The soft keyboard is forced up for editText after 100 ms. The
	 * selected flag is cleared when the setup finishes.
	 */
	public void setUpSpecialValueButton(final MC modelController, final EditText editText, final Button specialValueButton) {
		specialValueButton.setVisibility(View.VISIBLE);
		specialValueButton.setText(_modelController.getSpecialValueButtonLabel());
		specialValueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				setSpecialValueSelected(true);
				WidgetHelpers.sendOutFocus(getView());
				WidgetHelpers.dismissKeyboard(getContext(), WidgetHelpers.getCurrentFocus(getView()));

				specialValueButton.setVisibility(View.GONE);
				editText.setText(_modelController.getDisplayText());
			}
		});
		editText.postDelayed(new Runnable() {		
			public void run() {
				InputMethodManager keyboard = (InputMethodManager)
						_detailScreen.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 100);

		setSpecialValueSelected(false);
	}

	/**
	 * Returns true only when the controller is in its special value state and the given value
	 * equals its special display string. A match also sets the selected flag, and no path here
	 * clears it.
	 */
	public boolean hasSpecialValueDisplaying(String value) {
		if (_modelController.isSpecialValue()) {
			String specialDisplayText = _modelController.getSpecialValueDisplayString();

			if (specialDisplayText != null && specialDisplayText.equals(value)) {
				setSpecialValueSelected(true);
				return true;	
			}
		}
		return false;
	}

	/**
	 * Update whether or not the widget is visible.
	 * @param visible Visibility state
	 */
	@Override
	public void setVisible(boolean visible)
	{
		_visible = visible;
		if (visible) {
			setVisibility(View.VISIBLE);
		} else	{
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Update the widget value shown on screen from the current value in the view's ui model.
	 */
	@Override
	public void update()
	{
		// Update the content view.  The default update method will suffice for any widget with a guaranteed
		// root node of a RelativeLayout or LinearLayout.
		String displayText = _modelController.getDisplayText();
		String placeholderText = _modelController.getPlaceholderText();
		
		if(_contentView instanceof RelativeLayout || _contentView instanceof LinearLayout)
		{
			ViewGroup parent = (ViewGroup)_contentView;
			
			// Only direct children are visited. Buttons or EditTexts nested deeper in the content
			// view are not updated.
			for (int iEl = 0; iEl < parent.getChildCount(); iEl++) {
				if (parent.getChildAt(iEl) instanceof Button)
				{
					if(displayText != null && displayText.length() > 0)
						((Button)parent.getChildAt(iEl)).setText(displayText);
					else
						((Button)parent.getChildAt(iEl)).setText(placeholderText);
				}
				
				if (parent.getChildAt(iEl) instanceof EditText)
				{
					// An empty or null display text empties the EditText and sets the hint. A Button
					// instead shows the placeholder as its text.
					if(displayText != null && displayText.length() > 0) {
						((EditText)parent.getChildAt(iEl)).setText(displayText);
						// At the end of the text shown: a length filter may have cut the display text.
						((EditText)parent.getChildAt(iEl)).setSelection(((EditText)parent.getChildAt(iEl)).length());
					} else {
						((EditText)parent.getChildAt(iEl)).setText(displayText);
						((EditText)parent.getChildAt(iEl)).setHint(placeholderText);
					}
				}
			}
		}
		else if (_contentView instanceof Button)
		{
			// A Button used as the whole content view follows the same rule: the placeholder is
			// shown when the display text is null or empty.
			if(displayText != null && displayText.length() > 0)
				((Button)_contentView).setText(displayText);
			else
				((Button)_contentView).setText(placeholderText);
		}
	}

	/**
	 * Update the styling for the control.
	 */
	@Override
	public void updateFieldStyle() {
		updateFieldStyle(_enabled);
	}

	/**
	 * call to update field style for the control with a specific enabled state.
	 * @param enabled True if the field style is for the enabled state, false otherwise.
	 */
	protected void updateFieldStyle(boolean enabled) {
		if (_fieldStyleInfo == null) {
			_fieldStyleInfo = new StyleInfo();
		}

		_fieldStyleInfo.apply(getContentTextViews(), _modelController.getFieldStyleJSONString());

		if (_fieldStyle == null) {
			_fieldStyle = new Styles();
		}

		if(!_fieldStyle.parse(_modelController.getFieldStyleJSONString())) {
			if (_fieldStyle.isBgColorSet()) {
				setBackgroundColor(_fieldStyle.getBackgroundColorAsInt());
			} else {
				setDefaultBackground();
			}
		}
		else {
			setDefaultBackground();
		}

		if (!enabled) {
			TextView[] views = getContentTextViews();
			if (views != null) {
				for (TextView view : views) {
					setDisabledForegroundColor(view, _hasHyperlink);
				}
			}
		}
	}

	/**
	 * Update the styling for the label.
	 */
	@Override
	public void updateLabelStyle() {
		if (_labelStyleInfo == null) {
			_labelStyleInfo = new StyleInfo();
		}

		if (_labelView != null) {
			_labelStyleInfo.apply(_labelView, _modelController.getLabelStyleJSONString());
			if (!_labelView.isEnabled()) {
				setDisabledForegroundColor(_labelView, _hasHyperlink);
			}
		}

	}

	/**
	 * Update the styling for the hyperlink.
	 */
	@Override
	public void updateHyperlinkStyle() {
		if (_hyperlinkStyleInfo == null) {
			_hyperlinkStyleInfo = new StyleInfo();
		}

		if (_labelView != null) {
			_hyperlinkStyleInfo.apply(_labelView, _modelController.getHyperlinkStyleJSONString());
			if (!_hyperlinkExecutable) {
				setDisabledForegroundColor(_labelView, _hasHyperlink);
			}
		}
	}

	@Override
	public void updateLayout(int x, int y, int availableWidth, int height) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(availableWidth, height);

		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;

		setLayoutParams(layoutParams);
	}

	@Override
	public void updateValidationMessage(boolean valid, String reason) {
		if (_displayValidationFailure) {
			if (!valid) {
				_validationTextView.setVisibility(View.VISIBLE);
				_validationTextView.setText(reason);
			}
			else {
				_validationTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void detach() {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (_displayValidationFailure) {
			// Hide the validation message while the widget has focus.
			if (this.getView().hasFocus()) {
				_validationTextView.setVisibility(View.GONE);
			}
		}
		AgentryAndroidClient.getInstance().touch();
		_widgetDrawn = false;
	}
	
	@Override
	public void updateBlockingLogItemChange() {
		// Nothing to do by default.
	}

	public String getExtensionString(String extension) {
		return null;
	}

	public boolean onPreDraw() {
		// The autosize height is requested on the first pre-draw and again after the text changed
		// (onTextChanged resets _widgetDrawn). Returning true lets the draw continue.
		if (_autoSize && !_widgetDrawn) {
			// The current width is passed in. With the default getContentHeightForAutosizing, the
			// requested height is 0.
			int cHeight = getContentHeightForAutosizing(getWidth());
			this._modelController.requestLayoutHeight(cHeight);
			_widgetDrawn = true;
		}
		return true;
	}

	/**
	 * Default autosize height of 0. Subclasses that autosize supply a real measurement.
	 */
	public int getContentHeightForAutosizing(int width) {
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
	}
	
	public final View getView() {
		return this;
	}
	
	/**
	 * StackOverflowError exceptions during draw operations are frequently only detected 
	 * when the "draw" methods are invoked.
	 * 
	 * So we capture the exceptions and tell the user how to diagnose and fix the problem.
	 */
	public void handleStackOverflow(StackOverflowError soe) {
		LOGGER.e(TAG, "Caught stack overflow in Widget:", soe);
		
		String displaymsg;
		if(ClientAppManagerInterop.getInstance().isDevelopmentMode()) {
		    String modelDocumentID = "\"" + _modelController.getInternalName() + "\"";
		    String completeClassName = this.getClass().getSimpleName(); 
		    
		    String completeModelLabel = "";
		    if (_labelView != null && _labelView.getText() != null) {
		        completeModelLabel = _labelView.getText().toString();
		    }
		    
		    String modelLabel = "\"" + completeModelLabel + "\"";
		    
		    displaymsg = "The " + completeClassName + " control (internal name: " + modelDocumentID
		            + ", label: " + modelLabel + ") in screen " + _detailScreen.getInternalName()
		            + " is nested too deeply.  Some Android devices do not allow such deeply nested controls.  Please return to the editor and simplify your interface.";
		} else {
		    displaymsg = ClientAppManagerInterop.getInstance().getGenericErrorMessage();
		}
		
		final String finalMsg = displaymsg;
		
		post(new Runnable() {
			@Override
			public void run() {
				AgentryAndroidClient.getInstance().displayMessageDialog(
						"Error", finalMsg, 
						1, 
						"OK", 
						null, 0);
			}
		});
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		}
		catch(StackOverflowError soe) {
			handleStackOverflow(soe);
		}
	}
	
	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			return super.drawChild(canvas, child, drawingTime);
		}
		catch(StackOverflowError soe) {
			handleStackOverflow(soe);
			return false;
		}
	}
}
