/*
 * Working replacement for outside code (an EMV BER-TLV parser), which no registry serves.
 * Written from the project's callers: the EMV tags they compare against.
 */
package unipay.emvparser.emv;

import unipay.emvparser.iso7816.Tag;

public class EMVTags {

    /** 5F24: Application Expiration Date (YYMMDD). */
    public static final Tag APP_EXPIRATION_DATE = new Tag(new byte[] {0x5F, 0x24});

    private EMVTags() {
    }
}
