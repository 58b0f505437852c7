package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.UserNameCase;
import com.pelrolio.agentry.core.mvc.IdleTimeoutInterop;
import com.sap.mobile.platform.core.openui.AgentryImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The stand-in core's side of the idle re-login (IdleTimeoutInterop's natives): the login's texts,
 * the logged-in user's ID as the user ID line; the user's password returns to where the user was.
 */
@Implements(value = IdleTimeoutInterop.class, isInAndroidSdk = false)
public class ShadowIdleTimeoutInterop {
    @RealObject
    private IdleTimeoutInterop _real;
    private String _password = "";

    private static Definition.Login texts() {
        return StandInCore.definition().login;
    }

    @Implementation protected String exitButtonText(long ref) { return texts().exitText; }
    @Implementation protected String okButtonText(long ref) { return texts().okText; }
    @Implementation protected String password(long ref) { return _password; }
    @Implementation protected void password(String value, long ref) { _password = value == null ? "" : value; }
    @Implementation protected String userID(long ref) { return StandInCore.userID(); }
    @Implementation protected void userID(String value, long ref) { }
    @Implementation protected String userIDLabelText(long ref) { return texts().userIdLabel; }
    @Implementation protected String userIDHintText(long ref) { return StandInCore.userID(); }
    @Implementation protected UserNameCase userIDCase(long ref) { return UserNameCase.valueOf(texts().userIdCase); }
    @Implementation protected String passwordLabelText(long ref) { return texts().passwordLabel; }
    @Implementation protected String passwordHintText(long ref) { return texts().passwordHint; }
    @Implementation protected AgentryImage getLoginImage(long ref) { return Images.load(texts().image); }

    /** The user's password closes the screen; another one is refused and asked for again. */
    @Implementation
    protected boolean processInput(long ref) {
        if (!_password.equals(StandInCore.password())) {
            return false;
        }
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                _real.destroyUI();
            }
        });
        return true;
    }

    @Implementation
    protected void uiComplete(long ref, ScreenResult result) {
    }

    /** Exit leaves the client: the screen closes and the core shuts down. */
    @Implementation
    protected void onExitPressed(long ref) {
        StandInCore.onUiThread(new Runnable() {
            @Override
            public void run() {
                _real.destroyUI();
            }
        });
        StandInCore.shutDown();
    }
}
