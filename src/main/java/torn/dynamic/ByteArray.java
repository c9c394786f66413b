package torn.dynamic;

/**
 * A growable byte buffer.
 */
final class ByteArray {

    private byte[] bytes;
    private int length = 0;

    ByteArray(int initialCapacity) {
        bytes = new byte[initialCapacity];
    }

    void clear() {
        length = 0;
    }

    void append(byte[] b) {
        if (length + b.length > bytes.length) {
            byte[] n = new byte[Math.max(bytes.length * 2, length + b.length)];
            System.arraycopy(bytes, 0, n, 0, length);
            bytes = n;
        }
        System.arraycopy(b, 0, bytes, length, b.length);
        length += b.length;
    }

    /** The buffer itself; only the first length() bytes are valid. */
    byte[] bytes() {
        return bytes;
    }

    int length() {
        return length;
    }
}
