/*
 * Reflection helpers for dynamic invocation. They cache each class's public methods sorted by
 * name, and its public constructors. They find the run of same-named overloads in a sorted array
 * by binary search, and build readable signatures for error messages. Both caches are created
 * lazily and go through one shared lock. The two search methods assume name order, so they must be
 * given arrays from getMethods.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import torn.util.CollectionUtils;
import torn.util.TextUtils;

final class PackageUtils {

    /**
     * Orders members by name only, so overloads sit next to each other in no set order among
     * themselves; the binary searches below must compare names the same way.
     */
    private static final Comparator memberComparator = new Comparator() {
        public int compare (Object a, Object b) {
            return ((Member) a).getName().compareTo (((Member) b).getName());
        }
    };

    static Method[] getMethods (Class classDescriptor) {
        Method[] methodsArray = null;
        // The first call creates the map under the lock with a second null check and leaves
        // methodsArray null, so the lookup below fills the entry; later calls read the map under
        // the same lock because HashMap is not thread-safe.
        if (methodsCache == null) {
            synchronized (lock) {
                if (methodsCache == null) {
                    methodsCache = new HashMap (17);
                }
            }
        } else {
            synchronized (lock) {
                methodsArray = (Method[]) methodsCache.get (classDescriptor);
            }
        }
        if (methodsArray == null) {
            synchronized (lock) {
                // On a miss the array from Class.getMethods is sorted before it is cached, so
                // every cached array is in name order.
                methodsArray = classDescriptor.getMethods();
                Arrays.sort (methodsArray, memberComparator);
                methodsCache.put (classDescriptor, methodsArray);
            }
        }
        return methodsArray;
    }

    static Constructor[] getConstructors (Class classDescriptor) {
        Constructor[] constructorsArray = null;
        if (constructorCache == null) {
            synchronized (lock) {
                if (constructorCache == null) {
                    constructorCache = new HashMap (17);
                }
            }
        } else {
            synchronized (lock) {
                constructorsArray = (Constructor[]) constructorCache.get (classDescriptor);
            }
        }
        if (constructorsArray == null) {
            synchronized (lock) {
                // Constructors are cached in the order getConstructors returns them, unsorted; no
                // name search is done on them here.
                constructorsArray = classDescriptor.getConstructors();
                constructorCache.put (classDescriptor, constructorsArray);
            }
        }
        return constructorsArray;
    }

    /**
     * Binary search over a name-sorted array. On a hit it steps left while the neighbour has the
     * same name. For names [a, b, b, b, c] and "b", mid 2 matches, it steps to 1 and returns 1. It
     * returns -1 when the name is absent or the array is empty.
     */
    public static int findFirstMethod (Method[] methodsArray, String methodName) {
        int lowBound = 0, hiBound = methodsArray.length - 1;
        int middleIdx, cmp;
        while (lowBound <= hiBound) {
            middleIdx = (lowBound + hiBound) / 2;
            Method method = methodsArray[middleIdx];
            cmp = method.getName().compareTo (methodName);
            if (cmp < 0) {
                lowBound = middleIdx + 1;
            } else if (cmp > 0) {
                hiBound = middleIdx - 1;
            } else {
                while (middleIdx > 0) {
                    if (methodsArray[middleIdx - 1].getName().equals (methodName)) {
                        middleIdx--;
                    } else {
                        break;
                    }
                }
                return middleIdx;
            }
        }
        return -1;
    }

    /**
     * Mirror of findFirstMethod that steps right after a hit; for [a, b, b, b, c] and "b" it
     * returns 3, so first..last bound all overloads.
     */
    public static int findLastMethod (Method[] methodsArray, String methodName) {
        int lowBound = 0, hiBound = methodsArray.length - 1;
        int middleIdx, cmp;
        while (lowBound <= hiBound) {
            middleIdx = (lowBound + hiBound) / 2;
            Method method = methodsArray[middleIdx];
            cmp = method.getName().compareTo (methodName);
            if (cmp < 0) {
                lowBound = middleIdx + 1;
            } else if (cmp > 0) {
                hiBound = middleIdx - 1;
            } else {
                while (middleIdx < methodsArray.length - 1) {
                    if (methodsArray[middleIdx + 1].getName().equals (methodName)) {
                        middleIdx++;
                    } else {
                        break;
                    }
                }
                return middleIdx;
            }
        }
        return -1;
    }

    /**
     * Builds a message fragment: the name, then each argument type mapped through Class.getName,
     * joined with ", " inside brackets.
     */
    public static String describeMethod (String methodName, Class[] argTypes) {
        return methodName + " with arguments [ " + TextUtils.join (
            CollectionUtils.mapArray (argTypes, new MethodInvocation2 (Class.class, "getName")), ", "
            ) + " ]";
    }

    /**
     * Same format without a name, starting with a space.
     */
    public static String describeConstructor (Class[] argTypes) {
        return " with arguments [ " + TextUtils.join (
            CollectionUtils.mapArray (argTypes, new MethodInvocation2 (Class.class, "getName")), ", "
            ) + " ]";
    }

    private static final Object lock = new Object();
    private static HashMap methodsCache = null;
    private static HashMap constructorCache = null;

}
