/*
 * Drives the client the way another app would: each test logs in through Host, starts an
 * IPCIntents request for a result, then checks the result code and the extras that come back. The
 * @Before definition gives an Inventory module with a rule, a transaction and a one-field wizard
 * screen, a Transmit module, and two actions that either open a screen set or show a message. The
 * request and rule helpers build every intent, so each carries the module name plus one name
 * extra. The tests check three things: a rule's answer follows an edit made on screen, a
 * transaction reaches the server on transmit, and requests made outside a login are refused.
 */
package com.pelrolio.agentry.client.android.ipc;

import static com.pelrolio.agentry.standin.Helpers.notification;
import static com.pelrolio.agentry.standin.Helpers.text;
import static com.pelrolio.agentry.standin.Helpers.useDefinition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;
import com.pelrolio.agentry.client.android.ui.screensets.WizardScreenSetActivity;
import com.pelrolio.agentry.standin.Host;
import com.pelrolio.agentry.standin.StandInCore;
import com.pelrolio.agentry.standin.StandInServer;
import com.pelrolio.agentry.standin.TransmitController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app's requests (IPCIntents) through IPCActivity, started for a result as that app does. */
@RunWith(RobolectricTestRunner.class)
public class IPCJobsTest {
    /**
     * A single Host per test instance; every test hands its steps to it as a Host.Script through
     * run.
     */
    private final Host _host = new Host(null, null);

    @Before
    public void definition() throws Exception {
        // Rule Stock reads Quantity, and the wizard field for Quantity starts at '10', so the
        // first rule request answers "10". The 'note' and 'frost' actions can be run by name from
        // another app even though no module points at them.
        useDefinition("{'modules':[{'name':'Inventory','rules':{'Stock':'Quantity'},'transactions':['Count'],"
                + "'screenSet':{'kind':'wizard','screens':[{'widgets':[{'label':'Quantity','value':'10'}]}]}},"
                + "{'name':'Transmit','action':'transmit'}],"
                + "'actions':{'transmit':{'kind':'transmit'},'note':{'kind':'screenSet','screenSet':{'kind':'wizard','caption':'Note'}},"
                + "'frost':{'kind':'message','title':'Frost','message':'Cover the beds.'}}}");
    }

    @After
    public void clear() {
        // System properties last for the whole JVM, so clearing both here stops one test's
        // definition or server port from reaching the next test.
        System.clearProperty(StandInCore.DEFINITION_PROPERTY);
        System.clearProperty(TransmitController.PORT_PROPERTY);
    }

    /**
     * Builds the action's intent with the module name and one name under the given extra key. For
     * example, rule("Inventory", "Stock") gives ACTION_EVALUATE_RULE with EXTRA_MODULE_NAME
     * Inventory and EXTRA_RULE_NAME Stock.
     */
    private static Intent request(String action, String module, String nameExtra, String name) {
        return new Intent(action).putExtra(IPCIntents.EXTRA_MODULE_NAME, module).putExtra(nameExtra, name);
    }

    private static Intent rule(String module, String rule) {
        return request(IPCIntents.ACTION_EVALUATE_RULE, module, IPCIntents.EXTRA_RULE_NAME, rule);
    }

    @Test
    public void anotherAppEvaluatesARuleRunsAnActionAndExecutesATransaction() throws Exception {
        // try-with-resources closes the server when the test ends. Its port is read back and set
        // as TransmitController.PORT_PROPERTY before the client runs, so the transmit talks to
        // this server.
        try (final StandInServer server = new StandInServer(0, "localhost", 0)) {
            System.setProperty(TransmitController.PORT_PROPERTY, Integer.toString(server.port()));
            _host.run(new Host.Script() {
                @Override
                public void run(Host host) throws Exception {
                    host.logIn("anna");
                    // No edit has been made yet, so the rule answers the definition's starting
                    // value of "10".
                    Instrumentation.ActivityResult answer = host.startForResult(rule("Inventory", "Stock"));
                    assertEquals(IPCIntents.RESULT_OK, answer.getResultCode());
                    assertEquals("10", answer.getResultData().getStringExtra(IPCIntents.EXTRA_RULE_RESULT));
                    host.open();
                    host.tap("Inventory");
                    host.type("edit_text_for_string_integer_decimal", "5");
                    host.tap("wizard_screen_finish_button");
                    // After 5 is typed and the wizard is finished, the same rule answers "5". The
                    // rule therefore reads the stored value, not the definition's.
                    answer = host.startForResult(rule("Inventory", "Stock"));
                    assertEquals("5", answer.getResultData().getStringExtra(IPCIntents.EXTRA_RULE_RESULT));

                    answer = host.startForResult(request(IPCIntents.ACTION_RUN_ACTION, "Inventory", IPCIntents.EXTRA_ACTION_NAME, "note"));
                    assertEquals(IPCIntents.RESULT_OK, answer.getResultCode());
                    // The run-action request leaves the note screen set in front. The expected
                    // title keeps the leading space the toolbar's title text has.
                    WizardScreenSetActivity note = (WizardScreenSetActivity) host.frontActivity();
                    assertEquals(" Note", text(note.getTopToolbar().findViewById(R.id.title)));
                    host.back();

                    // These properties travel as EXTRA_TRANSACTION_PROPERTIES, and Bin=B-07 later
                    // shows up in the server's acknowledgement.
                    Bundle properties = new Bundle();
                    properties.putString("Bin", "B-07");
                    answer = host.startForResult(request(IPCIntents.ACTION_EXECUTE_TRANSACTION, "Inventory",
                            IPCIntents.EXTRA_TRANSACTION_NAME, "Count").putExtra(IPCIntents.EXTRA_TRANSACTION_PROPERTIES, properties));
                    assertEquals(IPCIntents.RESULT_OK, answer.getResultCode());
                    host.tap("Transmit");
                    // The acknowledgement lists the user, Quantity=5 from the edited screen and
                    // Bin=B-07 from the request. This shows that both the screen edit and the
                    // transaction's property reached the server in one transmit.
                    host.waitFor("Transmit complete: the server acknowledged user=anna, Quantity=5, Bin=B-07 from CN=agentry-client.");
                }
            });
        }
    }

    @Test
    public void aMessageOfAnotherAppsActionStaysAsTheClientsNotification() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.logIn("anna");
                assertEquals(IPCIntents.RESULT_OK, host.startForResult(
                        request(IPCIntents.ACTION_RUN_ACTION, "Inventory", IPCIntents.EXTRA_ACTION_NAME, "frost")).getResultCode());
                // A message action run for another app is left behind as a notification, read here
                // by id 31459, whose text is the action's message. Tapping it brings the module
                // menu to the front.
                assertEquals("Cover the beds.", notification(31459).getNotification().extras.getString("android.text"));
                host.tapNotification();
                assertTrue(host.frontActivity() instanceof ModuleMenuActivity);
            }
        });
    }

    @Test
    public void beforeLoginAndAfterLogoutAnswersNotLoggedIn() throws Exception {
        _host.run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.tap("dialog_ok");
                host.waitFor("UserIdEditText");
                // With the login screen up and nobody logged in, a rule request answers
                // RESULT_NOT_LOGGED_IN instead of a result.
                assertEquals(IPCIntents.RESULT_NOT_LOGGED_IN, host.startForResult(rule("Inventory", "Stock")).getResultCode());
                host.type("UserIdEditText", "anna");
                host.tap("OK_button");
                host.menu("Log Out");
                host.tap("Logout");
                // After logging out, the same request is refused again in the same way.
                assertEquals(IPCIntents.RESULT_NOT_LOGGED_IN, host.startForResult(rule("Inventory", "Stock")).getResultCode());
            }
        });
    }
}
