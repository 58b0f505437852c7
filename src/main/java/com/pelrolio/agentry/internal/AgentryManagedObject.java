package com.pelrolio.agentry.internal;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 Base class for Java objects backed by a native peer. Native method calls
 are guarded by a read/write lock so the native reference can be replaced safely.
 */
public abstract class AgentryManagedObject
{

  /**
   The native object reference.
   */
  private long _nativeObjectRef = -1;

  /**
   This lock helps bulletproof non-thread-safe native method calls.
   */
  private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

  protected AgentryManagedObject()
  {
    // Subclasses should set the native object reference in their constructors.

  } // AgentryManagedObject()

  protected AgentryManagedObject(long nativeObjectReference)
  {
    _nativeObjectRef = nativeObjectReference;

  } // AgentryManagedObject(long)

  protected void beginNativeMethodCall()
  {
    _lock.readLock().lock();
  }

  protected void endNativeMethodCall()
  {
    _lock.readLock().unlock();
  }

  /**
   Replaces the native object reference under the write lock, temporarily
   releasing the read lock if the calling thread holds it.
   */
  final void setNativeObjectReference(long nativeObjectReference)
  {
    // A read lock cannot be upgraded, so a held one is dropped first; taking the write lock over
    // it would deadlock this thread.
    boolean readLockHeld = false;
    try
    {
      // Throwing IllegalMonitorStateException here means this thread held no read lock. Only one
      // hold is released, so callers may hold it once at most.
      _lock.readLock().unlock();
      readLockHeld = true;
    }
    catch(IllegalMonitorStateException e)
    {
      // The read lock isn't held by this thread.
    }

    _lock.writeLock().lock();
    _nativeObjectRef = nativeObjectReference;
    if(readLockHeld)
    {
      // Relocking before the write lock is released downgrades with no gap for another writer.
      _lock.readLock().lock();
    }
    _lock.writeLock().unlock();

  }

  /**
   * Returns the native pointer to the native object associated with this Java 
   * object. This method will not acquire the <code>_lock</code>.
   * 
   * @return A non-zero pointer address
   * @exception IllegalStateException if the native peer was destroyed.
   */
  protected long getNativeObjectReference()
  {
    long nativeObjectReference = _nativeObjectRef;
    
    // Only zero means destroyed; the default -1 passes.
    if(nativeObjectReference == 0)
    {
      throw new IllegalStateException("Attempt to call a JNI native method after a Java object's C++ peer was destroyed");
    }
    
    return nativeObjectReference;

  }

  /**
   Notification hook for subclasses; does nothing by default.
   */
  protected void agentryManagedObjectDestroyed()
  {
  }
  
  /**
   @return true if the native object reference has not been cleared.
   */
  protected boolean isNativeObjectValid()
  {
	  return _nativeObjectRef != 0;
  }

} // class AgentryManagedObject
