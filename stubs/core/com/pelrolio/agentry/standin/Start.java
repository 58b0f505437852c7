package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.client.android.ipc.IPCIntents;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app under Robolectric, the Android host here, from its launcher with the
 * stand-in core, and takes a person's steps, one a line, from a file or standard input:
 * <pre>
 *   type ID TEXT     types TEXT into the edit field ID
 *   done             presses the keyboard's Done on the focused field
 *   tap ID|TEXT      taps the view with that id name or text
 *   long ID|TEXT     long-presses the view with that id name or text
 *   menu TEXT        picks the action-bar menu entry TEXT
 *   link URL         taps a link to URL on the web page (an HTML widget)
 *   row ID N         picks row N (0 is the first) of the list ID
 *   back             presses Back
 *   swipe left|right swipes across the screen (record navigation); over the signature window, a stroke
 *   outside          taps outside a window that floats (an overlay)
 *   rotate           turns the device between portrait and landscape
 *   wait SECONDS     waits that long
 *   show             shows the screen again
 *   deny             refuses the permissions the app asks for from then on
 *   home             presses Home (the app goes to the background)
 *   open             taps the app's icon: the app comes back from the background
 *   notification     taps the app's latest notification
 *   location on|off  turns the device's location on or off
 *   push token TEXT  plays the push service: a new token TEXT for the app
 *   push message TEXT plays the push service: a message whose notification shows TEXT
 *   network on|off   turns the device's network on or off
 *   result TEXT      plays the other app's part: answers the latest start for a result (a file
 *                    pick, a scan) with OK and TEXT (a file path or a scanned code)
 *   ipc rule|action|transaction MODULE|NAME[|KEY=VALUE...]
 *                    plays another app: starts the request for a result and prints the answer;
 *                    the app is in the background then, as after home
 * </pre>
 * After launching and after each step it prints the front activity and the ids and texts of its
 * visible views, and writes a PNG of the screen to target/screens. Once the client has ended (Exit,
 * Log Out) it prints that and takes no more steps.
 * Usage: stubs/start.sh [STEPS_FILE] (definition: -Dagentry.definition=FILE)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) throws Exception {
        // The test runs in Robolectric's class loader, so the steps reach it as a file.
        File steps = args.length > 0 ? new File(args[0]) : File.createTempFile("steps", ".txt");
        if (args.length == 0) {
            Files.copy(System.in, steps.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("agentry.steps", steps.getAbsolutePath());
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        new Host(System.out, new File(System.getProperty("agentry.screens", "target/screens"))).run(new Host.Script() {
            @Override
            public void run(Host host) throws Exception {
                host.launch();
                host.show("launch");
                for (String step : Files.readAllLines(new File(System.getProperty("agentry.steps")).toPath())) {
                    String line = step.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // The step's own output (an answer, a start no activity handles) comes under its line.
                    System.out.println("== " + line);
                    try {
                        step(host, line);
                    } catch (Exception e) {
                        System.out.println("(step failed: " + e.getMessage() + ")");
                    }
                    host.show(null);
                    if (host.ended()) {
                        break;
                    }
                }
                // The steps are done: the start ends, also where a dialog still waits on the UI thread.
                System.out.flush();
                System.exit(0);
            }
        });
    }

    /** Another app's request (IPCIntents): the module, the rule, action or transaction, and the transaction's properties. */
    private static void ipc(Host host, String kind, String[] parts) throws Exception {
        android.content.Intent intent = new android.content.Intent()
                .putExtra(IPCIntents.EXTRA_MODULE_NAME, parts[0]);
        if (kind.equals("rule")) {
            intent.setAction(IPCIntents.ACTION_EVALUATE_RULE).putExtra(IPCIntents.EXTRA_RULE_NAME, parts[1]);
        } else if (kind.equals("action")) {
            intent.setAction(IPCIntents.ACTION_RUN_ACTION).putExtra(IPCIntents.EXTRA_ACTION_NAME, parts[1]);
        } else {
            android.os.Bundle properties = new android.os.Bundle();
            for (int i = 2; i < parts.length; i++) {
                properties.putString(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            }
            intent.setAction(IPCIntents.ACTION_EXECUTE_TRANSACTION).putExtra(IPCIntents.EXTRA_TRANSACTION_NAME, parts[1])
                    .putExtra(IPCIntents.EXTRA_TRANSACTION_PROPERTIES, properties);
        }
        android.app.Instrumentation.ActivityResult answer = host.startForResult(intent);
        System.out.println(answer == null ? "(no answer)" : "(answer: result code " + answer.getResultCode() + ", extras "
                + (answer.getResultData() == null ? null : answer.getResultData().getExtras()) + ")");
    }

    private static void step(Host host, String line) throws Exception {
        List<String> words = new ArrayList<String>(Arrays.asList(line.split("\\s+", 3)));
        String verb = words.get(0);
        switch (verb) {
            case "type":
                host.type(words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "tap":
                host.tap(line.substring(4).trim());
                break;
            case "done":
                host.done();
                break;
            case "long":
                host.longPress(line.substring(5).trim());
                break;
            case "menu":
                host.menu(line.substring(5).trim());
                break;
            case "link":
                host.link(words.get(1));
                break;
            case "row":
                host.row(words.get(1), Integer.parseInt(words.get(2).trim()));
                break;
            case "back":
                host.back();
                break;
            case "swipe":
                host.swipe("left".equals(words.get(1)));
                break;
            case "outside":
                host.tapOutside();
                break;
            case "rotate":
                host.rotate();
                break;
            case "wait":
                host.waitFor((long) (Double.parseDouble(words.get(1)) * 1000));
                break;
            case "deny":
                host.grantPermissions(false);
                break;
            case "location":
                host.location("on".equals(words.get(1)));
                break;
            case "result":
                host.result(line.substring(7).trim());
                break;
            case "home":
                host.home();
                break;
            case "open":
                host.open();
                break;
            case "notification":
                host.tapNotification();
                break;
            case "ipc":
                ipc(host, words.get(1), words.get(2).split("\\s*\\|\\s*"));
                break;
            case "push":
                if (words.get(1).equals("token")) {
                    host.pushToken(words.get(2));
                } else {
                    host.pushMessage(words.get(2));
                }
                break;
            case "network":
                host.network("on".equals(words.get(1)));
                break;
            case "show":
                host.settle();
                break;
            default:
                throw new IllegalArgumentException("unknown step '" + verb + "'");
        }
    }
}
