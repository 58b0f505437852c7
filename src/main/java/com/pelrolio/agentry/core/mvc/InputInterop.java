package com.pelrolio.agentry.core.mvc;

import com.pelrolio.agentry.core.ScreenResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the core-backed dialogs that take input (login, idle timeout); V is the view type the
 * dialog is shown with. Each subclass declares its own private natives
 * processInput(long) and uiComplete(long, ScreenResult); a private method cannot be overridden,
 * so the public calls here find the subclass's native by name and call it.
 */
public abstract class InputInterop<V extends View> extends ModelControllerInterop implements InputModelController
{
   /**
    * Hands the entered values to the core.
    *
    * @return true when the core accepted them; false also when the core peer is gone
    */
   @Override
   public boolean processInput()
   {
      try
      {
         beginNativeMethodCall();
         if (!isNativeObjectValid())
         {
            return false;
         }

         return (Boolean) callNative("processInput", new Class<?>[] { long.class },
               getNativeObjectReference());
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * Tells the core how the dialog was left.
    */
   @Override
   public void uiComplete(ScreenResult result)
   {
      try
      {
         beginNativeMethodCall();
         if (isNativeObjectValid())
         {
            callNative("uiComplete", new Class<?>[] { long.class, ScreenResult.class },
                  getNativeObjectReference(), result);
         }
      }
      finally
      {
         endNativeMethodCall();
      }
   }

   /**
    * Calls the native of this name and parameter types declared by the nearest class between
    * this object's class and InputInterop.
    */
   private Object callNative(String name, Class<?>[] parameterTypes, Object... args)
   {
      for (Class<?> type = getClass(); type != InputInterop.class; type = type.getSuperclass())
      {
         Method method;
         try
         {
            method = type.getDeclaredMethod(name, parameterTypes);
         }
         catch (NoSuchMethodException e)
         {
            continue;
         }
         method.setAccessible(true);
         try
         {
            return method.invoke(this, args);
         }
         catch (IllegalAccessException e)
         {
            throw new IllegalStateException(e);
         }
         catch (InvocationTargetException e)
         {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
            {
               throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
               throw (Error) cause;
            }
            throw new IllegalStateException(cause);
         }
      }
      throw new IllegalStateException(getClass().getName() + " declares no native " + name);
   }
}
