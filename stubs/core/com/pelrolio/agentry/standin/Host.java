package com.pelrolio.agentry.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelrolio.agentry.client.android.ui.builtin.ModuleMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The Android host's part under Robolectric, for the start and the tests: it points the app at
 * the stand-in core's library files, grants the permissions the app asks for (unless told to
 * refuse them), starts the activities that the app starts and finishes those that finish, as
 * Android would, runs the services that the app starts until they stop, gives the device a
 * location (-Dagentry.location=LATITUDE,LONGITUDE), and takes a person's steps (type, tap, pick a
 * row, back, wait) on the front activity. The steps run on a thread of their own and hand their
 * work to the UI thread, which keeps dispatching messages, also while a modal dialog runs its own
 * loop.
 */
public class Host {
    /** A script of steps, run on the driver thread. */
    public interface Script {
        void run(Host host) throws Exception;
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        boolean resumed = true;
        boolean stopped;
        /** The request that started it for a result, which its finish answers. */
        Request request;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /** A start for a result: the activity that asked, its request code and intent. */
    private static final class Request {
        final Activity caller;
        final int code;
        final Intent intent;
        /** The answer, once it came. */
        android.app.Instrumentation.ActivityResult answer;

        Request(Activity caller, int code, Intent intent) {
            this.caller = caller;
            this.code = code;
            this.intent = intent;
        }
    }

    private final List<Entry> _stack = new ArrayList<Entry>();
    /** The request codes of the activity starts not yet handled. */
    private final Map<Intent, Integer> _requestCodes = new java.util.IdentityHashMap<Intent, Integer>();
    /** The latest start for a result that is not answered yet. */
    private Request _latestRequest;
    /** The starts that went to other apps (no activity of the app handles them). */
    private final List<Intent> _otherApps = new ArrayList<Intent>();
    private final Map<String, ServiceController<? extends Service>> _services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private int _startId;
    private final Handler _main = new Handler(Looper.getMainLooper());
    private final PrintStream _out;
    private final File _screens;
    private volatile boolean _done;
    private boolean _grantPermissions = true;
    private int _shots;
    private android.widget.Toast _lastToast;
    private int _soundsShown;
    /** How many of the stand-in core's received items were printed; the push messages sent. */
    private int _receivedShown;
    private int _messages;

    /**
     * @param out where each screen is printed, or null to print nothing
     * @param screens folder for a PNG of each screen, or null for none
     */
    public Host(PrintStream out, File screens) {
        _out = out;
        _screens = screens;
    }

    /** The answer to the app's permission requests from now on. */
    public void grantPermissions(boolean grant) {
        _grantPermissions = grant;
    }

    /** Runs the script; call on the UI (test) thread. */
    public void run(final Script script) throws Exception {
        final Exception[] failure = new Exception[1];
        Thread driver = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    script.run(Host.this);
                } catch (Throwable t) {
                    failure[0] = t instanceof Exception ? (Exception) t : new RuntimeException(t);
                } finally {
                    _main.post(new Runnable() {
                        @Override
                        public void run() {
                            _done = true;
                        }
                    });
                }
            }
        }, "host-steps");
        driver.start();
        MessageQueue queue = Looper.myQueue();
        Method next = MessageQueue.class.getDeclaredMethod("next");
        next.setAccessible(true);
        Field target = Message.class.getDeclaredField("target");
        target.setAccessible(true);
        while (!_done) {
            Message message = (Message) next.invoke(queue);
            Handler handler = message == null ? null : (Handler) target.get(message);
            if (handler != null) {
                handler.dispatchMessage(message);
            }
        }
        driver.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs work on the UI thread and returns its result. */
    public <T> T onMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<T>(work);
        _main.post(task);
        return task.get(60, TimeUnit.SECONDS);
    }

    private void onMain(final Runnable work) throws Exception {
        onMain(new Callable<Void>() {
            @Override
            public Void call() {
                work.run();
                return null;
            }
        });
    }

    /** This class loader's copy of the native libraries. */
    private static File _nativeLibraryDir;

    /**
     * The JVM loads a library into one class loader only, and each Robolectric sandbox (a test in
     * native graphics mode, say) has its own: each gets a copy, as each app gets its own on a device.
     */
    private static String nativeLibraryDir() {
        if (_nativeLibraryDir == null) {
            try {
                File copy = java.nio.file.Files.createTempDirectory("native").toFile();
                copy.deleteOnExit();
                for (File library : new File(System.getProperty("agentry.nativeLibraryDir", "target/native")).listFiles()) {
                    java.nio.file.Files.copy(library.toPath(), new File(copy, library.getName()).toPath());
                    new File(copy, library.getName()).deleteOnExit();
                }
                _nativeLibraryDir = copy;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return _nativeLibraryDir.getPath();
    }

    /** Starts the app from its launcher, as the home screen does. */
    public void launch() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A new process: Robolectric keeps the app's static state from a run before this one.
                StandInCore.reset();
                org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
                try {
                    Field shown = com.pelrolio.agentry.client.android.AgentryAndroidClient.class.getDeclaredField("_moduleMenuShown");
                    shown.setAccessible(true);
                    shown.set(null, false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                ModuleMenuActivity.setAllowSkipModuleMenu(true);
                Application app = RuntimeEnvironment.getApplication();
                app.getApplicationInfo().nativeLibraryDir = nativeLibraryDir();
                fix(app);
                // The device has a camera (a scanner app can scan) and an accelerometer (it can be shaken).
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
                android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                if (sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER) == null) {
                    shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
                }
                StandInMediaStore.install(app);
                // The device plays sounds, each half a second long; the host counts the plays.
                ShadowSoundPlayer.PLAYS.set(0);
                _soundsShown = 0;
                _receivedShown = 0;
                ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                    @Override
                    public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                        return new ShadowMediaPlayer.MediaInfo(500, 0);
                    }
                });
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                }
                start(intent);
            }
        });
        settle();
    }

    /** Launches the app, answers the permission explanation and logs in with that user ID. */
    public void logIn(String userID) throws Exception {
        logIn(userID, null);
    }

    /** The same with that password (null: none typed). */
    public void logIn(String userID, String password) throws Exception {
        launch();
        tap("dialog_ok");
        // The core starts on a thread of its own: on a loaded machine the login shows later.
        waitFor("UserIdEditText");
        type("UserIdEditText", userID);
        if (password != null) {
            type("PasswordEditText", password);
        }
        tap("OK_button");
    }

    /** Lets the app and the core finish what they are doing: started activities start, finished ones end. */
    public void settle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 3; round++) {
            boolean changed = onMain(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean moved = false;
                    for (View root : windowRoots()) {
                        moved |= frame(root);
                    }
                    return moved | startActivities() | finishActivities() | runServices() | followOrientationLock();
                }
            });
            boolean idle = onMain(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(Looper.getMainLooper()).isIdle();
                }
            });
            quiet = changed || !idle || (StandInCore.isBusy() && (round < 30 || StandInCore.isStarting())) ? 0 : quiet + 1;
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** As a device does, the screen turns to the orientation that the front activity locks it to. */
    private boolean followOrientationLock() {
        Entry front = front();
        if (front == null || front.controller.get().isFinishing()) {
            return false;
        }
        int requested = front.controller.get().getRequestedOrientation();
        boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        boolean portrait = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        boolean isLandscape = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (landscape == isLandscape || portrait != isLandscape) {
            return false;
        }
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        changeConfiguration(front);
        return true;
    }

    /** Tells the activity of the new configuration; one that Android recreates for it shows again. */
    private static void changeConfiguration(Entry entry) {
        Activity before = entry.controller.get();
        entry.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        if (entry.controller.get() != before) {
            entry.controller.visible();
        }
    }

    /**
     * A frame: as each drawing does, views step their scroll animation (a drawer sliding open).
     * @return whether a view moved, so that the animation still runs
     */
    private static boolean frame(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        long before = place(view);
        view.computeScroll();
        boolean moved = place(view) != before;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            moved |= frame(((ViewGroup) view).getChildAt(i));
        }
        return moved;
    }

    private static long place(View view) {
        long place = view.getScrollX() * 31L + view.getScrollY();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            place = place * 31 + child.getLeft() * 7L + child.getTop();
        }
        return place;
    }

    /** The device finds its location (-Dagentry.location), by the satellites and by the network alike. */
    private static void fix(Application app) {
        String[] latLon = System.getProperty("agentry.location", "48.1372,11.5756").split(",");
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(latLon[0].trim()));
            location.setLongitude(Double.parseDouble(latLon[1].trim()));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }
    }

    /** Turns the device's location on or off, as a person does in the settings. */
    public void location(final boolean on) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                Application app = RuntimeEnvironment.getApplication();
                ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
                locations.setLocationEnabled(on);
                if (on) {
                    fix(app);
                } else {
                    // With the location off Android knows no last location.
                    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
                    locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
                }
            }
        });
        settle();
    }

    /** Creates and starts the services that the app starts, destroys those that stop; the running ones are listed as running. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = _services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    print("(no service of the app is " + name + ")");
                    continue;
                }
                _services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++_startId);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = _services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<String>(_services.keySet())) {
            if (shadowOf(_services.get(name).get()).isStoppedBySelf()) {
                _services.remove(name).destroy();
                changed = true;
            }
        }
        if (changed) {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
            for (String name : _services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                info.started = true;
                running.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        }
        return changed;
    }

    /** Answers a permission request as the permission controller would: all granted, or all refused. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Activity activity = front().controller.get();
        Integer code = _requestCodes.remove(request);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = _grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (_grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        activity.onRequestPermissionsResult(code == null ? 0 : code, names, results);
    }

    private boolean startActivities() {
        // The shadow hands out the latest start first; Android starts them in the order asked for.
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        // The starts' request codes: every activity's shadow hands out those of all.
        ShadowActivity.IntentForResult forResult;
        while (front() != null && (forResult = shadowOf(front().controller.get()).getNextStartedActivityForResult()) != null) {
            _requestCodes.put(forResult.intent, forResult.requestCode);
        }
        for (Intent next : intents) {
            start(next);
        }
        return !intents.isEmpty();
    }

    private void start(Intent intent) {
        start(intent, null);
    }

    /** @param asked another app's start for a result, or null: the request is the front activity's, if any */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, Request asked) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            answerPermissions(intent);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info == null || info.activityInfo == null ? null : info.activityInfo.name;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = name == null ? null : (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            activityClass = null;
        }
        Integer code = _requestCodes.remove(intent);
        Entry below = front();
        Request request = asked != null ? asked : code == null || code < 0 || below == null ? null : new Request(below.controller.get(), code, intent);
        if (request != null) {
            _latestRequest = request;
        }
        if (activityClass == null) {
            // Intent.toString hides most of the data; the person sees all of it.
            _otherApps.add(intent);
            print("(no activity of the app handles " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()) + ")");
            return;
        }
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        Entry entry = new Entry(controller);
        entry.request = request;
        _stack.add(entry);
        controller.setup();
        if (below != null && !below.stopped && !controller.get().getWindow().isFloating()) {
            below.controller.stop();
            below.stopped = true;
        }
        if (below != null && below.stopped && noHistory(below.controller.get())) {
            // android:noHistory: Android finishes it once the user has left it.
            below.controller.get().finish();
        }
    }

    private static boolean noHistory(Activity activity) {
        try {
            return (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags
                    & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A touch or key on the front activity's window: Android tells the activity (onUserInteraction). */
    private void interact() {
        Entry front = front();
        if (front != null) {
            front.controller.get().onUserInteraction();
        }
    }

    /** Presses Home: the app goes to the background (its front activity pauses and stops), then settles. */
    public void home() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                Entry front = front();
                if (front != null && front.resumed) {
                    front.controller.pause();
                    front.resumed = false;
                }
                if (front != null && !front.stopped) {
                    front.controller.stop();
                    front.stopped = true;
                }
            }
        });
        settle();
    }

    /** Taps the app's latest notification in the status bar, which it then removes (auto-cancel), then settles. */
    public void tapNotification() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                android.app.NotificationManager manager = RuntimeEnvironment.getApplication()
                        .getSystemService(android.app.NotificationManager.class);
                android.service.notification.StatusBarNotification[] shown = manager.getActiveNotifications();
                if (shown.length == 0) {
                    throw new IllegalArgumentException("No notification");
                }
                android.service.notification.StatusBarNotification latest = shown[shown.length - 1];
                manager.cancel(latest.getTag(), latest.getId());
                try {
                    latest.getNotification().contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        settle();
    }

    /** Plays the push service: it hands the app a new token, then settles. */
    public void pushToken(String token) throws Exception {
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /**
     * Plays the push service: it hands the app a message with a notification showing TEXT, whose
     * tap opens the "firebase" action (the app shows it while it is in the background), then settles.
     */
    public void pushMessage(String text) throws Exception {
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m" + ++_messages)
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", text).putExtra("gcm.n.click_action", "firebase"));
    }

    /** Hands the intent to the app's messaging service (the one its manifest names for MESSAGING_EVENT), as firebase-messaging does. */
    private void push(Intent intent) throws Exception {
        com.google.firebase.messaging.FirebaseMessagingService service = onMain(new Callable<com.google.firebase.messaging.FirebaseMessagingService>() {
            @Override
            @SuppressWarnings("unchecked")
            public com.google.firebase.messaging.FirebaseMessagingService call() throws Exception {
                Application app = RuntimeEnvironment.getApplication();
                // Android knows whether the app is in the foreground: an activity of it is resumed.
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
                process.importance = front() != null && front().resumed ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
                ResolveInfo info = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
                return (com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(info.serviceInfo.name)).create().get();
            }
        });
        // The service handles it on a thread of its own.
        service.handleIntent(intent);
        settle();
    }

    /** Turns the device's network off or on, as a person does in the settings: Android tells the app's network callbacks. */
    public void network(final boolean on) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                org.robolectric.shadows.ShadowConnectivityManager network = shadowOf((android.net.ConnectivityManager)
                        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
                network.setNetworkCallbacksEnabled(true);
                network.setDefaultNetworkActive(on);
            }
        });
        settle();
    }

    private boolean finishActivities() {
        boolean finished = false;
        for (int i = _stack.size() - 1; i >= 0; i--) {
            Entry entry = _stack.get(i);
            if (!entry.controller.get().isFinishing()) {
                continue;
            }
            finished = true;
            boolean wasFront = i == _stack.size() - 1;
            if (entry.resumed) {
                entry.controller.pause();
            }
            _stack.remove(i);
            if (entry.request != null) {
                // Android hands the result to the activity that asked before it resumes.
                ShadowActivity done = shadowOf(entry.controller.get());
                answer(entry.request, done.getResultCode(), done.getResultIntent());
            }
            // An activity that answered another app ran in that app's task, which stays in front.
            if (wasFront && (entry.request == null || entry.request.caller != null)) {
                toFront();
            }
            if (!entry.stopped) {
                entry.controller.stop();
            }
            entry.controller.destroy();
        }
        return finished;
    }

    private void answer(Request request, int resultCode, Intent data) {
        if (_latestRequest == request) {
            _latestRequest = null;
        }
        request.answer = new android.app.Instrumentation.ActivityResult(resultCode, data);
        if (request.caller == null) {
            return;
        }
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(request.caller, request.code, resultCode, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the other app's part for the latest start for a result: answers it with RESULT_OK and
     * the text, as a file's Uri for a path (data; for the camera's or the gallery's picture its
     * media store Uri) and as a scanned code (the SCAN_RESULT extra), then settles.
     */
    public void result(final String text) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                Request request = _latestRequest;
                if (request == null) {
                    throw new IllegalArgumentException("No activity was started for a result");
                }
                // A file path (relative to the start's folder where that file exists) or else a code.
                String path = text.startsWith("/") || !new File(text).isFile() ? text : new File(text).getAbsolutePath();
                android.net.Uri picture = path.startsWith("/") ? StandInMediaStore.picture(request.intent, path) : null;
                Intent data = new Intent().putExtra("SCAN_RESULT", text).setData(picture != null ? picture
                        : path.startsWith("/") ? android.net.Uri.fromFile(new File(path)) : android.net.Uri.parse(text));
                Entry front = front();
                if (front != null && front.request == request) {
                    front.controller.get().setResult(Activity.RESULT_OK, data);
                    front.controller.get().finish();
                } else {
                    answer(request, Activity.RESULT_OK, data);
                }
            }
        });
        settle();
    }

    /**
     * Plays another app: it is in front, so the app is in the background (as after Home) during its
     * start of the intent for a result and after the answer; then settles.
     * @return the app's answer, or null while none came
     */
    public android.app.Instrumentation.ActivityResult startForResult(final Intent intent) throws Exception {
        final Request request = new Request(null, 0, intent);
        home();
        onMain(new Runnable() {
            @Override
            public void run() {
                start(intent, request);
            }
        });
        settle();
        return request.answer;
    }

    /** Taps the app's icon while it runs: the app comes back from the background to its front activity, then settles. */
    public void open() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        });
        settle();
    }

    /** The front activity restarts, if it was stopped, and resumes. */
    private void toFront() {
        Entry front = front();
        if (front != null && front.stopped) {
            front.controller.restart();
            front.stopped = false;
        }
        if (front != null && !front.resumed) {
            front.controller.resume();
            front.resumed = true;
        }
    }

    private Entry front() {
        return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
    }

    /** @return how many sounds the device played */
    public int sounds() {
        return ShadowSoundPlayer.PLAYS.get();
    }

    /** @return the starts that went to other apps, the first first */
    public List<Intent> otherApps() {
        return _otherApps;
    }

    /** @return the front activity, or null when none is left */
    public Activity frontActivity() throws Exception {
        return onMain(new Callable<Activity>() {
            @Override
            public Activity call() {
                Entry front = front();
                return front == null ? null : front.controller.get();
            }
        });
    }

    /** Types text into an edit field (by id name), as the keyboard does (\n typed: a line break), then settles. */
    public void type(final String id, final String text) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                View view = find(id);
                view.requestFocus();
                // A paste over the whole text: the field's filters see the text it replaces.
                android.text.Editable editable = ((EditText) view).getText();
                editable.replace(0, editable.length(), text.replace("\\n", "\n"));
            }
        });
        settle();
    }

    /** Taps the visible view with that id name or text, then settles. */
    public void tap(final String idOrText) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                View view = find(idOrText);
                if (!view.isEnabled()) {
                    // As on a device, a disabled view takes no tap.
                    print("(" + idOrText + " is disabled: the tap does nothing)");
                    return;
                }
                // A check box without a click listener toggles itself and still answers false.
                if (!view.performClick() && !(view instanceof android.widget.CompoundButton)) {
                    // A list row: a view in it that takes taps (a tile) does, else the list handles the tap.
                    View row = view;
                    View taker = null;
                    while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                        row = (View) row.getParent();
                        taker = taker == null && row.hasOnClickListeners() ? row : taker;
                    }
                    if (row.getParent() instanceof AdapterView && taker != null) {
                        taker.performClick();
                    } else if (row.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    } else {
                        // A text inside a clickable view (a tab): the view takes the tap.
                        View clickable = view;
                        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                            clickable = (View) clickable.getParent();
                        }
                        clickable.performClick();
                    }
                }
            }
        });
        settle();
    }

    /** Presses long on the visible view with that id name or text, or on the list row or tile that holds it, then settles. */
    public void longPress(final String idOrText) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                View view = find(idOrText);
                while (!hasLongClickListener(view) && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (hasLongClickListener(view) || !(view.getParent() instanceof AdapterView)) {
                    view.performLongClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                }
            }
        });
        settle();
    }

    /** Presses the keyboard's Done on the focused edit field (it hands its text in), then settles. */
    public void done() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                List<View> roots = visibleRoots();
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View focused = roots.get(i).findFocus();
                    if (focused instanceof EditText) {
                        ((EditText) focused).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                        return;
                    }
                }
                throw new IllegalArgumentException("No edit field has the focus on " + describeFront());
            }
        });
        settle();
    }

    private static boolean hasLongClickListener(View view) {
        Object listeners = org.robolectric.util.ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners != null && org.robolectric.util.ReflectionHelpers.getField(listeners, "mOnLongClickListener") != null;
    }

    /** Taps a link to the URL on the front window's web page, then settles. */
    public void link(final String url) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                List<View> roots = visibleRoots();
                WebView page = null;
                for (int i = roots.size() - 1; i >= 0 && page == null; i--) {
                    page = webView(roots.get(i));
                }
                if (page == null) {
                    throw new IllegalArgumentException("No web page on " + describeFront());
                }
                // The engine asks the page's client first; a link that the client does not take loads.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
                    page.loadUrl(url);
                }
            }
        });
        settle();
    }

    private static WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) {
            return view.getVisibility() == View.VISIBLE ? (WebView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the action-bar menu that holds the entry with that text and picks it, then settles. */
    public void menu(final String text) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                for (View root : visibleRoots()) {
                    for (Spinner spinner : spinners(root, new ArrayList<Spinner>())) {
                        // A touch that leaves the button before it lifts: the toolbar fills the
                        // menu on the release, but the button is not clicked.
                        long now = android.os.SystemClock.uptimeMillis();
                        float away = spinner.getWidth() + spinner.getHeight() + 1000;
                        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, away, away, 0));
                        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, away, away, 0));
                        SpinnerAdapter adapter = spinner.getAdapter();
                        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                            if (find(adapter.getDropDownView(i, null, spinner), text) != null) {
                                spinner.performClick();
                                return;
                            }
                        }
                    }
                }
                throw new IllegalArgumentException("No menu entry '" + text + "' on " + describeFront());
            }
        });
        settle();
        // The menu is open: the entry is tapped in it.
        tap(text);
    }

    private static List<Spinner> spinners(View view, List<Spinner> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof Spinner) {
            found.add((Spinner) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                spinners(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Picks the data row (0 is the first, header rows not counted) of a list, then settles. */
    public void row(final String listId, final int row) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                AdapterView<?> list = (AdapterView<?>) find(listId);
                int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
                if (row < 0 || position >= list.getCount()) {
                    throw new IllegalArgumentException("No row " + row + " in '" + listId + "'");
                }
                View view = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        });
        settle();
    }

    /** Presses Back on the front activity, then settles. */
    public void back() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                interact();
                Activity activity = front().controller.get();
                List<View> roots = visibleRoots();
                View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
                // As on a device, a dialog or popup in front takes the key, else the activity.
                if (top != null && top != activity.getWindow().getDecorView()) {
                    top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else {
                    activity.onBackPressed();
                }
            }
        });
        settle();
    }

    /** Swipes across the lower middle of the front window, to the left or to the right, then settles. */
    public void swipe(final boolean toLeft) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Across the screen low down; over a dialog (the signature window), a stroke across its middle.
                List<View> roots = visibleRoots();
                View top = roots.get(roots.size() - 1);
                boolean dialog = top != front().controller.get().getWindow().getDecorView();
                int from = top.getWidth() * (toLeft ? 3 : 1) / 4;
                int to = top.getWidth() * (toLeft ? 1 : 3) / 4;
                int y = top.getHeight() * (dialog ? 3 : 7) / 8;
                touch(top, new int[] {from, (from + to) / 2, to}, new int[] {y, dialog ? y * 4 / 3 : y, dialog ? y * 5 / 3 : y});
            }
        });
        settle();
    }

    /** Taps outside the front window, below its lower right corner, then settles. */
    public void tapOutside() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                View decor = front().controller.get().getWindow().getDecorView();
                touch(decor, new int[] {decor.getWidth() + 10}, new int[] {decor.getHeight() + 10});
            }
        });
        settle();
    }

    /** A finger down on the window at the first point, moved through the others and lifted at the last, 50 ms a step. */
    private static void touch(View window, int[] xs, int[] ys) {
        long start = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, xs.length - 1);
            MotionEvent event = MotionEvent.obtain(start, start + 50L * i, action, xs[at], ys[at], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Turns the device between portrait and landscape; the front activity takes the change as on a device. */
    public void rotate() throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                // An activity locked to an orientation stays in it.
                int requested = front().controller.get().getRequestedOrientation();
                if (java.util.Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE).contains(requested)) {
                    return;
                }
                boolean portrait = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                        != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                changeConfiguration(front());
            }
        });
        settle();
    }

    /** Waits that long, in the app's clock and in real time (threads that sleep), then settles. */
    public void waitFor(long millis) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        Thread.sleep(millis);
        settle();
    }

    /** Waits up to ten seconds until a visible view has that id name or text (a status line, an alert's button). */
    public void waitFor(String idOrText) throws Exception {
        for (int i = 0; i < 100; i++) {
            try {
                find(idOrText);
                return;
            } catch (IllegalArgumentException e) {
                waitFor(100);
            }
        }
        find(idOrText);
    }

    /** @return the visible view with that id name or text, on the front window first */
    public View find(String idOrText) {
        List<View> roots = visibleRoots();
        if (idOrText.matches(".+@[0-9]+")) {
            // The Nth visible view with that id name, where several have it (the fields of tiles).
            final String id = idOrText.substring(0, idOrText.lastIndexOf('@'));
            View named = nth(visible(roots, view -> id.equals(idName(view))), idOrText.substring(idOrText.lastIndexOf('@') + 1));
            if (named != null) {
                return named;
            }
        }
        if (idOrText.matches("#[0-9]+")) {
            View unnamed = nth(visible(roots, Host::unnamed), idOrText.substring(1));
            if (unnamed != null) {
                return unnamed;
            }
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("No visible view '" + idOrText + "' on " + describeFront());
    }

    private View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idOrText.equals(idName(view))
                || (view instanceof TextView && idOrText.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** @return the visible views that are so, in the order that a printed screen shows them */
    private static List<View> visible(List<View> roots, java.util.function.Predicate<View> which) {
        List<View> views = new ArrayList<View>();
        for (View root : roots) {
            visible(root, which, views);
        }
        return views;
    }

    private static void visible(View view, java.util.function.Predicate<View> which, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (which.test(view)) {
            views.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visible(((ViewGroup) view).getChildAt(i), which, views);
        }
    }

    /** @return the view at that place (1 is the first), or null */
    private static View nth(List<View> views, String place) {
        int index = Integer.parseInt(place) - 1;
        return index < views.size() ? views.get(index) : null;
    }

    /**
     * @return whether the view is a button with neither id nor text (an image button) or an edit
     * field without id (the multi-line editor's), which a printed screen numbers
     */
    private static boolean unnamed(View view) {
        return idName(view) == null && (view instanceof EditText || view.hasOnClickListeners()
                && (view instanceof android.widget.ImageView || (view instanceof TextView && ((TextView) view).getText().length() == 0)));
    }

    /** The front activity's window and its dialogs and popups, above a floating one's the one below it. */
    private List<View> visibleRoots() {
        List<Activity> shown = new ArrayList<Activity>();
        for (int i = _stack.size() - 1; i >= 0; i--) {
            Activity activity = _stack.get(i).controller.get();
            shown.add(0, activity);
            if (!activity.getWindow().isFloating()) {
                break;
            }
        }
        List<View> roots = windowRoots();
        List<View> visible = new ArrayList<View>();
        for (Activity activity : shown) {
            View decor = activity.getWindow().getDecorView();
            if (roots.contains(decor)) {
                visible.add(decor);
            }
            for (View root : roots) {
                if (root != decor && root.getVisibility() == View.VISIBLE && owner(root.getContext()) == activity) {
                    visible.add(root);
                }
            }
        }
        return visible;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<View>((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The unnamed buttons of the screen being printed. */
    private List<View> _unnamed = new ArrayList<View>();

    private String describeFront() {
        Entry front = front();
        return front == null ? "(no activity)" : front.controller.get().getClass().getSimpleName() + (front.stopped ? " (in the background)" : "");
    }

    /** @return whether the client has ended: its process was killed (Exit) or the core shut it down (Log Out) */
    public boolean ended() {
        return org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()) || StandInCore.hasEnded();
    }

    /** Prints the step (unless null), the front activity and the ids and texts of its visible views, and writes its PNG; once the client ended, that it ended. */
    public void show(final String step) throws Exception {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (step != null) {
                    print("== " + step);
                }
                if (ended()) {
                    print("the client ended");
                    return;
                }
                print("front: " + describeFront());
                // Each toast shown, a repeated text too.
                android.widget.Toast toast = ShadowToast.getLatestToast();
                if (toast != null && toast != _lastToast) {
                    print("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
                    _lastToast = toast;
                }
                if (sounds() != _soundsShown) {
                    print("sounds played: " + (sounds() - _soundsShown));
                    _soundsShown = sounds();
                }
                for (List<String> received = StandInCore.received(); _receivedShown < received.size(); _receivedShown++) {
                    print("core received: " + received.get(_receivedShown));
                }
                for (android.service.notification.StatusBarNotification shown : RuntimeEnvironment.getApplication()
                        .getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
                    android.os.Bundle extras = shown.getNotification().extras;
                    print("notification " + shown.getId() + ": \"" + extras.getCharSequence("android.title") + "\" \""
                            + extras.getCharSequence("android.text") + "\"");
                }
                List<View> roots = visibleRoots();
                _unnamed = visible(roots, Host::unnamed);
                for (View root : roots) {
                    print("[window]");
                    dump(root, "  ");
                }
                screenshot(roots);
            }
        });
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        StringBuilder line = new StringBuilder();
        if (id != null) {
            line.append(id).append(' ');
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append('"').append(text.getText()).append("\" ");
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                line.append("hint=\"").append(text.getHint()).append("\" ");
            }
        }
        if (_unnamed.contains(view)) {
            line.append('#').append(_unnamed.indexOf(view) + 1).append(' ');
        }
        if (view instanceof WebView) {
            line.append("page=\"").append(((ShadowWebEngine) Shadow.extract(view)).page()).append("\" ");
        }
        if (line.length() > 0) {
            // An anonymous class (the HTML widget's WebView) by the class it extends.
            Class<?> type = view.getClass().isAnonymousClass() ? view.getClass().getSuperclass() : view.getClass();
            line.append('(').append(type.getSimpleName()).append(')');
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                line.append(" checked");
            }
            if (view.isSelected()) {
                line.append(" selected");
            }
            print(indent + line);
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return null; // none, or one the code set (not a resource)
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void screenshot(List<View> roots) {
        if (_screens == null || roots.isEmpty()) {
            return;
        }
        try {
            View base = roots.get(0);
            int width = Math.max(1, base.getWidth());
            int height = Math.max(1, base.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View root : roots) {
                int save = canvas.save();
                canvas.translate((width - root.getWidth()) / 2f, root == base ? 0 : (height - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restoreToCount(save);
            }
            _screens.mkdirs();
            File file = new File(_screens, String.format("screen-%02d.png", ++_shots));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            print("png: " + file.getPath());
        } catch (Exception e) {
            print("(no PNG: " + e + ")");
        }
    }

    private void print(String line) {
        if (_out != null) {
            _out.println(line);
        }
    }
}
