/*
 * Wraps a caller-supplied Collection, storing every added object behind a WeakReference so
 * membership does not keep it from being garbage collected. The wrapped collection must hold only
 * WeakReferences, since each scan casts its elements. remove, contains, toArray, retainAll and
 * removeAll unwrap each reference, compare live referents with equals, and remove entries whose
 * referent has been cleared as they pass; the iterator instead skips cleared entries.
 */
package torn.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class WeakCollection {

    private final Collection collection;

    public WeakCollection (Collection collection) {
        this.collection = collection;
    }

    /**
     * Counts cleared references that no scan has purged yet, so it can return false while no live
     * element remains.
     */
    public boolean isEmpty() {
        return collection.isEmpty();
    }

    /**
     * Only a weak reference is stored; a null argument stores a reference that is already empty,
     * which later scans drop.
     */
    public boolean add (Object o) {
        return collection.add (new WeakReference(o));
    }

    /**
     * Removes only the first live element equal to o, purging cleared entries met along the way.
     */
    public boolean remove (Object o) {
        if (o == null)
            return false;
        else {
            for (Iterator it = collection.iterator(); it.hasNext(); ) {
                Object obj = ((WeakReference) it.next()).get();
                if (obj == null)
                    it.remove();
                else if (obj.equals(o)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    public boolean contains (Object o) {
        if (o == null)
            return false;
        else {
            for (Iterator it = collection.iterator(); it.hasNext(); ) {
                Object obj = ((WeakReference) it.next()).get();
                if (obj == null)
                    it.remove();
                else if (obj.equals(o))
                    return true;
            }
            return false;
        }
    }

    public void clear() {
        collection.clear();
    }

    public void addAll (Collection otherColl) {
        for (Iterator it = otherColl.iterator(); it.hasNext(); )
            collection.add (new WeakReference(it.next()));
    }

    /**
     * Sized from the wrapped collection, which may still hold cleared references, then trimmed to
     * the live count.
     */
    public Object[] toArray() {
        Object []array = new Object [collection.size()];
        int n = 0;
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            Object obj = ((WeakReference) it.next()).get();
            if (obj == null)
                it.remove();
            else
                array[n++] = obj;
        }
        if (n < array.length) {
            Object []newArray = new Object [n];
            System.arraycopy (array, 0, newArray, 0, n);
            array = newArray;
        }
        return array;
    }

    /**
     * The given array is reused when it is at least as large as the wrapped collection, with slots
     * past the last live element set to null; otherwise a new Object array is returned.
     */
    public Object[] toArray (Object []array) {
        if (array.length < collection.size())
            array = new Object [collection.size()];
        int n = 0;
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            Object obj = ((WeakReference) it.next()).get();
            if (obj == null)
                it.remove();
            else
                array[n++] = obj;
        }
        for (; n < array.length; ++n)
            array[n] = null;
        return array;
    }

    /**
     * Purging a cleared entry does not count as a change; only live elements missing from c do.
     */
    public boolean retainAll (Collection c) {
        boolean modified = false;
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            Object obj = ((WeakReference) it.next()).get();
            if (obj == null)
                it.remove();
            else if (!c.contains(obj)) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    public boolean removeAll (Collection c) {
        boolean modified = false;
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            Object obj = ((WeakReference) it.next()).get();
            if (obj == null)
                it.remove();
            else if (c.contains(obj)) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    public Iterator iterator() {
        return new WeakIterator(collection.iterator());
    }

    private void cleanup() {
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            WeakReference ref = (WeakReference) it.next();
            if (ref.get() == null)
                it.remove();
        }
    }

    /**
     * Yields only live referents, skipping cleared references without removing them.
     */
    final class WeakIterator implements Iterator {

        final Iterator iterator;
        /**
         * Holds a strong reference between hasNext and next, so the object cannot be collected in
         * that window.
         */
        Object nextElement;

        public WeakIterator (Iterator iterator) {
            this.iterator = iterator;
         }

        public void remove() {
            iterator.remove();
        }
        
        public boolean hasNext() {
            if (nextElement == null)
                getNextElement();
            return nextElement != null;
        }

        public Object next() {
            if (!hasNext())
                throw new NoSuchElementException();
            else {
                Object obj = nextElement;
                nextElement = null;
                return obj;
            }
        }

        private void getNextElement() {
            while (nextElement == null && iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                nextElement = ref.get();
            }
        }

    }

}
