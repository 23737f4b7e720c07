// Stand-in for the IDTech reader SDK (device SDK): the LCD display modes the project tests for
// and the hex helpers it calls, which do the real conversion.
package com.idtechproducts.device;

public class Common {

    /**
     * Modes of lcdDisplay. Any other mode value (0, for example) is a plain message line.
     */
    public enum EMV_LCD_DISPLAY_MODE {
        EMV_LCD_DISPLAY_MODE_MENU(1),
        EMV_LCD_DISPLAY_MODE_LANGUAGE_SELECT(2);

        private final int value;

        EMV_LCD_DISPLAY_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Hex digits (either case, two per byte) to bytes, e.g. "9F02" gives {0x9F, 0x02}. */
    public static byte[] getByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** The same conversion as getByteArray. */
    public static byte[] hexStringToByteArray(String hex) {
        return getByteArray(hex);
    }
}
