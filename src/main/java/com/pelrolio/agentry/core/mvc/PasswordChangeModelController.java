package com.pelrolio.agentry.core.mvc;

/**
 * The password change dialog: the old and the new password are set, then processInput()
 * changes the password (false when the change is refused).
 */
public interface PasswordChangeModelController extends InputModelController {

    String getTitle();

    String getOldPasswordLabelText();

    String getNewPasswordLabelText();

    String getConfirmPasswordLabelText();

    String getOkButtonText();

    String getCancelButtonText();

    void setOldPassword(String oldPassword);

    void setNewPassword(String newPassword);
}
