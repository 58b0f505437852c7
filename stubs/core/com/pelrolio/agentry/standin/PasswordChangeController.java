package com.pelrolio.agentry.standin;

import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.PasswordChangeModelController;

/**
 * The stand-in core's password change model controller (the first commit has no interop class
 * for it): the old password must be the user's; the new one is kept for the idle re-login.
 */
public class PasswordChangeController extends StandInModelController implements PasswordChangeModelController {
    private String _oldPassword = "";
    private String _newPassword = "";

    public void createUI() {
        ClientUIManagerInterop.getInstance().createPasswordChangeUI(this);
    }

    private static Definition.PasswordChange texts() {
        return StandInCore.definition().passwordChange;
    }

    @Override public String getTitle() { return BuiltIns.tr(texts().title); }
    @Override public String getOldPasswordLabelText() { return BuiltIns.tr(texts().oldLabel); }
    @Override public String getNewPasswordLabelText() { return BuiltIns.tr(texts().newLabel); }
    @Override public String getConfirmPasswordLabelText() { return BuiltIns.tr(texts().confirmLabel); }
    @Override public String getOkButtonText() { return BuiltIns.tr(texts().okText); }
    @Override public String getCancelButtonText() { return BuiltIns.tr(texts().cancelText); }
    @Override public void setOldPassword(String oldPassword) { _oldPassword = oldPassword == null ? "" : oldPassword; }
    @Override public void setNewPassword(String newPassword) { _newPassword = newPassword == null ? "" : newPassword; }

    @Override
    public boolean processInput() {
        if (_newPassword.isEmpty() || !_oldPassword.equals(StandInCore.password())) {
            return false;
        }
        StandInCore.setPassword(_newPassword);
        return true;
    }

    @Override
    public void uiComplete(ScreenResult result) {
        // Cancelled: the password stays as it was.
    }
}
