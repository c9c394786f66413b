package torn.gui.frame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * A common root for all frame components in Torn applications.
 *
 * Adds to JFrame a hierarchy of parent and child frames, management of
 * modal frames within that hierarchy, an optional tool bar and status bar,
 * icon image inheritance and a list of disposables released together with the frame.
 *
 * While a modal frame is showing, all frames of the hierarchy it blocks
 * are disabled; only the modal frame can be activated.
 *
 * Frames can specify their icon images individually, but
 * if not, the image of the closest ancestor will be used,
 * falling back to the default set by setDefaultImageIcon().
 */
public class TornFrame extends JFrame implements Disposable {

    /**
     * Defines wheter all child frames should also get iconified when the this frame gets iconified.
     */
    private static boolean cascadeIconify = true;

    /**
     * Defines wheter all corresponding child frames should also get closed when the this frame gets closed.
     */
    private static boolean cascadeClose = true;

    /**
     * Defines wheter parent frame should be always shown when this frame gets hidden.
     */
    private static boolean showParentWhenClosing = true;

    /**
     * Customizes whether child frame should also get iconified
     * when the this frame gets iconified.
     */
    public static void setCascadeIconify(boolean cascadeIconify) {
        TornFrame.cascadeIconify = cascadeIconify;
    }

    /**
     * Checks whether child frame should also get iconified
     * when the this frame gets iconified.
     */
    public static boolean getCascadeIconify() {
        return cascadeIconify;
    }

    /**
     * Customizes whether child frame should also get closed
     * when the this frame gets closed.
     */
    public static void setCascadeClose(boolean cascadeClose) {
        TornFrame.cascadeClose=cascadeClose;
    }

    /**
     * Checks whether child frame should also get closed
     * when the this frame gets closed.
     */
    public static boolean setCascadeClose() {
        return cascadeClose;
    }

    public static void setShowParentWhenClosing(boolean showParentWhenClosing) {
        TornFrame.showParentWhenClosing = showParentWhenClosing;
    }

    public static boolean getShowParentWhenClosing() {
        return showParentWhenClosing;
    }

    /**
     * The default (shared) icon image for all Torn frames.
     */
    private static Image defaultIconImage;

    /**
     * Override default from parent.
     * if null, we'll take default from parent.
     */
    private Image iconImage;

    /**
     * Container that holds the status bar component together with:
     * <ul>
     *  <li>the frame's contentPane
     *  <li>or -- the {@link #toolBarPane}, if there is a toolbar.
     * </ul>
     */
    private Container statusBarPane;

    /**
     * Container that holds the toolbar component and contentpane itself. Contains:
     * <ul>
     *  <li>the frame's contentPane.
     * </ul>
     */
    private Container toolBarPane;

    /**
     * The component being at the bottom of the frame and containing information
     * about the current state of the application. The status bar will be displayed only if it is
     * not null.
     */
    private Component statusBar;

    /**
     * The component being at the top of the frame and containing buttons
     * for user's convenient access to most common operations in the frame.
     * The tool bar will be displayed only if it is not null.
     */
    private Component toolBar;

    /**
     * The content pane component, default is <code>super.getContentPane()</code>.
     */
    private Container contentPane;

    /**
     * Parent of this frame in frame hierarchy.
     * <code>null</code> value implies no parent.
     */
    private TornFrame parent;

    /**
     * Whether this frame is modal, default is <code>false</code>.
     */
    private boolean modalState = false;

    /**
     * Number of times that the frame has been shown so far. Needed for the
     * {@link #isShownFirstTime()} method.
     */
    private int showCounter = 0;

    /**
     * The ancestor frame whose modal descendant currently blocks this frame,
     * or <code>null</code>.
     */
    protected TornFrame modalRoot;

    /**
     * The showing modal frame in the subtree of this frame that currently blocks
     * input events for this frame. Can be <code>null</code> if there is none.
     */
    protected TornFrame modalDescendant;

    /**
     * Direct children of this frame.
     */
    private List children;

    /**
     * The last activated frame of the whole application.
     */
    private static WeakReference topmostFrameRef = null;

    /**
     * List of disposables that we wish to dispose when this class is
     * disposed.
     */
    private final Disposables disposables = new Disposables();

    /**
     * If this flag is set, then we have already been called upon to dispose
     * ourselves.
     */
    private boolean isDisposed = false;

    /**
     * Creates new TornFrame with no specified parent object.
     */
    public TornFrame(String title) {
        this(null, title);
    }

    /**
     * Creates new TornFrame.
     *
     * @param parent the parent frame. Can be <code>null</code>.
     */
    public TornFrame(TornFrame parent, String title) {
        super(title);
        this.parent = parent;
        contentPane = super.getContentPane();
        if (parent != null)
            parent.childAddedNotify(this);

        // The icon is resolved once here: a frame without its own icon takes the parent's or the
        // default at this moment. Later changes to those are not pushed to this frame.
        updateIconImage();
    }

    /**
     * Sets the modal state of this frame. A showing modal frame blocks
     * input to the frames of the hierarchy above it.
     *
     * <P>By default the modal state is <code>false</code>.
     */
    public void setModal(boolean modalState) {
        // Only a real change is reported, and the parent recomputes blocking only while this frame
        // is showing.
        if (this.modalState != modalState) {
            this.modalState = modalState;
            if (parent != null) {
                parent.childModalStateChangedNotify(this);
            }
        }
    }

    /**
     * Returns whether this object is in modal state.
     * @see #setModal(boolean)
     */
    public boolean isModal() {
	return modalState;
    }

    /**
     * Returns the content pane of this frame.
     *
     * It may be wrapped by the panes holding the tool bar and the status bar,
     * so it can differ from <code>super.getContentPane()</code>.
     */
    public Container getContentPane() {
        return contentPane;
    }

    /**
     * Sets the content pane of this frame, placing it inside the tool bar
     * or status bar pane if there is one.
     */
    public void setContentPane(Container contentPane) {
        if (this.contentPane != contentPane) {
            // The new content goes into the innermost wrapper, so an existing tool bar and status
            // bar stay around it.
            if (toolBarPane != null) {
                toolBarPane.remove(this.contentPane);
                toolBarPane.add(contentPane, BorderLayout.CENTER);
            } else if (statusBarPane != null) {
                statusBarPane.remove(this.contentPane);
                statusBarPane.add(contentPane, BorderLayout.CENTER);
            } else
                super.setContentPane(contentPane);

            this.contentPane = contentPane;
        }
    }

    /**
     * Sets the component to be used as a status bar.
     * The status bar will be displayed at the bottom of the frame.
     *
     * @param statusBar component to be used as a status bar of the frame.
     */
    public void setStatusBar(Component statusBar) {
        if (this.statusBar != statusBar) {
            // Nesting is always status bar pane, then tool bar pane, then content pane, so the
            // status bar wraps whichever pane is currently outermost.
            Container parentPane = toolBarPane == null ? contentPane : toolBarPane;

            // First status bar: a new wrapper becomes the frame's root content pane.
            if (this.statusBar == null) {
                statusBarPane = new JPanel(new BorderLayout());
                statusBarPane.add(statusBar, BorderLayout.SOUTH);
                statusBarPane.add(parentPane, BorderLayout.CENTER);
                super.setContentPane(statusBarPane);
            } else if (statusBar == null) {
                // Last status bar removed: the inner pane becomes the root again and the wrapper
                // is dropped.
                super.setContentPane(parentPane);
                statusBarPane = null;
            } else {
                // Replacing keeps the wrapper and only swaps the south component.
                statusBarPane.remove(this.statusBar);
                statusBarPane.add(statusBar, BorderLayout.SOUTH);
            }

            this.statusBar = statusBar;
        }
    }

    /**
     * Returns the current statusbar for the frame.
     */
    public Component getStatusBar() {
        return statusBar;
    }

    /**
     * Sets the component to be used as a toolbar.
     * The toolbar will be displayed at the top of the frame.
     *
     * @param toolBar component to be used as a toolbar.
     */
    public void setToolBar(Component toolBar) {
        if (this.toolBar != toolBar) {
            if (this.toolBar == null) {
                toolBarPane = new JPanel(new BorderLayout());
                toolBarPane.add(toolBar, BorderLayout.NORTH);
                toolBarPane.add(contentPane, BorderLayout.CENTER);
                // The tool bar pane goes inside an existing status bar pane, so the status bar
                // stays at the outer bottom.
                if (statusBarPane != null)
                    statusBarPane.add(toolBarPane);
                else
                    super.setContentPane(toolBarPane);
            } else if (toolBar == null) {
                // The content pane moves back into the status bar pane's center, or becomes the
                // root when there is no status bar.
                if (statusBarPane != null)
                    statusBarPane.add(contentPane, BorderLayout.CENTER);
                else
                    super.setContentPane(contentPane);
                toolBarPane = null;
            } else {
                toolBarPane.remove(this.toolBar);
                toolBarPane.add(toolBar, BorderLayout.NORTH);
            }

            this.toolBar = toolBar;
        }
    }

    /**
     * Returns the current toolbar for the frame.
     */
    public Component getToolBar() {
        return toolBar;
    }

    /**
     * Returns the parent frame of this object
     * or <code>null</code> if none exists.
     */
    public final TornFrame getParentFrame() {
        return parent;
    }

    /**
     * Sets the new parent frame, also notifying both parents about this change.
     *
     * @param parent the new parent frame (<code>null</code> is allowed).
     */
    public void setParentFrame(TornFrame parent) {
        // Setting the same parent again is a no-op; without this check childAddedNotify would
        // append a second entry to the children list.
        if (this.parent != parent) {
            TornFrame oldParent = this.parent;

            // Detach from the old parent before notifying it.
            this.parent = null;

            // Process the child removal in childRemovedNotify().
            if (oldParent != null)
                oldParent.childRemovedNotify(this);

            // Now set the new parent.
            this.parent = parent;

            // Process the child addition in childAddedNotify().
            if (parent != null)
                parent.childAddedNotify(this);
        }
    }

    /**
     * Returns an unmodifiable list of the direct children of this frame.
     *
     * <P>The order of children in this collection is not significant.
     */
    public final List getChildFramesList() {
        // The empty list is returned when no child was ever added; callers cannot modify either
        // list.
        return (children==null) ? Collections.EMPTY_LIST : Collections.unmodifiableList(children);
    }

    /**
     * Checks whether this frame is the given frame or one of its
     * direct or indirect descendants.
     */
    public boolean isDescendantOf(TornFrame frame) {
        // The frame itself counts, so frame.isDescendantOf(frame) is true. The walk goes upward,
        // so its cost grows with depth.
        for (TornFrame node = this; node!=null; node = node.getParentFrame()) {
	    if (node == frame)
		return true;
        }
        return false;
    }

    /**
     * Notifies this frame that a direct child frame has been added.
     *
     * @see #getChildFramesList()
     */
    protected void childAddedNotify(TornFrame frame) {
        // The list is created on first use. add does not check for duplicates; only setParentFrame
        // guards against them.
        if (children == null)
            children = new ArrayList(4);

        children.add(frame);

        // Only modal children can block input; hidden ones are skipped later by
        // findActiveModalDescendant.
        if (frame.isModal())
            updateModalArrangement();
    }

    /**
     * Notifies this frame that a direct child frame has been removed.
     *
     * @see #getChildFramesList()
     */
    protected void childRemovedNotify(TornFrame frame) {
        if (children == null)
            children = new ArrayList(4);

        children.remove(frame);

        if (frame.isModal())
            updateModalArrangement();
    }

    /**
     * Notifies this frame that a direct child frame has been shown.
     *
     * @see #childHiddenNotify
     */
    protected void childShownNotify(TornFrame frame) {
        if (frame.isModal())
            updateModalArrangement();
    }

    /**
     * Notifies this frame that a direct child frame has been hidden.
     *
     * @see #childShownNotify
     */
    protected void childHiddenNotify(TornFrame frame) {
        if (frame.isModal())
            updateModalArrangement();
    }

    /**
     * Notifies this frame that a direct child frame has changed its modal state.
     */
    protected void childModalStateChangedNotify(TornFrame frame) {
        // A hidden child blocks nothing, so a change of its modal flag needs no recomputation.
        if (frame.isShowing())
            updateModalArrangement();
    }

    /**
     * Returns whether this frame can currently be activated.
     */
    protected boolean canBeActivated() {
	// True only when no showing modal frame blocks this frame.
	return getModalFocusFrame()==this;
    }

    /**
     * Gets the frame that currently receives input instead of this frame:
     * the modal descendant of this frame, or else the modal descendant of
     * its modal root, or else this frame itself.
     */
    protected TornFrame getModalFocusFrame() {
        // Example: A has a showing modal child B, so A.modalDescendant is B; A's other child C has
        // modalRoot A, so C's focus frame is also B.
        if (modalDescendant!=null)
            return modalDescendant;
        else if (modalRoot!=null)
            return modalRoot.modalDescendant;
        else
            return this;
    }

    /**
     * Recomputes the modal descendant of this frame (or of its modal root)
     * and calls setEnabled() for this frame accordingly.
     *
     * <P>Updates the <code>modalRoot</code> of the children of the frame.
     */
    protected void updateModalArrangement() {
	// Only a frame with no modal root, or the modal frame of its root, computes; a blocked frame
	// forwards to its root so the whole blocked subtree is updated from one place. This lets a
	// modal frame host a modal child of its own.
	if (modalRoot==null || modalRoot.modalDescendant==this) {
	    TornFrame newModalDescendant = findActiveModalDescendant();
	    // Children are told the new root only on a change: this frame while something blocks, null
	    // once the block is gone.
	    if (newModalDescendant!=modalDescendant) {
		modalDescendant = newModalDescendant;
		// A blocked frame is disabled so that it takes no input.
		setEnabled(canBeActivated());
		if (children!=null && !children.isEmpty()) {
		    for (Iterator it = children.iterator(); it.hasNext(); ) {
			TornFrame frame = (TornFrame) it.next();
			frame.modalRootChangedNotify(modalDescendant==null ? null : this);
		    }
		}
	    }
	} else { // (modalRoot!=null && modalRoot.modalDescendant!=this) {
	    modalRoot.updateModalArrangement();
	}
    }

    /**
     * Finds the showing modal frame in this frame's subtree.
     * Throws IllegalComponentStateException if there is more than one.
     */
    protected TornFrame findActiveModalDescendant() {
	if (children==null || children.isEmpty())
	    return null;

	TornFrame foundModalFrame = null;

	for (Iterator it = children.iterator(); it.hasNext(); ) {
	    TornFrame suspectedModalFrame = (TornFrame) it.next();
	    TornFrame frame = null;

	    // determine whether this frame is indeed modally active or has a descendant that is.
	    if (suspectedModalFrame.isShowing() && suspectedModalFrame.isModal()) {
		frame = suspectedModalFrame;
	    } else {
		// A showing modal child ends the search in its branch, because it acts as root of its own
		// subtree. Otherwise the search goes deeper, since a hidden or non-modal child can still
		// contain a showing modal frame.
		frame = suspectedModalFrame.findActiveModalDescendant();
	    }

	    if (frame!=null) {
		if (foundModalFrame!=null) {
		    // At most one showing modal frame may exist below a frame; the exception is thrown
		    // before modalDescendant is assigned, so the previous arrangement stays.
		    throw new IllegalComponentStateException("Frame \""+getTitle()+"\" has two or more open modal descendant frames");
		} else {
		    foundModalFrame = frame;
		}
	    }
	}

	return foundModalFrame;
    }

    /**
     * Updates the <code>modalRoot</code> of this frame and
     * calls setEnabled() for this frame accordingly.
     *
     * <P>This will be recursively invoked on all children unless
     * this frame is the modal descendant of the new modal root, or,
     * when the root is cleared, this frame has a modal descendant of its own.
     */
    protected void modalRootChangedNotify(TornFrame modalRoot) {
        this.modalRoot = modalRoot;
        setEnabled(canBeActivated());

        // The walk stops at the modal descendant, which stays enabled and keeps control of its own
        // subtree. A cleared root reaches every frame below that the block had reached.
        if ((modalRoot!=null ? modalRoot.modalDescendant!=this : modalDescendant==null) && children!=null && !children.isEmpty()) {
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                TornFrame frame = (TornFrame) it.next();
                frame.modalRootChangedNotify(modalRoot);
            }
        }
    }

    /**
     * Sets the specified frame icon image for this frame.
     *
     * @see #getIconImage
     */
    public void setIconImage(Image iconImage) {
        this.iconImage = iconImage;
        updateIconImage();
    }

    /**
     * Returns the icon image for this frame. If none has been set,
     * it is inherited from the parent frame, or for frames without
     * a parent, the default icon image is returned.
     */
    public Image getIconImage() {
        if (iconImage==null) {
            // Resolved on each call by walking up the parents; the nearest ancestor with its own
            // icon wins.
            return parent==null ? defaultIconImage : parent.getIconImage();
        } else {
            return iconImage;
        }
    }

    /**
     * Propagates the <code>iconImage</code> change to JFrame.
     */
    private void updateIconImage() {
        // getIconImage is overridden, so the resolved image, not only this frame's own field,
        // reaches the window.
        super.setIconImage(getIconImage());
    }

    /**
     * Sets the default icon image for frames that have no icon image
     * of their own and no parent frame.
     *
     * <P>It applies to frames constructed after this call.
     */
    public static void setDefaultImageIcon(Image defaultIconImage) {
        TornFrame.defaultIconImage = defaultIconImage;
    }

    /**
     * Retuerns the default icon image that will be applied to
     * all Torn frames if not overridden.
     */
    public static Image getDefaultIconImage() {
        return defaultIconImage;
    }

    /**
     * Handles closing, iconifying, deiconifying and activation of the frame
     * with respect to child frames and modal state.
     */
    protected void processWindowEvent(WindowEvent e) {
	// A frame blocked by a modal frame ignores a close request, before JFrame's default close
	// operation could hide it.
	if (e.getID() == WindowEvent.WINDOW_CLOSING && !isEnabled())
	    return;
	// The superclass runs first, so registered WindowListeners see the event before closing or
	// cascading.
	super.processWindowEvent(e);

	switch (e.getID()) {
	case WindowEvent.WINDOW_CLOSING:
	    close();
	    break;

	case WindowEvent.WINDOW_ICONIFIED:
	    if (cascadeIconify)
		iconifyChildFrames();
	    break;

	case WindowEvent.WINDOW_DEICONIFIED:
	    if (cascadeIconify)
		deiconifyChildFrames();
	    break;

	case WindowEvent.WINDOW_ACTIVATED:
	    // For a showing frame, show() restores it from iconified state and brings it to front, so
	    // the blocking frame becomes visible.
	    if (!canBeActivated()) {
		// Blocked by a modal frame: bring that one to front instead.
		getToolkit().beep();
		getModalFocusFrame().show();
	    }

	    // this frame is the last activated frame in the application.
	    topmostFrameRef = new WeakReference(this);
	    // The reference is weak so that the record alone keeps no frame alive; it is updated even
	    // for a blocked frame.
	    break;
	}
    }

    /**
     * Shows the frame if canShowFrame() allows it, notifying the parent frame.
     * If the frame is already showing, it is restored from iconified state
     * and brought to front.
     *
     * @throws IllegalComponentStateException if the frame has been disposed.
     */
    public void show() {
        // Only dispose() marks a frame disposed; a frame hidden by close() can still be shown.
        if (isDisposed())
            throw new IllegalComponentStateException("Cannot show TornFrame that has been disposed");

	if (!isShowing()) {
	    // descendants may disable showing in canShowFrame.
	    if (!canShowFrame())
		return;

	    super.show();
            // Counted only on a transition from hidden to showing; bringing a showing frame to
            // front does not count.
            ++showCounter;
            // The parent is notified after the frame is showing, so a modal child is found when
            // blocking is recomputed.
            if (parent != null)
		parent.childShownNotify(this);

	    frameWasShown();
	} else {
	    // Bring to front if it was iconified.
	    if (getState() != Frame.NORMAL)
		setState(Frame.NORMAL);
	    super.toFront();
	}
    }

    /**
     * Hides this frame, closing its child frames if cascadeClose is set,
     * and notifies the parent frame, showing it if showParentWhenClosing is set.
     */
    public void hide() {
        if (isShowing()) {
            // Clears the record so getTopmostFrame does not keep returning this frame.
            if (topmostFrameRef != null && topmostFrameRef.get() == this)
                topmostFrameRef = null;

            if (cascadeClose)
                closeChildFrames();

            // Hidden before the parent is notified, so recomputation no longer sees this frame as
            // showing and releases the block.
            super.hide();

            if (parent != null) {
                parent.childHiddenNotify(this);
                // If the parent is already showing, show() only brings it to front.
                if (showParentWhenClosing)
                    parent.show();
            }

            frameWasHidden();
        }
    }

    /**
     * This method is called after the frame has been shown.
     * Default implementation is empty.
     */
    protected void frameWasShown() {}

    /**
     * This method is called after the frame has been hidden.
     * Default implementation is empty.
     */
    protected void frameWasHidden() {}

    /**
     * Descendants may return false to prevent the frame from being shown.
     */
    protected boolean canShowFrame() {
	return true;
    }

    /**
     * Returns the most recently activated frame of the application,
     * or null if there is none or it is not showing.
     */
    public static TornFrame getTopmostFrame() {
	TornFrame frame = topmostFrameRef ==null ? null : (TornFrame) topmostFrameRef.get();
	// Null when the weak reference has been cleared or the frame is no longer showing.
	return frame==null || !frame.isShowing() ? null : frame;
    }

    /**
     * Iconifies all direct child frames.
     */
    protected void iconifyChildFrames() {
    	// Only direct children are changed here.
    	if (children!=null && !children.isEmpty())
    	    for (Iterator it = children.iterator(); it.hasNext(); ) {
		((JFrame) it.next()).setState(Frame.ICONIFIED);
	    }
    }

    /**
     * Deiconifies all direct child frames.
     */
    protected void deiconifyChildFrames() {
    	if (children!=null && !children.isEmpty())
    	    for (Iterator it = children.iterator(); it.hasNext(); ) {
		((JFrame) it.next()).setState(Frame.NORMAL);
	    }
    }

    /**
     * Closes all showing direct child frames.
     */
    protected void closeChildFrames() {
	if (children!=null && !children.isEmpty()) {
	    for (Iterator it = children.iterator(); it.hasNext(); ) {
		TornFrame frame = (TornFrame) it.next();
		if (frame.isShowing())
		    frame.close();
	    }
	}
    }

    /**
     * Disposes all direct child frames.
     */
    protected void disposeChildFrames() {
	// The children are copied first, because disposing a child calls setParentFrame(null), which
	// removes it from this list; iterating the live list would then fail.
	if (children!=null && !children.isEmpty())
	    for (Object o : children.toArray()) {
                JFrame frame = (JFrame) o; frame.dispose();
	    }
    }

    /**
     * Closes this frame by releasing its system resources.
     *
     * @see #disposeSystemResources
     */
    public void close() {
	// Only native resources are released: isDisposed stays false, disposables are kept and the
	// parent link remains.
	disposeSystemResources();
    }

    /**
     * Get the Disposables container for this TornFrame.
     */
    public final Disposables getDisposables() {
        return disposables;
    }

    /**
     * Appends the given object to this TornFrame's list of Disposables
     * if it is a Disposable; other objects are ignored.
     */
    public final void addDisposable(Object disposable) {
        // Anything that is not a Disposable, null included, is ignored silently.
        if (disposable instanceof Disposable)
            disposables.add((Disposable) disposable);
    }

    /**
     * Releases the native window resources of this frame
     * by calling <code>JFrame.dispose()</code>.
     */
    public void disposeSystemResources() {
	super.dispose();
    }

    /**
     * Disposes the child frames, the system resources, the registered
     * disposables, and detaches this frame from its parent.
     *
     * <p>Subsequent calls have no effect.
     */
    public synchronized void dispose() {
        // A second call returns at once.
        if (isDisposed)
            return;

	// Children go first, while this frame still lists them; then native resources, registered
	// disposables and finally the parent link.
	disposeChildFrames();
	disposeSystemResources();

        // Dispose the registered disposables.
        disposables.disposeAll();

        // Now take care of Swing dispose.
        removeNotify();
        // Removes this frame from the parent's children and lets the parent drop it from the modal
        // arrangement.
        setParentFrame(null);

        isDisposed = true;

        try { finalize(); } catch (Throwable t) { }
    }

    /**
     * Returns whether dispose() has been called on this frame.
     */
    public final boolean isDisposed() {
        return isDisposed;
    }

    /**
     * Check if the frame is visible for the first time, e.g. to set
     * its size only once.
     */
    public final boolean isShownFirstTime() {
        // True before the first show (counter 0) and during the first showing (counter 1); false
        // from the second show on.
        return showCounter <= 1;
    }
}
