/*
 * Working replacement for outside code (an EMV BER-TLV parser), which no registry serves.
 * Written from the project's callers: a BER-TLV tag, equal to another by its bytes.
 */
package unipay.emvparser.iso7816;

import java.util.Arrays;

import unipay.emvparser.util.Util;

public class Tag {

    private final byte[] tagBytes;

    public Tag(byte[] tagBytes) {
        this.tagBytes = tagBytes.clone();
    }

    public Tag(String hexTag) {
        this(Util.fromHexString(hexTag));
    }

    public byte[] getTagBytes() {
        return tagBytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Tag && Arrays.equals(tagBytes, ((Tag) other).tagBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tagBytes);
    }

    @Override
    public String toString() {
        return Util.byteArrayToHexString(tagBytes);
    }
}
