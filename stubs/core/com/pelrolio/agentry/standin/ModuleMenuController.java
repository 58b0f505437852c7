package com.pelrolio.agentry.standin;

import android.content.Intent;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.builtin.LogoutDialogActivity;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.mvc.ModelControllerInterop;
import com.pelrolio.agentry.core.mvc.ModuleMenuModelController;
import com.sap.mobile.platform.core.openui.AgentryImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's module menu model controller (the first commit has no interop class for
 * it): the definition's modules, online / offline, log out. A module opens its screen set.
 */
public class ModuleMenuController extends ModelControllerInterop implements ModuleMenuModelController {
    private static final List<ModelControllerInterop> _open = new ArrayList<ModelControllerInterop>();

    public void createUI() {
        _open.add(this);
        ClientUIManagerInterop.getInstance().createModuleMenuUI(this);
    }

    /** Closes the module menu and the screen sets opened from it, as the core does when it ends. */
    static void closeAll() {
        for (ModelControllerInterop controller : new ArrayList<ModelControllerInterop>(_open)) {
            controller.destroyUI();
        }
        _open.clear();
    }

    /** ClientUIManagerInterop.endAllScreenSets: the screen sets end, the module menu stays. */
    static void endScreenSets() {
        for (ModelControllerInterop controller : new ArrayList<ModelControllerInterop>(_open)) {
            if (controller instanceof ScreenSetController) {
                ((ScreenSetController) controller).end(ScreenResult.UI_CANCEL);
            }
        }
    }

    static void opened(ModelControllerInterop controller) {
        _open.add(controller);
    }

    static void closed(ModelControllerInterop controller) {
        _open.remove(controller);
    }

    private static Definition.ModuleMenu texts() {
        return StandInCore.definition().moduleMenu;
    }

    @Override
    public String getCaption() {
        return texts().caption;
    }

    @Override
    public int getModuleCount() {
        return StandInCore.definition().modules.size();
    }

    @Override
    public String getModuleName(int index) {
        return StandInCore.definition().modules.get(index).name;
    }

    @Override
    public AgentryImage moduleImage(int index) {
        return Images.load(StandInCore.definition().modules.get(index).image);
    }

    @Override
    public AgentryImage getModuleMenuImage() {
        return Images.load(null);
    }

    @Override
    public void displayModule(final int index) {
        StandInCore.onCoreThread(new Runnable() {
            @Override
            public void run() {
                StandInCore.onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ScreenSetController(StandInCore.definition().modules.get(index)).createUI();
                    }
                });
            }
        });
    }

    @Override
    public void uiComplete(ScreenResult result) {
        // The menu stays under the module's screen set; Back there shows it again.
    }

    @Override
    public String aboutButtonText() {
        return texts().aboutText;
    }

    @Override
    public void displayAboutBox() {
    }

    @Override
    public boolean canChangePassword() {
        return false;
    }

    @Override
    public String changePasswordButtonText() {
        return "";
    }

    @Override
    public void displayPasswordChangeDialog() {
    }

    @Override
    public boolean isUserSelectableLanguagesAvailable() {
        return false;
    }

    @Override
    public String[] userSelectableLanguages() {
        return new String[0];
    }

    @Override
    public String changeLanguageText() {
        return "";
    }

    @Override
    public String languageOkButtonText() {
        return "";
    }

    @Override
    public String languageCancelButtonText() {
        return "";
    }

    @Override
    public String languageAlertText() {
        return "";
    }

    @Override
    public String getUserSelectedLanguage() {
        return "";
    }

    @Override
    public void setUserSelectedLanguage(String language) {
    }

    @Override
    public String onlineOfflineCmdText() {
        return StandInCore.offline() ? texts().onlineText : texts().offlineText;
    }

    @Override
    public boolean currentlyOffline() {
        return StandInCore.offline();
    }

    @Override
    public void workOffline(boolean offline) {
        StandInCore.setOffline(offline);
    }

    @Override
    public String logOutButtonText() {
        return texts().logOutText;
    }

    /** The core asks for confirmation; its Logout calls ClientAppManagerInterop.shutDown. */
    @Override
    public void clientLogOut() {
        AgentryAndroidClient client = AgentryAndroidClient.getInstance();
        Intent intent = new Intent(client, LogoutDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        client.startActivity(intent);
    }
}
