/*
 * Runs PayGuardian SALE transactions end to end, with the test answering as the Ingenico terminal
 * and GatewayStandIn receiving the gateway requests. Each test calls start, waits with awaitSent
 * until the code has sent the message to be answered, and then calls terminal. terminal sets the
 * response parameters and only then fires the message callback that the code registered with
 * RBA_API, so each answer follows the message it replies to. Work is moved forward by idling the
 * main looper from the test thread. Results are read from RecordingCallback's statuses and
 * response, from the messages and parameters left in RBA_API, and from GatewayStandIn's last
 * request and request count.
 */
package com.pelreria.payguardian.android;

import static com.pelreria.payguardian.android.PayGuardianStatus.COMPLETED;
import static com.pelreria.payguardian.android.PayGuardianStatus.CONNECTING_TO_TERMINAL;
import static com.pelreria.payguardian.android.PayGuardianStatus.ERROR;
import static com.pelreria.payguardian.android.PayGuardianStatus.PIN_ENTRY;
import static com.pelreria.payguardian.android.PayGuardianStatus.PROCESSING;
import static com.pelreria.payguardian.android.PayGuardianStatus.SWIPE_CARD;
import static com.pelreria.payguardian.android.PayGuardianStatus.TRANSACTION_STARTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rba_sdk.MESSAGE_ID.M00_OFFLINE;
import static rba_sdk.MESSAGE_ID.M04_SET_PAYMENT_TYPE;
import static rba_sdk.MESSAGE_ID.M13_AMOUNT;
import static rba_sdk.MESSAGE_ID.M23_CARD_READ;
import static rba_sdk.MESSAGE_ID.M31_PIN_ENTRY;
import static rba_sdk.MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION;
import static rba_sdk.MESSAGE_ID.M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE;
import static rba_sdk.MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST;
import static rba_sdk.MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE;
import static rba_sdk.MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION;

import android.app.Activity;
import android.os.Looper;

import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.model.ReceiptTagData;

import java.time.Year;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rba_sdk.ERROR_ID;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/** Ingenico RBA card read, debit PIN and EMV chip; the test plays the terminal. */
@RunWith(RobolectricTestRunner.class)
public class RbaTransactionTest {

    static final String PAN = "4111111111111111";
    /**
     * Takes the two-digit year after the current one with month 12, so the card expires next
     * December; %02d pads, so a next year ending in 05 gives "0512".
     */
    static final String YYMM = String.format("%02d12", (Year.now().getValue() + 1) % 100);
    /**
     * The tracks are built without start and end sentinels; swipeIsApproved expects the gateway
     * request to wrap track 1 in % and ? and track 2 in ; and ?.
     */
    static final String TRACK1 = "B" + PAN + "^CARDHOLDER/TEST^" + YYMM + "1010000000000000";
    static final String TRACK2 = PAN + "=" + YYMM + "10100000000000";

    /**
     * One callback serves every transaction a test runs, and start resets it before each one.
     */
    private final RecordingCallback callback = new RecordingCallback();
    private PayGuardian payGuardian;

    @Before
    public void setUp() throws Exception {
        GatewayStandIn.start();
        RBA_API.reset();
        // A set-up Robolectric Activity is passed as both of PayGuardian's first two arguments.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        payGuardian = new PayGuardian(activity, activity, callback);
    }

    /** Starts a 10.00 SALE on the terminal type, as an app does. */
    private void start(String terminalType, String tender) {
        // The terminal's answers to the configuration reads (61) and writes (60) made before a card read.
        RBA_API.SetParam(PARAMETER_ID.P61_RES_STATUS, "2");
        RBA_API.SetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER, "1");
        RBA_API.SetParam(PARAMETER_ID.P60_RES_STATUS, "2");
        // The invoice comes from nanoTime modulo 1000000, so two transactions in one test get
        // different invoices; terminalType picks the link, with rbausb giving interface id 2 and
        // rbabt giving 3 in the tests below.
        PaymentRequest request = new PaymentRequest("INV" + System.nanoTime() % 1000000, null, "10.00", null, null,
                tender, "SALE", "user", "secret", "1000", "2000", null, null, null, null, null, terminalType,
                false, false);
        // Cleared before processing, so statuses left from an earlier transaction do not mix into
        // this one's list.
        callback.reset();
        payGuardian.processTransaction(request, true);
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The 10000 ms deadline is checked before each idle, so a condition that never holds fails
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists what has been sent so far, which shows where the flow stopped.
                throw new AssertionError("Timed out waiting for " + what + "; sent " + RBA_API.getSentMessages());
            }
            // Under Robolectric the main looper runs posted work only when idled, so the loop
            // idles it and then sleeps 10 ms to give other threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void awaitSent(MESSAGE_ID id) throws InterruptedException {
        await(id.name(), () -> RBA_API.getSentMessages().contains(id));
    }

    /** The terminal answers: it sets the response parameters, then fires the registered handler. */
    private static void terminal(MESSAGE_ID id, Object... params) {
        // The arguments come in id, value pairs; an odd count reads past the end for the last
        // value, and a wrong type fails the cast.
        for (int i = 0; i < params.length; i += 2) {
            RBA_API.SetParam((PARAMETER_ID) params[i], (String) params[i + 1]);
        }
        // The callback runs on the test thread, so the parameters must already be set when the
        // code reads them while handling the message.
        RBA_API.getMessageCallBack().PinPadMessageCallBack(id);
    }

    private static void swipe() throws InterruptedException {
        // The answer comes only after 23 is sent; exit type 0 with card source M and both tracks
        // is the swipe path, as opposed to source S in the chip tests.
        awaitSent(M23_CARD_READ);
        terminal(M23_CARD_READ, PARAMETER_ID.P23_RES_EXIT_TYPE, "0", PARAMETER_ID.P23_RES_CARD_SOURCE, "M",
                PARAMETER_ID.P23_RES_TRACK1, TRACK1, PARAMETER_ID.P23_RES_TRACK2, TRACK2);
    }

    private static String param(PARAMETER_ID id) {
        return RBA_API.getParamValues(id).get(0);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02X formats a Byte as its unsigned value, so byte 0xE8, which is negative in Java,
            // gives E8.
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    /** The lane was closed and the link dropped. */
    private static void assertClosed() {
        // Going offline with 00 and disconnecting is checked after every outcome, approved or
        // failed.
        assertTrue(RBA_API.getSentMessages().contains(M00_OFFLINE));
        assertEquals(RBA_API.ConnectionStatus.DISCONNECTED, RBA_API.GetConnectionStatus());
    }

    @Test
    public void swipeIsApproved() throws Exception {
        start("rbausb", "CREDIT");
        swipe();
        PaymentResponse response = callback.awaitResponse();

        // rbausb selected the USB link, which the comm settings record as interface id 2.
        assertEquals(2, RBA_API.getCommSettings().Interface_id);
        assertEquals("MCS", param(PARAMETER_ID.P23_REQ_ENABLE_DEVICES));
        assertClosed();
        // SWIPE_CARD follows the connect, and PROCESSING comes only after the card data has
        // arrived.
        assertEquals(asList(TRANSACTION_STARTING, CONNECTING_TO_TERMINAL, SWIPE_CARD, PROCESSING, COMPLETED),
                callback.statuses);
        assertEquals("00000", response.getResultCode());
        assertNotNull(response.getRefNum());
        assertEquals("10.00", response.getApprovedAmount());
        // The account number reported back keeps only the last four digits of PAN and masks the
        // other twelve.
        assertEquals("************1111", response.getBogusAccountNumber());
        assertTrue(GatewayStandIn.lastRequest().contains("<Track1>%" + TRACK1 + "?</Track1>"));
        assertTrue(GatewayStandIn.lastRequest().contains("<Track2>;" + TRACK2 + "?</Track2>"));
    }

    @Test
    public void connectFailureFallsBackToKeyedAndBadReadEndsInError() throws Exception {
        // A timed-out connect leads to one keyedFallback call instead of a card read.
        RBA_API.setConnectResult(ERROR_ID.RESULT_ERROR_TIMEOUT);
        start("rbausb", "CREDIT");
        await("keyedFallback", () -> callback.keyedFallbacks.get() == 1);
        assertFalse(RBA_API.getSentMessages().contains(M23_CARD_READ));

        // The app tries again over Bluetooth once the terminal is there; the card is read badly.
        RBA_API.setConnectResult(ERROR_ID.RESULT_SUCCESS);
        // Counted before the second transaction, so the last check shows that the bad read made no
        // gateway request.
        int requests = GatewayStandIn.requestCount();
        start("rbabt", "CREDIT");
        awaitSent(M23_CARD_READ);
        // Exit type 1 is a failed read: the flow reports ERROR and then COMPLETED, with the text
        // checked below.
        terminal(M23_CARD_READ, PARAMETER_ID.P23_RES_EXIT_TYPE, "1");
        PaymentResponse response = callback.awaitResponse();

        // rbabt selected the Bluetooth link, interface id 3.
        assertEquals(3, RBA_API.getCommSettings().Interface_id);
        assertClosed();
        assertEquals(asList(TRANSACTION_STARTING, CONNECTING_TO_TERMINAL, SWIPE_CARD, ERROR, COMPLETED),
                callback.statuses);
        assertEquals("Bad Card Reader", response.getResultTxt());
        assertEquals(requests, GatewayStandIn.requestCount());
    }

    @Test
    public void debitSwipeSendsPinBlockAndKsnToTheGateway() throws Exception {
        String pinBlock = "9A3C51E0B7D2F846";
        String ksn = "FFFF9876543210E00002";
        // The terminal holds the card's account number (variable 00398) for the PIN entry.
        RBA_API.SetParam(PARAMETER_ID.P29_RES_STATUS, "2");
        RBA_API.SetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA, PAN);
        start("rbausb", "DEBIT");
        swipe();

        assertTrue(callback.statuses.contains(PIN_ENTRY));
        assertTrue(RBA_API.getSentMessages().contains(M31_PIN_ENTRY));
        // The account number sent with the PIN request is the one read back from the terminal
        // variable.
        assertEquals(PAN, param(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM));
        // The PIN data is 36 hex characters: the first 16 go to the gateway as PINCode and the
        // remaining 20 as DUKPT.
        terminal(M31_PIN_ENTRY, PARAMETER_ID.P31_RES_STATUS, "0", PARAMETER_ID.P31_RES_PIN_DATA, pinBlock + ksn);
        PaymentResponse response = callback.awaitResponse();

        assertClosed();
        assertEquals("00000", response.getResultCode());
        String sent = GatewayStandIn.lastRequest();
        assertTrue(sent, sent.contains("<PINCode>" + pinBlock + "</PINCode>"));
        assertTrue(sent, sent.contains("<DUKPT>" + ksn + "</DUKPT>"));
    }

    @Test
    public void debitWithoutStoredAccountNumberEndsInErrorWithoutPinEntry() throws Exception {
        // Status 6 fails the variable read, so the flow stops after PIN_ENTRY is reported and
        // before 31 is sent.
        RBA_API.SetParam(PARAMETER_ID.P29_RES_STATUS, "6");
        int requests = GatewayStandIn.requestCount();
        start("rbausb", "DEBIT");
        swipe();
        assertEquals("Failed to Get Account Number", callback.awaitResponse().getResultTxt());

        assertClosed();
        assertFalse(RBA_API.getSentMessages().contains(M31_PIN_ENTRY));
        assertEquals(asList(TRANSACTION_STARTING, CONNECTING_TO_TERMINAL, SWIPE_CARD, PIN_ENTRY, ERROR, COMPLETED),
                callback.statuses);
        assertEquals(requests, GatewayStandIn.requestCount());
    }

    @Test
    public void pinDataShorterThanAPinBlockEndsInPinEntryError() throws Exception {
        RBA_API.SetParam(PARAMETER_ID.P29_RES_STATUS, "2");
        RBA_API.SetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA, PAN);
        start("rbausb", "DEBIT");
        swipe();
        // Eight characters is fewer than the 16 of a PIN block, so the flow ends in error.
        terminal(M31_PIN_ENTRY, PARAMETER_ID.P31_RES_STATUS, "0", PARAMETER_ID.P31_RES_PIN_DATA, "9A3C51E0");

        assertEquals("PIN Entry Error", callback.awaitResponse().getResultTxt());
        assertClosed();
    }

    /** Chip card: the flow up to the approval sent back to the terminal as 33.04. */
    private void chipAuthorized() throws Exception {
        start("rbausb", "CREDIT");
        awaitSent(M23_CARD_READ);
        // Card source S takes the chip path, which has sent 33.00 by the time this callback
        // returns.
        terminal(M23_CARD_READ, PARAMETER_ID.P23_RES_EXIT_TYPE, "0", PARAMETER_ID.P23_RES_CARD_SOURCE, "S");
        assertTrue(RBA_API.getSentMessages().contains(M33_00_EMV_TRANSACTION_INITIATION));
        // The 10.00 amount goes to the terminal in cents, as 1000.
        assertEquals("1000", param(PARAMETER_ID.P13_REQ_AMOUNT));

        // A 33.02 answer of status 0 with force payment type 0 leads to 04 and a second 13 amount
        // message, hence the count of two.
        terminal(M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE, PARAMETER_ID.P33_02_RES_STATUS, "0",
                PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE, "0");
        assertTrue(RBA_API.getSentMessages().contains(M04_SET_PAYMENT_TYPE));
        assertEquals(2, Collections.frequency(RBA_API.getSentMessages(), M13_AMOUNT));

        // Tag chunks as the terminal hands them out; parsing stops at 9F53. TFF21 carries the secure
        // fields: the KSN in field 2 and the encrypted track 1 in field 5.
        for (String chunk : new String[] {"T4F:07:hA0000000031010", "T50:0B:aVISA CREDIT", "T5A:08:h" + PAN,
                "T5F24:03:h" + YYMM + "31", "T82:02:h1C00", "T95:05:h0000008000", "T9B:02:hE800",
                "T9F02:06:h000000001000", "T9F26:08:h1122334455667788", "T9F27:01:h80", "T9F36:02:h0001",
                "T9F53:01:h52", "TFF21:1E:hFFFF9876543210E00001:0:1:7A6B5C4D3E2F1A0B"}) {
            // AddParam queues the chunks in order, and they are read one after another for 33.03.
            RBA_API.AddParam(PARAMETER_ID.P33_03_REQ_EMV_TAG, chunk);
        }
        terminal(M33_03_EMV_AUTHORIZATION_REQUEST, PARAMETER_ID.P33_03_REQ_STATUS, "0");
        awaitSent(M33_04_EMV_AUTHORIZATION_RESPONSE);

        String sent = GatewayStandIn.lastRequest();
        // Each chunk becomes tag, length and value, with the colons and the type letter dropped;
        // an a-value is sent as its character bytes in hex, so 500B is followed by the hex of VISA
        // CREDIT.
        assertTrue(sent, sent.contains("<EMVTags>4F07A0000000031010500B564953412043524544495"));
        // After 9F27 and 9F36 the list goes straight to DF79, so neither 9F53 nor the FF21 block
        // after it is in EMVTags.
        assertTrue(sent, sent.contains("9F26081122334455667788" + "9F270180" + "9F36020001" + "DF7905312E322E33<"));
        assertTrue(sent, sent.contains("<MSRKSN>FFFF9876543210E00001</MSRKSN>"));
        assertTrue(sent, sent.contains("<Track1>7A6B5C4D3E2F1A0B</Track1>"));
        assertTrue(sent, sent.contains("<EntryMode>HP</EntryMode>"));
        // The issuer's answer: 8A "00" and a 10-byte 91 ending in that code.
        Map<Integer, byte[]> tags = RBA_API.getTagParams(M33_04_EMV_AUTHORIZATION_RESPONSE);
        assertEquals("3030", hex(tags.get(0x8A)));
        // Sixteen hex characters of any value followed by 3030 make 20 hex characters, the 10
        // bytes of tag 91.
        assertTrue(hex(tags.get(0x91)).matches("[0-9A-F]{16}3030"));
    }

    @Test
    public void chipTagsWithoutSecureBlockStillGoToTheGateway() throws Exception {
        start("rbausb", "CREDIT");
        awaitSent(M23_CARD_READ);
        terminal(M23_CARD_READ, PARAMETER_ID.P23_RES_EXIT_TYPE, "0", PARAMETER_ID.P23_RES_CARD_SOURCE, "S");
        terminal(M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE, PARAMETER_ID.P33_02_RES_STATUS, "0",
                PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE, "0");
        // Only three chunks and no FF21 block, so there is no KSN or encrypted track to send.
        for (String chunk : new String[] {"T4F:07:hA0000000031010", "T5A:08:h" + PAN, "T9F53:01:h52"}) {
            RBA_API.AddParam(PARAMETER_ID.P33_03_REQ_EMV_TAG, chunk);
        }
        terminal(M33_03_EMV_AUTHORIZATION_REQUEST, PARAMETER_ID.P33_03_REQ_STATUS, "0");
        awaitSent(M33_04_EMV_AUTHORIZATION_RESPONSE);

        String sent = GatewayStandIn.lastRequest();
        // 9F53 is still left out: 4F and 5A come through, followed by DF79.
        assertTrue(sent, sent.contains("<EMVTags>4F07A00000000310105A08" + PAN + "DF7905312E322E33<"));
        assertFalse(sent, sent.contains("<MSRKSN>"));
    }

    @Test
    public void chipCardIsApprovedWithChipReceipt() throws Exception {
        chipAuthorized();
        // 9F27 with the value 40 in the confirmation completes the sale as approved.
        RBA_API.AddParam(PARAMETER_ID.P33_05_RES_EMV_TAG, "T9F27:01:h40");
        terminal(M33_05_EMV_AUTHORIZATION_CONFIRMATION, PARAMETER_ID.P33_05_RES_STATUS, "0");
        PaymentResponse response = callback.awaitResponse();

        assertClosed();
        assertEquals("00000", response.getResultCode());
        assertEquals("VISA CREDIT", response.getCardType());
        assertEquals("CHIP_READ", response.getEntryMode());
        ReceiptTagData receipt = response.getExtData().getReceiptTagData();
        // The AID on the receipt is the 4F value from 33.03.
        assertEquals("A0000000031010", receipt.getChipCardAID());
        assertEquals("10.00", receipt.getTotalAmount());
        assertEquals(response.getAuthCode(), receipt.getAuthCode());
        assertEquals("************1111", receipt.getMaskedCard());
    }

    @Test
    public void chipDeclineAfterApprovalVoidsTheSale() throws Exception {
        chipAuthorized();
        int requests = GatewayStandIn.requestCount();
        // A 1010 tag in the confirmation, after the gateway has approved, makes the code void the
        // sale.
        RBA_API.AddParam(PARAMETER_ID.P33_05_RES_EMV_TAG, "T1010:05:aCRPRE");
        terminal(M33_05_EMV_AUTHORIZATION_CONFIRMATION, PARAMETER_ID.P33_05_RES_STATUS, "0");
        PaymentResponse response = callback.awaitResponse();

        // Exactly one more gateway request is made: the void, with request type 012 and the
        // reference number of the approved sale.
        assertEquals(requests + 1, GatewayStandIn.requestCount());
        String sent = GatewayStandIn.lastRequest();
        assertTrue(sent, sent.contains("<RequestType>012</RequestType>") && sent.contains("<ReferenceNumber>"));
        assertEquals("12", response.getResultCode());
        assertEquals("Auto-void EMV Chip Decline", response.getResponseTypeDescription());
        assertEquals("Card Removed Prematurely", response.getResultTxt());
        // After the void nothing remains approved, so the approved amount is 0.00.
        assertEquals("0.00", response.getApprovedAmount());
    }
}
