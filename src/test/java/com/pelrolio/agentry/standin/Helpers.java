package com.pelrolio.agentry.standin;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Small steps that several job tests share. */
public final class Helpers {
    private Helpers() {
    }

    /** The app's notification with that id in the status bar, or null. */
    public static StatusBarNotification notification(int id) {
        for (StatusBarNotification shown : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getActiveNotifications()) {
            if (shown.getId() == id) {
                return shown;
            }
        }
        return null;
    }

    /** The core's stand-in starts with this definition (JSON, ' for "); the test clears the property. */
    public static void useDefinition(String json) throws Exception {
        File file = File.createTempFile("definition", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty(StandInCore.DEFINITION_PROPERTY, file.getPath());
    }

    /** Launch, log in, open the module. */
    public static void open(Host host, String module) throws Exception {
        host.logIn("anna");
        host.tap(module);
    }

    /** The edit field of the widget at that place (0 is the first) on the front screen. */
    public static EditText field(Host host, int place) {
        return (EditText) ((ViewGroup) host.find("widgetContainer")).getChildAt(place).findViewById(R.id.edit_text_for_string_integer_decimal);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the visible view with that id name. */
    public static String text(Host host, String id) {
        return text(host.find(id));
    }

    /** The first view of that class in the view's tree, or null. */
    public static View find(View view, Class<?> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }
}
