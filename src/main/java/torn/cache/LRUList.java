package torn.cache;

/**
 * A doubly linked list ordered from the most to the least recently used entry.
 */
final class LRUList {

    /** Sentinel: head.next is the front, head.prev the last entry. */
    private final Entry head = new Entry(null);

    LRUList() {
        head.next = head.prev = head;
    }

    final class Entry {
        Object key;
        Object tag;
        private final Object content;
        private Entry prev, next;

        private Entry(Object content) {
            this.content = content;
        }

        Object getContent() {
            return content;
        }

        void toFront() {
            unlink();
            link();
        }

        void remove() {
            unlink();
            prev = next = null;
        }

        private void unlink() {
            if (prev != null) {
                prev.next = next;
                next.prev = prev;
            }
        }

        private void link() {
            next = head.next;
            prev = head;
            head.next.prev = this;
            head.next = this;
        }
    }

    /** A new entry at the front. */
    Entry newEntry(Object content) {
        Entry e = new Entry(content);
        e.link();
        return e;
    }

    /** The least recently used entry, or null when the list is empty. */
    Entry getLast() {
        return head.prev == head ? null : head.prev;
    }

    void clear() {
        head.next = head.prev = head;
    }
}
