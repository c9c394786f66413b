/*
 * Calls a constructor reflectively as a Function, resolving it lazily on first use. The
 * constructor is given directly, found from a class plus exact argument types, or found from a
 * class name whose class must have exactly one public constructor. init resolves it, checks that
 * it takes at most six parameters, and fetches a Stub from StubManager. A null stub means not yet
 * initialized, so each public method calls init first. Each invoke overload passes its arguments
 * to the stub and turns a StubException into badArgsCount with that overload's argument count.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;

import torn.util.Function;

public final class ConstructorInvocation extends Function {

    private String className;

    private Class clazz;

    private Class[] argumentTypes;

    private int paramsCount;

    private Constructor constructor;

    private Stub stub = null;

    /**
     * Used when no argument types were given: it succeeds only when there is exactly one public
     * constructor, and otherwise throws DynamicInvocationException.
     */
    private static Constructor findConstructor(Class clazz) {
        Constructor[] cs = clazz.getConstructors();
        if (cs.length == 1)
            return cs[0];
        else if (cs.length == 0)
            throw new DynamicInvocationException("Class " + clazz.getName() + " has no public constructor");
        else
            throw new DynamicInvocationException("Class " + clazz.getName() + " has more than one constructor");
    }

    private static Constructor findConstructor(Class clazz, Class[] argumentTypes) {
        try {
            return clazz.getConstructor(argumentTypes);
        } catch (Exception ex) {
            throw new DynamicInvocationException("No constructor " +
                    PackageUtils.describeConstructor(argumentTypes) + " found in class " +
                            clazz.getName());
        }
    }

    public ConstructorInvocation(String className) {
        super(0);
        this.className = className;
    }

    public ConstructorInvocation(Constructor refl) {
        super(0);
        constructor = refl;
    }

    public ConstructorInvocation(Class clazz, Class[] argumentTypes) {
        super(0);
        this.clazz = clazz;
        this.argumentTypes = argumentTypes;
    }

    private void init() {
        if (constructor == null) {
            try {
                // The class-plus-types constructor already sets clazz, so only the class-name path
                // loads a class here.
                if (clazz == null)
                    clazz = Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new DynamicInvocationException("Class declaring the routine to be invoked not found : " + className);
            }

            if (argumentTypes == null)
                constructor = findConstructor(clazz);
            else {
                constructor = findConstructor(clazz, argumentTypes);
                // The argument types are released here, since they are needed only for the lookup.
                argumentTypes = null;
            }
        }

        paramsCount = constructor.getParameterTypes().length;

        // invoke overloads exist only for zero to six arguments, so wider constructors are
        // rejected before a stub is requested.
        if (paramsCount > 6)
            throw new DynamicInvocationException("Maximum of 6 method parameters supported");

        stub = StubManager.getStub(constructor, 3, null);

        className = null;
    }

    public Object invoke() {
        // If init throws, stub stays null and the next call tries to resolve the constructor
        // again.
        if (stub == null)
            init();
        try {
            return stub.invoke();
        } catch (StubException e) {
            return badArgsCount(0);
        }
    }

    public Object invoke(Object a1) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1);
        } catch (StubException e) {
            return badArgsCount(1);
        }
    }

    public Object invoke(Object a1, Object a2) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1, a2);
        } catch (StubException e) {
            return badArgsCount(2);
        }
    }

    public Object invoke(Object a1, Object a2, Object a3) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1, a2, a3);
        } catch (StubException e) {
            return badArgsCount(3);
        }
    }

    public Object invoke(Object a1, Object a2, Object a3, Object a4) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1, a2, a3, a4);
        } catch (StubException e) {
            return badArgsCount(4);
        }
    }

    public Object invoke(Object a1, Object a2, Object a3, Object a4, Object a5) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1, a2, a3, a4, a5);
        } catch (StubException e) {
            return badArgsCount(5);
        }
    }

    public Object invoke(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6) {
        if (stub == null)
            init();
        try {
            return stub.invoke(a1, a2, a3, a4, a5, a6);
        } catch (StubException e) {
            return badArgsCount(6);
        }
    }

    public int getParameterCount() {
        if (stub == null)
            init();
        return paramsCount;
    }

    public Class[] getParameterTypes() {
        if (stub == null)
            init();
        // Triggers resolution just as invoke does, so it can throw the same
        // DynamicInvocationException.
        return constructor.getParameterTypes();
    }

}
