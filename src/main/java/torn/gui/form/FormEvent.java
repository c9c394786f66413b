package torn.gui.form;

import java.util.EventObject;

import torn.util.EventDispatcher;

/**
 * A field added to a form (id 3) or a change of its data (id 4).
 */
public class FormEvent extends EventObject {

    /** Hands form events to the FormListener method of their id. */
    public static final EventDispatcher dispatcher = new EventDispatcher() {
        public void dispatchEvent(Object listener, EventObject event) {
            FormEvent e = (FormEvent) event;
            if (e.id == 3)
                ((FormListener) listener).fieldAdded(e);
            else
                ((FormListener) listener).dataChanged(e);
        }
    };

    private final int id;
    private final boolean byUser;
    private final Object fieldId;

    public FormEvent(Object src, int id, boolean byUser) {
        this(src, id, byUser, null);
    }

    public FormEvent(Object src, int id, boolean byUser, Object fieldId) {
        super(src);
        this.id = id;
        this.byUser = byUser;
        this.fieldId = fieldId;
    }

    /** The field concerned, or null when the change is not of one field. */
    public Object getFieldId() {
        return fieldId;
    }

    public boolean isUserAction() {
        return byUser;
    }
}
