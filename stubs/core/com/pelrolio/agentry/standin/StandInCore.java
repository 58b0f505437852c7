package com.pelrolio.agentry.standin;

import com.google.gson.Gson;
import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientOSManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.LoginInterop;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native core (libAgentryCore.so), which is not rebuilt: an engine with its own
 * database and sync protocol. It does the core's part for the client's jobs from a small
 * application definition (see {@link Definition}): it makes the three managers, shows the login,
 * accepts any non-empty user ID (a sign-in stand-in: no password check), shows the module menu and
 * opens a module. Like the core, it does its work on a thread of its own and hands UI work to the
 * UI thread through the UI manager.
 */
public final class StandInCore {
    /** System property naming the definition file; the default is stubs/definitions/default.json. */
    public static final String DEFINITION_PROPERTY = "agentry.definition";

    private static Definition _definition;
    private static ExecutorService _coreThread;
    private static final AtomicInteger _busy = new AtomicInteger();
    private static volatile boolean _running;
    /** Set once exitCore has ended the core: it shows nothing more. */
    private static volatile boolean _ended;
    /** From initializeCore until startCore: the client copies its files on a thread of its own. */
    private static volatile boolean _starting;
    private static volatile boolean _offline;
    private static volatile String _userID = "";
    private static volatile String _password = "";
    private static volatile String _serverURL = "";
    /** The values the user changed since the last transmit, which the next one sends. */
    private static final List<String> _changes = new CopyOnWriteArrayList<String>();
    /** What the client told the core, and the push token it gave when asked, the first first. */
    private static final List<String> _received = new CopyOnWriteArrayList<String>();
    /** Set once the user has left the definition's demo mode. */
    static volatile boolean demoExited;

    private StandInCore() {
    }

    public static Definition definition() {
        if (_definition == null) {
            String path = System.getProperty(DEFINITION_PROPERTY, "stubs/definitions/default.json");
            try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
                _definition = new Gson().fromJson(reader, Definition.class);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the application definition " + path, e);
            }
        }
        return _definition;
    }

    /** A new process: the core has not started. */
    static void reset() {
        _received.clear();
        _running = false;
        _starting = false;
        _ended = false;
        _definition = null;
        for (Class<?> managerClass : new Class<?>[] {ClientAppManagerInterop.class, ClientUIManagerInterop.class, ClientOSManagerInterop.class}) {
            try {
                forgetManager(managerClass);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new process has no managers yet: a run before this one in the same JVM may. */
    private static void forgetManager(Class<?> managerClass) throws IllegalAccessException {
        for (Class<?> c = managerClass; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getName().equals("_instance") && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** AgentryCore.initializeCore: the core constructs the managers from the classes it is given. */
    static void initialize(Class<?>... managerClasses) {
        _definition = null;
        definition();
        demoExited = false;
        _serverURL = "";
        _changes.clear();
        BuiltIns.reset();
        _coreThread = Executors.newSingleThreadExecutor();
        _starting = true;
        // Busy from here until startCore, which the client calls from a thread of its own.
        _busy.set(1);
        for (Class<?> managerClass : managerClasses) {
            try {
                forgetManager(managerClass);
                Constructor<?> constructor = managerClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot construct " + managerClass.getName(), e);
            }
        }
    }

    /** AgentryCore.startCore: shows the login. */
    static void start() {
        _running = true;
        _starting = false;
        _offline = false;
        onCoreThread(new Runnable() {
            @Override
            public void run() {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new LoginInterop().createUI();
                    }
                });
            }
        });
        _busy.decrementAndGet();
    }

    /** AgentryCore.exitCore. */
    static void exit() {
        _running = false;
        _ended = true;
    }

    /** @return whether exitCore has ended the core (Exit, Log Out) */
    public static boolean hasEnded() {
        return _ended;
    }

    public static boolean isRunning() {
        return _running;
    }

    /** @return whether the client is still starting the core (which a loaded machine makes slow) */
    public static boolean isStarting() {
        return _starting;
    }

    /** True while the core thread has work queued or running; the host waits for it to settle. */
    public static boolean isBusy() {
        return _busy.get() > 0;
    }

    static String userID() {
        return _userID;
    }

    static String password() {
        return _password;
    }

    /** The password change: the idle re-login asks for the new password. */
    static void setPassword(String password) {
        _password = password == null ? "" : password;
    }

    /** The server the user chose in the server selection, which the transmit uses; empty: none chosen. */
    public static String serverURL() {
        return _serverURL;
    }

    static void setServerURL(String url) {
        _serverURL = url == null ? "" : url;
    }

    /** The client reset: the user, the password and the chosen server are forgotten. */
    static void forgetUser() {
        _userID = "";
        _password = "";
        _serverURL = "";
    }

    static void received(String what) {
        _received.add(what);
    }

    /** @return what the client told the core, and the push token it gave when asked, the first first */
    public static List<String> received() {
        return _received;
    }

    /** A value the user changed (e.g. "Quantity=5"): the next transmit sends it. */
    public static void recordChange(String change) {
        _changes.add(change);
    }

    /** What a transmit sends: the login user and the values changed since the last transmit. */
    static List<String> valuesToSend() {
        List<String> values = new ArrayList<String>();
        values.add("user=" + _userID);
        values.addAll(_changes);
        return values;
    }

    /** The server acknowledged the first count changes: they are not sent again. */
    static void transmitted(int count) {
        for (int i = 0; i < count; i++) {
            _changes.remove(0);
        }
    }

    static boolean offline() {
        return _offline;
    }

    static void setOffline(boolean offline) {
        _offline = offline;
    }

    /**
     * The login's processInput: an empty user ID is refused with a message, after which the
     * login prompts again; any other user ID logs in, closes the login and shows the module menu.
     */
    static boolean login(final LoginInterop login, String userID, String password) {
        if (userID == null || userID.trim().isEmpty()) {
            onCoreThread(new Runnable() {
                @Override
                public void run() {
                    Definition.Login texts = definition().login;
                    ClientUIManagerInterop.getInstance().displayMessageDialog(texts.emptyUserTitle,
                            texts.emptyUserMessage, 1, "OK", "", 0, true);
                }
            });
            return false;
        }
        _userID = userID;
        _password = password == null ? "" : password;
        onCoreThread(new Runnable() {
            @Override
            public void run() {
                // A logged-in core asks for the device's push token (empty: none yet), as its server sends to it.
                received("push token " + ClientAppManagerInterop.getInstance().getFcmToken());
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        login.destroyUI();
                        new ModuleMenuController().createUI();
                        BuiltIns.started();
                    }
                });
            }
        });
        return true;
    }

    /** The login's uiComplete: closing or exiting the login exits the client. */
    static void loginComplete(ScreenResult result) {
        if (result == ScreenResult.UI_CLOSE || result == ScreenResult.UI_CANCEL) {
            shutDown();
        }
    }

    /** ClientAppManagerInterop.shutDown: the core ends and the client exits. */
    static void shutDown() {
        onCoreThread(new Runnable() {
            @Override
            public void run() {
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModuleMenuController.closeAll();
                        ClientAppManagerInterop.getInstance().exitCore(false);
                    }
                });
            }
        });
    }

    static void onCoreThread(final Runnable work) {
        _busy.incrementAndGet();
        _coreThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    _busy.decrementAndGet();
                }
            }
        });
    }

    /** The core's queueWorkOnUIthread: work for the UI runs on the UI thread. */
    static void onUiThread(Runnable work) {
        ClientUIManagerInterop.getInstance().runOnUiThread(work, false, false);
    }
}
