/*
 * The library's example: a TornFrame holding a StandardForm. OK validates the form and prints
 * its values; an invalid field is reported in a dialog and gets the focus.
 *
 * Run from the project's root after the build:
 *     java -cp target/torn-1.0.jar examples/FormExample.java
 */
import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import torn.gui.customize.MessageDialogStyle;
import torn.gui.form.FieldValidationException;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.util.NumberRange;

public class FormExample {

    public static void main(String[] args) {
        // invokeLater queues show on the Swing event thread, so every component below is created
        // and shown there.
        SwingUtilities.invokeLater(FormExample::show);
    }

    static void show() {
        final TornFrame frame = new TornFrame("Form example");
        final StandardForm form = new StandardForm();
        form.addHeader("Order");
        form.addStringField("customer", "Customer", StandardForm.IMPORTANT | StandardForm.TRIM);
        form.addNumericField("quantity", "Quantity", Integer.class,
                new NumberRange(Integer.valueOf(1), Integer.valueOf(999)), StandardForm.DEFAULT);
        form.addDateField("delivery", "Delivery date", new SimpleDateFormat("yyyy-MM-dd"));
        form.addChoiceField("shipping", "Shipping", List.of("Standard", "Express", "Pick-up"));
        // Names the field that focusDefaultField at the end moves the focus to, once the frame is
        // on screen.
        form.setDefaultField("customer");

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                // validateContents throws FieldValidationException for an invalid field, so the
                // printing loop runs only when every field has passed.
                form.validateContents();
                // getFields yields the field ids, and each id is looked up again with getField to
                // print its current value.
                for (Iterator it = form.getFields().iterator(); it.hasNext(); ) {
                    Object id = it.next();
                    System.out.println(id + " = " + form.getField(id));
                }
            } catch (FieldValidationException error) {
                // The error's message goes to a dialog owned by the frame; the form keeps its
                // values for another try.
                MessageDialogStyle.getGlobalInstance().showErrorMessage(frame, error.getMessage());
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        JPanel content = new JPanel(new BorderLayout());
        content.add(form.getPane(), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        frame.setContentPane(content);
        // Makes Enter pressed anywhere in the window press OK.
        frame.getRootPane().setDefaultButton(ok);
        frame.addDisposable(form);
        // pack sizes the frame to its content's preferred size before it is shown.
        frame.pack();
        frame.show();
        form.focusDefaultField();
    }
}
