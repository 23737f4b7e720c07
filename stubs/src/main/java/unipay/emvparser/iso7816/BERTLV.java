/*
 * Working replacement for outside code (an EMV BER-TLV parser), which no registry serves.
 * Written from the project's callers: one tag-length-value item as read from the data.
 */
package unipay.emvparser.iso7816;

public class BERTLV {

    private final Tag tag;
    private final byte[] rawEncodedLengthBytes;
    private final byte[] valueBytes;

    public BERTLV(Tag tag, byte[] rawEncodedLengthBytes, byte[] valueBytes) {
        this.tag = tag;
        this.rawEncodedLengthBytes = rawEncodedLengthBytes.clone();
        this.valueBytes = valueBytes.clone();
    }

    public Tag getTag() {
        return tag;
    }

    /** The length field as encoded, e.g. {0x05} or {0x81, 0x9A}. */
    public byte[] getRawEncodedLengthBytes() {
        return rawEncodedLengthBytes.clone();
    }

    public byte[] getValueBytes() {
        return valueBytes.clone();
    }
}
