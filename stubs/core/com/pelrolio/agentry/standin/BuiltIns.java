package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientAppManagerInterop;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ExternalNotification;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.IdleTimeoutInterop;
import com.pelrolio.agentry.core.mvc.LoginInterop;
import com.pelrolio.agentry.core.supportability.AgentryE2ETraceManagerAdapter;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The stand-in core's part of the client's built-in screens: the idle re-login, the about box and
 * the client reset, the user's language, and the messages, prompts and notifications that the
 * definition's actions (kinds message, prompt, notification, serverSelection) give.
 */
final class BuiltIns {
    private static volatile String _language;
    private static volatile String _lastInput = "";
    private static volatile boolean _notified;
    private static AgentryE2ETraceManagerAdapter _traceManager;

    private BuiltIns() {
    }

    /** A new process. */
    static void reset() {
        _language = null;
        _lastInput = "";
        _notified = false;
        _traceManager = null;
    }

    /** Runs work on the UI thread after the core thread has taken it, as the core hands UI work over; an ended core shows nothing. */
    static void show(final Runnable work) {
        StandInCore.onCoreThread(new Runnable() {
            @Override
            public void run() {
                if (!StandInCore.hasEnded()) {
                    StandInCore.onUiThread(work);
                }
            }
        });
    }

    /** ClientUIManagerInterop.displayIdleTimeoutUI: the re-login screen. */
    static void showIdleTimeout() {
        show(new Runnable() {
            @Override
            public void run() {
                new IdleTimeoutInterop().createUI();
            }
        });
    }

    static void showAboutBox() {
        show(new Runnable() {
            @Override
            public void run() {
                new AboutBoxController().createUI();
            }
        });
    }

    /** The trace manager the core asks the client for once and keeps. */
    static synchronized AgentryE2ETraceManagerAdapter traceManager() {
        if (_traceManager == null) {
            _traceManager = ClientUIManagerInterop.getInstance().createE2ETraceManager();
        }
        return _traceManager;
    }

    /**
     * The about box's client reset: the splash shows while the core closes its screens, forgets
     * the user and the server (completeResetClient) and starts again with the login.
     */
    static void resetClient() {
        show(new Runnable() {
            @Override
            public void run() {
                ClientUIManagerInterop.getInstance().displaySplashActivity();
                AboutBoxController.closeAll();
                ModuleMenuController.closeAll();
                StandInCore.forgetUser();
                _language = null;
                ClientAppManagerInterop.getInstance().completeResetClient();
            }
        });
        show(new Runnable() {
            @Override
            public void run() {
                new LoginInterop().createUI();
            }
        });
    }

    static String language() {
        Definition.Languages languages = StandInCore.definition().languages;
        if (_language == null && languages != null && !languages.list.isEmpty()) {
            _language = languages.list.get(0);
        }
        return _language == null ? "" : _language;
    }

    static void setLanguage(String language) {
        _language = language;
    }

    /** A caption in the user's language, as the definition translates it. */
    static String tr(String caption) {
        Definition.Languages languages = StandInCore.definition().languages;
        Map<String, String> captions = languages == null ? null : languages.captions.get(language());
        String translated = captions == null || caption == null ? null : captions.get(caption);
        return translated == null ? caption : translated;
    }

    /** The UI is visible again: the core stops the notification's sound and clears its notifications. */
    static void uiVisible() {
        if (!_notified) {
            return;
        }
        _notified = false;
        StandInCore.onCoreThread(new Runnable() {
            @Override
            public void run() {
                ClientUIManagerInterop.getInstance().stopNotificationExternals();
                ClientUIManagerInterop.getInstance().clearDialogNotifications();
            }
        });
    }

    /** Runs an action of a kind this class knows, on the core thread; @return false for another kind. */
    static boolean run(final Definition.Action action) {
        if (!"message".equals(action.kind) && !"prompt".equals(action.kind)
                && !"notification".equals(action.kind) && !"serverSelection".equals(action.kind)) {
            return false;
        }
        final Runnable work = new Runnable() {
            @Override
            public void run() {
                runOnCoreThread(action);
            }
        };
        if (action.delaySecs > 0) {
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    StandInCore.onCoreThread(work);
                }
            }, action.delaySecs * 1000L);
        } else {
            StandInCore.onCoreThread(work);
        }
        return true;
    }

    private static void runOnCoreThread(Definition.Action action) {
        ClientUIManagerInterop ui = ClientUIManagerInterop.getInstance();
        if ("serverSelection".equals(action.kind)) {
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    new ServerSelectionController().createUI();
                }
            });
        } else if ("notification".equals(action.kind)) {
            _notified = true;
            ui.doNotificationExternals(new ExternalNotification(action.soundCount, action.soundInterval, action.sound,
                    action.vibrate, text(action.title), text(action.message)));
        } else if ("message".equals(action.kind)) {
            _notified = true;
            ScreenResult result = ui.displayMessageDialog(text(action.title), text(action.message), action.buttons,
                    action.okText, action.cancelText, action.defaultButton, true);
            then(result == ScreenResult.UI_OK ? action.onOk : action.onCancel);
        } else {
            ScreenResult result = ui.displayInputPrompt(text(action.title), text(action.message), action.okText,
                    action.cancelText);
            if (result == ScreenResult.UI_ERR) {
                return;
            }
            // Read after every prompt: the client keeps the prompt until its input is read.
            String input = ui.getPromptInput();
            if (result == ScreenResult.UI_OK) {
                _lastInput = input == null ? "" : input;
            }
            then(result == ScreenResult.UI_OK ? action.onOk : action.onCancel);
        }
    }

    private static void then(final String name) {
        Definition.Action next = name == null ? null : StandInCore.definition().actions.get(name);
        if (next != null && !run(next)) {
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    Actions.run(name);
                }
            });
        }
    }

    /** The startup events: the definition's startActions, once the module menu first shows (UI thread). */
    static void started() {
        for (String name : StandInCore.definition().startActions) {
            Actions.run(name);
        }
    }

    private static String text(String text) {
        return text == null ? "" : text.replace("{input}", _lastInput);
    }
}
