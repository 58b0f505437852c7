/*
 * Supplies the idle-timeout screen with its button, label and hint texts, the user-ID letter case,
 * the login image and the password, all read from or written to a native object. It also starts
 * that screen's UI through the client UI manager. Each native-backed method opens a native call
 * and returns a fixed fallback when the native object is no longer valid. Otherwise it forwards to
 * a native method with the object's handle, and endNativeMethodCall runs in a finally block on
 * every path. The exit action reaches native code the same way.
 */
package com.pelrolio.agentry.core.mvc;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ScreenResult;
import com.pelrolio.agentry.core.UserNameCase;

/**
 * The model controller for the IdleTimeout flow.
 */
public class IdleTimeoutInterop extends InputInterop<IdleTimeoutView> implements IdleTimeoutModelController
{

   /**
    * See interface documentation for details
    */
   public void onExitPressed() 
   {
      try
      {
         // The call is opened before the validity check so that the check and the native call
         // share one begin/end pair. The finally block closes it after the early return too.
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Pressing exit does nothing once the native object is invalid.
            return;
         }
         
         onExitPressed(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * See interface documentation for details
    */
   public void createUI() 
   {
      // Unlike the other methods, this opens no native call. It passes this controller to the
      // client UI manager singleton.
      ClientUIManagerInterop.getInstance().createIdleTimeoutUI(this);
   }
   
   public String getPassword() 
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // An empty password, not null, is returned once the native object is invalid.
            return "";
         }
         
         return password(getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }
   
   public void setPassword(String value) 
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Setting the password is a silent no-op without a valid native object.
            return;
         }
         
         // The native setter takes the value first and the handle second.
         password(value, getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }
   
   /**
    * Public native overload that onExitPressed() calls with the handle. Calling it directly
    * bypasses the begin/end pairing and the validity check.
    */
   public native void onExitPressed(long nativeObjReference); 
   
   public String getOkButtonText()
   {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                // Every text getter in this class falls back to an empty string rather than null.
                return "";
            }

            return okButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

    public String getExitButtonText()
    {
        try
        {
            beginNativeMethodCall();
            if (!isNativeObjectValid()) {
                return "";
            }

            return exitButtonText(getNativeObjectReference());
        }
        finally
        {
            endNativeMethodCall();
        }
    }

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
   
   public AgentryImage getLoginImage()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid()) {
            // Null here, unlike the text getters, so callers must handle a missing image.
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
    * Native bridges for the methods above. Those called here take the handle from
    * getNativeObjectReference, after the validity check.
    */
   private native String exitButtonText(long nativeObjReference);
   private native String okButtonText(long nativeObjReference);
   private native String password(long nativeObjReference);
   private native void password(String value, long nativeObjReference);
   private native boolean processInput(long nativeObjReference);
   private native void uiComplete(long nativeObjReference, ScreenResult result);
   private native String userID(long nativeObjReference);
   private native void userID(String value, long nativeObjReference);
   
   private native String userIDLabelText(long nativeObjReference);
   private native String userIDHintText(long nativeObjReference);
   private native UserNameCase userIDCase(long nativeObjReference);
   private native String passwordLabelText(long nativeObjReference);
   private native String passwordHintText(long nativeObjReference);
   
   private native AgentryImage getLoginImage(long nativeObjReference);
}
