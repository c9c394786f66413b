package torn.util.process;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import torn.gui.GUIUtils;
import torn.stdframe.WaitDialog;

/**
 * This class monitors a process and shows a wait dialog if it takes long.
 * Call <code>stopMonitoring</code> to stop the process monitoring.
 * Override createWaitDialog to customize the dialog shown.
 *
 */
public class ProcessMonitor extends Thread
{
	private final int millisecondsToPopupDialog;

	private final Runnable process;

	/**
	 * Guards monitoringDone and processThread; the monitor thread waits on it, and stopMonitoring
	 * notifies it.
	 */
	private final Object lock = new Object();

	private WaitDialog dialog;

	private boolean monitoringDone = false;

	private Thread processThread = null;

	private Runnable runWhenMonitoringDone;

	/**
	 * A missing bundle fails class initialization; a missing key fails construction.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

	private String waitDialogTitle = bundle.getString("waitDialog.title");

	private String waitDialogText = bundle.getString("waitDialog.text");

	private String waitDialogStopButtonText = bundle.getString("cancel");

	private boolean waitDialogIsModal = true;

	private Component waitDialogParent = null;

	private boolean visible = true;

	/**
	 * Create a monitor.
	 *
	 * @param millisecondsToPopupDialog dialog shown after this many milliseconds.
	 * @param process process to monitor, it is run in its own thread.
	 */
	public ProcessMonitor(int millisecondsToPopupDialog, Runnable process)
	{
		this.millisecondsToPopupDialog = millisecondsToPopupDialog;
		this.process = process;
	}

	/**
	 * Stop the process thread forcibly.
	 * Called when the stop button in the wait dialog is clicked.
	 */
	protected void stopProcess(Thread processThread)
	{
		processThread.stop();
	}

	/**
	 * Show dialog with a stop button.
	 * Must be called in the dispatcher thread.
	 */
	private void showDialog()
	{
		assert SwingUtilities.isEventDispatchThread();
		dialog = createWaitDialog();
		dialog.setStopAction(new Runnable()
		{
			public void run()
			{
				// Marked done first, so the monitor thread wakes and hides the dialog even if
				// stopping the process throws.
				stopMonitoring();
				stopProcess(processThread);
			}
		});
		dialog.pack();
		// Created even when suppressed, so a later setVisible(true) can show it.
		if (visible)
		{
			dialog.show();
		}
	}

	/**
	 * Close and dispose the dialog.
	 * Must be called in the dispatcher thread.
	 */
	private void hideDialog()
	{
		assert SwingUtilities.isEventDispatchThread();
		if (dialog != null)
		{
			dialog.dispose();
			dialog = null;
		}
	}

	public void run()
	{
		try
		{
			synchronized (lock)
			{
				// Started while the lock is held, so the worker's stopMonitoring blocks until this
				// thread waits, and its notify cannot be lost.
				processThread = new Thread()
				{
					public void run()
					{
						try
						{
							process.run();
						}
						finally
						{
							// In finally, so the monitor is released even if the process throws.
							stopMonitoring();
						}
					}
				};
				processThread.start();

				// If the thread died immediately, don't show dialog.
				if (monitoringDone)
				{
					// Can only be true if stopMonitoring was called before this thread took the
					// lock.
					return;
				}

				// A timeout of 0 waits until notified, so no dialog is ever shown, and a negative
				// timeout throws.
				try
				{
					// First wait for a while.
					lock.wait(millisecondsToPopupDialog);
				}
				catch (InterruptedException e)
				{
				}

				// Show the dialog unless monitoring is already done.
				runOnDispatchThread(new Runnable()
				{
					public void run()
					{
						// Rechecked on the dispatch thread because the process may have finished
						// in the meantime.
						if (!monitoringDone)
						{
							showDialog();
						}
					}
				});

				// If monitoring is already done, don't wait.
				if (monitoringDone)
				{
					return;
				}

				// Then finally wait until it finishes, or stopMonitoring() is called.
				try
				{
					// Ends once monitoring is done or on interrupt; either way the finally block
					// hides the dialog.
					while (!monitoringDone)
						lock.wait();
				}
				catch (InterruptedException e)
				{
				}

			}
		}
		finally
		{
			// Runs on every exit, including the early returns. Off the dispatch thread the hide is
			// only queued, so runWhenMonitoringDone may run before the dialog closes.
			runOnDispatchThread(new Runnable()
			{
				public void run()
				{
					hideDialog();
				}
			});
			if (runWhenMonitoringDone != null)
			{
				runWhenMonitoringDone.run();
			}
		}
	}

	/**
	 * Stop waiting and close the dialog.
	 * This function can be called inside the dispatcher or from other threads
	 * safely; <code>runWhenMonitoringDone</code> is then run by the monitor thread.
	 */
	public void stopMonitoring()
	{
		// The unsynchronized check skips the lock once monitoring is done; the second check under
		// the lock decides.
		if (!monitoringDone)
		{ // optimization
			synchronized (lock)
			{
				if (!monitoringDone)
				{
					monitoringDone = true;
					// notify is enough because only the monitor thread waits on lock.
					lock.notify();
				}
			}
		}
	}

	/**
	 * Install a runnable that is run by the monitor thread when monitoring stops.
	 */
	public void runWhenMonitoringDone(Runnable runWhenMonitoringDone)
	{
		this.runWhenMonitoringDone = runWhenMonitoringDone;
	}

	/**
	 * Set title of the wait dialog.
	 * As default this is taken from the dialogs.properties bundle.
	 * Must be called before <code>start()</code>.
	 */
	public void setWaitDialogTitle(String waitDialogTitle)
	{
		this.waitDialogTitle = waitDialogTitle;
	}

	/**
	 * Set text of the wait dialog.
	 * As default this is taken from the dialogs.properties bundle.
	 * Must be called before <code>start()</code>.
	 */
	public void setWaitDialogText(String waitDialogText)
	{
		this.waitDialogText = waitDialogText;
	}

	/**
	 * Set text of the Stop button in the wait dialog.
	 * As default this is taken from the dialogs.properties bundle.
	 * Must be called before <code>start()</code>.
	 */
	public void setWaitDialogStopButtonText(String waitDialogStopButtonText)
	{
		this.waitDialogStopButtonText = waitDialogStopButtonText;
	}

	/**
	 * Set parent component of the wait dialog.
	 * By default the dialog has no owner.
	 * Must be called before <code>start()</code>.
	 */
	public void setWaitDialogParent(Component waitDialogParent)
	{
		this.waitDialogParent = waitDialogParent;
	}

	/**
	 * Set modality of the wait dialog.
	 * As default the dialog is modal.
	 * Must be called before <code>start()</code>.
	 */
	public void setWaitDialogIsModal(boolean waitDialogIsModal)
	{
		this.waitDialogIsModal = waitDialogIsModal;
	}

	/**
	 * Get the parent, taking into account that it can be Window itself
	 * rather than a Component in it.
	 *
	 * @return a Window or null if there is no parent.
	 */
	private Window getWaitDialogParentWindow()
	{
		if (waitDialogParent == null)
		{
			return null;
		}
		else
		{
			// windowForComponent gives null for a component outside any window, which yields an
			// unowned dialog.
			return (waitDialogParent instanceof Window)
			        ? (Window) waitDialogParent
			        : SwingUtilities.windowForComponent(waitDialogParent);
		}
	}

	/**
	 * Create a <code>WaitDialog</code>.
	 * Configures the dialog according to the monitor parameters
	 * and centers it on screen.
	 * Override if you need another <code>WaitDialog</code> subclass,
	 * or to customize any other aspects.
	 */
	protected WaitDialog createWaitDialog()
	{
		WaitDialog dialog;
		Window parent = getWaitDialogParentWindow();
		// Only Frame and Dialog owners are passed on; any other Window gives an unowned dialog.
		if (parent instanceof Frame)
		{
			dialog = new WaitDialog((Frame) parent,
			                        waitDialogTitle,
			                        waitDialogIsModal,
			                        waitDialogText,
			                        waitDialogStopButtonText);
		}
		else if (parent instanceof Dialog)
		{
			dialog = new WaitDialog((Dialog) parent,
			                        waitDialogTitle,
			                        waitDialogIsModal,
			                        waitDialogText,
			                        waitDialogStopButtonText);
		}
		else
		{
			dialog = new WaitDialog((Frame) null,
			                        waitDialogTitle,
			                        waitDialogIsModal,
			                        waitDialogText,
			                        waitDialogStopButtonText);
		}
		// Packed before centering, so centering uses the final size.
		dialog.pack();
		GUIUtils.centerOnScreen(dialog);
		return dialog;
	}

	/**
	 * Run a runnable either directly or by inserting in swing
	 * thread looper.
	 */
	private static void runOnDispatchThread(Runnable run)
	{
		// Off the dispatch thread this only queues run and returns without waiting.
		if (SwingUtilities.isEventDispatchThread())
		{
			run.run();
		}
		else
		{
			SwingUtilities.invokeLater(run);
		}
	}

	/**
	 * Sets whether the wait dialog is visible or not.
	 * This can be used to temporarily suppress the dialog.
	 */
	public void setVisible(final boolean visible)
	{
		// Only a change of setting schedules work, and the dialog is read on the dispatch thread.
		if (this.visible != visible)
		{
			this.visible = visible;
			runOnDispatchThread(new Runnable()
			{
				public void run()
				{
					if (dialog != null)
					{
						if (ProcessMonitor.this.visible)
						{
							dialog.show();
						}
						else
						{
							// Disposed rather than hidden; a later show redisplays the same dialog
							// object.
							dialog.dispose();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the <code>setVisible</code> setting of the dialog.
	 */
	public boolean isVisible()
	{
		return visible;
	}
}
