/*
 * Sums a byte range into a 16-bit value.
 */
package codec;

public class Checksum {

    /**
     * The 16-bit sum of the bytes, each taken unsigned.
     */
    public static short compute(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i] & 0xff;
        }
        // The cast keeps only the low 16 bits, so a sum of 65536 wraps to 0.
        return (short) sum;
    }
}
