package com.pelrolio.agentry.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in core's application definition: a small JSON file read with Gson. Only what the
 * jobs need; a missing field takes the default written here.
 */
public class Definition {
    public Login login = new Login();
    public ModuleMenu moduleMenu = new ModuleMenu();
    public Logout logout = new Logout();
    public int idleTimeoutSecs = 0;
    public List<Module> modules = new ArrayList<Module>();

    public static class Login {
        public String caption = "Log In";
        public String userIdLabel = "User ID";
        public String userIdHint = "";
        public String passwordLabel = "Password";
        public String passwordHint = "";
        public String okText = "OK";
        public String exitText = "Exit";
        public String aboutText = "About";
        public String userIdCase = "MIXED";
        public String image;
        public boolean demo;
        public String exitDemoText = "Exit Demo";
        public String emptyUserTitle = "Login";
        public String emptyUserMessage = "Enter a user ID.";
    }

    public static class ModuleMenu {
        public String caption = "Modules";
        public String onlineText = "Work Online";
        public String offlineText = "Work Offline";
        public String logOutText = "Log Out";
        public String aboutText = "About";
    }

    public static class Logout {
        public String title = "Log Out";
        public String message = "Log out of the client?";
        public String okText = "Logout";
        public String cancelText = "Cancel";
    }

    public static class Module {
        public String name;
        public String image;
    }
}
