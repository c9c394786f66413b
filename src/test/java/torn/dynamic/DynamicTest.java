/*
 * Exercises the reflective helpers on a fixture class: lookup and construction by name, factories,
 * lazy values, currying, and the Function wrappers over static methods, bound and unbound instance
 * methods and constructors. The error cases pin the exact messages for unknown classes, wrong
 * argument counts, missing methods and too many parameters.
 */
package torn.dynamic;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import torn.util.Function;

public class DynamicTest {

    /**
     * A fixture whose methods of three, five, six and seven parameters probe the arity limits of
     * the wrappers.
     */
    public static class Sample {
        public final String text;

        public Sample() {
            this("none");
        }

        public Sample(String text) {
            this.text = text;
        }

        public String twice(String s, int n) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++)
                sb.append(s);
            return sb.toString();
        }

        public static int sum3(int a, int b, int c) {
            return a + b + c;
        }

        public static Object seven(Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
            return a;
        }

        public Object six(Object a, Object b, Object c, Object d, Object e, Object f) {
            return f;
        }

        public Object five(Object a, Object b, Object c, Object d, Object e) {
            return e;
        }
    }

    @Test
    public void findsInstantiatesAndInvokesByName() throws Exception {
        // The class is found by name, checked to be a Sample, and built with the one-argument
        // constructor that matches "hi".
        Sample s = (Sample) Dynamic.instantiate(Sample.class.getName(), Sample.class, "hi");
        assertEquals("hi", s.text);
        assertEquals("none", ((Sample) Dynamic.instantiate(Sample.class)).text);
        assertEquals("abab", Dynamic.invoke(s, "twice", new Object[]{"ab", 2}));
        // An Integer does not match a long parameter, so nothing fits.
        assertNull(Dynamic.tryInvoke(s, "twice", new Object[]{"ab", 2L}));
        // tryInvoke returns null when no method fits, instead of throwing.
        assertNull(Dynamic.tryInvoke(s, "missing"));
        try {
            Dynamic.instantiate("no.such.Class", null);
            fail();
        } catch (DynamicInvocationException e) {
            assertEquals("Class no.such.Class not found", e.getMessage());
        }
        try {
            Dynamic.instantiate(Sample.class.getName(), List.class);
            fail();
        } catch (DynamicInvocationException e) {
            assertTrue(e.getMessage().contains("should be subclass of java.util.List"));
        }
    }

    @Test
    public void buildsFactoriesLazyValuesCurriedFunctionsAndRunnables() {
        Factory f = Dynamic.factory(Sample.class.getName(), Sample.class, "x");
        Object a = f.createObject();
        // The factory builds a new Sample on each call.
        assertNotSame(a, f.createObject());
        assertEquals("x", ((Sample) a).text);

        LazyValue lazy = Dynamic.lazyValue(ArrayList.class);
        // The lazy value creates its list once and returns that same list on each get.
        assertSame(lazy.get(), lazy.get());

        Function sum = new StaticInvocation(Sample.class, "sum3");
        // Fixing the first argument to 1 leaves two parameters, so invoke(2, 3) gives 1 + 2 + 3 =
        // 6; fixing all three leaves none.
        Function plus = Dynamic.curry(sum, new Object[]{1});
        assertEquals(2, plus.getParameterCount());
        assertEquals(6, plus.invoke(2, 3));
        assertEquals(6, plus.apply(new Object[]{2, 3}));
        assertEquals(6, Dynamic.curry(sum, new Object[]{1, 2, 3}).invoke());
        try {
            // Calling apply with one argument on the two-parameter function must fail, and the
            // message must give the count of 1.
            plus.apply(new Object[]{2});
            fail();
        } catch (DynamicInvocationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("with 1 arguments"));
        }

        List list = new ArrayList();
        // The runnable keeps the argument array and calls list.add("r") when it is run.
        Dynamic.runnable(new MethodInvocation(list, "add", new Class[]{Object.class}), new Object[]{"r"}).run();
        assertEquals("r", list.get(0));
    }

    @Test
    public void invocationsCallThroughStubsInEachMode() {
        // Naming the parameter types picks Math.abs(int) among its overloads, so -5 gives 5.
        assertEquals(5, new StaticInvocation(Math.class, "abs", new Class[]{int.class}).invoke(-5));

        StringBuilder sb = new StringBuilder("a");
        Function append = new MethodInvocation(sb, "append", new Class[]{String.class});
        assertSame(sb, append.invoke("b"));
        assertEquals("ab", sb.toString());

        // With no bound target the object comes first, so indexOf(String) has two parameters, and
        // "abc", "b" gives 1.
        Function indexOf = new MethodInvocation2(String.class, "indexOf", new Class[]{String.class});
        assertEquals(2, indexOf.getParameterCount());
        assertEquals(1, indexOf.invoke("abc", "b"));

        Function create = new ConstructorInvocation(Sample.class, new Class[]{String.class});
        assertEquals("made", ((Sample) create.invoke("made")).text);

        // Even with no type array, clear is found by its name, and the void method yields null.
        Function clear = new MethodInvocation(list(), "clear", null);
        assertNull(clear.invoke());
    }

    private static List list() {
        return new ArrayList();
    }

    @Test
    public void wrongCountsAndUnknownMembersAreReported() {
        try {
            new StaticInvocation(Math.class, "abs", new Class[]{int.class}).invoke(1, 2);
            fail();
        } catch (DynamicInvocationException e) {
            assertTrue(e.getMessage().contains("called with 2 arguments"));
        }
        try {
            new StaticInvocation(Math.class, "nope", new Class[]{int.class, String.class}).invoke(1);
            fail();
        } catch (DynamicInvocationException e) {
            assertEquals("No method named nope with arguments [ int, java.lang.String ] found in class java.lang.Math",
                    e.getMessage());
        }
        try {
            // A bound invocation takes at most six parameters, so the seven-parameter method is
            // refused.
            new MethodInvocation(new Sample(), "seven").getParameterCount();
            fail();
        } catch (DynamicInvocationException e) {
            assertEquals("Maximum of 6 method parameters supported", e.getMessage());
        }
        try {
            // Without a bound target, the object takes one of the six slots, leaving five for the
            // method's own parameters.
            new MethodInvocation2(Sample.class, "six").getParameterCount();
            fail();
        } catch (DynamicInvocationException e) {
            assertEquals("Maximum of 5 method parameters supported", e.getMessage());
        }
        // Five parameters plus the target fill all six slots of apply, which returns the fifth
        // argument, "e".
        assertEquals("e", new MethodInvocation2(Sample.class, "five")
                .apply(new Object[]{new Sample(), "a", "b", "c", "d", "e"}));
    }
}
