package torn.util;

/**
 * Helpers on object arrays.
 */
public class CollectionUtils {

    /**
     * A new array holding the elements of a followed by those of b.
     */
    public static Object[] join(Object[] a, Object[] b) {
        Object[] result = new Object[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * A new array holding fun applied to each element.
     */
    public static Object[] mapArray(Object[] array, Function fun) {
        Object[] result = new Object[array.length];
        for (int i = 0; i < array.length; i++)
            result[i] = fun.invoke(array[i]);
        return result;
    }

    /**
     * The index of the first element equal to o, or -1.
     */
    public static int indexOf(Object[] array, Object o) {
        for (int i = 0; i < array.length; i++)
            if (o == null ? array[i] == null : o.equals(array[i]))
                return i;
        return -1;
    }

    public static boolean contains(Object[] array, Object o) {
        return indexOf(array, o) != -1;
    }
}
