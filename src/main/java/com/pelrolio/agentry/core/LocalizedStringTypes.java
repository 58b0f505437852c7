/*
 * Names each text the client reads or saves through ClientOSManagerInterop.getLocalizedString and
 * saveLocalizedString, for the login screen, the about box and a Google services update dialog.
 */
package com.pelrolio.agentry.core;

public enum LocalizedStringTypes {
    Login_Title,
    Login_ExitButtonText,
    Login_OKButtonText,
    Login_UserIDLabelText,
    Login_UserIDHintText,
    Login_PasswordLabelText,
    Login_PasswordHintText,
    Login_ChangePasswordLabelText,
    Login_AboutButtonText,
    AboutBox_AppName,
    AboutBox_AppPublishedVersion,
    AboutBox_AgentryVersion,
    AboutBox_CopyrightText,
    AboutBox_ClientResetCommandText,
    AboutBox_Title,
    /**
     * Label, four level choices and picker text for the about box's E2E tracing level setting.
     */
    AboutBox_E2ETracingLevelLabelText,
	AboutBox_E2ETracingLevelOffText,
	AboutBox_E2ETracingLevelLowText,
	AboutBox_E2ETracingLevelMediumText,
	AboutBox_E2ETracingLevelHighText,
	AboutBox_E2ETracingLevelPickText,
	/**
	 * Login entries resume here, after the about box group.
	 */
	Login_PasswordText,
	Login_GoogleServicesUpdateDialogTitle,
	Login_GoogleServicesUpdateDialogMessage,
	Login_GoogleServicesUpdateDialogCheckboxText,
	Login_GoogleServicesUpdateDialogCancelButtonText,
}
