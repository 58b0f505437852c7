package com.pelrolio.agentry.standin;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * The host: spinners select as Android's do, telling their listener once, after the layout.
 * Robolectric's own spinner shadow also tells it at once on every setSelection, so one choice
 * reached the listener twice.
 */
@Implements(AbsSpinner.class)
public class ShadowRealAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
