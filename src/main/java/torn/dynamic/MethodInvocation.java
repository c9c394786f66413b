package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

/**
 * <p/>
 * The class is useful for creating invocation of given method
 * on given object. It <b> does not </b> perform any check of
 * method applicability on given object.
 */


public final class MethodInvocation extends Function {

    /**
     * Resolves by name alone, so the name must exist and must not be overloaded. Checking the
     * previous entry detects an overload only because same-named methods are adjacent and mtdindex
     * is the last of them.
     */
    private static Method findMethod(Object o, String mtdName) {
        Method[] methods = PackageUtils.getMethods(o.getClass());
        int mtdindex = PackageUtils.findLastMethod(methods, mtdName);

        if (mtdindex == -1)
            throw new DynamicInvocationException("No method named " + mtdName +
                    " found in class " + o.getClass().getName());
        if (mtdindex > 0)
            if (methods[mtdindex - 1].getName().equals(mtdName))
                throw new DynamicInvocationException("More than one method named " +
                        mtdName + " found in class " + o.getClass().getName());
        return methods[mtdindex];
    }

    /**
     * Exact lookup by parameter types among the public methods of the target's runtime class; any
     * failure becomes DynamicInvocationException.
     */
    private static Method findMethod(Object o, String mtdName, Class[] argClasses) {
        try {
            return o.getClass().getMethod(mtdName, argClasses);
        } catch (Exception e) {
            throw new DynamicInvocationException("No method named " + PackageUtils.describeMethod(mtdName, argClasses)
                    + " found in class " + o.getClass().getName());
        }
    }


    private Object invocationTarget;
    private String methodName;
    private Class[] argumentTypes;

    private int paramsCount;
    private Method method;
    private Stub stub = null;

    public MethodInvocation(Object invocationTarget, String methodName) {
        // The real arity is known only after init(), which getParameterCount() triggers.
        super(0);
        this.invocationTarget = invocationTarget;
        this.methodName = methodName;
    }

    public MethodInvocation(Object invocationTarget, String methodName, Class[] argumentTypes) {
        super(0);
        this.invocationTarget = invocationTarget;
        this.methodName = methodName;
        // A null array becomes empty, so init() still takes the exact-signature path. The
        // parameterless method is then found even when the name is overloaded.
        this.argumentTypes = argumentTypes == null ? new Class[0] : argumentTypes;
    }


    public MethodInvocation(Object invocationTarget, Method m) {
        super(0);
        this.method = m;
        this.invocationTarget = invocationTarget;
        this.paramsCount = m.getParameterTypes().length;
    }


    /**
     * Runs on the first use. Afterwards stub is non-null, so the lookup happens once, and name and
     * target are dropped, leaving later calls to go through the stub alone.
     */
    private void init() {
        if (method == null) {
            if (this.argumentTypes != null) {
                method = findMethod(invocationTarget, methodName, this.argumentTypes);
                argumentTypes = null;
            } else {
                method = findMethod(invocationTarget, methodName);
            }
        }
        this.paramsCount = method.getParameterTypes().length;
        if (paramsCount > 6)
            throw new DynamicInvocationException("Maximum of 6 method parameters supported");
        stub = StubManager.getStub(method, 1, invocationTarget);

        this.methodName = null;
        this.invocationTarget = null;
    }

    /** Invokes method on invocation target so that no arguments are passed. */

    public Object invoke() {
        if (stub == null)
            init();
        try {
            return stub.invoke();
        } catch (StubException e) {
            // A StubException from the stub is reported as a bad argument count for this call's
            // arity.
            return badArgsCount(0);
        }
    }

    /** Invokes method on invocation target passing one argument. */

    public Object invoke(Object arg0) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0);
        } catch (StubException e) {
            return badArgsCount(1);
        }
    }

    /** Invokes method on invocation target passing two arguments. */

    public Object invoke(Object arg0, Object arg1) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1);
        } catch (StubException e) {
            return badArgsCount(2);
        }
    }

    /** Invokes method on invocation target passing three arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2);
        } catch (StubException e) {
            return badArgsCount(3);
        }
    }

    /** Invokes method on invocation target passing four arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2, arg3);
        } catch (StubException e) {
            return badArgsCount(4);
        }

    }

    /** Invokes method on invocation target passing five arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2, arg3, arg4);
        } catch (StubException e) {
            return badArgsCount(5);
        }

    }

    /** Invokes method on invocation target passing six arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2, arg3, arg4, arg5);
        } catch (StubException e) {
            return badArgsCount(6);
        }
    }


    /** Return the number of arguments as passed to the
     * <code>torn.util.Function</code>.
     */

    public int getParameterCount() {
        if (stub == null)
            init();
        return paramsCount;
    }


    /** Returns an array of classes each representing a method parameter. */

    public Class[] getParameterTypes() {
        // Forces the lookup, so an unresolvable name fails here as well as on invoke.
        if (stub == null)
            init();
        return method.getParameterTypes();

    }


}
