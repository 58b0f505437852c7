package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The stand-in core's side of a widget (WidgetInterop's natives): an enabled, visible widget
 * labelled and valued from its {@link WidgetModel}. A widget made without one answers as a
 * widget with no native peer data (0, false, null).
 */
@Implements(value = WidgetInterop.class, isInAndroidSdk = false)
public class ShadowWidgetInterop {
    final WidgetModel _model = WidgetModel.creating;

    @Implementation protected int getID(long ref) { return _model == null ? 0 : _model.id; }
    @Implementation protected String getInternalName(long ref) { return _model == null ? null : _model.definition.label; }
    @Implementation protected boolean enabled(long ref) { return _model != null; }
    @Implementation protected boolean visible(long ref) { return _model != null; }
    @Implementation protected boolean hasCaption(long ref) { return _model != null && _model.definition.label != null; }
    @Implementation protected String getCaption(long ref) { return getInternalName(ref); }
    @Implementation protected String label(long ref) { return getInternalName(ref); }
    @Implementation protected String getDisplayText(long ref) { return _model == null ? null : _model.value(); }
    @Implementation protected StringFormatType getStringFormatType(long ref) { return StringFormatType.FormatDefault; }
}
