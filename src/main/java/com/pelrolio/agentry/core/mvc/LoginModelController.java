package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.core.UserNameCase;

/**
 * The Login model controller for interactions with native code. It allows for application specific view injection
 * and application specific strings.
 */
public interface LoginModelController extends InputModelController
{
   /**
    * Determines whether the login dialog may be closed.
    */
   public boolean canCloseDialog();
   
   /**
    * Determines whether the login dialog may be exited.
    */
   public boolean canExitDialog();
   
   /**
    * Gets the entered user ID.
    */
   public String getUserID();
   
   /**
    * Sets the entered user ID.
    */
   public void setUserID(String value);
   
   /**
    * Gets the entered password.
    */
   public String getPassword();
   
   /**
    * Sets the entered password.
    */
   public void setPassword(String value);
   
   /**
    * Gets the string to be displayed as the dialog caption.
    *
    * @return The string to display as the dialog caption.
    */
   public String getDialogCaptionStyle1();

    /**
     * Gets the string to be displayed as the dialog caption.
     *
     * @return The string to display as the dialog caption.
     */
    public String getDialogCaptionStyle2();

    /**
    * Gets the string used for the ok button.
    *
    * @return The string used for the ok button.
    */
    public String getOkButtonText();

    /**
    * Gets the string used for the exit button.
    *
    * @return The string used for the exit button.
    */
    public String getExitButtonText();

    /**
     * Gets the string used for the user id label.
     *
     * @return The string used for the user id label.
     */
    public String getUserIDLabelText();

    /**
     * Gets the string used for the user id hint.
     *
     * @return The string used for the user id hint.
     */
    public String getUserIDHintText();

    /**
     * Gets the letter case applied to the user id.
     *
     * @return the letter case applied to the user id.
     */
    public UserNameCase getUserIDCase();

    /**
     * Get the string used for the password label.
     *
     * @return The string used for the password label.
     */
    public String getPasswordLabelText();

    /**
     * Gets the string used for the password hint.
     *
     * @return the string used for the password hint.
     */
    public String getPasswordHintText();

    /**
     * Gets the string used for the change password button.
     *
     * @return the string used for the change password button.
     */
    public String getChangePasswordLabelText();

    /**
     * Gets the string used for the about button.
     *
     * @return the string used for the about button.
     */
    public String getAboutButtonText();

    /**
     * Gets the image displayed in the agentry log in screen.
     *
     * @return the image displayed in the agentry log in screen.
     */
    public AgentryImage getLoginImage();

    /**
     * Method to determine whether or not an about box needs to be displayed.
     * @return The boolean value to determine whether or not an about box needs to be displayed.
     */
    public boolean showAboutBox();

    /**
     * Gets the title text to use for the google services update dialog.
     *
     * @return the title text to use for the google services update dialog.
     */
    public String getGoogleServicesUpdateDialogTitle();

    /**
     * Gets the message text to use for the google services update dialog.
     *
     * @return the message text to use for the google services update dialog.
     */
    public String getGoogleServicesUpdateDialogMessage();

    /**
     * Gets the button text to use for the google services update dialog.
     *
     * @return the button text to use for the google services update dialog.
     */
    public String getGoogleServicesUpdateDialogCancelButtonText();

    /**
     * Gets the checkbox text to use for the google services update dialog.
     *
     * @return the checkbox text to use for the google services update dialog.
     */
    public String getGoogleServicesUpdateDialogCheckboxText();

    /**
     * Method to get whether or not the application is running in demo mode.
     * @return whether or not the application is running in demo mode.
     */
    public boolean isDemoMode();

    /**
     * Method to get the text to be used for the exit demo mode in the Login view.
     */
    public String getExitDemoButtonText();

    /**
     * Method to exit demo mode.
     * @return the result reported for leaving demo mode.
     */
    public boolean exitDemoMode();

    /**
     * Method that returns the text to present as the user ID.
     * @return the text to present as the user ID.
     */
    public String getDisplayedUserIDString();
}
