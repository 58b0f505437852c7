/*
 * Builds the Android view for one detail screen and keeps track of which of its widgets has focus.
 * The constructor finds the hosting activity, either directly or through a TileScreenSet. It
 * inflates the layout through that activity, wraps the result in a fragment and reads the
 * background and label settings from the model controller. addWidget places each widget in the
 * container and the _widgets list, and attaches a listener that keeps _currentFocusWidget up to
 * date. The focus, input and keyboard methods all read that field, and when this screen is nested
 * inside a widget, focus is also reported to that widget. onDestroy tears down the widgets and
 * recycles the background bitmaps.
 */
package com.pelrolio.agentry.client.android.ui.screensets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageDrawable;
import com.pelrolio.agentry.client.android.ui.helpers.LargeImageHelper;
import com.pelrolio.agentry.client.android.ui.helpers.OnDestroyListener;
import com.pelrolio.agentry.client.android.ui.screensets.helpers.ScrollDetailView;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.DecimalEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.DurationDecimalEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ImageCaptureWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.IntegerEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListSearchWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.ListSelectionWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.MultiLineTextEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TextEditWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.TreeWidget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.WidgetHelpers;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.ScreenSetView;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DetailScreenBase<MC extends DetailScreenModelController> implements DetailScreenView, OnDestroyListener {

    //--------------------------------------------------------------------------
    protected ArrayList<Widget<? extends WidgetModelController>> _widgets = new ArrayList<Widget<? extends WidgetModelController>>();
    protected final WidgetRelativeLayout _widgetContainer;
    protected final BaseScreenSetActivity<? extends ScreenSetModelController> _screenSetActivity;
    protected final MC _modelController;
    protected final DetailScreenFragment _fragment;
    protected final View _view;
    protected final int _id;
    /**
     * The widget that last gained focus, or null; the focus listener, forceAgentryFocus,
     * setFocusOnWidget and setCurrentFocusWidget all write it.
     */
    protected Widget<? extends WidgetModelController> _currentFocusWidget;
    /**
     * The constructor always overwrites this initial true.
     */
    boolean _obscureBackgroundImage = true;
    /** The screen background image, may be null */
    AgentryImage _screenBackgroundImage;
    /**
     * Null unless setContainingWidget is called; when set, focus changes are forwarded to this
     * widget.
     */
    private Widget<? extends WidgetModelController> _containingWidget;
    private ScrollDetailView _detailscrollView;
    protected final boolean _isLabelPositionTop;

    public DetailScreenBase(MC modelController, ScreenSetView screenSetView, int layoutId) {
        if (screenSetView instanceof TileScreenSet) {
            // A tile screen set is not itself an activity, so the activity is taken from it.
            _screenSetActivity = ((TileScreenSet) screenSetView).getScreenSetActivity();
        } else {
            // Any other ScreenSetView must be a BaseScreenSetActivity, or this cast throws
            // ClassCastException.
            _screenSetActivity = (BaseScreenSetActivity<? extends ScreenSetModelController>) screenSetView;
        }

        _modelController = modelController;
        _id = _modelController.getID();

        // Needs _screenSetActivity already assigned, because getLayoutInflater reads it; getView
        // depends on this assignment in turn.
        _view = getLayoutInflater().inflate(layoutId, null);

        // Provide a fragment to encapsulate the located UI
        _fragment = new DetailScreenFragment();
        _widgetContainer = (WidgetRelativeLayout) getView().findViewById(R.id.widgetContainer);
        _widgetContainer.setDetailScreen(this);
        _screenBackgroundImage = modelController.getBackgroundImage();
        // True only when the model asks for it and an image exists; for example, a screen with no
        // background image gets false even if the model says obscured.
        _obscureBackgroundImage =
                _modelController.backgroundImageObscuredByControls() && _screenBackgroundImage != null;
        _detailscrollView = (ScrollDetailView) getView().findViewById(R.id.widgetScrollView);
        _isLabelPositionTop = _modelController.isLabelPositionTop();
    }

    public final BaseScreenSetActivity<? extends ScreenSetModelController> getScreenSetActivity() {
        return _screenSetActivity;
    }

    /**
     * Get the LayoutInflater for this presentation.
     */
    public final LayoutInflater getLayoutInflater() {
        // Throws NullPointerException if called before the constructor has assigned the activity.
        return _screenSetActivity.getLayoutInflater();
    }

    /**
     * Get the ID for this DetailScreen.
     * The ID is unique within the parent ScreenSet.
     */
    public int getID() {
        return _id;
    }

    public final View getView() {
        return _view;
    }

    public final Fragment getFragment() {
        return _fragment;
    }

    @Override
    public final DetailScreenModelController getModelController() {
        return _modelController;
    }

    public final AgentryImage getScreenBackgroundImage() {
        return _screenBackgroundImage;
    }

    @Override
    public void addWidget(final WidgetView widget) {
        // Assumes every WidgetView given here is an Android Widget; anything else throws
        // ClassCastException.
        Widget<? extends WidgetModelController> androidWidget = (Widget<? extends WidgetModelController>) widget;
        _widgets.add(androidWidget);
        _widgetContainer.addView(androidWidget.getView());
        // Widget opacity is only changed when there is a background image to show through or hide.
        if (_screenBackgroundImage != null) {
            androidWidget.setOpaque(_obscureBackgroundImage);
        }
        androidWidget.setOnFocusChangeListener(new Widget.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(Widget<? extends WidgetModelController> view, boolean gainFocus) {
                if (gainFocus) {
                    _currentFocusWidget = view;
                    // The focus lies in the widget this screen is nested in: its screen records it.
                    if (_containingWidget != null) {
                        _containingWidget.reportFocusInside();
                    }
                } else {
                    // Any loss of focus clears the field, even if a different widget has since
                    // become the recorded one.
                    _currentFocusWidget = null;
                }
            }
        });
    }

    /**
     * Call processInput() on whichever widget currently has focus (if any).
     * After it is called once it is cleared back to null.
     */
    public void processInputWithCurrentFocus() {
        // Clearing after the call means a second call does nothing until a widget gains focus
        // again.
        if (_currentFocusWidget != null) {
            _currentFocusWidget.processInput();
            _currentFocusWidget = null;
        }
    }

    @Override
    public void screenElementCreationComplete() {
        // If there's a background drawable that's handling large bitmaps, recycle them
        recycleBackgroundDrawable();
        // Old background bitmaps are recycled first, so calling this again does not keep the
        // previous ones alive; a new image is only built from a valid image.
        if (_screenBackgroundImage != null && _widgetContainer != null
                && _screenBackgroundImage.isValid()) {
            LargeImageHelper helper = new LargeImageHelper(_view, _screenBackgroundImage);
            helper.create();
        }
    }

    /**
     * Hands the fragment system the view already inflated by the screen, so no second inflation
     * takes place and the inflater and container arguments are ignored.
     */
    protected class DetailScreenFragment extends Fragment {

        @Override
        public View getView() {
            return DetailScreenBase.this._view;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return DetailScreenBase.this._view;
        }
    }

    public void forceAgentryFocus(Widget<? extends WidgetModelController> widget) {
        // The keyboard is dismissed and focus sent out only when a different widget held focus;
        // when the nested case applies, focus is sent from the containing widget, not the new one.
        if (_currentFocusWidget != null && _currentFocusWidget != widget) {
            dismissKeyboard();
            if (this._containingWidget == null)
                WidgetHelpers.sendOutFocus((View) widget);
            else
                WidgetHelpers.sendOutFocus((View) this._containingWidget);
        }
        // Recorded after the comparison above, so that comparison still sees the previously
        // focused widget.
        _currentFocusWidget = widget;
        if (this._containingWidget != null) {
            this._containingWidget.forceAgentryFocus();
        }
    }

    @Override
    public void setFocusOnWidget(int widgetID, DetailScreenModelController.WidgetFocusReason reason) {
        Widget<? extends WidgetModelController> focusWidget = null;
        // An ID of -1 asks for focus to be cleared; the field is not reset here, only clearFocus
        // is called on the widget.
        if (widgetID == -1) {
            if (_currentFocusWidget != null) {
                _currentFocusWidget.clearFocus();
            }
            return;
        }

        // If no widget has the ID, nothing changes. With duplicate IDs, the break means the first
        // one added wins.
        for (Widget<? extends WidgetModelController> widget : _widgets) {
            if (widget != null && widget.getID() == widgetID) {
                focusWidget = widget;
                _currentFocusWidget = focusWidget;

                // Skips only when the widget is a multi-line, image, search, tree or selection
                // widget and the reason is WidgetFocusAuto; for example, a TreeWidget with
                // WidgetFocusAuto is recorded as focused but not clicked, while any other reason
                // goes on.
                if (!((focusWidget instanceof MultiLineTextEditWidget) || (focusWidget instanceof ImageCaptureWidget) || (focusWidget instanceof ListSearchWidget) || (focusWidget instanceof TreeWidget) || (focusWidget instanceof ListSelectionWidget)) || reason != DetailScreenModelController.WidgetFocusReason.WidgetFocusAuto) {
                    // Text and number edit widgets get focus and the keyboard at once; every other
                    // widget gets delayed click actions instead.
                    if ((focusWidget instanceof DecimalEditWidget) || (focusWidget instanceof DurationDecimalEditWidget) || (focusWidget instanceof IntegerEditWidget) || (focusWidget instanceof TextEditWidget)) {
                        // The focus moving clears _currentFocusWidget; the widget found is used.
                        focusWidget.requestFocus();
                        focusWidget.requestShowKeyboard();
                    } else {
                        // A one-shot timer fires once after 400 ms and cancels itself to end its
                        // thread; the click is posted to the UI thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                getScreenSetActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the field at firing time, not focusWidget, so if
                                        // focus moved within the 400 ms the newer widget is
                                        // clicked, and if the field is null nothing is.
                                        if (_currentFocusWidget != null) {
                                            _currentFocusWidget.performClickActions();
                                        }
                                    }
                                });
                            }
                        }, 400);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        AgentryAndroidClient.LOGGER.d("AgentryImageBitmap", "DetailScreenBase: onDestroy() called");
        for (Widget<? extends WidgetModelController> w : _widgets) {
            AgentryAndroidClient.LOGGER.d("AgentryImageBitmap", "...widget");
            w.onDestroy();
        }
        // Clearing the list makes a repeated onDestroy skip the widgets.
        _widgets.clear();
        recycleBackgroundDrawable();
    }

    /**
     * If the main view (_view) has a bg drawable (and it's an AgentryImageDrawable)
     * then recycle its underlying Bitmaps.  Then set the bg drawable to null.  Up
     * to the hosting process to ensure the View itself is cleaned up.
     */
    private void recycleBackgroundDrawable() {
        if (_view != null) {
            Drawable d = _view.getBackground();
            // Only an AgentryImageDrawable is recycled; any other background is left on the view.
            if (d instanceof AgentryImageDrawable) {
                AgentryAndroidClient.LOGGER.d("AgentryImageBitmap", "...drawable");
                AgentryImageDrawable drawable = (AgentryImageDrawable) d;
                drawable.recycle();
                // Detaches the recycled drawable so the view no longer holds a reference to its
                // bitmaps.
                _view.setBackgroundDrawable(null);
            }
        }
    }

    public void dismissKeyboard() {
        // Passes the current focus widget, which may be null.
        WidgetHelpers.dismissKeyboard(_screenSetActivity, _currentFocusWidget);
    }

    public boolean backgroundImageObscuredByControls() {
        return _obscureBackgroundImage;
    }

    public Widget<? extends WidgetModelController> getCurrentFocusWidget() {
        return _currentFocusWidget;
    }

    public void setCurrentFocusWidget(Widget<? extends WidgetModelController> widget) {
        this._currentFocusWidget = widget;
    }

    public String getInternalName() {
        return this._modelController.getInternalName();
    }

    public boolean isLabelPositionTop() {
        return _isLabelPositionTop;
    }

    public void setContainingWidget(Widget<? extends WidgetModelController> widget) {
        _containingWidget = widget;
    }

}
