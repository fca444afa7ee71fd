/*
 * Decodes ints and shorts whose first byte is the least significant.
 */
package codec.bytes;

/**
 * Reads little-endian numbers from the start of a byte array.
 */
public class ByteReader {

    public static int readInt(byte[] data) {
        // Bytes 01 02 00 00 give 0x0201, which is 513. A last byte of 0x80 or more makes the int
        // negative.
        return (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
    }

    public static short readShort(byte[] data) {
        return (short) ((data[0] & 0xff) | (data[1] & 0xff) << 8);
    }
}
