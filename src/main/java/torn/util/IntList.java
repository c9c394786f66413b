/*
 * Stores ints in an array that starts with room for eight and doubles when full. The size field
 * marks how many slots are in use, and positions at or past it are refused.
 */
package torn.util;

/**
 * A growable list of ints.
 */
public class IntList {

    private int[] data = new int[8];
    private int size = 0;

    public void add(int value) {
        if (size == data.length) {
            // Doubling keeps repeated adds cheap: capacity goes from 8 to 16 when the ninth value
            // arrives, and to 32 at the seventeenth.
            int[] n = new int[size * 2];
            System.arraycopy(data, 0, n, 0, size);
            data = n;
        }
        data[size++] = value;
    }

    public int size() {
        return size;
    }

    public int get(int pos) {
        if (pos >= size)
            throw new IndexOutOfBoundsException(String.valueOf(pos));
        return data[pos];
    }

    public void set(int pos, int value) {
        if (pos >= size)
            throw new IndexOutOfBoundsException(String.valueOf(pos));
        data[pos] = value;
    }

    public void clear() {
        // The array and its capacity are kept; old values stay in it but are out of reach until
        // add overwrites them.
        size = 0;
    }

    private int indexOf(int value) {
        for (int i = 0; i < size; i++)
            if (data[i] == value)
                return i;
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) != -1;
    }

    public void removeAt(int pos) {
        if (pos >= size)
            throw new IndexOutOfBoundsException(String.valueOf(pos));
        // Shifts the tail left by one over pos, so removing position 1 from [4, 5, 6] copies 6
        // down and leaves [4, 6].
        System.arraycopy(data, pos + 1, data, pos, size - pos - 1);
        size--;
    }

    /**
     * Removes the first element equal to value.
     *
     * @return the position it was removed from, or -1.
     */
    public int remove(int value) {
        int pos = indexOf(value);
        if (pos != -1)
            removeAt(pos);
        return pos;
    }
}
