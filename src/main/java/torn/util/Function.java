/*
 * Lets callers run one object with zero to six arguments: apply picks the invoke overload that
 * matches the array length, and every overload a subclass leaves alone throws through
 * badArgsCount. The stored parameter count is never checked against a call; it is only reported by
 * getParameterCount and used in the error message.
 */
package torn.util;

import torn.dynamic.DynamicInvocationException;

/**
 * A routine of up to six arguments. Subclasses override the invoke of their arity; every other
 * arity reports a wrong argument count.
 */
public abstract class Function {

    private final int parameterCount;

    public Function(int parameterCount) {
        this.parameterCount = parameterCount;
    }

    public int getParameterCount() {
        return parameterCount;
    }

    public Object invoke() {
        return badArgsCount(0);
    }

    public Object invoke(Object a0) {
        return badArgsCount(1);
    }

    public Object invoke(Object a0, Object a1) {
        return badArgsCount(2);
    }

    public Object invoke(Object a0, Object a1, Object a2) {
        return badArgsCount(3);
    }

    public Object invoke(Object a0, Object a1, Object a2, Object a3) {
        return badArgsCount(4);
    }

    public Object invoke(Object a0, Object a1, Object a2, Object a3, Object a4) {
        return badArgsCount(5);
    }

    public Object invoke(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5) {
        return badArgsCount(6);
    }

    /**
     * Calls the invoke whose arity is the array's length; a null array is no arguments.
     */
    public Object apply(Object[] args) {
        int n = args == null ? 0 : args.length;
        switch (n) {
            case 0: return invoke();
            case 1: return invoke(args[0]);
            case 2: return invoke(args[0], args[1]);
            case 3: return invoke(args[0], args[1], args[2]);
            case 4: return invoke(args[0], args[1], args[2], args[3]);
            case 5: return invoke(args[0], args[1], args[2], args[3], args[4]);
            case 6: return invoke(args[0], args[1], args[2], args[3], args[4], args[5]);
            // Seven or more arguments have no overload, so they always fail, whatever the subclass
            // overrides.
            default: return badArgsCount(n);
        }
    }

    /**
     * Always throws, so the Object return type only lets each invoke overload return this call.
     * For a two-parameter function called with one argument, the message reads: Function of 2
     * parameters called with 1 arguments.
     */
    protected Object badArgsCount(int count) {
        throw new DynamicInvocationException("Function of " + getParameterCount() +
                " parameters called with " + count + " arguments");
    }
}
