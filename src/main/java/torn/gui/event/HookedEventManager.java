/*
 * Replaces the AWT system event queue with one that lets registered hooks see or veto each event
 * as it is posted and as it is dispatched, sends exceptions thrown during dispatch to configurable
 * handlers, and can run a task after each dispatch. All state is static, so one set of hooks
 * serves the whole application; install pushes the single queue and uninstall pops it.
 */
package torn.gui.event;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

import torn.util.CollectionUtils;

public class HookedEventManager
{
  /**
   * Copy-on-write: registering and removing build a new array and swap it in, so the queue's loops
   * read a stable snapshot without locking.
   */
  private static EventHook[]      eventHooks = new EventHook[0];
  private static ExceptionHook       unhandledExceptionHook = null;
  private static ExceptionHook       errorHook = null;
  private static Runnable            runAfterDispatch = null;
  
  private static final HookedEventQueue queue = new HookedEventQueue();
  private static boolean installed = false;
  
  
  final static class HookedEventQueue extends EventQueue
  {
    HookedEventQueue()
    {
      
    }
    
    
    public void pop()
    {
      super.pop();
    }
    
    protected void dispatchEvent(AWTEvent ev)
    {
      EventHook[] hooks = eventHooks;
      // Hooks run in registration order; the first that returns false drops the event, so later
      // hooks and the normal dispatch never see it.
      for(int i = 0; i < hooks.length; i++)
        if(!hooks[i].eventDispatched(ev))
          return;
      
      try
      {
        super.dispatchEvent(ev);
      }
      catch(Throwable thw)
      {
        handleException(thw);
      }
      finally
      {
        // Being in finally, the task follows every dispatched event, even one whose handler threw;
        // vetoed events return before this and skip it.
        if(runAfterDispatch != null)
          runAfterDispatch.run();
      }
    }
    
    public void postEvent(AWTEvent ev)
    {
      EventHook[] hooks = eventHooks;
      for(int i = 0; i < hooks.length; i++)
        if(!hooks[i].eventPosted(ev))
          return;
      
      super.postEvent(ev);
    }
  }
  
  private static void handleException(Throwable thw)
  {
    // Exceptions go to the unhandled-exception hook and Errors to the error hook, each printing
    // the stack trace when no hook is set; the initializer-error check precedes the Error branch
    // because it is itself an Error, and its cause is handled instead.
    if(thw instanceof Exception)
    {
      ExceptionHook hook = unhandledExceptionHook;
      if(hook != null)
        hook.unhandledException(thw);
      else
        thw.printStackTrace();
    }
    else if(thw instanceof ExceptionInInitializerError)
      handleException(((ExceptionInInitializerError)thw).getException());
    else if(thw instanceof Error)
    {
      ExceptionHook hook = errorHook;
      if(hook != null)
        hook.unhandledException(thw);
      else
        thw.printStackTrace();
    }
  }
  
  
  public static boolean isInstalled()
  {
    return installed;
  }
  
  /**
   * Synchronized together with the flag so repeated or concurrent calls push the queue only once.
   */
  public synchronized static void install()
  {
    if(!installed)
    {
      Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
      installed = true;
    }
  }
  
  public synchronized static void uninstall()
  {
    if(installed)
    {
      queue.pop();
      installed = false;
    }
  }
  
  public static EventQueue getEventQueue()
  {
    return queue;
  }
  
  
  public synchronized static void registerEventHook(EventHook eh)
  {
    EventHook[] hooks = eventHooks;
    int length = hooks.length;
    EventHook[] newHooks = new EventHook[length + 1];
    System.arraycopy(hooks, 0, newHooks, 0, length);
    newHooks[length] = eh;
    eventHooks = newHooks;
  }
  
  public synchronized static void removeEventHook(EventHook eh)
  {
    EventHook[] hooks = eventHooks;
    int pos = CollectionUtils.indexOf(hooks, eh);
    if(pos == -1)
      return;
    
    int length = hooks.length;
    EventHook[] newHooks = new EventHook[length - 1];
    int i;
    
    for(i = 0; i < pos; i++)
      newHooks[i] = hooks[i];
    for(i = pos + 1; i < length; i++)
      newHooks[i-1] = hooks[i];
    
    eventHooks = newHooks;
  }
  
  
  public static void setUnhandledExceptionHook(ExceptionHook hook)
  {
    unhandledExceptionHook = hook;
  }
  
  public static void setErrorHook(ExceptionHook hook)
  {
    errorHook = hook;
  }
  
  public static void runAfterDispatchingEvent(Runnable rs)
  {
    runAfterDispatch = rs;
  }
}
