/*
 * Turns a byte range into lowercase hex text.
 */
package codec.bytes;

public class ByteUtil {

    /**
     * Two hex digits a byte: bytes 20 19 08 12 give "20190812".
     */
    public static String bytesToString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // Masking passes the byte as 0 to 255, so -1 prints as ff and every byte gives exactly
            // two digits.
            sb.append(String.format("%02x", data[i] & 0xff));
        }
        return sb.toString();
    }
}
