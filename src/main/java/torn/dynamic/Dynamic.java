/*
 * Builds objects and calls methods by reflection. Constructors and methods are chosen by matching
 * the runtime classes of an argument array, and reflection failures are rethrown as the unchecked
 * DynamicInvocationException. On top of this it offers factories that defer the class and
 * constructor lookup until the first createObject call, and LazyValue holders that run a Factory
 * or Function once and cache the result. It also provides curried Function wrappers and Runnable
 * adapters over torn.util.Function. Argument arrays flow unchanged from the public overloads to
 * the lookup and then into newInstance or Method.invoke.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.Function;

/**
 * This class gathers functionality related to dynamic
 * invocation of methods / constructors, and related functionality.
 */

public class Dynamic {

    /**
     * Wraps any construction failure so that the message names the class being built and the cause
     * stays attached.
     */
    private static DynamicInvocationException cannotInstantiate(Class class_, Throwable e) {
        return new DynamicInvocationException("Could not instantiate object of class " +
                class_.getName(),
                e);
    }

    /**
     * Finds a constructor of <code>clazz</code> whose parameter types accept
     * the given <code>args</code>. A <code>null</code> array selects the
     * constructor with no arguments.
     */

    public static Constructor findMatchingConstructor(final Class clazz, Object[] args)
            throws NoSuchMethodException {


        // A null array means the public no-argument constructor, looked up directly; an empty
        // array instead goes through the matching search below, which also ends in a
        // zero-parameter constructor if one is listed.
        if (args == null)
            return clazz.getConstructor(null);

        final int argsLength = args.length;

        final Constructor[] constructors = PackageUtils.getConstructors(clazz);

        // Scans from the last constructor to the first and returns the first whose arity and types
        // accept the arguments. When several accept them, for example because an argument is null,
        // the one later in the array from PackageUtils.getConstructors wins.
        for (int i = constructors.length - 1; i >= 0; i--) {
            final Constructor ct = constructors[i];
            final Class[] parTypes = ct.getParameterTypes();

            if (parTypes.length != argsLength)
                continue;
            if (checkActualArgs(parTypes, args))
                return ct;
        }
        throw new NoSuchMethodException();
    }

    /**
     * Arguments are checked by their runtime class only, so this matching has no widening or
     * boxing conversion. Example: for parameters (int, String), the arguments {Integer 5, null}
     * match, while {Long 5L, "x"} and {null, "x"} do not.
     */
    private static boolean checkActualArgs(Class[] parTypes, Object[] args) {
        for (int i = parTypes.length - 1; i >= 0; i--) {
            Class pc = parTypes[i];
            Object arg = args[i];

            // A primitive parameter needs a non-null argument whose class is exactly its wrapper,
            // so a Short argument is rejected for an int parameter.
            if (pc.isPrimitive()) {
                if (arg == null || arg.getClass() !=
                    getWrapperClass(pc))
                    return false;
            } else {
                // Null fits any reference parameter.
                if (arg == null)
                    continue;
                if (!pc.isInstance(arg)) return false;
            }
        }
        return true;
    }

    /**
     * Maps each of the eight primitive types that a parameter can have to its wrapper class; any
     * other class is rejected with IllegalArgumentException.
     */
    private static Class getWrapperClass(Class pc) {
        if (pc == Integer.TYPE)
            return Integer.class;
        else if (pc == Boolean.TYPE)
            return Boolean.class;
        else if (pc == Long.TYPE)
            return Long.class;
        else if (pc == Short.TYPE)
            return Short.class;
        else if (pc == Byte.TYPE)
            return Byte.class;
        else if (pc == Character.TYPE)
            return Character.class;
        else if (pc == Double.TYPE)
            return Double.class;
        else if (pc == Float.TYPE)
            return Float.class;
        else throw new IllegalArgumentException();
    }


    /**
     * Finds a method of <code>clazz</code> named <code>mtdName</code> whose
     * parameter types accept the given <code>args</code>. A <code>null</code>
     * array selects the method with no arguments.
     */
    public static Method findMatchingMethod(final Class clazz, String mtdName, Object[] args)
            throws NoSuchMethodException {

        // A null array means a public method with no parameters, looked up by name through
        // getMethod.
        if (args == null)
            return clazz.getMethod(mtdName, null);

        final int argsLength = args.length;

        final Method[] methods = PackageUtils.getMethods(clazz);
        // The scan walks backwards from the index returned here and stops at the first method with
        // another name. If the index is -1, the loop body never runs and NoSuchMethodException is
        // thrown.
        int mtdindex = PackageUtils.findLastMethod(methods, mtdName);
        for (int i = mtdindex; i >= 0; i--) {
            final Method mtd = methods[i];
            // this is possible because of the ordering of methods
            if (!mtd.getName().equals(mtdName))
                break;

            final Class[] parTypes = mtd.getParameterTypes();

            if (parTypes.length != argsLength)
                continue;
            if (checkActualArgs(parTypes, args))
                return mtd;
        }
        throw new NoSuchMethodException();
    }

    /**
     * A wrapper preventing checked exc from occuring(with inner handling
     * of those).
     */

    public static Object constructObject(Constructor contr, Object[] args)
            throws DynamicInvocationException {
        // ExceptionInInitializerError, InvocationTargetException, IllegalAccessException and
        // InstantiationException are all rethrown through cannotInstantiate, so callers need no
        // checked-exception handling.
        try {
            return contr.newInstance(args);
        } catch (ExceptionInInitializerError e) {
            throw cannotInstantiate(contr.getDeclaringClass(), e);
        } catch (InvocationTargetException e) {
            // The stack trace of a failure inside the constructor is printed before it is wrapped.
            e.printStackTrace();
            throw cannotInstantiate(contr.getDeclaringClass(), e);
        } catch (IllegalAccessException e) {
            throw cannotInstantiate(contr.getDeclaringClass(), e);
        } catch (InstantiationException e) {
            throw cannotInstantiate(contr.getDeclaringClass(), e);
        }
    }

    private static Constructor findConstructorForFactory(Class clazz, Object[] args) {
        try {
            return findMatchingConstructor(clazz, args);
        } catch (NoSuchMethodException e) {
            throw new DynamicInvocationException("Cannot create a factory for class " +
                    clazz.getName() +
                    " : no appropriate constructor found", e);
        }
    }

    private static Constructor findConstructorForInstantiation(Class clazz, Object[] args) {
        try {
            return findMatchingConstructor(clazz, args);
        } catch (NoSuchMethodException e) {
            throw new DynamicInvocationException("Cannot instantiate class " +
                    clazz.getName() + " : " + " no appropriate constructor found", e);
        }
    }

    /** Create an object factory based on constructor with no arguments. */

    public static Factory factory(final Constructor constructor) {
        // The null array is passed straight to newInstance, which reflection treats as no
        // arguments.
        return factory(constructor, (Object[]) null);
    }

    public static Factory factory(final Constructor constructor, final Object arg0) {
        // Even a null arg0 becomes a one-element array, so the constructor is called with one
        // argument.
        return factory(constructor, new Object[]{arg0});
    }

    public static Factory factory(final Constructor constructor, final Object[] args) {

        // The same args array is reused for every object created, so any later change to its
        // elements affects the objects built after it.
        return new Factory() {
            public Object createObject() {
                return constructObject(constructor, args);
            }
        };
    }

    /**
     * Create an object factory based on the constructor with no arguments
     * of the class named by <code>className</code>.
     * The class and constructor are looked up when the first object is created.
     */
    public static Factory factory(String className) {
        return factory(className, null, (Object[]) null);
    }

    public static Factory factory(String className,
                                  Class shouldBeInstance) {
        return factory(className, shouldBeInstance, (Object[]) null);
    }

    public static Factory factory(final String className, Object[] args) {

        return factory(className, null, args);
    }


    public static Factory factory(String className, Class shouldBeInstance, Object arg0) {
        return factory(className, shouldBeInstance, new Object[]{arg0});
    }

    public static Factory factory(final String className, final Class shouldBeInstance, final Object[] args) {

        return new Factory() {
            // Holds the resolved constructor; it stays null until the first createObject call
            // succeeds in resolving it.
            Constructor constructor = null;

            public Object createObject() {
                // Class loading and constructor lookup happen on the first call. If either fails,
                // an exception is thrown and the field stays null, so the next call tries again.
                if (constructor == null)
                    synchronized (this) {
                        try {
                            constructor = findConstructorForInstantiation(Class.forName(className), args);
                        } catch (ClassNotFoundException e) {
                            throw new DynamicInvocationException("Class " + className + " not found", e);
                        }
                    }
                Object o = constructObject(constructor, args);

                // The type check runs after construction, so the constructor has already run
                // before a mismatching object is rejected.
                if (shouldBeInstance != null && !shouldBeInstance.isInstance(o))
                    throw new DynamicInvocationException("Class " + className + " should be subclass of "
                            + shouldBeInstance.getName());
                return o;
            }
        };
    }


    /**
     * Create an object factory whose objects are the results of invoking
     * <code>fun</code> with no arguments.
     */

    public static Factory factory(final Function fun) {
        // Each createObject call invokes fun afresh; for a single cached value use lazyValue
        // instead.
        return new Factory() {
            public Object createObject() {
                return fun.invoke();
            }
        };
    }

    /**
     * Create an object factory whose objects are the results of applying
     * <code>fun</code> to <code>args</code>.
     */

    public static Factory factory(final Function fun, final Object[] args) {
        // The same args array is applied on every call.
        return new Factory() {
            public Object createObject() {
                return fun.apply(args);
            }
        };
    }


    public static LazyValue lazyValue(final Function function) {
        // Null args makes FunLazy call invoke() rather than apply.
        return new FunLazy(function, null);
    }

    /**
     * Unlike lazyValue(Class, Object), this passes args through as given without inspecting them.
     */
    public static LazyValue lazyValue(final Function function, final Object[] args) {
        return new FunLazy(function, args);
    }


    // direct instantiation _________________________________

    /**
     * Instantiate the class which name is
     * <code>className</code> by
     * using the constructor with no arguments. This method will also
     * throw exception if the instantiated object is not an instance
     * of <code>shouldBeInstance</code>.
     *
     * @throws DynamicInvocationException
     *          if the class or the constructor is not found
     */
    public static Object instantiate(String className, Class shouldBeInstance)
            throws DynamicInvocationException {
        // The null array selects the public no-argument constructor, as in
        // findMatchingConstructor.
        return instantiate(className, shouldBeInstance, (Object[]) null);
    }

    /**
     * Instantiate the class which name is
     * <code>className</code> by
     * using the constructor that takes one argument. This method will also
     * throw exception if the instantiated object is not an instance
     * of <code>shouldBeInstance</code>.
     *
     * @throws DynamicInvocationException
     *          if the class or the constructor is not found
     */

    public static Object instantiate(
            String className,
            Class shouldBeInstance,
            Object arg0)
            throws DynamicInvocationException {
        // A null arg0 still selects a one-parameter constructor, which must take a reference type.
        // Compare lazyValue(Class, Object), which turns a null arg0 into the no-argument
        // constructor.
        return instantiate(className, shouldBeInstance, new Object[]{arg0});
    }

    /**
     * Instantiate the class which name is
     * <code>className</code> by
     * using the constructor that takes arguments corresponding to the elements of
     * given <code>args</code> array. This method will also
     * throw exception if the instantiated object is not an instance
     * of <code>shouldBeInstance</code>.
     *
     * @throws DynamicInvocationException
     *          if the class or the constructor is not found
     */
    public static Object instantiate(
            String className,
            Class shouldBeInstance,
            Object[] args)

            throws DynamicInvocationException {
        try {
            // Every call loads the class and searches the constructors again; for repeated
            // creation the factory(String, ...) overloads cache the constructor.
            Constructor constructor = findConstructorForInstantiation(Class.forName(className), args);
            Object o = constructObject(constructor, args);
            // A null shouldBeInstance skips the check; otherwise the new object must be an
            // instance of it, subclasses included.
            if (shouldBeInstance != null && !shouldBeInstance.isInstance(o))
                throw new DynamicInvocationException("Class " + className + " should be subclass of "
                        + shouldBeInstance.getName());

            return o;
        } catch (ClassNotFoundException e) {
            throw new DynamicInvocationException("Class " + className + " not found", e);
        }
    }

    /**
     * Instantiate the class <code>clazz</code> by
     * using the constructor with no arguments.
     *
     * @throws DynamicInvocationException
     *          if the constructor is not found
     */
    public static Object instantiate(Class clazz)
            throws DynamicInvocationException {
        return instantiate(clazz, (Object[]) null);
    }

    /**
     * Instantiate the class <code>clazz</code> by
     * using the constructor that takes one argument.
     *
     * @throws DynamicInvocationException
     *          if the constructor is not found
     */
    public static Object instantiate(Class clazz, Object arg0)
            throws DynamicInvocationException {
        return instantiate(clazz, new Object[]{arg0});
    }

    /**
     * Instantiate the class <code>clazz</code> by
     * using the constructor that takes arguments corresponding to the elements of
     * given <code>args</code> array.
     *
     * @throws DynamicInvocationException
     *          if the constructor is not found
     */
    public static Object instantiate(Class clazz, Object[] args)
            throws DynamicInvocationException {
        // A missing constructor surfaces as DynamicInvocationException with the class name, not as
        // NoSuchMethodException.
        Constructor constructor = findConstructorForInstantiation(clazz, args);
        return constructObject(constructor, args);
    }

    public static Factory factory(final Class clazz) {
        return factory(clazz, (Object[]) null);
    }

    public static Factory factory(final Class clazz, Object arg0) {
        return factory(clazz, new Object[]{arg0});
    }


    public static Factory factory(final Class aClass, final Object[] args) {

        return new Factory() {
            // Caches the constructor once it has been found; lookups that fail leave it null, so
            // the next call searches again.
            Constructor constructor = null;

            public Object createObject() {
                // No lock is taken here, so two threads calling first at the same time may both
                // perform the lookup.
                if (constructor == null)
                    constructor = findConstructorForInstantiation(aClass, args);
                return constructObject(constructor, args);
            }
        };
    }

    public static LazyValue lazyValue(final Class clazz) {
        return lazyValue(clazz, (Object[]) null);
    }

    public static LazyValue lazyValue(final Class clazz, final Object arg0) {
        // Example: lazyValue(Foo.class, null) uses Foo's no-argument constructor, while
        // lazyValue(Foo.class, "x") looks for a one-parameter constructor that accepts a String.
        return arg0 == null ? lazyValue(clazz, (Object[]) null) : lazyValue(clazz, new Object[]{arg0});
    }

    public static LazyValue lazyValue(final Class clazz, final Object[] args) {

        // Construction is deferred twice: the factory finds the constructor on first use, and the
        // Lazy asks the factory only once.
        return lazyValue(factory(clazz, args));
    }

    public static LazyValue lazyValue(String className) {
        return lazyValue(className, (Object[]) null);
    }

    public static LazyValue lazyValue(String className, final Object arg0) {
        // A null arg0 falls back to the no-argument constructor, as in the Class overload.
        return arg0 == null ? lazyValue(className, (Object[]) null) : lazyValue(className, new Object[]{arg0});
    }

    public static LazyValue lazyValue(String className, final Object[] args) {

        return lazyValue(factory(className, args));
    }

    public static LazyValue lazyValue(final Factory factory) {
        // Lazy calls factory.createObject at most once after a successful call and caches its
        // result.
        return new Lazy(factory);
    }

    /**
     * Returns null on any DynamicInvocationException, which callers cannot tell apart from a
     * method that returns null.
     */
    public static Object tryInvoke(Object o, String methodName) {
        try {
            return invoke(o, methodName);
        } catch (DynamicInvocationException e) {
            return null;
        }
    }

    public static Object tryInvoke(final Object o, final String methodName, final Object[] args) {
        try {
            return invoke(o, methodName, args);
        } catch (DynamicInvocationException e) {
            return null;
        }
    }

    public static Object tryInvoke(Object o, String methodName, Class handledNullRes) {
        try {
            Object res = invoke(o, methodName);
            // With a non-null handledNullRes, both a result of another type and a null result
            // produce null, because isInstance is false for null.
            if (handledNullRes == null || handledNullRes.isInstance(res))
                return res;
            else
                return null;
        } catch (DynamicInvocationException e) {
            return null;
        }
    }

    public static Object invoke(Object o, String methodName) {
        return invoke(o, methodName, (Object[]) null);
    }

    private static DynamicInvocationException badInvocation(String methodName, Exception e) {
        return new DynamicInvocationException("Dynamicly invokation of method " + methodName + " failed : " +
                e.getMessage(), e);
    }

    /**
     * The method is looked up on the runtime class of o, so a null o fails with
     * NullPointerException before any lookup takes place.
     */
    public static Object invoke(Object o, String methodName, Object[] args) {
        try {
            // Checked reflection exceptions from lookup and invocation are each rethrown through
            // badInvocation, with the method name in the message.
            Method m = findMatchingMethod(o.getClass(), methodName, args);
            return m.invoke(o, args);
        } catch (NoSuchMethodException e) {
            throw badInvocation(methodName, e);
        } catch (InvocationTargetException e) {
            throw badInvocation(methodName, e);
        } catch (IllegalAccessException e) {
            throw badInvocation(methodName, e);
        }
    }

    public static Function curry(Function fun, Object[] args) {
        // funargs is how many arguments remain after the curried ones. Example: a 3-parameter
        // function curried with 1 argument yields a CurriedFunction expecting 2; curried with 3 it
        // yields a CurriedFunction0; curried with 4 it throws.
        int funargs = fun.getParameterCount() - args.length;
        if (funargs < 0)
            throw new IllegalArgumentException("Too many arguments to curry the function");
        else if (funargs == 0)
            return new CurriedFunction0(fun, args);
        else
            return new CurriedFunction(fun, args, funargs);
    }

    /**
     * The result of fun.invoke() is discarded; run only triggers the call.
     */
    public static Runnable runnable(final Function fun) {
        return new Runnable() {
            public void run() {
                fun.invoke();
            }
        };
    }

    public static Runnable runnable(final Function fun, final Object[] args) {
        return new Runnable() {
            public void run() {
                fun.apply(args);
            }
        };
    }

    /**
     * Prepends the curried arguments to the ones given at call time. Each invoke overload forwards
     * only when its arity equals argsCount; otherwise it returns the inherited badArgsCount
     * result.
     */
    static final class CurriedFunction extends Function {
        final Function fun;
        final Object[] curriedArgs;
        final int argsCount;

        CurriedFunction(Function fun, Object[] curried, int argsCount) {
            super(argsCount);
            this.fun = fun;
            // A copy of the array is taken, so later changes to the caller's array elements do not
            // change the curried arguments.
            this.curriedArgs = curried.clone();
            this.argsCount = argsCount;
        }

        /**
         * Handles the zero-argument case as well, though curry itself builds CurriedFunction0 for
         * that case.
         */
        public Object invoke() {
            if (argsCount == 0)
                return fun.apply(curriedArgs);
            else return badArgsCount(0);
        }

        /**
         * Builds the full argument list through CollectionUtils.join from the curried array and
         * then the new argument, and applies fun to it.
         */
        public Object invoke(Object arg0) {
            if (argsCount == 1)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0}));
            else return badArgsCount(1);
        }

        public Object invoke(Object arg0, Object arg1) {
            if (argsCount == 2)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0, arg1}));
            else return badArgsCount(2);
        }

        public Object invoke(Object arg0, Object arg1, Object arg2) {
            if (argsCount == 3)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0, arg1, arg2}));
            else return badArgsCount(3);
        }

        public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3) {
            if (argsCount == 4)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0, arg1, arg2, arg3}));
            else return badArgsCount(4);
        }

        public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
            if (argsCount == 5)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0, arg1, arg2, arg3, arg4}));
            else return badArgsCount(5);
        }

        public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
            if (argsCount == 6)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, new
                        Object[]{arg0, arg1, arg2, arg3, arg4, arg5}));
            else return badArgsCount(6);
        }

        /**
         * The length of the args array must equal argsCount, so a 2-argument curried function
         * given 3 elements reaches badArgsCount(3).
         */
        public Object apply(Object[] args) {
            if (argsCount == args.length)
                return fun.apply(torn.util.CollectionUtils.join(curriedArgs, args));
            else return badArgsCount(args.length);
        }

    }

    /**
     * Overrides only the zero-argument invoke, which applies fun to the stored arguments.
     */
    static final class CurriedFunction0 extends Function {
        final Function fun;
        final Object[] curriedArgs;

        CurriedFunction0(Function fun, Object[] curried) {
            super(0);
            this.fun = fun;
            this.curriedArgs = curried.clone();
        }

        public Object invoke() {
            return fun.apply(curriedArgs);
        }
    }


    /**
     * Double-checked lazy holder: the volatile factory field is both the "not yet computed" flag
     * and the supplier of the value.
     */
    static final class Lazy implements LazyValue {

        /**
         * Volatile so that a thread reading null here also sees the instance written before
         * factory was cleared.
         */
        volatile Factory factory;
        Object instance = null;

        Lazy(Factory factory) {
            this.factory = factory;
        }

        public Object get() {
            // Checked again inside the lock, because another thread may have finished the
            // computation while this one waited.
            if (factory != null)
                synchronized (this) {
                    if (factory != null) {
                        // If createObject throws, factory stays set and the next get tries again.
                        instance = factory.createObject();
                        // Clearing the factory marks the value as computed and releases the
                        // factory for garbage collection; it must follow the instance assignment
                        // for the unlocked read to be correct.
                        factory = null;
                    }
                }
            return instance;
        }

    }

    /**
     * Same once-only scheme as Lazy, with a Function and optional arguments in place of a factory.
     */
    static final class FunLazy implements LazyValue {

        volatile Function fun;
        Object[] args;
        Object instance = null;

        FunLazy(Function fun, Object[] args) {
            this.fun = fun;
            this.args = args;
        }

        public Object get() {
            if (fun != null)
                synchronized (this) {
                    if (fun != null) {
                        // A null args array means the zero-argument invoke; otherwise the function
                        // is applied to the array.
                        instance = (args == null) ? fun.invoke() : fun.apply(args);
                        // Both references are dropped after a successful call; fun is cleared last
                        // among the state it guards, as the volatile flag that readers test.
                        fun = null;
                        args = null;
                    }
                }
            return instance;
        }

    }


}
