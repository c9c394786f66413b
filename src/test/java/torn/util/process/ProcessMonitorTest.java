/*
 * Drives ProcessMonitor with a sleeping task and a show delay, using the torn.gui test helpers to
 * see whether a WaitDialog appears. It checks that the dialog's Cancel button stops the task, and
 * that in each case the done callback runs and the dialog goes away. The volatile flags are
 * written by the task and callback threads and read by the test thread.
 */
package torn.util.process;

import static org.junit.Assert.*;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

import torn.gui.Gui;
import torn.stdframe.WaitDialog;

public class ProcessMonitorTest {

    private volatile boolean done, finished;

    private ProcessMonitor start(int delay, final long taskMillis) {
        // Both flags are reset on each call; finished becomes true only when the sleep completes
        // without interruption.
        done = finished = false;
        ProcessMonitor monitor = new ProcessMonitor(delay, new Runnable() {
            public void run() {
                try {
                    Thread.sleep(taskMillis);
                    finished = true;
                } catch (InterruptedException e) {
                }
            }
        });
        monitor.runWhenMonitoringDone(new Runnable() {
            public void run() {
                done = true;
            }
        });
        monitor.start();
        return monitor;
    }

    private static boolean dialogShowing() {
        for (Window w : Window.getWindows())
            if (w instanceof WaitDialog && w.isShowing())
                return true;
        return false;
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void longTaskShowsTheDialogWhoseButtonStopsIt() throws Exception {
        ProcessMonitor monitor = start(100, 60000);
        WaitDialog dialog = (WaitDialog) Gui.dialog();
        assertEquals("Please wait", dialog.getTitle());
        Gui.idle();
        // Cancel is expected to interrupt the 60 second sleep, so finished stays false while the
        // done callback still runs.
        Gui.click(Gui.button(dialog, "Cancel"));
        monitor.join(5000);
        Gui.idle();
        assertTrue(done);
        assertFalse(finished);
        assertFalse(dialogShowing());
    }

    @Test
    public void dialogClosesWhenTheTaskEnds() throws Exception {
        ProcessMonitor monitor = start(100, 1500);
        Gui.dialog();
        monitor.join(5000);
        Gui.idle();
        assertTrue(finished);
        assertFalse(dialogShowing());
    }

    @Test
    public void shortTaskShowsNoDialog() throws Exception {
        // A 10 ms task under a 1000 ms delay should end before the dialog is due.
        ProcessMonitor monitor = start(1000, 10);
        monitor.join(5000);
        Gui.idle();
        assertTrue(done && finished);
        assertFalse(dialogShowing());
    }
}
