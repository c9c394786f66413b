/*
 * Gives tests helpers that run code on the event dispatch thread and drive the screen through one
 * shared Robot. edt runs a task there and waits for it. The mouse, key and typing helpers read
 * positions through edt, post Robot events, then call idle so the resulting events are handled
 * before a test asserts. show and dialog both end in settle, which waits for the window to take
 * focus at a fixed place; find and button search a component tree, and disposeAll closes every
 * window between tests.
 */
package torn.gui;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Drives real windows under an X display with a Robot, as a user would.
 */
public final class Gui {

    /**
     * One Robot serves all tests; if it cannot be created, class initialization fails and so does
     * every test that uses Gui.
     */
    private static final Robot robot;

    static {
        try {
            robot = new Robot();
            // The Robot sleeps 10 ms after each event it generates, spacing out key and mouse
            // events.
            robot.setAutoDelay(10);
        } catch (AWTException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Runs the task on the event dispatch thread and waits for it, so it must not be called from
     * that thread, where invokeAndWait throws an Error. The one-element array carries the result
     * out of the inner class. A checked exception from the task is wrapped, and invokeAndWait
     * wraps it again, so the caller sees a RuntimeException whose cause chain holds the original.
     */
    public static <T> T edt(final Callable<T> task) {
        final Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result[0] = task.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (T) result[0];
    }

    /**
     * Adapts a Runnable to the Callable form, returning null.
     */
    public static void edt(final Runnable task) {
        edt(new Callable<Object>() {
            public Object call() {
                task.run();
                return null;
            }
        });
    }

    /** Shows the component alone in a frame. */
    public static JFrame show(final Component c) {
        final JFrame frame = edt(new Callable<JFrame>() {
            public JFrame call() {
                JFrame f = new JFrame("test");
                f.getContentPane().add(c);
                // pack sizes the frame to the component's preferred size.
                f.pack();
                f.setVisible(true);
                return f;
            }
        });
        settle(frame);
        return frame;
    }

    /**
     * Waits until the window is focused and where it was put. A window may first be mapped at the
     * origin whatever was asked, so it is put at 50,50 again until it says it is there.
     */
    private static void settle(final Window window) {
        // Up to 60 rounds of 50 ms, about three seconds, with the location set again on rounds 0,
        // 10, 20, 30, 40 and 50. If the window never settles, the loop just ends and the test goes
        // on.
        final Point at = new Point(50, 50);
        for (int i = 0; i < 60 && !(window.isFocused() && at.equals(location(window))); i++) {
            if (i % 10 == 0)
                edt(new Runnable() {
                    public void run() {
                        window.setLocation(at);
                    }
                });
            robot.delay(50);
        }
        // A fixed pause and idle let the events from focusing and moving run before any input
        // starts.
        robot.delay(200);
        idle();
    }

    private static Point location(final Component c) {
        // getLocationOnScreen is read on the event dispatch thread and throws if the component is
        // not showing.
        return edt(new Callable<Point>() {
            public Point call() {
                return c.getLocationOnScreen();
            }
        });
    }

    /**
     * Each round pauses 40 ms, then runs an empty task through invokeAndWait, which returns only
     * once the events queued before it are handled. The second round catches events that handlers
     * of the first posted.
     */
    public static void idle() {
        for (int i = 0; i < 2; i++) {
            robot.delay(40);
            edt(new Runnable() {
                public void run() {
                }
            });
        }
    }

    public static void click(final Component c) {
        press(c);
        release();
    }

    public static void press(final Component c) {
        Point p = location(c);
        // Aims at the component's centre in screen coordinates.
        p.translate(c.getWidth() / 2, c.getHeight() / 2);
        // Arriving from outside gives the component its entered event.
        robot.mouseMove(0, 0);
        idle();
        robot.mouseMove(p.x, p.y);
        idle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    /**
     * The second press and release follow the click without idle pauses between them, keeping the
     * gap short so they form a double click.
     */
    public static void doubleClick(final Component c) {
        click(c);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    /**
     * Releases the left button wherever the pointer is, ending a press.
     */
    public static void release() {
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    public static void key(int code) {
        robot.keyPress(code);
        robot.keyRelease(code);
        idle();
    }

    /** Types lower-case letters, digits and . - / : and space. */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            boolean shift = c == ':';
            int code = shift ? KeyEvent.VK_SEMICOLON : KeyEvent.getExtendedKeyCodeForChar(c);
            if (shift)
                robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyPress(code);
            robot.keyRelease(code);
            if (shift)
                robot.keyRelease(KeyEvent.VK_SHIFT);
        }
        idle();
    }

    /** The dialog that opens next, waiting for it up to five seconds. */
    public static JDialog dialog() {
        // Polls every 50 ms for 100 rounds, five seconds in all, and settles and returns the first
        // showing JDialog that Window.getWindows lists.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    settle(w);
                    return (JDialog) w;
                }
            robot.delay(50);
        }
        // Finding none fails the test.
        throw new AssertionError("no dialog opened");
    }

    /** The first button in the container, searched depth first, whose text is text. */
    public static AbstractButton button(Container root, String text) {
        // Buttons whose text differs are still searched as containers; returns null when nothing
        // matches.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** The first component of the class in the container, searched depth first. */
    public static <T> T find(Container root, Class<T> type) {
        // Only descendants of root are checked, never root itself; returns null when nothing
        // matches.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Disposes every window, shown or hidden, on the event dispatch thread.
     */
    public static void disposeAll() {
        edt(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows())
                    w.dispose();
            }
        });
    }
}
