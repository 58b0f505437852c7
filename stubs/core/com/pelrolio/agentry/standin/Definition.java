package com.pelrolio.agentry.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    /** the application's tab and screen-set header styles (Styles JSON objects) */
    public com.google.gson.JsonObject tabStyle;
    public com.google.gson.JsonObject headerStyle;
    /** Named actions that buttons and menu entries run (see {@link Actions}). */
    public Map<String, Action> actions = new HashMap<String, Action>();
    /** The calendar widget's events (see {@link CalendarWidgetController}). */
    public List<Event> calendar = new ArrayList<Event>();
    /** The about box's texts by LocalizedStringTypes name (AboutBox_AppName, ...; see {@link AboutBoxController}). */
    public Map<String, String> about = new HashMap<String, String>();
    /** The module menu's password change; none: not offered. */
    public PasswordChange passwordChange;
    /** The languages the user may choose in the module menu; none: no choice. */
    public Languages languages;
    public ServerSelection serverSelection = new ServerSelection();
    /** Actions the core runs once the module menu first shows (startup events). */
    public List<String> startActions = new ArrayList<String>();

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
        public ScreenSet screenSet = new ScreenSet();
        /** a module-menu entry that runs this action instead of opening a screen set */
        public String action;
        /** what other apps may ask of the module (IPC): rules (name -> the label of a widget of its
         *  screens, whose saved value is the result) and transactions (whose properties the next
         *  transmit sends) */
        public Map<String, String> rules = new HashMap<String, String>();
        public List<String> transactions = new ArrayList<String>();
    }

    public static class PasswordChange {
        public String menuText = "Change Password";
        public String title = "Change Password";
        public String oldLabel = "Old password";
        public String newLabel = "New password";
        public String confirmLabel = "Repeat the new password";
        public String okText = "OK";
        public String cancelText = "Cancel";
    }

    public static class Languages {
        public List<String> list = new ArrayList<String>();
        public String menuText = "Language";
        public String okText = "OK";
        public String cancelText = "Cancel";
        public String alertText = "Change the language?";
        /** per language: caption -> caption in that language */
        public Map<String, Map<String, String>> captions = new HashMap<String, Map<String, String>>();
    }

    public static class ServerSelection {
        public String title = "Server";
        public List<String> servers = new ArrayList<String>();
        public String okText = "OK";
        public String cancelText = "Cancel";
    }

    public static class ScreenSet {
        /** tabbed, wizard or overlay (a tile screen set is a widget's screenSet) */
        public String kind = "tabbed";
        public String caption;
        public List<Screen> screens = new ArrayList<Screen>();
        /** tabbed: the screens are listed in a navigation drawer instead of tabs */
        public boolean navigationDrawer;
        /** overlay: the window's size in percent of the device's landscape size (0: as it comes) */
        public int width;
        public int height;
        /** the records the screens show and step through (Prev / Next, swipe); a widget's field names a value */
        public List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        /** Styles JSON objects (foregroundColor, backgroundColor, ...); none: the application's */
        public com.google.gson.JsonObject tabStyle;
        public com.google.gson.JsonObject headerStyle;
        /** wizard button captions */
        public String backText = "Back";
        public String nextText = "Next";
        public String finishText = "Finish";
        public String cancelText = "Cancel";
        /** the buttons of a validation warning's question */
        public String warningOkText = "Continue";
        public String warningCancelText = "Cancel";
        /** tile screen set widget: only the current screen, without tabs */
        public boolean singleScreen;
    }

    public static class Screen {
        public String caption;
        public boolean enabled = true;
        /** wizard: whether the hardware Back may cancel the screen set on this screen */
        public boolean cancelable = true;
        public List<Button> buttons = new ArrayList<Button>();
        public List<Widget> widgets = new ArrayList<Widget>();
    }

    public static class Button {
        public String caption;
        /** the name of the action it runs */
        public String action;
        /** action (action-bar menu), toolbar or menu (the overflow, application menu) */
        public String type = "action";
        public boolean enabled = true;
        public String image;
    }

    public static class Widget {
        /** textEdit (the default), multiLineEdit, integerEdit, decimalEdit, durationEdit, button,
         *  textDisplay, multiLineDisplay, label, image, imageCapture, tileScreenSet or tileEdit */
        public String kind;
        public String label;
        public String value;
        /** the name of the value in the screen set's current row, which the widget shows instead of value */
        public String field;
        /** a valid value matches this regular expression; otherwise message is shown, as a failure or a warning */
        public String pattern;
        public String message;
        public boolean warning;
        /** tileScreenSet: the screen set shown inside the widget; tileEdit: its first screen is the
         *  editable tile, its finishText and cancelText the buttons' */
        public ScreenSet screenSet;
        /** the layout rows the widget takes on its screen (0: one, a tile screen set's four) */
        public int rows;
        /** listView, listSelection: the list's columns and rows (see {@link ListModel}) */
        public ListData list;
        /** text and numeric edits: at most this many characters (0: no limit), masked input,
         *  format "phone" (telephone number); the special value a button beside the field sets */
        public int maxLength;
        public boolean password;
        public String format;
        public String specialValue;
        public String specialValueLabel = "Special";
        /** button: push (default), checkbox, radio or image (the image file); the action a tap runs
         *  (displays: their hyperlink's); a checkbox or radio button is checked when its value is "true";
         *  image: the embedded image's file */
        public String buttonType;
        public String image;
        public String action;
        /** the caption label's width (dp; 0: the default), the field's and the label's style (Styles JSON);
         *  multiLineDisplay, multiLineEdit: line breaks kept */
        public int labelWidth;
        public com.google.gson.JsonObject fieldStyle;
        public com.google.gson.JsonObject labelStyle;
        public boolean allowCarriageReturn;
        /** booleanDisplay, booleanEdit: the extension's adapter class, named without its package
         *  (com.sap.mobile.platform.client.openui.extensions); the strings it asks for by id */
        public String extension;
        public Map<String, String> strings = new HashMap<String, String>();
        /** externalData: the browse button's title */
        public String browse = "Browse";
        /** signature: the text stamped on the signature (the label is the drawing window's title) */
        public String stamp;
        /** textEdit: a scan button, whose scanned code the core puts into the field; scanOnly: no typing */
        public boolean scan;
        public boolean scanOnly;
        /** the value is the device's location, as "N 48° 8.232' E 11° 34.536'" (empty without a fix) */
        public boolean location;
        /** multiLineEdit, multiLineDisplay: sized to the content (the widget asks for its height) */
        public boolean autosize;
        /** the widget's states: true, false, or a rule: the label of a widget on the screen before it
         *  whose value "true" sets the state ("!Label": clears it); a change applies at once */
        public String enabled = "true";
        public String visible = "true";
        public String readonly = "false";
        /** html: the value is HTML (else a URL); a back / forward / reload / stop bar; the URL
         *  beginnings the core blocks and the HTML it shows in their place */
        public boolean html;
        public boolean navigationBar;
        public List<String> blocked = new ArrayList<String>();
        public String blockedText = "<p>This website is blocked.</p>";
        /** imageCapture: where the picture comes from (both, camera, gallery or neither), the
         *  camera picture's name (prefix.jpg, prefix1.jpg, ...; none: the camera's name), the text
         *  while there is no picture (signature: while unsigned), and a tap on the picture showing it at its actual size */
        public String capture = "both";
        public String prefix = "";
        public String placeholder;
        public boolean fullSize;
        /** tree: its nodes (the leaves, all at one depth, are the choices; see {@link TreeController}) and
         *  whether its dialog shows the chosen node's detail */
        public List<TreeNode> nodes = new ArrayList<TreeNode>();
        public boolean detailPane;
    }

    public static class TreeNode {
        public String text;
        public String detail;
        public List<TreeNode> children = new ArrayList<TreeNode>();
    }

    public static class ListData {
        public List<String> columns = new ArrayList<String>();
        /** one value a column each */
        public List<List<String>> rows = new ArrayList<List<String>>();
        /** the initial sort: a column, -1 none */
        public int sortColumn = -1;
        public boolean ascending = true;
        public boolean filter = true;
        /** the action a long press on a row runs; none: no double-click action */
        public String doubleClickAction;
        /** listTile: the action a tap on a tile runs; none: no single-click action */
        public String singleClickAction;
        /** the special value's text; none: no special value */
        public String specialValue;
        public String noSelection = "(none)";
        /** listTile: rows grouped into sections by this column's value, titled by it (-1: no sections);
         *  sectionIndex: the fast-scroll index bar of the sections */
        public int sectionColumn = -1;
        public boolean sectionIndex;
        /** listTile: the add button adds a row through an inline tile; a long press edits a row in one */
        public boolean inlineAdd;
        public boolean inlineEdit;
    }

    public static class Action {
        /** url: opens {@link #url} through the OS manager, as the core's open-URL action does;
         *  screenSet: opens {@link #screenSet} over the current one;
         *  transmit: the transmit dialog (see {@link TransmitController}) */
        public String kind;
        public String url;
        public ScreenSet screenSet;
        /** message, prompt, notification, serverSelection (see {@link BuiltIns}): their texts;
         *  "{input}" in a text is the last prompt's input */
        public String title;
        public String message;
        public int buttons = 1;
        public String okText = "OK";
        public String cancelText = "Cancel";
        /** the default button: 0 the first */
        public int defaultButton;
        /** the actions run after OK and after Cancel */
        public String onOk;
        public String onCancel;
        /** the core waits this long before it runs the action */
        public int delaySecs;
        /** notification: the sound's count and interval (seconds), sound, vibration */
        public int soundCount = 1;
        public int soundInterval;
        public boolean sound = true;
        public boolean vibrate;
        /** transmit: the compact dialog over the front activity instead of the full one; the
         *  transmit configurations the user picks from (key: name), in order */
        public boolean reduced;
        public Map<String, String> configs = new LinkedHashMap<String, String>();
    }

    public static class Event {
        public String title;
        /** yyyy-MM-dd HH:mm, in the device's time zone */
        public String start;
        public String end;
    }
}
