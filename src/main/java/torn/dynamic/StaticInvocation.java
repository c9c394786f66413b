package torn.dynamic;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import torn.util.Function;

/**
 * Represents the call to the concrete method specified by the name and argument types of this method.
 */
public final class StaticInvocation extends Function {


    /**
     * Lookup by name alone among static methods declared directly in the class; inherited ones are
     * not seen. Exactly one match is required: none, or two or more overloads, throw, since
     * nothing else tells them apart.
     */
    private static Method findMethod (Class stclass, String methodName) {
        Method[] methods = stclass.getDeclaredMethods();
        Method m = null;
        for (int i = methods.length - 1; i >= 0; i--) {
            Method c = methods [i];
            if (Modifier.isStatic (c.getModifiers())) {
                if (c.getName().equals (methodName)) {
                    if (m == null) m = c; else {
                        throw new DynamicInvocationException(
                            "More than one static method named " + methodName + " declared in class " + stclass.getName());
                    }
                }
            }
        }
        if (m == null) {
            throw new DynamicInvocationException("No static method named " + methodName + " declared in class " + stclass.getName());
        } else return m;
    }

    /**
     * Lookup by exact signature. getMethod finds public methods only, inherited ones included; a
     * matching instance method is rejected.
     */
    private static Method findMethod (Class stclass, String methodName, Class[] argTypes) {
        try {
            Method method = stclass.getMethod (methodName, argTypes);
            if (Modifier.isStatic (method.getModifiers())) {
                return method;
            } else throw new DynamicInvocationException(
                "Method " + PackageUtils.describeMethod (methodName, argTypes) + " is not a static routine as expected"
            );
        } catch (DynamicInvocationException e) {
            // Rethrown as is, so the "not a static routine" message is not replaced by the generic
            // one below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as NoSuchMethodException, is reported as a missing method.
            throw new DynamicInvocationException(
                "No method named " + PackageUtils.describeMethod (methodName, argTypes) + " found in class " + stclass.getName()
            );
        }
    }

    private String declaringClassName;
    private Class  declaringClass;

    /**
     * Non-null selects signature lookup in init; null means lookup by name alone. Cleared once the
     * method is found.
     */
    private Class[]  argumentTypes;

    private String  methodName;
    private Method  method;

    private int     paramsCount;

    /**
     * Null until init has completed; every public entry point checks it before use.
     */
    private Stub stub;

    /**
     * Creates the <code>StaticInvocation</code> instance which represents the reference to the concrete
     * method 'methodName' declared in the class specified by class name 'className'. The given
     * class should have exactly one static method named as 'methodName'.
     * It will be an error if an appropriate class will be missing or the method with the given
     * name will declare more then 6 arguments.
     *
     * @param  className  the name of the class which declares the method to be invoked.
     * @param  methodName the name of the method to be invoked.
     */
    public StaticInvocation (String className, String methodName) {
        // Nothing is resolved here; a missing class or method only fails on first use.
        super (0);
        this.declaringClassName = className;
        this.methodName = methodName;
    }

    /**
     * Creates the <code>StaticInvocation</code> instance which represents the reference to the concrete
     * method 'methodName' declared in the class 'methodClass'. The given class should have
     * exactly one static method named as 'methodName'.
     * It will be an error if a given class will be missing or the method with the given
     * name will declare more then 6 arguments.
     *
     * @param  methodClass  the class which declares the method to be invoked.
     * @param  methodName the name of the method to be invoked.
     */
    public StaticInvocation (Class methodClass, String methodName) {
        super (0);
        this.declaringClass = methodClass;
        this.methodName = methodName;
    }

    /**
     * Creates the <code>StaticInvocation</code> instance which represents the reference to the concrete
     * method 'methodName' declared in the class 'methodClass' and taking arguments of the types
     * specified in the supplied 'argTypes' array.
     * It will be an error if a given class will be missing or the method with the given
     * name will declare more then 6 arguments.
     *
     * @param  methodClass  the class which declares the method to be invoked.
     * @param  methodName the name of the method to be invoked.
     * @param argTypes the array of argument types.
     */
    public StaticInvocation (Class methodClass, String methodName, Class[] argTypes) {
        super (0);
        this.declaringClass = methodClass;
        this.methodName = methodName;
        // A null array means a method with no arguments, not name-only lookup, so it becomes an
        // empty array and init still looks up by signature.
        this.argumentTypes = argTypes == null ? new Class[0] : argTypes;
    }

    /**
     * Creates the <code>StaticInvocation</code> instance which represents the reference to the concrete
     * method 'methodName' declared in the class specified by class name 'className' and which
     * will be invoked with using of arguments which types are supplied in the 'argTypes' array.
     * It will be an error if a given class will be missing or the method with the given
     * name will declare more then 6 arguments.
     *
     * @param  className  the name of the class which declares the method to be invoked.
     * @param  methodName the name of the method to be invoked.
     * @param argTypes the array of argument types.
     */
    public StaticInvocation (String className, String methodName, Class[] argTypes) {
        super (0);
        this.declaringClassName = className;
        this.methodName = methodName;
        this.argumentTypes = argTypes == null ? new Class[0] : argTypes;
    }

    /**
     * Creates <code>StaticInvocation</code> instance which is associated with the specified
     * <code>java.lang.reflect.Method</code> object.
     */
    public StaticInvocation (Method method) {
        // No lookup is needed later, but init still enforces the parameter limit and creates the
        // stub.
        super (0);
        this.method = method;
        this.paramsCount = method.getParameterTypes().length;
    }

    /**
     * Resolves the class and method on first use, creates the stub, then drops the lookup data. If
     * any step throws, stub stays null and the next call runs init again.
     */
    private void init() {
        if (method == null) {
            try {
                if (declaringClass == null) {
                    declaringClass = Class.forName (declaringClassName);
                }
            } catch (ClassNotFoundException e) {
                throw new DynamicInvocationException(
                    "Class declaring the routine to be invoked not found : " + declaringClassName
                );
            }
            if (argumentTypes != null) {
                method = findMethod (declaringClass, methodName, argumentTypes);
                argumentTypes = null;
            } else method = findMethod (declaringClass, methodName);
        }
        paramsCount = method.getParameterTypes().length;
        // Stub only has invoke overloads for 0 to 6 arguments.
        if (paramsCount > 6) throw new DynamicInvocationException("Maximum of 6 routine parameters supported");
        // Mode 0: no target object is bound, as the method is static.
        stub = StubManager.getStub (method, 0, null);
        // From here on only method, paramsCount and stub are used.
        declaringClassName = null;
        declaringClass = null;
        methodName = null;
    }

    public Object invoke() {
        if (stub == null) init();
        try {
            return stub.invoke();
        } catch (StubException e) {
            // The stub does not support this number of arguments, so the call is reported as a
            // wrong argument count.
            return badArgsCount (0);
        }
    }

    public Object invoke (Object arg0) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0);
        } catch (StubException e) {
            return badArgsCount (1);
        }
    }

    public Object invoke (Object arg0, Object arg1) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0, arg1);
        } catch (StubException e) {
            return badArgsCount (2);
        }
    }

    public Object invoke (Object arg0, Object arg1, Object arg2) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0, arg1, arg2);
        } catch (StubException e) {
            return badArgsCount (3);
        }
    }

    public Object invoke (Object arg0, Object arg1, Object arg2, Object arg3) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0, arg1, arg2, arg3);
        } catch (StubException e) {
            return badArgsCount (4);
        }
    }

    public Object invoke (Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0, arg1, arg2, arg3, arg4);
        } catch (StubException e) {
            return badArgsCount (5);
        }
    }

    public Object invoke (Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        if (stub == null) init();
        try {
            return stub.invoke (arg0, arg1, arg2, arg3, arg4, arg5);
        } catch (StubException e) {
            return badArgsCount (6);
        }
    }

    /**
     * Triggers resolution, so this can throw if the class or method cannot be found.
     */
    public int getParameterCount() {
        if (stub == null) init();
        return paramsCount;
    }

    public Class[] getParameterTypes() {
        if (stub == null) init();
        return method.getParameterTypes();
    }

}
