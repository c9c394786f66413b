package torn.gui.form;

import java.util.EventListener;

/**
 * Is told of the fields added to a form and of the changes of its data.
 */
public interface FormListener extends EventListener {
    void fieldAdded(FormEvent e);

    void dataChanged(FormEvent e);
}
