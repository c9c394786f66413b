package torn.gui.form;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A compound of zero or more (sub)forms, displayed in tabs.
 */
public class TabbedCompoundForm extends CompoundForm {

    private final JTabbedPane pane = new JTabbedPane();

    /**
     * Get the pane holding the tabbed subforms.
     */
    public JComponent getPane() {
        return pane;
    }

    /**
     * Add a form to this form, displayed in a tab.
     *
     * @param subform the subform to be added to this compound form.
     * @param paneTitle the title for the subform pane.
     */
    public void addSubform(Form subform, String paneTitle) {
        addSubform(subform, paneTitle, null);
    }

    public void addSubform(Form subform, String paneTitle, Icon icon) {
        registerSubform(subform);
        // The icon may be null, giving a tab with a title only.
        pane.addTab(paneTitle, icon, subform.getPane());
    }

    /**
     * Focuses the subform having given index.
     */
    public void focusSubform(int index) {
        // The tab is selected by its component, the pane of the subform registered at that index.
        if (pane != null)
            pane.setSelectedComponent(getSubform(index).getPane());
    }
}
