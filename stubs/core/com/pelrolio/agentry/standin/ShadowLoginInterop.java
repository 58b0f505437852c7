package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.UserNameCase;
import com.pelrolio.agentry.core.mvc.LoginInterop;
import com.sap.mobile.platform.core.openui.AgentryImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The stand-in core's side of the login (LoginInterop's natives): texts from the definition. */
@Implements(value = LoginInterop.class, isInAndroidSdk = false)
public class ShadowLoginInterop {
    @RealObject
    private LoginInterop _real;
    private String _userID = "";
    private String _password = "";

    private static Definition.Login texts() {
        return StandInCore.definition().login;
    }

    @Implementation protected boolean canCloseDialog(long ref) { return true; }
    @Implementation protected boolean canExitDialog(long ref) { return true; }
    @Implementation protected String userID(long ref) { return _userID; }
    @Implementation protected void userID(String value, long ref) { _userID = value == null ? "" : value; }
    @Implementation protected String password(long ref) { return _password; }
    @Implementation protected void password(String value, long ref) { _password = value == null ? "" : value; }
    @Implementation protected String dialogCaptionStyle1(long ref) { return texts().caption; }
    @Implementation protected String dialogCaptionStyle2(long ref) { return texts().caption; }
    @Implementation protected String exitButtonText(long ref) { return texts().exitText; }
    @Implementation protected String userIDLabelText(long ref) { return texts().userIdLabel; }
    @Implementation protected String userIDHintText(long ref) { return texts().userIdHint; }
    @Implementation protected UserNameCase userIDCase(long ref) { return UserNameCase.valueOf(texts().userIdCase); }
    @Implementation protected String passwordLabelText(long ref) { return texts().passwordLabel; }
    @Implementation protected String passwordHintText(long ref) { return texts().passwordHint; }
    @Implementation protected String okButtonText(long ref) { return texts().okText; }
    @Implementation protected boolean showAboutBox(long ref) { BuiltIns.showAboutBox(); return true; }
    @Implementation protected String aboutButtonText(long ref) { return texts().aboutText; }
    @Implementation protected String changePasswordLabelText(long ref) { return ""; }
    @Implementation protected boolean isDemoMode(long ref) { return texts().demo && !StandInCore.demoExited; }
    @Implementation protected AgentryImage getLoginImage(long ref) { return Images.load(texts().image); }
    @Implementation protected String googleServicesUpdateDialogTitle(long ref) { return "Security update"; }
    @Implementation protected String googleServicesUpdateDialogMessage(long ref) { return "The security provider could not be updated."; }
    @Implementation protected String googleServicesUpdateDialogCancelButtonText(long ref) { return "Cancel"; }
    @Implementation protected String googleServicesUpdateDialogCheckboxText(long ref) { return "Don't ask again"; }
    @Implementation protected String exitDemoButtonText(long ref) { return texts().exitDemoText; }
    @Implementation protected String displayedUserIDString(long ref) { return _userID; }

    /** Leaving demo mode: the login takes real input from then on. */
    @Implementation
    protected boolean exitDemoMode(long ref) {
        boolean wasDemo = isDemoMode(ref);
        StandInCore.demoExited = true;
        if (wasDemo) {
            StandInCore.onUiThread(new Runnable() {
                @Override
                public void run() {
                    _real.destroyUI();
                    new LoginInterop().createUI();
                }
            });
        }
        return wasDemo;
    }

    @Implementation
    protected boolean processInput(long ref) {
        return StandInCore.login(_real, _userID, _password);
    }

    @Implementation
    protected void uiComplete(long ref, ScreenResult result) {
        StandInCore.loginComplete(result);
    }
}
