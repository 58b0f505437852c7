package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.internal.AgentryManagedObject;

/**
 * Base of the model controllers backed by a core peer. The UI life-cycle calls are passed to the
 * core; the view shown for the controller is kept so that the core can close it.
 */
public abstract class ModelControllerInterop extends AgentryManagedObject implements ModelController
{
   /**
    * The view shown for this controller, or null until the UI has attached itself.
    */
   protected volatile View _view;

   /**
    * @return true while the core peer of this controller exists
    */
   public boolean isCoreMCValid()
   {
      try
      {
         beginNativeMethodCall();
         return isNativeObjectValid();
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * Attaches the view shown for this controller.
    */
   public void setView(View view)
   {
      _view = view;
   }

   /**
    * Called by the core to close the view shown for this controller, if one is attached.
    */
   public void destroyUI()
   {
      View view = _view;
      if (view != null)
      {
         view.destroyUI();
      }
   }

   @Override
   public void onUIInitialized()
   {
      try
      {
         beginNativeMethodCall();
         if (isNativeObjectValid())
         {
            onUIInitialized(getNativeObjectReference());
         }
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   @Override
   public void onUIVisible()
   {
      try
      {
         beginNativeMethodCall();
         if (isNativeObjectValid())
         {
            onUIVisible(getNativeObjectReference());
         }
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   @Override
   public void onUIHidden()
   {
      try
      {
         beginNativeMethodCall();
         if (isNativeObjectValid())
         {
            onUIHidden(getNativeObjectReference());
         }
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   @Override
   public void onUIDestroyed()
   {
      try
      {
         beginNativeMethodCall();
         if (isNativeObjectValid())
         {
            onUIDestroyed(getNativeObjectReference());
         }
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   private native void onUIInitialized(long nativeObjReference);
   private native void onUIVisible(long nativeObjReference);
   private native void onUIHidden(long nativeObjReference);
   private native void onUIDestroyed(long nativeObjReference);
}
