/*
 * Checks the client's built-in screens end to end through Host: the idle timeout and its password
 * screen, password change, server selection and client reset, language choice, the about box,
 * restart, orientation locking, notification sounds, and dialogs coming from the core. Each test
 * loads its own definition with useDefinition, logs in and steps through the screens. Some steps
 * call client or core singletons directly, on the main looper where they need it, and then settle
 * the host before checking the front activity. defaultDefinition runs after every test: it clears
 * the definition property, puts back any orientation a test changed through reflection, and stops
 * the idle waiter so no thread or setting survives into the next test.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import static com.pelrolio.agentry.standin.Helpers.notification;
import static com.pelrolio.agentry.standin.Helpers.text;
import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.AndroidOSManager;
import com.pelrolio.agentry.client.android.ui.helpers.Values;
import com.pelrolio.agentry.core.ClientOSManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ModuleMenuModelController;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The built-in screens' jobs through the program: idle timeout, password, server, about, language, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInJobsTest {
    private final Host _host = new Host(null, null);

    /**
     * Holds the value Values._screenOrientation had before the first lockOrientation call, so it
     * can be put back after the test. It stays null when no test changed it, and then nothing is
     * restored.
     */
    private Object _orientation;

    @After
    public void defaultDefinition() throws Exception {
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
        if (_orientation != null) {
            // Values is a per-application singleton reached only through a private field. Without
            // this restore, a locked orientation would carry into later tests.
            Field orientation = Values.class.getDeclaredField("_screenOrientation");
            orientation.setAccessible(true);
            orientation.set(Values.getInstance(RuntimeEnvironment.getApplication()), _orientation);
        }
        // The process ends: its idle waiter thread with it.
        AgentryAndroidClient.getInstance().stopIdleTimeoutWaiter();
    }

    /** What the idle waiter does when it fires (from its own thread). */
    private static void idleTimeoutFires(Host host) throws Exception {
        // Calling the same entry directly saves waiting for a timeout. settle lets the UI work it
        // posts run before the front activity is checked.
        ClientUIManagerInterop.getInstance().displayIdleTimeoutUI();
        host.settle();
        assertTrue(host.frontActivity() instanceof IdleTimeoutActivity);
    }

    /**
     * Two plain modules, used as the whole module list by tests that need no actions.
     */
    private static final String MODULES = "'modules':[{'name':'Work Orders'},{'name':'Other'}]";

    @Test
    public void idleTimeoutAsksForThePasswordAndReturnsToTheMenu() throws Exception {
        // With idleTimeoutSecs at 1, waiting 6.5 s is long enough for the waiter to fire and bring
        // up the idle screen.
        useDefinition("{'idleTimeoutSecs':1," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.waitFor(6500);
                assertTrue(host.frontActivity() instanceof IdleTimeoutActivity);
                assertEquals("User ID", text(host, "UserIDLabel"));
                // The idle screen labels the field "User ID" and shows the logged-in user, anna,
                // as the hint.
                assertEquals("anna", text(host, "UserIDHint"));
                host.type("PasswordEditText", "pw");
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void wrongIdlePasswordIsAskedAgainAndExitLeavesTheClient() throws Exception {
        useDefinition("{" + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                idleTimeoutFires(host);
                // A wrong password keeps the idle screen in front, empties the password field and
                // leaves OK enabled for another try.
                host.type("PasswordEditText", "wrong");
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof IdleTimeoutActivity);
                assertEquals("", text(host, "PasswordEditText"));
                assertTrue(host.find("OK_button").isEnabled());
                host.tap("Cancel_button");
                // Cancel on the idle screen stops the core instead of going back to the menu.
                assertFalse(StandInCore.isRunning());
            }
        });
    }

    @Test
    public void idleTimeoutShowsNothingAfterLogOut() throws Exception {
        useDefinition("{" + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.menu("Log Out");
                host.tap("Logout");
                // Once logged out, the idle entry is called by hand and no idle screen follows.
                ClientUIManagerInterop.getInstance().displayIdleTimeoutUI();
                host.settle();
                assertFalse(host.frontActivity() instanceof IdleTimeoutActivity);
            }
        });
    }

    @Test
    public void stoppedIdleWaiterDoesNotFire() throws Exception {
        useDefinition("{'idleTimeoutSecs':1," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                // The idle screen comes (as from the image capture) and stops the menu's waiter.
                idleTimeoutFires(host);
                host.waitFor(6000);
                host.type("PasswordEditText", "pw");
                host.tap("OK_button");
                // Comparing exact classes proves the menu itself is in front. If the stopped
                // waiter had fired during the 6 s wait, another idle screen would be there
                // instead.
                assertEquals(ModuleMenuActivity.class, host.frontActivity().getClass());
            }
        });
    }

    @Test
    public void idleWaiterDoesNotRunWhileTheLoginIsInFront() throws Exception {
        useDefinition("{'idleTimeoutSecs':1," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.tap("dialog_ok");
                // Six seconds with a one-second timeout, yet the login screen stays: the waiter
                // does not run until someone is logged in.
                host.waitFor(6000);
                assertTrue(host.frontActivity() instanceof LoginActivity);
            }
        });
    }

    @Test
    public void interactionRestartsTheIdleWait() throws Exception {
        useDefinition("{'idleTimeoutSecs':7," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.waitFor(4000);
                host.menu("Work Offline");
                // Past the poll at which it would have fired without the touch (7 s after the start).
                host.waitFor(7000);
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // The touch at 4 s restarts the 7 s wait. At 11 s the menu is still in front, and
                // by 16 s after login the idle screen has come.
                host.waitFor(5000);
                assertTrue(host.frontActivity() instanceof IdleTimeoutActivity);
            }
        });
    }

    /**
     * Fills the three password fields and taps OK. Passing repeat separately lets a test give a
     * copy that does not match.
     */
    private static void changePassword(Host host, String oldPassword, String newPassword, String repeat) throws Exception {
        host.type("OldPasswordEditText", oldPassword);
        host.type("NewPasswordEditText", newPassword);
        host.type("RepeatPasswordEditText", repeat);
        host.tap("OK_button");
    }

    @Test
    public void changedPasswordIsTheOneTheIdleLoginTakes() throws Exception {
        // The 'passwordChange' key is what makes Change Password appear in the menu.
        useDefinition("{'passwordChange':{}," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "old");
                host.menu("Change Password");
                changePassword(host, "old", "new", "new");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                idleTimeoutFires(host);
                host.type("PasswordEditText", "old");
                host.tap("OK_button");
                // After the change, the old password no longer unlocks the idle screen and only
                // the new one does.
                assertTrue(host.frontActivity() instanceof IdleTimeoutActivity);
                host.type("PasswordEditText", "new");
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void passwordChangeRefusesEmptyMismatchedAndWrongOldPasswords() throws Exception {
        useDefinition("{'passwordChange':{}," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "old");
                host.menu("Change Password");
                // Both new fields are empty, so the change is refused before the old password is
                // even checked.
                changePassword(host, "old", "", "");
                assertEquals("Please enter the old and the new password.", text(host, "password_change_message"));
                changePassword(host, "old", "new", "neu");
                assertEquals("The new passwords do not match.", text(host, "password_change_message"));
                // A mismatch empties the repeat field, so it has to be typed again.
                assertEquals("", text(host, "RepeatPasswordEditText"));
                changePassword(host, "other", "new", "new");
                // A wrong old password gets a general failure message rather than a specific one.
                assertEquals("The password could not be changed.", text(host, "password_change_message"));
                host.tap("Cancel_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void chosenServerIsKeptAndTheClientResetClearsIt() throws Exception {
        // Two servers are offered for choice, and the 'Server' module opens the server selection
        // screen.
        useDefinition("{'serverSelection':{'servers':['a.example.com:8282','b.example.com:8282']},"
                + "'modules':[{'name':'Server','action':'server'},{'name':'Other'}],"
                + "'actions':{'server':{'kind':'serverSelection'}}}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                // An empty value kept in the keystore reads back empty, as its length says.
                AndroidOSManager os = (AndroidOSManager) ClientOSManagerInterop.getInstance();
                // A zero-length value is stored, and both its length and the value read back are
                // checked to be zero.
                os.storeValueToKeystore("empty", new byte[0]);
                assertEquals(0, os.getKeystoreValueLength("empty"));
                assertEquals(0, os.retrieveValueFromKeystore("empty").length);
                host.tap("Server");
                assertTrue(host.frontActivity() instanceof ServerSelectionActivity);
                host.tap("OK_button");
                // OK with nothing chosen or typed puts an error on the server_url field and keeps
                // the screen open.
                assertEquals("Please choose or enter a server.", ((EditText) host.find("server_url")).getError().toString());
                // Row 1 is the second server in the definition's list. It becomes both the core's
                // server URL and the last URL kept by ServerSelectionActivity.
                host.row("list", 1);
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                assertEquals("b.example.com:8282", StandInCore.serverURL());
                assertEquals("b.example.com:8282", ServerSelectionActivity.getLastServerURL());
                // The about box's client reset: the splash, then the login; the server is forgotten.
                host.menu("About");
                host.tap("about_client_reset");
                assertEquals(LoginActivity.class, host.frontActivity().getClass());
                // After the reset, both the kept URL and the core's URL read as empty.
                assertEquals("", ServerSelectionActivity.getLastServerURL());
                assertEquals("", StandInCore.serverURL());
            }
        });
    }

    @Test
    public void chosenAndConfirmedLanguageChangesTheCaptions() throws Exception {
        // The captions map gives the Work Orders module a different caption under Deutsch, and
        // that caption is what the last check finds.
        useDefinition("{'languages':{'list':['English','Deutsch'],'captions':{'Deutsch':{'Work Orders':'Auftraege'}}},"
                + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "secret");
                ModuleMenuModelController core = ((ModuleMenuActivity) host.frontActivity()).getModelController();
                host.menu("Language");
                host.tap("Deutsch");
                host.tap("OK");
                // Choosing Deutsch and then answering dialog_cancel in the confirmation keeps
                // English, and the English caption is still shown.
                host.tap("dialog_cancel");
                assertEquals("English", core.getUserSelectedLanguage());
                host.find("Work Orders");
                host.menu("Language");
                host.tap("Deutsch");
                host.tap("OK");
                // Confirming with dialog_ok switches the language, and the module's caption
                // changes with it.
                host.tap("dialog_ok");
                assertEquals("Deutsch", core.getUserSelectedLanguage());
                host.find("Auftraege");
            }
        });
    }

    @Test
    public void aboutBoxShowsTheTextsAndKeepsTheTraceLevel() throws Exception {
        // Each about-box text comes from its matching key in the 'about' part of the definition.
        useDefinition("{'about':{'AboutBox_AppName':'Service Manager','AboutBox_AppPublishedVersion':'2.1',"
                + "'AboutBox_CopyrightText':'(c) Pelrolio'}," + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.tap("dialog_ok");
                host.menu("About");
                assertTrue(host.frontActivity() instanceof AboutBoxActivity);
                assertEquals("Service Manager", text(host, "about_app_name"));
                assertEquals("2.1", text(host, "about_app_version"));
                assertEquals("(c) Pelrolio", text(host, "about_copyright"));
                assertEquals("Reset Client", text(host, "about_client_reset"));
                // Choosing High and pressing OK goes back to login. Reopening About shows High
                // still selected in the trace-level spinner, so the choice was kept.
                host.menu("High");
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof LoginActivity);
                host.menu("About");
                assertEquals("High", ((Spinner) host.find("about_trace_level")).getSelectedItem());
            }
        });
    }

    @Test
    public void restartRequiredShowsTheSplashWhenTheLastActivityIsGone() throws Exception {
        useDefinition("{" + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                // The flag is set on the main thread. The logout that follows then ends on
                // SplashActivity instead of the login screen.
                host.onMain(new Callable<Void>() {
                    @Override
                    public Void call() {
                        AgentryAndroidClient.getInstance().setRestartRequired(true);
                        return null;
                    }
                });
                host.menu("Log Out");
                host.tap("Logout");
                assertTrue(host.frontActivity() instanceof SplashActivity);
            }
        });
    }

    /**
     * 'ask' is a two-button message: Yes runs the 'note' prompt and No runs 'later'. The prompt's
     * Send runs 'sent', which puts the typed text in place of {input}. 'remind' and 'tell' wait
     * one second before appearing.
     */
    private static final String DIALOGS = "'modules':[{'name':'Ask','action':'ask'},{'name':'Remind','action':'remind'},"
            + "{'name':'Tell','action':'tell'}],'actions':{"
            + "'ask':{'kind':'message','title':'Sync','message':'Send now?','buttons':2,'okText':'Yes','cancelText':'No',"
            + "'onOk':'note','onCancel':'later'},"
            + "'later':{'kind':'message','message':'Kept on the device.'},"
            + "'note':{'kind':'prompt','title':'Note','message':'Your note:','okText':'Send','onOk':'sent'},"
            + "'sent':{'kind':'message','message':'Sent: {input}'},"
            + "'remind':{'kind':'notification','title':'Reminder','message':'Order 4711 is due.','delaySecs':1,'vibrate':true},"
            + "'tell':{'kind':'message','title':'Note','message':'Sent while away.','delaySecs':1}}";

    @Test
    public void messageAndPromptFromTheCoreAreAnswered() throws Exception {
        useDefinition("{" + DIALOGS + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.tap("Ask");
                assertEquals("Send now?", text(host, "dialog_message"));
                host.tap("Yes");
                assertEquals("Your note:", text(host, "dialog_message"));
                host.type("input_prompt_field", "call me");
                // The client goes to the background and comes back: the prompt and its text stay.
                host.home();
                host.open();
                host.tap("Send");
                // The text typed before going to the background, "call me", comes back inside the
                // 'sent' message.
                assertEquals("Sent: call me", text(host, "dialog_message"));
                host.tap("dialog_ok");
                host.tap("Ask");
                host.tap("No");
                assertEquals("Kept on the device.", text(host, "dialog_message"));
                host.tap("dialog_ok");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    /** The client starts with AgentryClient.properties locking the phone to that orientation. */
    private void lockOrientation(String value) throws Exception {
        // Reads the private orientation field and saves its first value only once, so repeated
        // calls do not lose the original. It then sets the field to what the private
        // parseOrientation makes of the text.
        Values values = Values.getInstance(RuntimeEnvironment.getApplication());
        Field orientation = Values.class.getDeclaredField("_screenOrientation");
        orientation.setAccessible(true);
        if (_orientation == null) {
            _orientation = orientation.get(values);
        }
        Method parse = Values.class.getDeclaredMethod("parseOrientation", String.class);
        parse.setAccessible(true);
        orientation.set(values, parse.invoke(values, value));
    }

    private static int requested(Host host) throws Exception {
        return host.frontActivity().getRequestedOrientation();
    }

    @Test
    public void orientationLockFromThePropertiesHoldsOnEveryScreenAndAfterADialog() throws Exception {
        useDefinition("{'modules':[{'name':'Work Orders'},{'name':'Tell','action':'tell'}],"
                + "'actions':{'tell':{'kind':'message','message':'Kept.'}}}");
        // As a device set to Turkish reads it: "portrait" has an i.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            lockOrientation("portrait");
        } finally {
            // The default locale is put back in finally, so the Turkish setting cannot outlive the
            // parse even if it throws.
            Locale.setDefault(locale);
        }
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, requested(host));
                host.tap("Tell");
                host.tap("dialog_ok");
                // Answering a dialog releases its own lock, not the configured one.
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, requested(host));
                host.tap("Work Orders");
                // The module's own screen is also requested in portrait, not only the menu.
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, requested(host));
                // Turning the device leaves the locked screen set as it is.
                host.rotate();
                assertEquals(Configuration.ORIENTATION_PORTRAIT, host.frontActivity().getResources().getConfiguration().orientation);
            }
        });
    }

    @Test
    public void anUnknownOrientationLeavesTheScreensFreeToTurn() throws Exception {
        useDefinition("{" + MODULES + "}");
        // "sideways" is not an orientation name, so screens request SCREEN_ORIENTATION_UNSPECIFIED
        // and a rotation turns them to landscape.
        lockOrientation("sideways");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.tap("Work Orders");
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, requested(host));
                host.rotate();
                assertEquals(Configuration.ORIENTATION_LANDSCAPE, host.frontActivity().getResources().getConfiguration().orientation);
            }
        });
    }

    /**
     * 'chime' sounds 3 times, 1 s apart, from the moment it is tapped. 'later' waits 1 s and then
     * has 5 sounds set, 2 s apart.
     */
    private static final String CHIMES = "'modules':[{'name':'Chime','action':'chime'},{'name':'Later','action':'later'}],"
            + "'actions':{'chime':{'kind':'notification','title':'Due','message':'Order 4711','soundCount':3,'soundInterval':1},"
            + "'later':{'kind':'notification','title':'Due','message':'Order 4712','soundCount':5,'soundInterval':2,'delaySecs':1}}";

    @Test
    public void notificationSoundRepeatsByCountAndInterval() throws Exception {
        useDefinition("{" + CHIMES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.tap("Chime");
                // One sound on the tap, a second by 1.3 s and a third by 2.3 s. At 3.8 s the count
                // is still 3, so soundCount caps the repeats.
                assertEquals(1, host.sounds());
                host.waitFor(1300);
                assertEquals(2, host.sounds());
                host.waitFor(1000);
                assertEquals(3, host.sounds());
                host.waitFor(1500);
                assertEquals(3, host.sounds());
            }
        });
    }

    @Test
    public void theClientBackInFrontStopsTheRepeats() throws Exception {
        useDefinition("{" + CHIMES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.tap("Later");
                host.home();
                host.waitFor(1500);
                // After the 1 s delay, while in the background, only the first sound has played by
                // 1.5 s.
                assertEquals(1, host.sounds());
                host.tapNotification();
                host.waitFor(3000);
                // Three more seconds would span the next 2 s repeat, yet the count stays at 1 once
                // the tap brings the client to the front.
                assertEquals(1, host.sounds());
            }
        });
    }

    @Test
    public void whileHiddenTheCoreNotifiesAndTheTapBringsTheClientBack() throws Exception {
        useDefinition("{" + DIALOGS + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.tap("Remind");
                host.home();
                host.waitFor(1500);
                // The core's notification action shows as notification 31458, with the action's
                // message as its text.
                assertEquals("Order 4711 is due.", notification(31458).getNotification().extras.getString("android.text"));
                host.tapNotification();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // A one-button message while hidden becomes the dialog notification, which the core clears.
                host.tap("Tell");
                host.home();
                host.waitFor(1500);
                assertEquals("Sent while away.", notification(31459).getNotification().extras.getString("android.text"));
                host.tapNotification();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void dialogLeftWhileTheFrontActivityFinishesShowsOnTheNextOne() throws Exception {
        useDefinition("{" + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                host.menu("About");
                // The one-element array lets the Runnable, which runs on the main thread, hand the
                // dialog's ScreenResult back to the test.
                final ScreenResult[] result = new ScreenResult[1];
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AgentryAndroidClient client = AgentryAndroidClient.getInstance();
                        // The About screen is finished first, so the dialog has to show on the
                        // menu that comes back in front. Tapping OK there gives UI_OK.
                        client.getFrontActivity().finish();
                        result[0] = client.displayMessageDialog("Saved", "All saved.", 1, "OK", "", 0);
                    }
                });
                host.settle();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                assertEquals("All saved.", text(host, "dialog_message"));
                host.tap("dialog_ok");
                assertEquals(ScreenResult.UI_OK, result[0]);
            }
        });
    }

    @Test
    public void permissionErrorShowsItsDialog() throws Exception {
        useDefinition("{" + MODULES + "}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna", "pw");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main looper, like the other direct client calls. The
                        // dialog is titled "Permission denied", and OK leaves the menu in front.
                        AgentryAndroidClient.getInstance().permissionError("camera denied");
                    }
                });
                host.settle();
                assertEquals("Permission denied", text(host, "dialog_title"));
                host.tap("dialog_ok");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }
}
