package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;
import com.sap.mobile.platform.core.openui.AgentryImage;

/**
 * The menu of the application's modules and the commands around it: about box, password change,
 * language choice, working online or offline, and logging out.
 */
public interface ModuleMenuModelController extends ModelController {

    String getCaption();

    AgentryImage getModuleMenuImage();

    int getModuleCount();

    String getModuleName(int index);

    /**
     * @return the image of the module at index, or null when it has none
     */
    AgentryImage moduleImage(int index);

    /**
     * Opens the module at index; the menu is then completed with uiComplete.
     */
    void displayModule(int index);

    void uiComplete(ScreenResult result);

    String aboutButtonText();

    void displayAboutBox();

    boolean canChangePassword();

    String changePasswordButtonText();

    void displayPasswordChangeDialog();

    boolean isUserSelectableLanguagesAvailable();

    String[] userSelectableLanguages();

    String changeLanguageText();

    String languageAlertText();

    String languageOkButtonText();

    String languageCancelButtonText();

    String getUserSelectedLanguage();

    void setUserSelectedLanguage(String language);

    String onlineOfflineCmdText();

    boolean currentlyOffline();

    void workOffline(boolean offline);

    String logOutButtonText();

    void clientLogOut();
}
