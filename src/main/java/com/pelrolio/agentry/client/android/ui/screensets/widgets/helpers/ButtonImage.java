/*
 * ButtonImage turns one source bitmap into a StateListDrawable for a button or image view.
 * setUpStates reads the bitmap's height-to-width ratio to decide whether it holds one to four
 * stacked frames, scales and slices it, and registers each frame in the shared _states under state
 * sets chosen from the target view's class. putImageOnButton or getDrawable then hands out that
 * drawable. Each derived bitmap is recorded by trackBitmap or kept in _extraBitmap so that recycle
 * can free them together; after recycle, _wholeBitmap is null and later setup calls return early.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageBitmap;
import com.pelrolio.agentry.client.android.ui.utils.BitmapHelper;

import java.util.ArrayList;

public class ButtonImage {
	private Bitmap _wholeBitmap;
	private Bitmap _extraBitmap;
	/**
	 * Pixel width each frame is scaled to in setUpStates; it stays 0 when the three-argument
	 * constructor gets a null or zero-width bitmap.
	 */
	private int _defaultSize;
	/**
	 * A negated attribute in a StateListDrawable state set means that state must be absent, so
	 * each pair here matches "on" and "off" for the same state.
	 */
	private int _enabledState = android.R.attr.state_enabled;
	private int _disabledState = -android.R.attr.state_enabled;
	private int _checkedState = android.R.attr.state_checked;
	private int _uncheckedState = -android.R.attr.state_checked;
	private int _pressedState = android.R.attr.state_pressed;
	private int _unpressedState = -android.R.attr.state_pressed;
	private int _selectedState = android.R.attr.state_selected;
	private int _unselectedState = -android.R.attr.state_selected;

	/**
	 * Every setup method appends to this one drawable, and StateListDrawable picks the first entry
	 * whose state set matches, so the order of addState calls decides which frame wins.
	 */
	private StateListDrawable _states = new StateListDrawable();
	private ButtonTypeForImages _buttonType;
	private Context _context;
	/**
	 * Created lazily by trackBitmap; holds the scaled and sliced bitmaps so recycle can free them.
	 */
	private ArrayList<Bitmap> _otherBitmaps;

	
    /**
     * Leaves _wholeBitmap null, so isValid is false and putImageOnButton does nothing;
     * getTwoStateImages still works because it only needs the context.
     */
    public ButtonImage(Context context) {
        _context = context;
    }
	public ButtonImage(Context context, Bitmap imageBitmap, ButtonTypeForImages buttonType) {
        _buttonType = buttonType;
		_context = context;
        _wholeBitmap = imageBitmap;
        if (_wholeBitmap != null && _wholeBitmap.getWidth() > 0) {
        	Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _wholeBitmap.getWidth(), metrics);
            // The width is converted from dp to pixels. For
            // example, 32 px at density 2 gives 64.
            _defaultSize = (int) px;
        }
	}
	/**
	 * The given size is used as the pixel width directly, with no dp conversion.
	 */
	public ButtonImage(Context context, Bitmap imageBitmap, ButtonTypeForImages buttonType, int defaultSize) {
        _buttonType = buttonType;
		_context = context;
        _wholeBitmap = imageBitmap;
        _defaultSize = defaultSize;
	}
	/**
	 * Decodes the AgentryImage through AgentryImageBitmap.decodeBitmap, then applies the same
	 * dp-based sizing as the bitmap constructor.
	 */
	public ButtonImage(Context context, AgentryImage intermediateImage, ButtonTypeForImages buttonType) {
		this(context, AgentryImageBitmap.decodeBitmap(intermediateImage), buttonType);
	}
	public ButtonImage(Context context, AgentryImage intermediateImage, ButtonTypeForImages buttonType, int defaultSize) {
		this(context, AgentryImageBitmap.decodeBitmap(intermediateImage), buttonType, defaultSize);
	}
	/**
	 * False for the context-only constructor and after recycle.
	 */
	public boolean isValid() {
		return _wholeBitmap != null;
	}
	public Drawable getDrawable() {
	    // Passing a null view means the instanceof tests in setUpImage2 to setUpImage4 all fail,
	    // so frames are keyed on pressed and unpressed.
	    this.setUpStates(null);
	    
	    return _states;
	}
    
	/**
	 * Maps the button type to a height dimension resource; buttonWidget yields 0, which sends the
	 * odd-ratio branch of setUpStates to pixel scaling instead.
	 */
	protected int getImageHeightResId() {
		if (_buttonType == ButtonTypeForImages.actionButton)
			return R.dimen.action_button_image_height_with_text;
		if (_buttonType == ButtonTypeForImages.toolbarButton)
			return R.dimen.action_button_image_height_on_toolbar_lone;
		if (_buttonType == ButtonTypeForImages.tabButton)
			return R.dimen.tab_button_image_height;
		return 0;
	}
			
	/**
	 * Recycle bitmap resources used by this ButtonImage
	 */
	public void recycle() {
		AgentryImageBitmap.LOGGER.d("AgentryImageBitmap", "ButtonImage.recycle()");
	    // Nulling each field after recycling keeps a second recycle call from recycling the same
	    // bitmap twice.
	    if (_wholeBitmap != null) {
	        _wholeBitmap.recycle();
	        _wholeBitmap = null;
	    }
	    if (_extraBitmap != null) {
	    	_extraBitmap.recycle();
	    	_extraBitmap = null;
	    }
	    if (_otherBitmaps != null) {
	    	for (Bitmap b : _otherBitmaps) {
	    		b.recycle();
	    	}
	    	_otherBitmaps.clear();
	    }
	}
    /**
     * Take the bitmap and put it on the button.  If it is large enough to support multiple images,
     *   it can support the button choosing different images depending on state.
     * @param button
     */
    public void putImageOnButton(View button) {
        if (_wholeBitmap == null)
            return;
        
     
        this.setUpStates(button);

		// The order matters: CheckBox and RadioButton are subclasses of Button, and ImageButton is
		// a subclass of ImageView, so the specific checks must come before the general ones.
		if (button instanceof CheckBox) {
			((CheckBox)button).setButtonDrawable(_states);
		} else if (button instanceof RadioButton) {
			((RadioButton)button).setButtonDrawable(_states);
		} else if (button instanceof ImageButton) {
			((ImageButton)button).setImageDrawable(_states);
		} else if (button instanceof Button) {
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size. Only buttonWidget (left of the text) and actionButton (above the text)
			// attach it to a plain Button.
			_states.setBounds(0, 0, _states.getMinimumWidth(), _states.getMinimumHeight());
			if (_buttonType == ButtonTypeForImages.buttonWidget) {
				((Button)button).setCompoundDrawables(_states, null, null, null);
			}
			if (_buttonType == ButtonTypeForImages.actionButton) {
				((Button)button).setCompoundDrawables(null, _states, null, null);
			}
		} else if (button instanceof ImageView) {
			((ImageView)button).setImageDrawable(_states);
		}
    }
    /**
     * buttonWidget keeps the bitmap at the size setUpStates gave it. Other types rescale it to
     * their dimension height, recycle the intermediate copy and track only the result.
     */
    private void setUpImage1(Bitmap bm) {
        Drawable d1;
		if (_buttonType == ButtonTypeForImages.buttonWidget) {
			d1 = new BitmapDrawable(_context.getResources(), trackBitmap(bm));
		} else {
		    Bitmap scaledBitmap = BitmapHelper.getScaledBitmapByResId(_context.getResources(), bm, getImageHeightResId());
			d1 = BitmapHelper.getDrawable(_context.getResources(), scaledBitmap);

        	bm.recycle();
			trackBitmap(scaledBitmap);
		}

        // An empty state set matches every state, so this single frame shows whatever the button's
        // state.
        _states.addState(new int[] { }, d1);
    }
    private void setUpImage2(View button, Bitmap bm) {
    	Resources r = _context.getResources();
		// Splits the strip into top and bottom halves. For example, a 48x96 bitmap gives two 48x48
		// frames starting at y 0 and y 48.
		Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight() / 2);
		Bitmap bm2 = Bitmap.createBitmap(bm, 0, bm.getHeight() / 2, bm.getWidth(), bm.getHeight() / 2);
    	Drawable d1;
    	Drawable d2;
		if (_buttonType == ButtonTypeForImages.buttonWidget) {
			d1 = new BitmapDrawable(r, trackBitmap(bm1));
			d2 = new BitmapDrawable(r, trackBitmap(bm2));
		} else {
			Bitmap bm1temp = BitmapHelper.getScaledBitmapByResId(r, bm1, getImageHeightResId());
			Bitmap bm2temp = BitmapHelper.getScaledBitmapByResId(r, bm2, getImageHeightResId());
			d1 = BitmapHelper.getDrawable(r, bm1temp);
			d2 = BitmapHelper.getDrawable(r, bm2temp);
			
			bm1.recycle();
			bm2.recycle();
			trackBitmap(bm1temp);
			trackBitmap(bm2temp);
		}
		// bm is the scaled bitmap passed in by setUpStates. Both frames have already been copied
		// out of it, so it is no longer needed.
		bm.recycle();
		
		// A plain ImageView (not an ImageButton) switches frames on selection, a Checkable
		// switches on checked, and anything else, including a null view, switches on press. Frame
		// 1 is the normal look and frame 2 the active one.
		if (button instanceof ImageView && !(button instanceof ImageButton)) {
			_states.addState(new int[] {_unselectedState}, d1);
			_states.addState(new int[] {_selectedState}, d2);
		} else if (button instanceof Checkable) {
			_states.addState(new int[] {_uncheckedState}, d1);
			_states.addState(new int[] {_checkedState}, d2);
		} else {
			_states.addState(new int[] {_unpressedState}, d1);
			_states.addState(new int[] {_pressedState}, d2);
		}
    }
    /**
     * Three frames: normal, active and disabled. The disabled frame is only registered for
     * Checkable and pressable views.
     */
    private void setUpImage3(View button, Bitmap bm) {
    	Resources r = _context.getResources();
		Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight() / 3);
		Bitmap bm2 = Bitmap.createBitmap(bm, 0, bm.getHeight() / 3, bm.getWidth(), bm.getHeight() / 3);
		// The third slice starts at two thirds of the height. For a 32x96 bitmap, slices start at
		// y 0, 32 and 64, each 32 pixels tall.
		Bitmap bm3 = Bitmap.createBitmap(bm, 0, bm.getHeight() * 2 / 3, bm.getWidth(), bm.getHeight() / 3);
    	Drawable d1;
    	Drawable d2;
    	Drawable d3;
		if (_buttonType == ButtonTypeForImages.buttonWidget) {
			d1 = new BitmapDrawable(r, trackBitmap(bm1));
			d2 = new BitmapDrawable(r, trackBitmap(bm2));
			d3 = new BitmapDrawable(r, trackBitmap(bm3));
		} else {
			Bitmap bm1temp = BitmapHelper.getScaledBitmapByResId(r, bm1, getImageHeightResId());
			Bitmap bm2temp = BitmapHelper.getScaledBitmapByResId(r, bm2, getImageHeightResId());
			Bitmap bm3temp = BitmapHelper.getScaledBitmapByResId(r, bm3, getImageHeightResId());
			d1 = BitmapHelper.getDrawable(r, bm1temp);
			d2 = BitmapHelper.getDrawable(r, bm2temp);
			d3 = BitmapHelper.getDrawable(r, bm3temp);
			
			bm1.recycle();
			bm2.recycle();
			bm3.recycle();
			trackBitmap(bm1temp);
			trackBitmap(bm2temp);
			trackBitmap(bm3temp);
		}
		bm.recycle();
		
		if (button instanceof ImageView && !(button instanceof ImageButton)) {
			_states.addState(new int[] {_unselectedState}, d1);
			_states.addState(new int[] {_selectedState}, d2);
		} else if (button instanceof Checkable) {
			// The checked entry has no enabled condition, so a checked but disabled view matches
			// it before the disabled entry and shows frame 2.
			_states.addState(new int[] {_uncheckedState, _enabledState}, d1);
			_states.addState(new int[] {_checkedState}, d2);
			_states.addState(new int[] {_uncheckedState, _disabledState}, d3);
		} else {
			_states.addState(new int[] {_unpressedState, _enabledState}, d1);
			_states.addState(new int[] {_pressedState}, d2);
			_states.addState(new int[] {_unpressedState, _disabledState}, d3);
		}
    }
    /**
     * Four frames: normal, active, disabled, and active while disabled. In this non-widget branch
     * the scaled bitmaps are tracked before being wrapped.
     */
    private void setUpImage4(View button, Bitmap bm) {
    	Resources r = _context.getResources();
		Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight() / 4);
		Bitmap bm2 = Bitmap.createBitmap(bm, 0, bm.getHeight() / 4, bm.getWidth(), bm.getHeight() / 4);
		Bitmap bm3 = Bitmap.createBitmap(bm, 0, bm.getHeight() / 2, bm.getWidth(), bm.getHeight() / 4);
		Bitmap bm4 = Bitmap.createBitmap(bm, 0, bm.getHeight() * 3 / 4, bm.getWidth(), bm.getHeight() / 4);
    	Drawable d1;
    	Drawable d2;
    	Drawable d3;
    	Drawable d4;
		if (_buttonType == ButtonTypeForImages.buttonWidget) {
			d1 = new BitmapDrawable(r, trackBitmap(bm1));
			d2 = new BitmapDrawable(r, trackBitmap(bm2));
			d3 = new BitmapDrawable(r, trackBitmap(bm3));
			d4 = new BitmapDrawable(r, trackBitmap(bm4));
		} else {
			Bitmap bm1temp = BitmapHelper.getScaledBitmapByResId(r, bm1, getImageHeightResId());
			Bitmap bm2temp = BitmapHelper.getScaledBitmapByResId(r, bm2, getImageHeightResId());
			Bitmap bm3temp = BitmapHelper.getScaledBitmapByResId(r, bm3, getImageHeightResId());
			Bitmap bm4temp = BitmapHelper.getScaledBitmapByResId(r, bm4, getImageHeightResId());
			d1 = BitmapHelper.getDrawable(r, trackBitmap(bm1temp));
			d2 = BitmapHelper.getDrawable(r, trackBitmap(bm2temp));
			d3 = BitmapHelper.getDrawable(r, trackBitmap(bm3temp));
			d4 = BitmapHelper.getDrawable(r, trackBitmap(bm4temp));
			
			bm1.recycle();
			bm2.recycle();
			bm3.recycle();
			bm4.recycle();
		}
		bm.recycle();
		
		if (button instanceof ImageView && !(button instanceof ImageButton)) {
			_states.addState(new int[] {_unselectedState, _enabledState}, d1);
			_states.addState(new int[] {_selectedState, _enabledState}, d2);
		} else if (button instanceof Checkable) {
			_states.addState(new int[] {_uncheckedState, _enabledState}, d1);
			_states.addState(new int[] {_checkedState, _enabledState}, d2);
			_states.addState(new int[] {_uncheckedState, _disabledState}, d3);
			_states.addState(new int[] {_checkedState, _disabledState}, d4);
		} else {
			_states.addState(new int[] {_unpressedState, _enabledState}, d1);
			_states.addState(new int[] {_pressedState, _enabledState}, d2);
			_states.addState(new int[] {_unpressedState, _disabledState}, d3);
			_states.addState(new int[] {_pressedState, _disabledState}, d4);
		}
    }
    
    /**
     * The frame count comes from the aspect ratio: square gives 1, height twice the width gives 2,
     * and so on up to 4. Any other ratio, such as 40x50, leaves it 0 and takes the single-drawable
     * branch at the end.
     */
    void setUpStates(View button) {
    	if (_wholeBitmap == null)
    		return;
    
    	Resources r = _context.getResources();
        int desiredSize = _defaultSize;
        int imageQuantity = 0;
        if (_wholeBitmap.getHeight() == _wholeBitmap.getWidth())
            imageQuantity = 1;
        else if (_wholeBitmap.getHeight() == _wholeBitmap.getWidth() * 2)
            imageQuantity = 2;
        else if (_wholeBitmap.getHeight() == _wholeBitmap.getWidth() * 3)
            imageQuantity = 3;
        else if (_wholeBitmap.getHeight() == _wholeBitmap.getWidth() * 4)
            imageQuantity = 4;


		// Toolbar images take their size from toolbar_large_image_height. In the multi-frame
		// formula, integer division gives width / (height / quantity) = 1 for an exact ratio. For
		// example, 48x144 with 3 frames gives 48 / 48 = 1 times the dimension.
		if (_buttonType == ButtonTypeForImages.toolbarButton) {
			if (imageQuantity > 1)
				desiredSize = (int)(_wholeBitmap.getWidth() / (_wholeBitmap.getHeight() / imageQuantity) * _context.getResources().getDimension(R.dimen.toolbar_large_image_height));
			else
				desiredSize = (int)_context.getResources().getDimension(R.dimen.toolbar_large_image_height);
		}
		// Tabs get a grey image and a tinted image built from the whole bitmap. These entries are
		// added before the frame entries below, so they take priority: selected shows the tint and
		// any other state shows grey.
		if (_buttonType == ButtonTypeForImages.tabButton) {
			Bitmap orig = trackBitmap(BitmapHelper.getScaledBitmapByResId(_context.getResources(), _wholeBitmap, getImageHeightResId()));
			// A mutable ARGB_8888 copy is needed for a Canvas. Drawing it onto itself through a
			// zero-saturation matrix makes it greyscale.
			Bitmap grey = orig.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c1 = new Canvas(grey);
		    Paint paint1 = new Paint();
		    ColorMatrix cm = new ColorMatrix();
		    cm.setSaturation(0);
		    paint1.setColorFilter(new ColorMatrixColorFilter(cm));
		    c1.drawBitmap(grey, 0, 0, paint1);
		    Drawable d1 = BitmapHelper.getDrawable(_context.getResources(), trackBitmap(grey)); 

			// SRC_ATOP paints tab_text_selected only where the grey image has opaque pixels, and
			// alpha 200 of 255 lets some of the grey show through.
			Bitmap grey2 = grey.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c2 = new Canvas(grey2);
		    Paint paint2 = new Paint();
	    	int color = _context.getResources().getColor(R.color.tab_text_selected);
		    paint2.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_ATOP));
		    paint2.setAlpha(200);
		    c2.drawBitmap(grey2, 0, 0, paint2);
		    Drawable d2 = BitmapHelper.getDrawable(_context.getResources(), trackBitmap(grey2)); 
		    
			_states.addState(new int[] { _selectedState }, d2);
			_states.addState(new int[] { }, d1);
		}
        
        if (imageQuantity == 1)
            setUpImage1(Bitmap.createScaledBitmap(_wholeBitmap, desiredSize, desiredSize, true));
        else if (imageQuantity == 2)
            setUpImage2(button, Bitmap.createScaledBitmap(_wholeBitmap, desiredSize, desiredSize * 2, true));
        else if (imageQuantity == 3)
            setUpImage3(button, Bitmap.createScaledBitmap(_wholeBitmap, desiredSize, desiredSize * 3, true));
        else if (imageQuantity == 4)
            setUpImage4(button, Bitmap.createScaledBitmap(_wholeBitmap, desiredSize, desiredSize * 4, true));
        else {
        	// heightId is 0 only for buttonWidget, which scales to desiredSize in pixels. Other
        	// types scale to their dimension height. The result goes in _extraBitmap rather than
        	// the tracked list, but recycle frees it either way.
        	int heightId = getImageHeightResId();
    		Bitmap temp;
            if (heightId == 0)
                temp = BitmapHelper.getScaledBitmapByPixels(r, _wholeBitmap, desiredSize);
            else
                temp = BitmapHelper.getScaledBitmapByResId(r, _wholeBitmap, heightId);
        	Drawable d1 = BitmapHelper.getDrawable(r, temp);
            _states.addState(new int[] {}, d1);
        	_extraBitmap = temp;
        }      
    }
    
    /**
     * Returns its argument so calls can wrap an expression inline while registering the bitmap for
     * recycle.
     */
    Bitmap trackBitmap(Bitmap b) {
    	if (_otherBitmaps == null) {
    		_otherBitmaps = new ArrayList<Bitmap>();
    	}
    	_otherBitmaps.add(b);
    	
    	return b;
    }
    
	/**
	 * Convert a single image to a toggling image for enabled/disabled .
	 * 
	 * @param standardIcon
	 *            The icon used for the Enabled state
	 * @return A new StateListDrawable with two images: Enabled, Disabled
	 */
	public StateListDrawable getTwoStateImages(Drawable standardIcon) {

		// standardIcon must be a BitmapDrawable; any other drawable makes this cast throw
		// ClassCastException.
		Bitmap m1 = ((BitmapDrawable) standardIcon).getBitmap();

		// The disabled copy is drawn at alpha 100 of 255, about 39 percent opacity. It is not
		// passed to trackBitmap, so recycle does not free it.
		Bitmap m2 = Bitmap.createBitmap(standardIcon.getIntrinsicWidth(), standardIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(m2);
		Paint paint2 = new Paint();
		paint2.setAlpha(100);
		c2.drawBitmap(m1, 0, 0, paint2);
		BitmapDrawable d2 = new BitmapDrawable(_context.getResources(), m2);
		
		StateListDrawable states = new StateListDrawable();		

        // The disabled entry is added first, although the two sets are exclusive so either order
        // selects the same image.
        states.addState(new int[] { -android.R.attr.state_enabled }, d2);
        states.addState(new int[] { android.R.attr.state_enabled }, standardIcon);
        
        return states;
        
	}
	/**
	 * We have a uniform interface for most button images.  This enumeration is
	 * specific to the different forms that images can take.  For instance, toolbar
	 * items when not positioned in the center can be accompanied by text below the
	 * image.  Thus the image is a different size for those buttons.
	 */
	public static enum ButtonTypeForImages {
		/**
		 * Its frames keep the size from setUpStates and are placed to the left of a Button's text.
		 */
		buttonWidget,
		/**
		 * Scaled to action_button_image_height_with_text and placed above a Button's text.
		 */
		actionButton,
		/**
		 * Sized from toolbar_large_image_height in setUpStates, then rescaled to
		 * action_button_image_height_on_toolbar_lone.
		 */
		toolbarButton,
		/**
		 * Gets the grey and tinted selected images built in setUpStates, sized by
		 * tab_button_image_height.
		 */
		tabButton,
	}
}
