/*
 * Checks TornFrame's parent and child links. A modal child disables its parent and the parent's
 * other descendants until hidden, window events on a parent carry over to its children, tool and
 * status bars are placed around the content pane, and icons and disposal are passed down. create
 * fills the shared parent and child fields and shows only the parent. event makes a frame handle a
 * WindowEvent on the event thread, standing in for the window system.
 */
package torn.gui.frame;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

import torn.gui.Gui;
import torn.util.Disposable;

public class TornFrameTest {

    private TornFrame parent, child;

    /**
     * Both frames are built on the event thread; the idle call lets the parent finish showing
     * before the assertions run.
     */
    private void create() {
        Gui.edt(new Runnable() {
            public void run() {
                parent = new TornFrame("parent");
                child = new TornFrame(parent, "child");
                parent.setSize(200, 100);
                child.setSize(100, 50);
                parent.show();
            }
        });
        Gui.idle();
    }

    private void event(final TornFrame frame, final int id) {
        Gui.edt(new Runnable() {
            public void run() {
                // Component.dispatchEvent handles the event synchronously, so the frame has
                // reacted by the time Gui.edt returns.
                frame.dispatchEvent(new WindowEvent(frame, id));
            }
        });
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void modalChildBlocksItsParentUntilHidden() {
        create();
        assertEquals(java.util.List.of(child), parent.getChildFramesList());
        assertTrue(child.isDescendantOf(parent));
        // The grandchild hangs under a second, never-shown child, so it is a descendant of the
        // parent outside the modal child's own subtree.
        TornFrame grandchild = Gui.edt(() -> new TornFrame(new TornFrame(parent, "other"), "grandchild"));
        child.setModal(true);
        Gui.edt(new Runnable() {
            public void run() {
                child.show();
            }
        });
        // Showing the modal child disables the parent and the grandchild.
        assertFalse(parent.isEnabled());
        assertFalse(grandchild.isEnabled());
        // While the modal child shows, a close request on the parent is ignored and it stays
        // visible.
        event(parent, WindowEvent.WINDOW_CLOSING);
        assertTrue(parent.isShowing());
        Gui.edt(new Runnable() {
            public void run() {
                child.hide();
            }
        });
        // Hiding the modal child re-enables both frames, and the same close request now hides the
        // parent.
        assertTrue(parent.isEnabled());
        assertTrue(grandchild.isEnabled());
        event(parent, WindowEvent.WINDOW_CLOSING);
        assertFalse(parent.isShowing());
    }

    @Test
    public void iconifyAndCloseCascadeToChildren() {
        create();
        Gui.edt(new Runnable() {
            public void run() {
                child.show();
            }
        });
        event(parent, WindowEvent.WINDOW_ICONIFIED);
        // Iconifying the parent iconifies the shown child, and deiconifying brings it back to
        // NORMAL.
        assertEquals(Frame.ICONIFIED, child.getState());
        event(parent, WindowEvent.WINDOW_DEICONIFIED);
        assertEquals(Frame.NORMAL, child.getState());
        // Closing hides the child as well as the parent, but does not dispose the parent.
        event(parent, WindowEvent.WINDOW_CLOSING);
        assertFalse(child.isShowing());
        assertFalse(parent.isShowing());
        assertFalse(parent.isDisposed());
    }

    @Test
    public void barsWrapTheContentPane() {
        create();
        final JPanel first = new JPanel(), second = new JPanel();
        final JLabel tools = new JLabel("tools"), status = new JLabel("status");
        Gui.edt(new Runnable() {
            public void run() {
                parent.setContentPane(first);
                parent.setToolBar(tools);
                parent.setStatusBar(status);
                // Replacing the content pane detaches the first panel. The tool bar then sits
                // beside the new pane in one container, while the status bar sits in the root
                // pane's real content pane. getContentPane still returns the user's pane.
                parent.setContentPane(second);
            }
        });
        assertSame(second, parent.getContentPane());
        assertNull(first.getParent());
        assertSame(tools.getParent(), second.getParent());
        assertSame(status.getParent(), parent.getRootPane().getContentPane());
        Gui.edt(new Runnable() {
            public void run() {
                // With both bars removed, the user's pane becomes the root pane's content pane
                // itself again.
                parent.setToolBar(null);
                parent.setStatusBar(null);
            }
        });
        assertSame(second, parent.getRootPane().getContentPane());
    }

    @Test
    public void iconsAreInheritedAndDisposablesReleased() {
        final BufferedImage icon = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        // A one-element array lets the anonymous Disposable bump a count the test can read
        // afterwards.
        final int[] disposed = new int[1];
        TornFrame frame = Gui.edt(new Callable<TornFrame>() {
            public TornFrame call() {
                TornFrame top = new TornFrame("top");
                top.setIconImage(icon);
                TornFrame sub = new TornFrame(top, "sub");
                top.addDisposable(new Disposable() {
                    public void dispose() {
                        disposed[0]++;
                    }
                });
                // A non-Disposable object is accepted; the final count of 1 shows only the
                // Disposable was called.
                top.addDisposable("not disposable");
                // The child frame reports the icon set on its parent.
                assertSame(icon, sub.getIconImage());
                // Disposing the top frame also disposes its child.
                top.dispose();
                assertTrue(sub.isDisposed());
                return top;
            }
        });
        assertTrue(frame.isDisposed());
        assertEquals(1, disposed[0]);
    }
}
