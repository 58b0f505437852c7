/*
 * Backs the login screen with values held by a native object. These are the entered user ID and
 * password; the caption, button, label and hint texts; the user-ID letter case; the login image;
 * the update-dialog texts; and demo-mode state. Each public method except createUI opens a native
 * call and checks that the native object is valid. If it is not, the method returns a fixed
 * fallback: an empty string, false, MIXED or null. Otherwise it forwards to a private native
 * method with the object's handle, and endNativeMethodCall runs in a finally block on every path.
 * createUI instead hands this controller to the client UI manager.
 */
package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.UserNameCase;

/**
 * This class is provided with the application specific view/adapter (LoginView)
 * into the Core that is used to model the login prompt.
 */
public class LoginInterop extends InputInterop<View> implements LoginModelController
{
   /**
    * See interface documentation for details
    */
   public void createUI()
   {
      // No native call is opened here. The client UI manager singleton receives this controller.
      ClientUIManagerInterop.getInstance().createLoginUI(this);
   }

   /**
    * See interface documentation for details
    */
   public boolean canCloseDialog()
   {
      try
      {
         // The call is opened before the validity check so that the check and the native call
         // share one begin/end pair. The finally block closes it after the early return and on any
         // exception.
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // False when the native object is invalid, so the dialog is reported as not closable.
            return false;
         }
         
         return canCloseDialog(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public boolean canExitDialog()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Likewise, an invalid native object reports that the dialog cannot be exited.
            return false;
         }
         
         return canExitDialog(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public String getUserID()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Returns an empty string, not null, when the native object is invalid, so callers can
            // use the result directly.
            return "";
         }
         
         return userID(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public void setUserID(String value)
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // An invalid native object makes setting the user ID a silent no-op.
            return;
         }
         
         // The native setter takes the value first and the handle second; the password setter uses
         // the same order.
         userID(value, getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public String getPassword()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Returns an empty password, not null, after the native object becomes invalid.
            return "";
         }
         
         return password(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
    public void setPassword(String value)
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // Setting the password is dropped without a valid native object.
                return;
            }

            password(value, getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    /**
     * See interface documentation for details
     */
    public String getDialogCaptionStyle1()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
               // Each text getter falls back to an empty string, so a caption comes back blank
               // rather than failing once the native object is gone.
               return "";
            }
        
             return dialogCaptionStyle1(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    /**
     * See interface documentation for details
     */
    public String getDialogCaptionStyle2()
    {
       try
       {
          beginNativeMethodCall();
          if (!isNativeObjectValid()) {
             return "";
          }
          
          // The second caption comes from its own native method but follows the same fallback.
          return dialogCaptionStyle2(getNativeObjectReference());
       }
       finally
       {
          endNativeMethodCall();
       }
    }

    /**
     * See interface documentation for details
     */
    public String getOkButtonText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return okButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    /**
     * See interface documentation for details
     */
    public String getExitButtonText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            // The exit button text comes from its own native method; the ok button text above is
            // read separately.
            return exitButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

	/**
	 * See interface documentation for details
	 */
	public String getUserIDLabelText()
	{
		try
		{
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return userIDLabelText(getNativeObjectReference());
		}
		finally
		{
            endNativeMethodCall();
		}
	}

	/**
	 * See interface documentation for details
	 */
	public String getUserIDHintText()
	{
		try
		{
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return userIDHintText(getNativeObjectReference());
		}
		finally
		{
	  		endNativeMethodCall();
		}
	}

	public UserNameCase getUserIDCase()
	{
		try
		{
			beginNativeMethodCall();
			if (!isNativeObjectValid()) {
				// MIXED is the letter case reported when the native object is invalid.
				return UserNameCase.MIXED;
			}
			
			return userIDCase(getNativeObjectReference());
		}
		finally
		{
			endNativeMethodCall();
		}
	}
	
	/**
	 * See interface documentation for details
	 */
   public String getPasswordLabelText()
   {
       try
       {
           beginNativeMethodCall();
           if (!isNativeObjectValid()) {
               return "";
           }

           return passwordLabelText(getNativeObjectReference());
       }
       finally
       {
           endNativeMethodCall();
       }
   }

   /**
    * See interface documentation for details
    */
   public String getPasswordHintText()
   {
      try
      {
          beginNativeMethodCall();
          if (!isNativeObjectValid()) {
              return "";
          }

          return passwordHintText(getNativeObjectReference());
      }
      finally
      {
          endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public String getChangePasswordLabelText()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            return "";
         }
         
         // Read from its own native method, with the same empty-string fallback as the other
         // labels.
         return changePasswordLabelText(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public String getAboutButtonText()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            return "";
         }
         
         return aboutButtonText(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }
   
   /**
    * See interface documentation for details
    */
   public AgentryImage getLoginImage()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Null rather than an empty value, so callers must check before using the image.
            return null;
         }
         
         return getLoginImage(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

    /**
     * See interface documentation for details
     */
    public boolean showAboutBox()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
               // False, meaning no about box is requested, when the native object is invalid.
               return false;
            }

            return showAboutBox(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public boolean isDemoMode()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
               // Without a valid native object the application is reported as not in demo mode.
               return false;
            }

            return isDemoMode(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getGoogleServicesUpdateDialogTitle()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // The four update-dialog texts each use a separate native method and the same
                // empty-string fallback.
                return "";
            }

            return googleServicesUpdateDialogTitle(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getGoogleServicesUpdateDialogMessage()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return googleServicesUpdateDialogMessage(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getGoogleServicesUpdateDialogCancelButtonText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return googleServicesUpdateDialogCancelButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getGoogleServicesUpdateDialogCheckboxText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return googleServicesUpdateDialogCheckboxText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getExitDemoButtonText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return exitDemoButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public boolean exitDemoMode()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
               // False is returned, and leaving demo mode is never attempted, when the native
               // object is invalid.
               return false;
            }

            return exitDemoMode(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getDisplayedUserIDString()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            // Read from its own native method, not through getUserID or userID.
            return displayedUserIDString(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    /**
     * Native bridges for the methods above. Those called here take the handle from
     * getNativeObjectReference, after the validity check.
     */
    private native boolean canCloseDialog(long nativeObjReference);
    private native boolean canExitDialog(long nativeObjReference);
    private native String userID(long nativeObjReference);
    private native void userID(String value, long nativeObjReference);
    private native String password(long nativeObjReference);
    private native void password(String value, long nativeObjReference);
    private native String dialogCaptionStyle1(long nativeObjReference);
    private native String dialogCaptionStyle2(long nativeObjReference);
    private native String exitButtonText(long nativeObjReference);
    private native String userIDLabelText(long nativeObjReference);
    private native String userIDHintText(long nativeObjReference);
    private native UserNameCase userIDCase(long nativeObjReference);
    private native String passwordLabelText(long nativeObjReference);
    private native String passwordHintText(long nativeObjReference);
    private native String okButtonText(long nativeObjReference);
    private native boolean showAboutBox(long nativeObjReference);
    private native String aboutButtonText(long nativeObjReference);
    private native String changePasswordLabelText(long nativeObjReference);
    private native boolean isDemoMode(long nativeObjReference);
    private native AgentryImage getLoginImage(long nativeObjReference);
    private native String googleServicesUpdateDialogTitle(long nativeObjReference);
    private native String googleServicesUpdateDialogMessage(long nativeObjReference);
    private native String googleServicesUpdateDialogCancelButtonText(long nativeObjReference);
    private native String googleServicesUpdateDialogCheckboxText(long nativeObjReference);
    private native String exitDemoButtonText(long nativeObjReference);
    private native String displayedUserIDString(long nativeObjReference);
    private native boolean exitDemoMode(long nativeObjReference);
    private native boolean processInput(long nativeObjReference);
    private native void uiComplete(long nativeObjReference, ScreenResult result);
}
