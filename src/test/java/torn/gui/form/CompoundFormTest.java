/*
 * Checks TabbedCompoundForm, which presents several StandardForm subforms as one form, and checks
 * StandardForm's default layout. Forms are built and changed inside Gui.edt so Swing work runs on
 * the event thread. Fields can be reached by id through the compound or through the subform that
 * owns them. tearDown closes whatever Gui.show opened, so windows do not carry over between tests.
 */
package torn.gui.form;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import torn.gui.Gui;

public class CompoundFormTest {

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void tabbedCompoundFormActsAsOneFormOverItsSubforms() {
        final TabbedCompoundForm compound = Gui.edt(() -> {
            StandardForm a = new StandardForm();
            a.addStringField("name", "Name");
            TabbedCompoundForm c = new TabbedCompoundForm();
            c.addSubform(a, "First");
            return c;
        });
        // The subform's field ids become the compound's fields.
        assertEquals(List.of("name"), List.copyOf(compound.getFields()));
        final StandardForm b = Gui.edt(() -> {
            StandardForm f = new StandardForm();
            f.addNumericField("count", "Count", Integer.class);
            // A subform added after the compound was built still adds its field, which raises the
            // count to two.
            compound.addSubform(f, "Second");
            return f;
        });
        assertEquals(2, compound.getFields().size());
        Gui.show(compound.getPane());
        Gui.edt(() -> {
            compound.setField("name", "Ann");
            compound.setField("count", Integer.valueOf(3));
        });
        assertEquals("Ann", compound.getField("name"));
        // A value set through the compound is visible in subform b, so both refer to the same
        // field.
        assertEquals(Integer.valueOf(3), b.getField("count"));

        Gui.edt(() -> compound.clear());
        // After clear, the string field reads back "" while the numeric field reads back null.
        assertEquals("", compound.getField("name"));
        assertNull(compound.getField("count"));

        // The exception is caught on the event thread and only its message is carried back.
        String message = Gui.edt(() -> {
            try {
                compound.validateContents();
                return null;
            } catch (FieldValidationException e) {
                return e.getMessage();
            }
        });
        // The emptied numeric field fails; the empty string field does not.
        assertEquals("The number in field \"Count\" is not valid.", message);
        // Validation also selects tab 1, "Second", which holds the failing field.
        assertEquals(1, ((JTabbedPane) compound.getPane()).getSelectedIndex());
    }

    @Test
    public void defaultFormLayoutAlignsLabelsAndHonoursDontGrowDown() {
        final StandardForm form = Gui.edt(() -> {
            StandardForm f = new StandardForm();
            f.addStringField("short", "A");
            f.addStringField("long", "A much longer label");
            // DONT_GROW_DOWN keeps this text area at its preferred height; "growing" gets no such
            // flag.
            f.addTextAreaField("fixed", "Fixed", 2, StandardForm.DONT_GROW_DOWN);
            f.addTextAreaField("growing", "Growing", 2);
            return f;
        });
        javax.swing.JFrame frame = Gui.show(form.getPane());
        // A 500×700 frame is much larger than the form's preferred size, so the extra height has
        // to go somewhere. The validate and idle steps let layout finish before anything is
        // measured.
        Gui.edt(() -> frame.setSize(500, 700));
        Gui.edt(() -> frame.validate());
        Gui.idle();
        // The assertions rely on the pane having one component per field, in the order the fields
        // were added.
        List fields = List.of(form.getPane().getComponents());
        JTextField first = Gui.find((java.awt.Container) fields.get(0), JTextField.class);
        JTextField second = Gui.find((java.awt.Container) fields.get(1), JTextField.class);
        // The labels differ in length, yet both text fields start at the same screen x, so the
        // label column is as wide as the longest label.
        assertEquals(second.getLocationOnScreen().x, first.getLocationOnScreen().x);

        Component fixed = (Component) fields.get(2), growing = (Component) fields.get(3);
        assertEquals(fixed.getPreferredSize().height, fixed.getHeight());
        // The flagged area stays at its preferred height, while the unflagged one absorbs the
        // spare space, more than 100 pixels of it.
        assertTrue(growing.getHeight() > growing.getPreferredSize().height + 100);
        assertEquals(Integer.MAX_VALUE, form.getPane().getMaximumSize().height);
    }
}
