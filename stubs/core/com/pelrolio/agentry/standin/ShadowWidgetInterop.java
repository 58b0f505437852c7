package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.StringFormatType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.WidgetInterop;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;
import com.sap.mobile.platform.core.openui.AutosizeBehavior;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * The stand-in core's side of a widget (WidgetInterop's natives): an enabled, visible widget
 * labelled and valued from its {@link WidgetModel}. A widget made without one answers as a
 * widget with no native peer data (0, false, null).
 */
@Implements(value = WidgetInterop.class, isInAndroidSdk = false)
public class ShadowWidgetInterop {
    /** The widget whose scan button was clicked last: the core puts the next scanned code into it. */
    private static ShadowWidgetInterop _scanTarget;

    final WidgetModel _model = WidgetModel.creating;
    @RealObject WidgetInterop<?> _real;

    @Resetter
    public static void reset() {
        _scanTarget = null;
    }

    /** A scanned code reaches the core: it becomes the value of the widget that asked for the scan (unless read-only), if any, or filters that list. */
    static void receiveScan(String data) {
        final ShadowWidgetInterop target = _scanTarget;
        if (target == null || target._model == null || data == null) {
            return;
        }
        // A read-only widget takes no scanned code: it shows its value again.
        if (!(target._real instanceof ListController) && !target.readonly(0)) {
            target._model.typed = data;
        }
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                if (target._real instanceof ListController) {
                    ((ListController) target._real).scanned(data);
                } else {
                    target._real.update();
                }
            }
        });
    }

    @Implementation protected boolean getAllowsScanButton(long ref) { return _model != null && _model.definition.scan; }
    @Implementation protected void scanButtonClicked(long ref) { _scanTarget = this; }

    @Implementation protected int getID(long ref) { return _model == null ? 0 : _model.id; }
    @Implementation protected String getInternalName(long ref) { return _model == null ? null : _model.definition.label; }
    @Implementation protected boolean enabled(long ref) { return _model != null && _model.state(_model.definition.enabled); }
    @Implementation protected boolean visible(long ref) { return _model != null && _model.state(_model.definition.visible); }
    @Implementation protected boolean readonly(long ref) { return _model != null && _model.state(_model.definition.readonly); }
    @Implementation protected boolean hasCaption(long ref) { return _model != null && _model.definition.label != null; }
    @Implementation protected String getCaption(long ref) { return getInternalName(ref); }
    @Implementation protected String label(long ref) { return getInternalName(ref); }
    @Implementation protected String getDisplayText(long ref) { return _model == null ? null : _model.value(); }
    @Implementation protected StringFormatType getStringFormatType(long ref) {
        return _model != null && "phone".equals(_model.definition.format)
                ? StringFormatType.FormatTelephoneNumber : StringFormatType.FormatDefault;
    }
    @Implementation protected int getLabelWidth(long ref) { return _model == null ? 0 : _model.definition.labelWidth; }
    @Implementation protected String getFieldStyleJSONString(long ref) { return _model == null ? "" : ScreenSetController.style(_model.definition.fieldStyle, null); }
    @Implementation protected String getLabelStyleJSONString(long ref) { return _model == null ? "" : ScreenSetController.style(_model.definition.labelStyle, null); }
    @Implementation protected boolean allowCarriageReturn(long ref) { return _model != null && _model.definition.allowCarriageReturn; }
    @Implementation protected boolean hasSpecialValue(long ref) { return _model != null && _model.definition.specialValue != null; }
    @Implementation protected boolean isSpecialValue(long ref) { return hasSpecialValue(ref) && _model.value().equals(_model.definition.specialValue); }
    @Implementation protected String getSpecialValue(long ref) { return _model == null ? null : _model.definition.specialValue; }
    @Implementation protected String getSpecialValueDisplayString(long ref) { return getSpecialValue(ref); }
    @Implementation protected String getSpecialValueButtonLabel(long ref) { return _model == null ? null : _model.definition.specialValueLabel; }

    // An extension widget's adapter: its class, its strings, the definition's actions it runs, its autosize.
    @Implementation protected String extensionClassName(long ref) { return _model == null ? null : _model.definition.extension; }
    @Implementation protected String getAgentryString(long ref, String id) { return _model == null ? null : _model.definition.strings.get(id); }
    @Implementation protected ActionEnableType extensionAgentryActionEnableState(long ref, String action) {
        return StandInCore.definition().actions.containsKey(action) ? ActionEnableType.ActionEnable : ActionEnableType.ActionNoOperation;
    }
    @Implementation protected ActionResult executeExtensionAgentryAction(long ref, String action) {
        return Actions.run(action) ? ActionResult.Action_Complete : ActionResult.Action_Error;
    }
    @Implementation protected void extensionAutosizeBehavior(long ref, AutosizeBehavior behavior) { if (_model != null) _model.autosize = behavior; }
    @Implementation protected boolean canAutoSize(long ref) {
        return _model != null && (_model.definition.autosize || _model.autosize == AutosizeBehavior.AutosizeBehavior_ToContent);
    }
    /** A widget sized to its content asks for the height it needs: the widgets below it move. */
    @Implementation protected void requestLayoutHeight(long ref, int height) { if (canAutoSize(ref)) _model.screen.layOut(_real, height); }
}
