/*
 * Working replacement for outside code (an EMV BER-TLV parser), which no registry serves.
 * Written from the project's callers: hex and printable-text helpers.
 */
package unipay.emvparser.util;

public class Util {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Util() {
    }

    /** Hex digits (either case, an even number of them) to bytes. */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** Bytes to upper-case hex, two digits a byte, nothing between them. */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Bytes to hex for values that are read back as hex: the same plain contiguous upper-case hex
     * as byteArrayToHexString, with no spaces or line breaks.
     */
    public static String prettyPrintHex(byte[] bytes) {
        return byteArrayToHexString(bytes);
    }

    /** Bytes as text: printable ASCII (0x20 to 0x7E) kept, any other byte shown as '.'. */
    public static String getSafePrintChars(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int c = b & 0xFF;
            out.append(c >= 0x20 && c <= 0x7E ? (char) c : '.');
        }
        return out.toString();
    }
}
