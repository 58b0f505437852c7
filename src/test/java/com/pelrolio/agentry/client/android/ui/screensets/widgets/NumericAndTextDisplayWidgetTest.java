package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.AndroidAppManager;
import com.pelrolio.agentry.client.android.AndroidOSManager;
import com.pelrolio.agentry.client.android.AndroidUIManager;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.screensets.DetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.OverlayScreenSetActivity;
import com.pelrolio.agentry.core.AgentryCore;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.TransactionUpdateType;
import com.pelrolio.agentry.core.mvc.ModelControllerInterop;
import com.pelrolio.agentry.core.mvc.screensets.DetailScreenModelController;
import com.pelrolio.agentry.core.mvc.screensets.OverlayScreenSetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.DecimalEditWidgetModelController;
import com.pelrolio.agentry.core.mvc.screensets.widgets.TextDisplayWidgetModelController;
import com.sap.mobile.platform.core.openui.ProcessInputReturn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

/** A numeric edit shows the model's text as it comes; a text display's toString() is its text. */
@RunWith(RobolectricTestRunner.class)
public class NumericAndTextDisplayWidgetTest {

    /** The screen set behind the overlay activity that hosts the test screen. */
    public static class ScreenSet extends ModelControllerInterop implements OverlayScreenSetModelController {
        public int getWidth() { return 100; }
        public int getHeight() { return 100; }
        public void end(ScreenResult result) { }
        public boolean processOpenTransactions(TransactionUpdateType type) { return true; }
        public String getTabStyleJSONString() { return ""; }
        public String getScreenSetHeaderStyleJSONString() { return ""; }
        public void onScreenActivated(DetailScreenModelController screen) { }
    }

    private DetailScreen _screen;

    @Before
    public void setUp() {
        AgentryCore.initializeCore(AndroidOSManager.class, AndroidAppManager.class, AndroidUIManager.class, "", "", "", "", "");
        AgentryAndroidClient.getInstance().displayManagedActivity(new ScreenSet(), OverlayScreenSetActivity.class, 0L);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OverlayScreenSetActivity activity = Robolectric.buildActivity(OverlayScreenSetActivity.class, intent).setup().get();
        _screen = new DetailScreen(model(DetailScreenModelController.class, ""), activity);
        ((ViewGroup) activity.findViewById(R.id.container)).addView(_screen.getView());
    }

    /** A model controller answering getDisplayText with the text and taking any input. */
    private <T> T model(Class<T> type, final String displayText) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            switch (method.getName()) {
                case "getDetailScreenUI": return _screen;
                case "getDisplayText": return displayText;
                case "processInput": return new ProcessInputReturn(true, false, false);
                default: return r == boolean.class ? false : r == int.class ? 0 : r == String.class ? "" : null;
            }
        }));
    }

    /** Built as WidgetInterop builds widgets: through the first type argument of the superclass. */
    private <W extends Widget<?>> W widget(Class<W> type, String displayText) throws Exception {
        Class<?> mcType = (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        W widget = type.getConstructor(mcType).newInstance(model(mcType, displayText));
        _screen.addWidget(widget);
        widget.initialize();
        widget.updateLayout(0, 0, 400, 80);
        widget.update();
        return widget;
    }

    @Test
    public void textFromTheModelIsShownAsItComes() throws Exception {
        DecimalEditWidget widget = widget(DecimalEditWidget.class, "1,234.50 kg");
        assertEquals("1,234.50 kg", widget.getTextEdit().getText().toString());
    }

    @Test
    public void textDisplayToStringIsItsText() throws Exception {
        assertEquals("Pump 7", widget(TextDisplayWidget.class, "Pump 7").toString());
    }
}
