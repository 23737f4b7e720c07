/*
 * Working replacement for outside code (an EMV BER-TLV parser), which no registry serves.
 * Written from the project's callers: reads BER-TLV items one at a time from a stream.
 */
package unipay.emvparser.iso7816;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class TLVUtil {

    private TLVUtil() {
    }

    /**
     * Reads the next item: a one- or multi-byte tag (low five bits of the first byte all set means
     * more bytes follow, each further one while its bit 8 is set), a short or long form length
     * (0x81 to 0x84 followed by that many length bytes), and the value. Returns null at the end of
     * the stream; throws IllegalArgumentException on truncated data or an indefinite length.
     */
    public static BERTLV getNextTLV(ByteArrayInputStream stream) {
        int first = stream.read();
        if (first < 0) {
            return null;
        }

        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(first);
        if ((first & 0x1F) == 0x1F) {
            int next;
            do {
                next = readByte(stream, "tag");
                tag.write(next);
            } while ((next & 0x80) != 0);
        }

        ByteArrayOutputStream rawLength = new ByteArrayOutputStream();
        int lengthByte = readByte(stream, "length");
        rawLength.write(lengthByte);
        int length;
        if ((lengthByte & 0x80) == 0) {
            length = lengthByte;
        } else {
            int count = lengthByte & 0x7F;
            if (count == 0 || count > 4) {
                throw new IllegalArgumentException("Unsupported length encoding: 0x"
                        + Integer.toHexString(lengthByte));
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = readByte(stream, "length");
                rawLength.write(b);
                length = (length << 8) | b;
            }
            if (length < 0) {
                throw new IllegalArgumentException("Length too large");
            }
        }

        if (length > stream.available()) {
            throw new IllegalArgumentException("Value truncated: need " + length + " bytes, "
                    + stream.available() + " left");
        }
        byte[] value = new byte[length];
        stream.read(value, 0, length);

        return new BERTLV(new Tag(tag.toByteArray()), rawLength.toByteArray(), value);
    }

    private static int readByte(ByteArrayInputStream stream, String part) {
        int b = stream.read();
        if (b < 0) {
            throw new IllegalArgumentException("Data ends inside the " + part);
        }
        return b;
    }
}
