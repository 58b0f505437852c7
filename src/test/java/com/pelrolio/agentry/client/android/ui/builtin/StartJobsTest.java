/*
 * Drives the client's startup under Robolectric through a scripted host: the launch dialog,
 * permissions, the login screen, the module menu, a module's screen set, offline mode, log-out and
 * exit. Most scripts start at logIn. A few call launch and dismiss the first dialog themselves, so
 * they can check what comes before the login. Tests that need a different module list or login
 * setup call useDefinition before the script runs, and the teardown clears the definition property
 * so the next test gets the default. Two tests give the host a PrintStream and check the last
 * lines it printed to confirm that the client ended.
 */
package com.pelrolio.agentry.client.android.ui.builtin;

import static com.pelrolio.agentry.standin.Helpers.text;
import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.widget.Button;
import android.widget.EditText;

import com.pelrolio.agentry.client.android.ui.screensets.TabbedScreenSetActivity;
import com.pelrolio.agentry.core.mvc.ModuleMenuModelController;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The start's jobs through the program as it joins: launch, log in, module menu, log out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Scripts of tests that need printed output build their own host instead of using this one.
     */
    private final Host _host = new Host(null, null);

    @After
    public void defaultDefinition() {
        // Clears the definition property so a definition chosen by one test does not carry into
        // the next.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
    }

    @Test
    public void launchShowsLoginAndLogsInToTheModuleMenu() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // Launch shows a dialog with an OK button first; the login screen only comes after
                // it is dismissed.
                host.launch();
                assertEquals("OK", text(host, "dialog_ok"));
                host.tap("dialog_ok");
                assertTrue(host.frontActivity() instanceof LoginActivity);
                // In the default definition, a user ID with no password is enough to reach the
                // module menu.
                host.type("UserIdEditText", "anna");
                host.tap("OK_button");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // find is used here as a check that the default definition's Work Orders and
                // Inventory modules are listed.
                host.find("Work Orders");
                host.find("Inventory");
            }
        });
    }

    @Test
    public void deniedPermissionsShowTheToastAndDoNotStart() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // Permissions are set to be denied before launch, so the client's permission
                // request fails.
                host.grantPermissions(false);
                host.launch();
                host.tap("dialog_ok");
                assertTrue(host.frontActivity() instanceof StartupActivity);
                assertEquals("Application won't work properly", ShadowToast.getTextOfLatestToast());
                assertFalse(StandInCore.isRunning());
            }
        });
    }

    @Test
    public void emptyUserIdIsRefusedWithTheMessageAndPromptedAgain() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                // An empty user ID is refused with a message dialog instead of a login.
                host.logIn("");
                assertEquals("A user ID is required.", text(host, "dialog_message"));
                host.tap("dialog_ok");
                assertTrue(host.frontActivity() instanceof LoginActivity);
                // After the dialog is dismissed, the login screen is usable again: its OK button
                // is enabled and the password field is empty.
                assertTrue(((Button) host.find("OK_button")).isEnabled());
                assertEquals("", text(host, "PasswordEditText"));
            }
        });
    }

    @Test
    public void chosenModuleOpensItsScreenSetAndBackReturnsToTheMenu() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                host.tap("Inventory");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
                host.find("Inventory");
                // Back from a module's screen set returns to the module menu, not to the login.
                host.back();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void singleModuleOpensWithoutTheMenu() throws Exception {
        // A definition with a single module makes the login go straight to that module's screen
        // set, skipping the menu.
        useDefinition("{\"modules\":[{\"name\":\"Only\"}]}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                assertTrue(host.frontActivity() instanceof TabbedScreenSetActivity);
            }
        });
    }

    @Test
    public void workOfflineAndOnline() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                // The model controller is taken once, and both checks read the offline flag from
                // the same instance.
                ModuleMenuModelController core = ((ModuleMenuActivity) host.frontActivity()).getModelController();
                host.menu("Work Offline");
                assertTrue(core.currentlyOffline());
                host.menu("Work Online");
                assertFalse(core.currentlyOffline());
            }
        });
    }

    @Test
    public void logOutAsksAndShutsDown() throws Exception {
        // Output is captured with auto-flush on, so all printed lines are in the buffer when the
        // assertion below reads it.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Host(new PrintStream(printed, true), null).run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                // Log Out asks for confirmation in its own activity before anything shuts down.
                host.menu("Log Out");
                assertTrue(host.frontActivity() instanceof LogoutDialogActivity);
                host.tap("Cancel");
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
                // Back from the module menu opens the same log-out confirmation.
                host.back();
                assertTrue(host.frontActivity() instanceof LogoutDialogActivity);
                host.tap("Logout");
                assertFalse(StandInCore.isRunning());
                host.show("tap Logout");
            }
        });
        // The capture must end with the heading that show printed, followed by the line reporting
        // that the client ended. Anything printed after the last step would make this fail.
        assertTrue(printed.toString().endsWith("== tap Logout" + System.lineSeparator() + "the client ended" + System.lineSeparator()));
    }

    @Test
    public void exitOnTheLoginEndsTheClient() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        new Host(new PrintStream(printed, true), null).run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.tap("dialog_ok");
                // On the login screen, the Cancel button is the exit, which the heading below
                // calls Exit.
                host.tap("Cancel_button");
                host.show("tap Exit");
            }
        });
        assertTrue(printed.toString().endsWith("== tap Exit" + System.lineSeparator() + "the client ended" + System.lineSeparator()));
    }

    @Test
    public void demoModeDisablesTheFieldsUntilExitDemo() throws Exception {
        // A demo login with user IDs forced to lower case, and two modules.
        useDefinition("{\"login\":{\"demo\":true,\"userIdCase\":\"LOWER\"},\"modules\":[{\"name\":\"A\"},{\"name\":\"B\"}]}");
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.tap("dialog_ok");
                // In demo mode the user ID field stays disabled until the Exit Demo button is
                // tapped.
                assertFalse(host.find("UserIdEditText").isEnabled());
                host.tap("ExitDemo_button");
                assertTrue(host.find("UserIdEditText").isEnabled());
                // A lower-case user ID field lowers every capital, also in styled (spanned) text.
                final EditText user = (EditText) host.find("UserIdEditText");
                // The text is set on the main thread, where the view lives; a SpannableString
                // checks the lowering on styled text, not just plain strings.
                host.onMain(() -> { user.setText(new SpannableString("AnnA")); return null; });
                assertEquals("anna", user.getText().toString());
            }
        });
    }
}
