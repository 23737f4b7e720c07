/*
 * Checks the plain lookups: EMV tag names keyed by "T" plus the tag, the chip status text built
 * from an RBA parameter, the XML that PaymentRequest.serializer writes, and the card brand for an
 * AID.
 */
package com.pelreria.payguardian.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelreria.payguardian.android.device.rba.Ingenico_EMV_TAG_Lookup;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.util.DeviceServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/** Tag and status lookups, the request serializer, the card brand by AID. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    @Test
    public void findTagNamesKnownKeysAndRejectsOthers() {
        Ingenico_EMV_TAG_Lookup lookup = new Ingenico_EMV_TAG_Lookup();
        // The name comes back padded, hence the trim.
        assertEquals("Application Label", lookup.findTAG("T50").trim());
        // An unknown tag gives an empty string, but a key with no tag after the "T" gives null, so
        // callers must handle both results.
        assertEquals("", lookup.findTAG("T9999"));
        assertNull(lookup.findTAG("T"));
    }

    @Test
    public void findEmvStatusReadsTheTerminalsParameter() {
        Ingenico_EMV_TAG_Lookup lookup = new Ingenico_EMV_TAG_Lookup();
        // findEmvStatus reads the value set here through RBA_API; "I" gives the padded label with
        // its meaning, while "X", an unknown value, gives "= ERROR".
        RBA_API.SetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD, "I");
        assertEquals("Chip Card                         = I | Chip Card is Inserted ***",
                lookup.findEmvStatus(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD, null));
        RBA_API.SetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD, "X");
        assertEquals("Chip Card                         = ERROR",
                lookup.findEmvStatus(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD, null));
    }

    @Test
    public void serializerWritesPaymentRequestXml() {
        PaymentRequest request = new PaymentRequest("INV1", "REF9", "10.50", null, "2.00", "CREDIT", "SALE",
                "user", "pass", "12", "34", "Jo Doe", "4111111111111111", null, "1230", "123",
                "keyed", true, false);
        // Only the listed elements are checked, not their order or the full document; the request
        // built here produces no Token element.
        String xml = request.serializer(request);
        assertEquals(true, xml.startsWith("<PaymentRequest>"));
        for (String element : new String[]{"<InvNum>INV1</InvNum>", "<OrigRefNum>REF9</OrigRefNum>",
                "<Amount>10.50</Amount>", "<TenderType>CREDIT</TenderType>", "<TransType>SALE</TransType>",
                "<CardNumber>4111111111111111</CardNumber>", "<PartialAuthorization>true</PartialAuthorization>",
                "<DisableEmv>false</DisableEmv>", "<CashBackAmount>2.00</CashBackAmount>"}) {
            assertEquals(element, true, xml.contains(element));
        }
        assertEquals(false, xml.contains("<Token>"));
    }

    @Test
    public void emvCardBinGivesTheBrandForAnAid() {
        assertEquals("Visa", DeviceServiceConstants.EmvCardBin.get("A0000000031010"));
        // The lower-case AID finds MasterCard too, so the lookup ignores case; an unknown AID
        // gives an empty string, not null.
        assertEquals("MasterCard", DeviceServiceConstants.EmvCardBin.get("a0000000041010"));
        assertEquals("", DeviceServiceConstants.EmvCardBin.get("A0000000999999"));
    }
}
