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
public class ModuleMenuController extends StandInModelController implements ModuleMenuModelController {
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
        return BuiltIns.tr(texts().caption);
    }

    @Override
    public int getModuleCount() {
        return StandInCore.definition().modules.size();
    }

    @Override
    public String getModuleName(int index) {
        return BuiltIns.tr(StandInCore.definition().modules.get(index).name);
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
        BuiltIns.show(new Runnable() {
            @Override
            public void run() {
                Definition.Module module = StandInCore.definition().modules.get(index);
                // A module-menu entry of the definition may run an action instead.
                if (module.action != null) {
                    Actions.run(module.action);
                    return;
                }
                new ScreenSetController(module).createUI();
            }
        });
    }

    @Override
    public void uiComplete(ScreenResult result) {
        // The menu stays under the module's screen set; Back there shows it again.
    }

    @Override
    public String aboutButtonText() {
        return BuiltIns.tr(texts().aboutText);
    }

    @Override
    public void displayAboutBox() {
        BuiltIns.showAboutBox();
    }

    private static Definition.PasswordChange passwordChange() {
        return StandInCore.definition().passwordChange;
    }

    @Override
    public boolean canChangePassword() {
        return passwordChange() != null;
    }

    @Override
    public String changePasswordButtonText() {
        return canChangePassword() ? BuiltIns.tr(passwordChange().menuText) : "";
    }

    @Override
    public void displayPasswordChangeDialog() {
        BuiltIns.show(new Runnable() {
            @Override
            public void run() {
                new PasswordChangeController().createUI();
            }
        });
    }

    private static Definition.Languages languages() {
        Definition.Languages languages = StandInCore.definition().languages;
        return languages == null ? new Definition.Languages() : languages;
    }

    @Override
    public boolean isUserSelectableLanguagesAvailable() {
        return !languages().list.isEmpty();
    }

    @Override
    public String[] userSelectableLanguages() {
        return languages().list.toArray(new String[0]);
    }

    @Override
    public String changeLanguageText() {
        return BuiltIns.tr(languages().menuText);
    }

    @Override
    public String languageOkButtonText() {
        return BuiltIns.tr(languages().okText);
    }

    @Override
    public String languageCancelButtonText() {
        return BuiltIns.tr(languages().cancelText);
    }

    @Override
    public String languageAlertText() {
        return BuiltIns.tr(languages().alertText);
    }

    @Override
    public String getUserSelectedLanguage() {
        return BuiltIns.language();
    }

    /** The core takes the language and shows the module menu again in it. */
    @Override
    public void setUserSelectedLanguage(String language) {
        BuiltIns.setLanguage(language);
        BuiltIns.show(new Runnable() {
            @Override
            public void run() {
                destroyUI();
                closed(ModuleMenuController.this);
                new ModuleMenuController().createUI();
            }
        });
    }

    @Override
    public String onlineOfflineCmdText() {
        return BuiltIns.tr(StandInCore.offline() ? texts().onlineText : texts().offlineText);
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
        return BuiltIns.tr(texts().logOutText);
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
