/*
 * Exercises StandardForm end to end: every field kind, validation messages with focus on the bad
 * field, import and export through DataSource and DataTarget with per-field get and set methods,
 * change events and accepted contents, enabled and editable state, default focus, properties and
 * dispose. Each test builds its form on the event thread through edt or Gui.edt, and tearDown
 * disposes the windows shown. The events list collects what FormListeners report. The day format
 * both configures the date fields and builds the expected Date values.
 */
package torn.gui.form;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.After;
import org.junit.Test;

import torn.gui.AssembleListPopup;
import torn.gui.DefaultItemSelectionModel;
import torn.gui.Gui;
import torn.gui.MultipleChoiceList;
import torn.plug.DataSource;
import torn.plug.DataTarget;

public class StandardFormTest {

    /**
     * JUnit 4 creates a new instance for each test method, so each test starts with an empty list.
     */
    private final List events = new ArrayList();
    /**
     * Used both as the date fields' format and to parse expected values, so dates round-trip at
     * day precision.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    /** A field made outside the form: a text field of its own. */
    static final class TextExternalField extends AbstractFormField implements ExternalFormField {
        final JTextField text = new JTextField(10);

        public Component getComponent() {
            return text;
        }

        public Object getContentsImpl() {
            return text.getText();
        }

        public void setContentsImpl(Object o) {
            text.setText((String) o);
        }

        public boolean isEnabled() {
            return text.isEnabled();
        }

        public boolean isEditable() {
            return text.isEditable();
        }
    }

    /**
     * Returns a DefaultListModel holding the items in argument order.
     */
    private static DefaultListModel list(Object... items) {
        DefaultListModel model = new DefaultListModel();
        for (Object item : items)
            model.addElement(item);
        return model;
    }

    /**
     * Accepts only a Callable, so a lambda passed here is run on the event thread and its value is
     * returned.
     */
    private static <T> T edt(Callable<T> c) {
        return Gui.edt(c);
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void everyFieldKindGivesBackTheValueSetOnIt() throws Exception {
        // A one-leaf tree; the leaf object itself is later set as the tree field's value.
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"), leaf = new DefaultMutableTreeNode("leaf");
        root.add(leaf);
        // The form's "selection" field is bound to this model, so the test can change the
        // selection from outside the form.
        final DefaultItemSelectionModel selection = new DefaultItemSelectionModel();
        final StandardForm form = edt(() -> {
            StandardForm f = new StandardForm();
            f.addInvisibleField("invisible");
            f.addExternalField("external", new TextExternalField());
            f.addHeader("header", "Header");
            f.addStringField("string", "String");
            f.addStringField("password", "Password", StandardForm.PASSWORD);
            f.addStringField("prompted", "Prompted", list("red", "green"), null, StandardForm.DEFAULT);
            f.addTextAreaField("area", "Area", 3);
            f.addTextAreaField("areaLeft", "Area at left", 3, StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
            f.addSeparator();
            f.addYesNoField("yesNo", "Yes or no");
            f.addNumericField("numeric", "Numeric", Integer.class);
            f.addDateField("date", "Date", day);
            f.addSimpleDateField("simpleDate", "Simple date", day, StandardForm.DEFAULT);
            f.addTimestampField("timestamp", "Timestamp", day);
            f.addTimeField("time", "Time");
            f.addColorField("color", "Colour");
            f.addBevelHeader("bevelHeader", "Choices");
            f.addChoiceField("choice", "Choice", List.of("x", "y"));
            f.addChoiceField("choiceReadOnly", "Read-only choice", List.of("x", "y"), StandardForm.NOT_EDITABLE);
            f.addChoiceField("choiceModel", "Choice model", new DefaultComboBoxModel(new Object[]{"p", "q"}));
            // A choice field bound to an item selection model, with no extra component.
            f.addChoiceField("selection", "Selection", selection, (Component) null, StandardForm.DEFAULT);
            f.addChoiceField("tree", "Tree", new DefaultTreeModel(root), StandardForm.DEFAULT);
            f.addBevelSeparator();
            f.addMultipleChoiceField("multiple", "Multiple", list("a", "b", "c"));
            f.addMultipleChoiceField("multipleLeft", "Multiple at left", list("a", "b"), StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
            f.addAssembleField("assemble", "Assemble", new AssembleListPopup(list("k", "l")));
            f.addAssembleField("assembleLeft", "Assemble at left", new AssembleListPopup(list("k")), StandardForm.PLACE_LABEL_AT_LEFT_SIDE);
            // This header has no id, so, like the separators, it does not appear among getFields.
            f.addHeader("A header without id");
            return f;
        });
        Gui.show(form.getPane());
        // Insertion order matters: the key order must equal form.getFields(), which lists only
        // fields with ids, in the order they were added.
        Map values = new LinkedHashMap();
        values.put("invisible", Integer.valueOf(5));
        values.put("external", "outside");
        values.put("header", "New header");
        values.put("string", "text");
        values.put("password", "secret");
        values.put("prompted", "green");
        values.put("area", "one\ntwo");
        values.put("areaLeft", "left");
        values.put("yesNo", Boolean.TRUE);
        values.put("numeric", Integer.valueOf(42));
        values.put("date", day.parse("2024-05-06"));
        values.put("simpleDate", day.parse("2024-05-07"));
        values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-08 09:30"));
        values.put("time", new Date(new SimpleDateFormat("HH:mm").parse("10:15").getTime()));
        values.put("color", Color.GREEN);
        values.put("bevelHeader", "Picks");
        values.put("choice", "y");
        values.put("choiceReadOnly", "y");
        values.put("choiceModel", "q");
        values.put("selection", "chosen");
        values.put("tree", leaf);
        values.put("multiple", List.of("a", "c"));
        values.put("multipleLeft", List.of("b"));
        values.put("assemble", List.of("l", "k"));
        values.put("assembleLeft", List.of("k"));
        // Each value is set on the event thread and read back. Collections are copied into an
        // ArrayList first, because List.equals only matches another List. Order counts, so
        // "assemble" must keep l before k.
        for (Object id : values.keySet()) {
            final Object value = values.get(id);
            Gui.edt(() -> form.setField(id, value));
            Object back = form.getField(id);
            assertEquals(id.toString(), value, back instanceof Collection ? new ArrayList((Collection) back) : back);
        }
        assertEquals(new ArrayList(values.keySet()), new ArrayList(form.getFields()));
        // The first MultipleChoiceList found belongs to "multiple". Its selected indices 0 and 2
        // are the rows for "a" and "c".
        JList shown = Gui.find(Gui.find(form.getPane(), MultipleChoiceList.class), JList.class);
        assertArrayEquals(new int[]{0, 2}, shown.getSelectedIndices());
        // Setting the field wrote through to the shared selection model.
        assertEquals("chosen", selection.getSelectedItem());
        final List told = new ArrayList();
        form.addChangeListener("selection", e -> told.add(e));
        // Changing the model outside the form must fire exactly one change event, and the field
        // must then read the new item.
        Gui.edt(() -> selection.setSelectedItem("other"));
        assertEquals(1, told.size());
        assertEquals("other", form.getField("selection"));
        Gui.edt(() -> {
            // The whole form is toggled off and back on before one field is made read-only, and
            // that one field must stay read-only.
            form.setEnabled(false);
            form.setEnabled(true);
            form.setFieldEditable("selection", false);
        });
        assertFalse(form.isFieldEditable("selection"));
    }

    @Test
    public void invalidContentsFailValidationWithTheBundlesMessageAndFocusTheField() throws Exception {
        final StandardForm form = edt(() -> {
            StandardForm f = new StandardForm();
            f.addStringField("name", "Name");
            f.addNumericField("number", "Number", Integer.class);
            f.addDateField("date", "Date", day);
            f.addTimeField("time", "Time");
            f.addNumericField("amount", "Amount", BigDecimal.class);
            // With these arguments, 12.5 (two digits before the point, one after) passes and
            // 1234.5 (four before) fails.
            f.addFieldValidator("amount", new DecimalPrecisionValidator(3, 2));
            return f;
        });
        Gui.show(form.getPane());
        final JComponent pane = form.getPane();
        Gui.edt(() -> {
            form.setField("number", Integer.valueOf(1));
            form.setField("date", day.parse("2024-01-01"));
            form.setField("time", new Date(0));
            form.setField("amount", new BigDecimal("12.5"));
            // Every field first holds a valid value, so this call must not throw; then "-" is
            // typed into the first NumericField found, which belongs to "number".
            form.validateContents();
            Gui.find(pane, torn.gui.NumericField.class).getTextComponent().setText("-");
            return null;
        });
        // The message quotes the field's description, and focus must move to that field's text
        // component.
        assertInvalid(form, "The number in field \"Number\" is not valid.", Gui.find(pane, torn.gui.NumericField.class).getTextComponent());

        Gui.edt(() -> {
            form.setField("number", Integer.valueOf(1));
            // Each step repairs the field broken in the step before, so only one field is invalid
            // at a time.
            Gui.find(pane, torn.gui.DateField.class).getTextComponent().setText("someday");
        });
        // A null component skips the focus check for this case.
        assertInvalid(form, "The date in field \"Date\" is not valid.", null);

        Gui.edt(() -> {
            form.setField("date", day.parse("2024-01-01"));
            // "25:99" cannot be read as a time.
            Gui.find(pane, torn.gui.TimeField.class).getTextComponent().setText("25:99");
            return null;
        });
        assertInvalid(form, "The time in field \"Time\" is not valid.", Gui.find(pane, torn.gui.TimeField.class).getTextComponent());

        Gui.edt(() -> {
            form.setField("time", new Date(0));
            form.setField("amount", new BigDecimal("1234.5"));
        });
        assertInvalid(form, "The number in field \"Amount\" must have fewer than 3 digits before the decimal point and at most 2 after it.", null);

        // Rejects empty contents. "name" was never set, so it reads "" and fails with its
        // description, "Name".
        final FieldValidator refuse = new FieldValidator() {
            public void validate(FormField field) throws FieldValidationException {
                if ("".equals(field.getContents()))
                    throw new FieldValidationException(field.getDescription() + " is required");
            }
        };
        Gui.edt(() -> {
            form.setField("amount", new BigDecimal("1.5"));
            // The validator added to "number" is removed again straight away, so only the one on
            // "name" stays in force.
            form.addFieldValidator("name", refuse);
            form.addFieldValidator("number", refuse);
            form.removeFieldValidator("number", refuse);
        });
        assertInvalid(form, "Name is required", null);
        // With the last validator gone, validation must pass without throwing.
        Gui.edt(() -> form.removeFieldValidator("name", refuse));
        Gui.edt(() -> {
            form.validateContents();
            return null;
        });
    }

    /**
     * Runs validateContents on the event thread and returns the exception's message, or null if it
     * passed. A null message argument therefore asserts that nothing was thrown.
     */
    private static void assertInvalid(final StandardForm form, String message, Component focused) {
        String thrown = Gui.edt(() -> {
            try {
                form.validateContents();
                return null;
            } catch (FieldValidationException e) {
                return e.getMessage();
            }
        });
        assertEquals(message, thrown);
        if (focused != null) {
            // A focus request completes through queued events, so the queue is drained before the
            // focus owner is read.
            Gui.idle();
            assertSame(focused, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        }
    }

    @Test
    public void importsExportsAndAppliesGetAndSetMethods() {
        final List captured = new ArrayList();
        final StandardForm form = edt(() -> {
            StandardForm f = new StandardForm();
            f.addStringField("name", "Name");
            f.addNumericField("age", "Age", Integer.class);
            f.addInvisibleField("computed");
            f.addInvisibleField("sink");
            // On export, "computed" yields "from getter" even though nothing was ever set on it.
            f.setFieldGetMethod("computed", field -> "from getter");
            // On import, the value for "sink" is passed to this method, which puts it in captured.
            f.setFieldSetMethod("sink", (field, value) -> captured.add(value));
            return f;
        });
        // "other" has no matching field; importing must pass over it without failing.
        final Map source = new HashMap(Map.of("name", "Ann", "age", Integer.valueOf(30), "sink", "kept", "other", "ignored"));
        final DataSource data = new DataSource() {
            public Collection getFields() {
                return source.keySet();
            }

            public Object getField(Object id) {
                return source.get(id);
            }
        };
        Gui.edt(() -> form.importData(data));
        assertEquals("Ann", form.getField("name"));
        // Exactly one value reached the set method: "kept", the one for "sink".
        assertEquals(List.of("kept"), captured);
        final Map target = new HashMap();
        // The target asks for "missing", which the form lacks, and that id is left out of the
        // result. Values come from stored contents or from a get method.
        form.exportData(new DataTarget() {
            public Collection getFields() {
                return List.of("name", "age", "computed", "missing");
            }

            public void setField(Object id, Object value) {
                target.put(id, value);
            }
        });
        assertEquals(Map.of("name", "Ann", "age", Integer.valueOf(30), "computed", "from getter"), target);

        // "thirty" is not an Integer, so the next import into "age" must fail with some
        // RuntimeException.
        source.put("age", "thirty");
        try {
            Gui.edt(() -> form.importData(data));
            fail();
        } catch (RuntimeException refused) {
        }
        // The listener is added after both imports, so only the later setField of "name" is
        // recorded.
        form.addFormListener(new FormListener() {
            public void fieldAdded(FormEvent e) {
            }

            public void dataChanged(FormEvent e) {
                events.add(e.getFieldId());
            }
        });
        Gui.edt(() -> form.setField("name", "Bob"));
        assertEquals(List.of("name"), events);
    }

    @Test
    public void changesAreTrackedAndAcceptedContentsRestored() {
        // The form starts with no fields so that adding one fires fieldAdded.
        final StandardForm form = edt(() -> new StandardForm());
        form.addFormListener(new FormListener() {
            public void fieldAdded(FormEvent e) {
                events.add("added " + e.getFieldId());
            }

            public void dataChanged(FormEvent e) {
                events.add((e.isUserAction() ? "user " : "set ") + e.getFieldId());
            }
        });
        Gui.edt(() -> form.addStringField("name", "Name"));
        final List fieldEvents = new ArrayList();
        form.addChangeListener("name", e -> fieldEvents.add(e));
        Gui.show(form.getPane());
        Gui.edt(() -> form.setField("name", "Ann"));
        // A programmatic setField is reported with isUserAction false, hence "set name" after
        // "added name".
        assertEquals(List.of("added name", "set name"), events);
        fieldEvents.clear();
        events.clear();
        // Clicking focuses the text field; the test then expects the typed "e" to be appended,
        // giving "Anne".
        Gui.click(Gui.find(form.getPane(), JTextField.class));
        Gui.type("e");
        // Typing is reported as a user action, and one keystroke produces exactly one change event
        // for the field.
        assertEquals(List.of("user name"), events);
        assertEquals(1, fieldEvents.size());
        assertEquals("Anne", form.getField("name"));

        Gui.edt(() -> {
            // acceptContents records "Anne"; setting "Bob" and then resetting goes back to that
            // recorded value.
            form.acceptContents();
            form.setField("name", "Bob");
            form.resetToAcceptedContents();
        });
        assertEquals("Anne", form.getField("name"));
        assertEquals("Anne", form.getFieldAcceptedContents("name"));
    }

    @Test
    public void enabledEditableFocusPropertiesAndDispose() {
        final StandardForm form = edt(() -> {
            StandardForm f = new StandardForm();
            f.addStringField("first", "First");
            f.addStringField("second", "Second", StandardForm.IMPORTANT);
            f.addMultipleChoiceField("multi", "Multi", list("a", "b"));
            f.addHeader("head", "Head");
            f.setDefaultField("second");
            return f;
        });
        Gui.show(form.getPane());
        Gui.edt(() -> {
            // "first" is disabled on its own, then the whole form is made read-only. "second"
            // stays enabled but can no longer be edited.
            form.setFieldEnabled("first", false);
            form.setEditable(false);
        });
        assertFalse(form.isFieldEnabled("first"));
        assertTrue(form.isFieldEnabled("second"));
        assertFalse(form.isFieldEditable("second"));
        Gui.edt(() -> {
            // Enabling the whole form also re-enables "first", which was disabled on its own.
            form.setEnabled(true);
            form.setEditable(true);
        });
        assertTrue(form.isFieldEnabled("first") && form.isFieldEditable("first"));

        Gui.edt(() -> form.focusDefaultField());
        Gui.idle();
        // Collects the JTextField inside each top-level component, in layout order. Index 1 is the
        // one belonging to "second", the default field.
        List texts = new ArrayList();
        for (Component c : ((JComponent) form.getPane()).getComponents())
            if (c instanceof JComponent && Gui.find((JComponent) c, JTextField.class) != null)
                texts.add(Gui.find((JComponent) c, JTextField.class));
        assertSame(texts.get(1), KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());

        Color before = (Color) StandardForm.getDefaultProperty(StandardForm.IMPORTANT_COLOR);
        // Setting the property on one form leaves the class-wide default unchanged.
        Gui.edt(() -> form.setProperty(StandardForm.IMPORTANT_COLOR, Color.RED));
        assertEquals(Color.RED, form.getProperty(StandardForm.IMPORTANT_COLOR));
        assertEquals(before, StandardForm.getDefaultProperty(StandardForm.IMPORTANT_COLOR));
        try {
            // Changing the default does not affect a form already built, which still reads 40, but
            // a new form reads 77. The default is shared, so it is set back to 40 afterwards.
            StandardForm.setDefaultProperty(StandardForm.MINIMUM_CONTROL_WIDTH, Integer.valueOf(77));
            assertEquals(Integer.valueOf(40), form.getProperty(StandardForm.MINIMUM_CONTROL_WIDTH));
            assertEquals(Integer.valueOf(77), edt(() -> new StandardForm()).getProperty(StandardForm.MINIMUM_CONTROL_WIDTH));
        } finally {
            StandardForm.setDefaultProperty(StandardForm.MINIMUM_CONTROL_WIDTH, Integer.valueOf(40));
        }

        Gui.edt(() -> form.setField("multi", List.of("a")));
        // After dispose, "multi" reads back as an empty collection, although "a" was selected
        // before.
        Gui.edt(() -> form.dispose());
        assertEquals(List.of(), new ArrayList((Collection) form.getField("multi")));
    }
}
