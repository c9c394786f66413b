/*
 * Drives the Swing components and models through their listeners and checks the exact sequence of
 * what they report. The listener fields append to one shared events list. Tests that need real
 * input show the components and click them through the Gui helper, and tearDown calls
 * Gui.disposeAll after every test.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Test;

import torn.dynamic.MethodInvocation;
import torn.util.Function;
import torn.util.Property;

public class ComponentsTest {

    /**
     * Each test starts with a new list, since JUnit creates a fresh instance for each test method.
     */
    private final List events = new ArrayList();

    private final ActionListener actions = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            events.add(e.getActionCommand());
        }
    };

    /**
     * Records the source of each change event rather than the event itself, so the assertions can
     * compare it with the component or model.
     */
    private final ChangeListener changes = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            events.add(e.getSource());
        }
    };

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void hyperlinksFireOnAClick() {
        HyperlinkLabel label = new HyperlinkLabel("open");
        label.setActionCommand("label");
        label.addActionListener(actions);
        // The area gets no action command of its own, and the test expects it to report ACTIVATED.
        HyperlinkTextArea area = new HyperlinkTextArea("two\nlines");
        area.addActionListener(actions);
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.add(label);
        panel.add(area);
        Gui.show(panel);
        Gui.click(label);
        Gui.click(area);
        assertEquals("two\nlines", area.getText());
        assertEquals(List.of("label", "ACTIVATED"), events);
    }

    @Test
    public void dottedBarPaintsDotsAndGrayFilterGrays() {
        DottedBar bar = new DottedBar(DottedBar.HORIZONTAL);
        bar.setSize(100, 4);
        BufferedImage img = new BufferedImage(100, 4, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.MAGENTA);
        g.fillRect(0, 0, 100, 4);
        // The bar is painted onto a magenta image, and the count requires paint to change every
        // one of the 100 by 4 = 400 pixels.
        bar.paint(g);
        int painted = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 4; y++)
                if (img.getRGB(x, y) != Color.MAGENTA.getRGB())
                    painted++;
        assertEquals(400, painted);

        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics rg = red.getGraphics();
        rg.setColor(Color.RED);
        rg.fillRect(0, 0, 4, 4);
        // Passing the filtered image through an ImageIcon waits for it to load, so drawImage
        // copies finished pixels rather than nothing.
        Image disabled = new ImageIcon(GrayFilter.createDisabledImage(red)).getImage();
        BufferedImage out = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        out.getGraphics().drawImage(disabled, 0, 0, null);
        Color c = new Color(out.getRGB(1, 1));
        assertTrue(c.getRed() == c.getGreen() && c.getGreen() == c.getBlue());
    }

    @Test
    public void radioGroupSelectsAndTellsListeners() {
        // The group is built on the event dispatch thread and handed back by the Callable.
        final JRadioGroup group = Gui.edt(new Callable<JRadioGroup>() {
            public JRadioGroup call() {
                return new JRadioGroup("Size", new Object[]{"small", "large"});
            }
        });
        // The adapter values S and L stand for the group's items in order, so writing L selects
        // large.
        AbstractControl control = AbstractControlAdapters.asAbstractControl(group, new Object[]{"S", "L"});
        control.addChangeListener(changes);
        control.setValue("L");
        assertEquals("L", control.getValue());
        assertEquals("large", group.getSelectedItem());
        group.setSelectedItem("small");
        assertEquals(0, group.getSelectedIndex());
        // Neither the adapter's setValue nor a setSelectedItem called from code is expected to
        // tell the change listener.
        assertTrue(events.isEmpty());
        Gui.show(group);
        Gui.click(Gui.button(group, "large"));
        assertEquals(1, group.getSelectedIndex());
        // Only the user's click is reported, once, with the group as the event source.
        assertEquals(List.of(group), events);
    }

    @Test
    public void controlAdaptersReadWriteAndListen() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JComboBox combo = new JComboBox(new Object[]{"a", "b"});
        // Each row pairs an adapted control with a value it must hold. The date is parsed with the
        // field's own format, so it must read back exactly.
        Object[][] cases = {
                {AbstractControlAdapters.asAbstractControl(new NumericField(Integer.class)), Integer.valueOf(7)},
                {AbstractControlAdapters.asAbstractControl(new JTextField()), "text"},
                {AbstractControlAdapters.asAbstractControl(new DateField(day)), day.parse("2024-01-02")},
                {AbstractControlAdapters.asAbstractControl(new TimeField()), new java.util.Date(0)},
                {AbstractControlAdapters.asAbstractControl(new JCheckBox()), Boolean.TRUE},
                {AbstractControlAdapters.asAbstractControl(new ColorField(false)), Color.BLUE},
                {AbstractControlAdapters.asAbstractControl(combo, new Object[]{"A", "B"}), "B"}};
        for (Object[] c : cases) {
            AbstractControl control = (AbstractControl) c[0];
            events.clear();
            control.addChangeListener(changes);
            // Writing the value must fire at least one change event and read back equal; the
            // failure message names the case.
            control.setValue(c[1]);
            assertEquals(c[1], control.getValue());
            assertFalse(String.valueOf(c[1]), events.isEmpty());
            control.removeChangeListener(changes);
            events.clear();
            control.setValue(null);
            assertTrue(String.valueOf(c[1]), events.isEmpty());
        }
        AbstractControl text = AbstractControlAdapters.asAbstractControl(new JTextField());
        text.addChangeListener(changes);
        // A second listener stays registered, so the removal must take out only the listener it
        // names.
        text.addChangeListener(e -> {});
        text.removeChangeListener(changes);
        text.setValue("again");
        assertTrue(events.isEmpty());
    }

    @Test
    public void genericAndExtendedActions() {
        final StringBuilder log = new StringBuilder();
        // The one-parameter function is handed the ActionEvent and logs its command.
        GenericAction run = new GenericAction("run", new Property("SmallIcon", "icon"), new Function(1) {
            public Object invoke(Object e) {
                log.append(((ActionEvent) e).getActionCommand());
                return null;
            }
        });
        run.actionPerformed(new ActionEvent(this, 0, "go"));
        // StringBuilder.reverse takes no arguments, so this action is expected to call it without
        // the event, turning go into og.
        new GenericAction("append", new MethodInvocation(log, "reverse", null)).actionPerformed(null);
        assertEquals("og", log.toString());
        run.setEnabled(false);
        run.actionPerformed(new ActionEvent(this, 0, "no"));
        assertEquals("og", log.toString());
    }

    @Test
    public void tableModelsKeepTheirExtraColumnThroughInsertsAndDeletes() {
        DefaultTableModel data = new DefaultTableModel(new Object[]{"v"}, 0);
        for (int i = 0; i < 10; i++)
            data.addRow(new Object[]{"r" + i});
        // The indexed model puts 1-based row numbers in a new column 0, moving the data column to
        // 1.
        IndexedTableModel indexed = new IndexedTableModel(data, "#");
        final List updates = new ArrayList();
        indexed.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE)
                    updates.add(e.getFirstRow() + ".." + e.getLastRow());
            }
        });
        assertEquals("1", indexed.getValueAt(0, 0).toString());
        assertEquals("r3", indexed.getValueAt(3, 1));
        // Rows 7 down to 2 are removed from the end first, so the earlier indices stay valid; then
        // one event reports the whole span.
        for (int i = 7; i >= 2; i--)
            data.getDataVector().remove(i);
        data.fireTableRowsDeleted(2, 7);
        // Four rows remain: r0, r1, r8 and r9. Only rows 2 and 3 change number, so a single update
        // covers 2..3.
        assertEquals(List.of("2..3"), updates);
        assertEquals("3", indexed.getValueAt(2, 0).toString());
        assertEquals("r8", indexed.getValueAt(2, 1));
        updates.clear();
        data.insertRow(0, new Object[]{"new"});
        // Inserting at 0 renumbers every old row, which now sit at 1 to 4.
        assertEquals(List.of("1..4"), updates);

        // The extended model adds a Boolean column, mark, at 0, whose cells default to FALSE.
        ExtendedTableModel extended = new ExtendedTableModel(data, "mark", Boolean.class, Boolean.FALSE);
        final List columns = new ArrayList();
        extended.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE)
                    columns.add(e.getColumn());
            }
        });
        // Row 1 holds r0. After the insert above it and the removal of r1 below it, its mark
        // follows it to row 2, and the new first row gets the default.
        extended.setValueAt(Boolean.TRUE, 1, 0);
        data.insertRow(0, new Object[]{"first"});
        data.removeRow(3);
        assertEquals(Boolean.TRUE, extended.getValueAt(2, 0));
        assertEquals("r0", extended.getValueAt(2, 1));
        assertEquals(Boolean.FALSE, extended.getValueAt(0, 0));
        assertEquals(5, extended.getRowCount());
        // An update to data column 0 is expected to arrive as column 1 of the extended model.
        data.setValueAt("x", 0, 0);
        data.getDataVector().add(new java.util.Vector(List.of("more")));
        data.fireTableDataChanged();
        // A row added behind the model's back and announced by a data-changed event gets the
        // default mark.
        assertEquals(Boolean.FALSE, extended.getValueAt(5, 0));
        // There are exactly two updates, the shifted column and ALL_COLUMNS, so the mark written
        // at the start adds no update event.
        assertEquals(List.of(1, TableModelEvent.ALL_COLUMNS), columns);
    }

    @Test
    public void itemSelectionModelAndEventDispatchers() {
        DefaultItemSelectionModel model = new DefaultItemSelectionModel();
        model.addChangeListener(changes);
        model.setSelectedItem("x");
        model.setSelectedItem("x");
        assertEquals("x", model.getSelectedItem());
        assertEquals(List.of(model), events);

        events.clear();
        EventDispatchers.changeEventDispatcher.dispatchEvent(changes, new ChangeEvent("c"));
        EventDispatchers.actionEventDispatcher.dispatchEvent(actions, new ActionEvent(this, 0, "a"));
        ListDataListener data = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.add("added");
            }

            public void intervalRemoved(ListDataEvent e) {
                events.add("removed");
            }

            public void contentsChanged(ListDataEvent e) {
                events.add("changed");
            }
        };
        // The list data dispatcher picks intervalAdded, intervalRemoved or contentsChanged by the
        // event type.
        for (int type : new int[]{ListDataEvent.INTERVAL_ADDED, ListDataEvent.INTERVAL_REMOVED, ListDataEvent.CONTENTS_CHANGED})
            EventDispatchers.listDataEventDispatcher.dispatchEvent(data, new ListDataEvent(this, type, 0, 0));
        EventDispatchers.tableModelEventDispatcher.dispatchEvent(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add("table");
            }
        }, new TableModelEvent(new DefaultTableModel()));
        assertEquals(List.of("c", "a", "added", "removed", "changed", "table"), events);
    }
}
