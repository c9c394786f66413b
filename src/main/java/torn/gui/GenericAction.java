/*
 * Action that delegates its work to a Function given at construction. Its constructors mirror
 * ExtendedAction's name and Property variants, and each one also takes either a MethodInvocation
 * or a Function. actionPerformed runs the Function only while the action is enabled. The
 * ActionEvent is passed along only when the Function declares parameters.
 */
package torn.gui;

import java.awt.event.ActionEvent;

import torn.dynamic.MethodInvocation;
import torn.util.Function;
import torn.util.Property;

/**
 * Action class that uses a Function to perform the action.
 */
public class GenericAction extends ExtendedAction {
    /**
     * Every constructor assigns this. MethodInvocation arguments are stored here too, which
     * compiles only because a MethodInvocation is a Function.
     */
    private final Function invocation;

    /**
     * When the argument's static type is MethodInvocation, Java picks these more specific
     * overloads. They store the value in the same field as the Function ones.
     */
    public GenericAction(String name, MethodInvocation invocation) {
        super(name);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, MethodInvocation invocation) {
        super(name, p1);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, MethodInvocation invocation) {
        super(name, p1, p2);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, Property p3, MethodInvocation invocation) {
        super(name, p1, p2, p3);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, Property p3, Property p4, MethodInvocation invocation) {
        super(name, p1, p2, p3, p4);
        this.invocation = invocation;
    }

    public GenericAction(String name, Function invocation) {
        super(name);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Function invocation) {
        super(name, p1);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, Function invocation) {
        super(name, p1, p2);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, Property p3, Function invocation) {
        super(name, p1, p2, p3);
        this.invocation = invocation;
    }

    public GenericAction(String name, Property p1, Property p2, Property p3, Property p4, Function invocation) {
        super(name, p1, p2, p3, p4);
        this.invocation = invocation;
    }


    /**
     * No name is given, so NAME stays unset unless a Property supplies it.
     */
    public GenericAction(Function invocation) {
        this.invocation = invocation;
    }

    public GenericAction(Property p1, Function invocation) {
        super(p1);
        this.invocation = invocation;
    }

    public GenericAction(Property p1, Property p2, Function invocation) {
        super(p1, p2);
        this.invocation = invocation;
    }

    public GenericAction(Property p1, Property p2, Property p3, Function invocation) {
        super(p1, p2, p3);
        this.invocation = invocation;
    }

    public GenericAction(Property p1, Property p2, Property p3, Property p4, Function invocation) {
        super(p1, p2, p3, p4);
        this.invocation = invocation;
    }

    public void actionPerformed(ActionEvent e) {
        // The enabled check also covers direct calls, not just clicks on a disabled button. A
        // Function with 0 parameters is called with no arguments; any other count gets the event
        // as its only argument.
        if (isEnabled())
            if (invocation.getParameterCount() == 0) invocation.invoke(); else invocation.invoke(e);
    }
}
