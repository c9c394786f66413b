package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

/**
 * <p/>
 * The class is useful for creating invocation of given method,
 * the invocation target being passed as the first argument. It
 * <b> does not </b> perform any check of method applicability
 * on given object.
 */


public final class MethodInvocation2 extends Function {

    /**
     * Resolves by name alone: the name must exist in clazz and must not be overloaded, with the
     * same adjacency rule as in MethodInvocation.
     */
    private static Method findMethod(Class clazz, String mtdName) {
        Method[] methods = PackageUtils.getMethods(clazz);
        int mtdindex = PackageUtils.findLastMethod(methods, mtdName);

        if (mtdindex == -1)
            throw new DynamicInvocationException("No method named " + mtdName +
                    " found in class " + clazz.getName());
        if (mtdindex > 0)
            if (methods[mtdindex - 1].getName().equals(mtdName))
                throw new DynamicInvocationException("More than one method named " +
                        mtdName + " found in class " + clazz.getName());
        return methods[mtdindex];
    }

    /**
     * Exact lookup by parameter types among the public methods of clazz.
     */
    private static Method findMethod(Class clazz, String mtdName, Class[] argClasses) {
        try {
            return clazz.getMethod(mtdName, argClasses);
        } catch (Exception e) {
            throw new DynamicInvocationException("No method named " + PackageUtils.describeMethod(mtdName, argClasses)
                    + " found in class " + clazz.getName());
        }
    }

    private String definingClassName;
    private Class[] argumentTypes;

    private Class definingClass;

    private String methodName;
    private int paramsCount;
    private Method method;
    private Stub stub = null;

    public MethodInvocation2(Class clazz, String methodName) {
        super(0);
        this.definingClass = clazz;
        this.methodName = methodName;
    }

    /**
     * The class is loaded by name only when init() first runs, so a wrong name surfaces on the
     * first call, not here.
     */
    public MethodInvocation2(String className, String methodName) {
        super(0);
        this.definingClassName = className;
        this.methodName = methodName;
    }

    /**
     * For String.indexOf(String), paramsCount is 2 and the function is called as invoke(str, "x").
     */
    public MethodInvocation2(Method m) {
        super(0);
        this.method = m;
        // one is because of the invocation target
        this.paramsCount = m.getParameterTypes().length + 1;
    }

    public MethodInvocation2(Class clazz, String methodName, Class[] argumentTypes) {
        super(0);
        this.definingClass = clazz;
        this.methodName = methodName;
        // A null array becomes empty, so the exact lookup finds the parameterless method even when
        // the name is overloaded.
        this.argumentTypes = argumentTypes == null ? new Class[0] : argumentTypes;
    }


    /**
     * Resolves the declaring class from its name if needed, then the method. Once stub is set this
     * is not run again; definingClass is kept while methodName is dropped.
     */
    private void init() {
        if (method == null) {
            try {
                if (definingClass == null)
                    definingClass = Class.forName(definingClassName);
            } catch (ClassNotFoundException e) {
                throw new DynamicInvocationException("Class declaring the routine to be invoked not found : " +
                        definingClassName);
            }


            if (this.argumentTypes != null) {
                method = findMethod(definingClass, methodName, this.argumentTypes);
                argumentTypes = null;
            } else {
                method = findMethod(definingClass, methodName);
            }
        }
        // The extra count is the invocation target, so a two-parameter method gives 3.
        this.paramsCount = method.getParameterTypes().length + 1;
        if (paramsCount > 6)
            throw new DynamicInvocationException("Maximum of 5 method parameters supported");
        // the 1st argument is the invocation target
        stub = StubManager.getStub(method, 2, null);

        this.methodName = null;
    }

    /** Throws exception */

    public Object invoke() {
        // The target is itself an argument, so a call with none always fails.
        return badArgsCount(0);
    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes one argument.
     */

    public Object invoke(Object arg0) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0);
        } catch (StubException e) {
            // A StubException from the stub is reported as a bad argument count for this call's
            // arity.
            return badArgsCount(1);
        }
    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes on two arguments. */

    public Object invoke(Object arg0, Object arg1) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1);
        } catch (StubException e) {
            return badArgsCount(2);
        }
    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes on three arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2);
        } catch (StubException e) {
            return badArgsCount(3);
        }
    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes on four arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3) {

        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2, arg3);
        } catch (StubException e) {
            return badArgsCount(4);
        }

    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes on five arguments. */

    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        if (stub == null)
            init();
        try {
            return stub.invoke(arg0, arg1, arg2, arg3, arg4);
        } catch (StubException e) {
            return badArgsCount(5);
        }

    }

    /** Invokes method on invocation target so that the first argument is 'this'
     * and the <code>torn.util.Function</code> takes on six arguments. */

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


    /** Returns an array of classes each representing a parameter of the
     * <code>torn.util.Function</code>. The first array element is
     * the class declaring the method, followed by the method parameter types.
     */

    public Class[] getParameterTypes() {
        if (stub == null)
            init();

        // For String.indexOf(String) the result is {String.class, String.class}. For a
        // parameterless method it holds only the declaring class.
        Class[] result = new Class[paramsCount];
        result[0] = method.getDeclaringClass();
        // Nothing to copy when the method has no parameters.
        if (paramsCount > 1)
            System.arraycopy(method.getParameterTypes(), 0, result, 1, paramsCount - 1);
        return result;
    }


}
