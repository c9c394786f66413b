/*
 * Checks three model pieces. The first is a JEditableList edited through real mouse and keyboard
 * input. The second is a DefaultMultipleChoiceModel that splits a source list into selected and
 * unselected items and follows later edits to that source. The third is a pair of item selectors
 * that notify plain and vetoable listeners. Listeners append what they see to the events list,
 * which the assertions compare with the expected sequence; JUnit builds a fresh instance per test,
 * so the list starts empty each time.
 */
package torn.gui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Test;

import torn.gui.modules.AbstractItemSelector;
import torn.gui.modules.AbstractItemSetSelector;
import torn.util.VetoException;

public class ModelsTest {

    private final List events = new ArrayList();

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void editableListEditsACellInPlace() {
        // The model and list are created on the event dispatch thread, with b at index 1.
        final JEditableList list = Gui.edt(new Callable<JEditableList>() {
            public JEditableList call() {
                DefaultListModel model = new DefaultListModel();
                model.addElement("a");
                model.addElement("b");
                return new JEditableList(model);
            }
        });
        list.setEditListener(new JEditableList.EditListener() {
            public void valueChanged(int index, Object value) {
                events.add(index + "=" + value);
            }
        });
        Gui.show(list);
        // Bounds of cell 1 in list coordinates.
        java.awt.Rectangle cell = Gui.edt(new Callable<java.awt.Rectangle>() {
            public java.awt.Rectangle call() {
                return list.getCellBounds(1, 1);
            }
        });
        // A label laid over the cell gives Gui.doubleClick a component whose centre is the cell's
        // centre; it is removed again right after the click.
        javax.swing.JLabel target = new javax.swing.JLabel();
        target.setBounds(cell);
        list.add(target);
        Gui.doubleClick(target);
        list.remove(target);
        // While a cell is being edited, its editor is a JTextField inside the list.
        JTextField editor = Gui.find(list, JTextField.class);
        assertNotNull(editor);
        // Typing 2 after the existing b and pressing Enter commits b2 for index 1, which the
        // listener records as 1=b2, and the editor goes away.
        Gui.type("2");
        Gui.key(java.awt.event.KeyEvent.VK_ENTER);
        assertEquals(List.of("1=b2"), events);
        assertNull(Gui.find(list, JTextField.class));
    }

    /**
     * Copies a ListModel into a List so it can be compared with List.of.
     */
    private static List items(ListModel model) {
        List l = new ArrayList();
        for (int i = 0; i < model.getSize(); i++)
            l.add(model.getElementAt(i));
        return l;
    }

    @Test
    public void multipleChoiceModelSplitsAndFollowsItsSource() {
        DefaultListModel source = new DefaultListModel();
        for (String s : new String[]{"a", "b", "c", "d"})
            source.addElement(s);
        DefaultMultipleChoiceModel model = new DefaultMultipleChoiceModel(source);
        model.addMultipleSelectionListener(new MultipleSelectionListener() {
            public void itemSelected(MultipleSelectionEvent e) {
                events.add("+" + e.getItem());
            }

            public void itemDeselected(MultipleSelectionEvent e) {
                events.add("-" + e.getItem());
            }

            public void selectionChanged(MultipleSelectionEvent e) {
                events.add("*");
            }
        });
        // Repeating select or deselect on an item already in that state fires nothing, and
        // selecting z, absent from the source, changes nothing. Only +b and -b are recorded.
        model.selectItem("b");
        model.selectItem("b");
        model.deselectItem("b");
        model.deselectItem("b");
        model.selectItems(new Object[]{"z"});
        assertEquals(List.of(), items(model.getSelectedItems()));
        // The deselected b goes to the end of the unselected items, not back to its source
        // position.
        assertEquals(List.of("a", "c", "d", "b"), items(model.getUnselectedItems()));
        // Setting the whole selection fires one selectionChanged, recorded as *, and keeps the
        // given order.
        model.setSelectedItems(new Object[]{"a", "c"});
        assertEquals(List.of("+b", "-b", "*"), events);
        assertEquals(List.of("a", "c"), items(model.getSelectedItems()));
        assertEquals(List.of("b", "d"), items(model.getUnselectedItems()));

        // A new source item joins the end of the unselected items, and a removed source item
        // leaves the selection.
        source.insertElementAt("x", 0);
        source.removeElement("a");
        assertEquals(List.of("c"), items(model.getSelectedItems()));
        assertEquals(List.of("b", "d", "x"), items(model.getUnselectedItems()));
        // Replacing c with c2 drops the selection: c2 arrives as a new unselected item at the end.
        source.set(source.indexOf("c"), "c2");
        assertEquals(List.of(), items(model.getSelectedItems()));
        assertEquals(List.of("b", "d", "x", "c2"), items(model.getUnselectedItems()));
        assertTrue(model.isItemSelected("c2") == false);
    }

    /**
     * Minimal selector: select asks vetoable listeners first and returns with item unchanged if
     * one throws VetoException. Only after that does it store the item and tell plain listeners.
     */
    static final class Selector extends AbstractItemSelector {
        Object item;

        void select(Object o) {
            try {
                fireVetoableItemChanged();
            } catch (VetoException e) {
                return;
            }
            item = o;
            fireItemChanged();
        }
    }

    @Test
    public void itemSelectorsTellListenersAndAVetoStopsAChange() {
        Selector selector = new Selector();
        ChangeListener told = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                events.add(e.getSource());
            }
        };
        selector.addItemListener(told);
        selector.select("one");
        // The event source is the selector itself.
        assertEquals(List.of(selector), events);
        VetoableChangeListener veto = new VetoableChangeListener() {
            public void stateChanged(ChangeEvent e) throws VetoException {
                throw new VetoException();
            }
        };
        selector.addVetoableItemListener(veto);
        // The veto stops two, so item stays one; after the listener is removed, the same call goes
        // through.
        selector.select("two");
        assertEquals("one", selector.item);
        selector.removeVetoableItemListener(veto);
        selector.select("two");
        assertEquals("two", selector.item);

        events.clear();
        // The instance initializer fires once with the listener attached and once after removing
        // it, so only one event is recorded, with the anonymous selector as its source.
        AbstractItemSetSelector set = new AbstractItemSetSelector() {
            {
                addSelectionListener(told);
                fireSelectionChanged();
                removeSelectionListener(told);
                fireSelectionChanged();
            }
        };
        assertEquals(List.of(set), events);
    }
}
