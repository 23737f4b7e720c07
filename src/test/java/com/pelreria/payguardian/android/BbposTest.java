/*
 * Drives PayGuardian card-reader sales end to end under Robolectric. Each test starts a 12.34 sale
 * for a terminal type, takes the reader controller that PayGuardian exposes as a static field, and
 * calls its listener as the hardware would. It then asserts the calls recorded on the controller
 * and the statuses and response on RecordingCallback. The gateway side is the shared
 * GatewayStandIn server, so swipe and chip sales reach a real authorization and, when the card
 * declines after approval, a void.
 */
package com.pelreria.payguardian.android;

import static com.pelreria.payguardian.android.PayGuardianStatus.CARD_INSERTED;
import static com.pelreria.payguardian.android.PayGuardianStatus.COMPLETED;
import static com.pelreria.payguardian.android.PayGuardianStatus.CONNECTING_TO_TERMINAL;
import static com.pelreria.payguardian.android.PayGuardianStatus.ERROR;
import static com.pelreria.payguardian.android.PayGuardianStatus.PROCESSING;
import static com.pelreria.payguardian.android.PayGuardianStatus.TRANSACTION_STARTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;
import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.model.ReceiptTagData;
import com.pelreria.payguardian.android.util.EmvHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WisePad 2 and Chipper 2: the test plays the reader through the stand-in controller's listener. */
@RunWith(RobolectricTestRunner.class)
public class BbposTest {

    /** Online-process TLV as the reader hands it over: AID, label, track 2 equivalent, amount, TVR, TSI, cryptogram. */
    private static final String TLV = "4F07A0000000031010" + "500B5649534120435245444954"
            + "57104111111111111111D30121010000000F" + "9F0206000000001234" + "95050000008000" + "9B02E800"
            + "9F26081122334455667788";
    /**
     * The applications offered in onRequestSelectApplication; the tests check that the callback
     * receives this same list.
     */
    private static final ArrayList<String> APPS = new ArrayList<>(asList("VISA CREDIT", "VISA DEBIT"));

    /**
     * Records the statuses, the offered applications and the final response; reset clears it
     * between transactions on one PayGuardian.
     */
    private final RecordingCallback callback = new RecordingCallback();
    private PayGuardian payGuardian;

    @Before
    public void setUp() throws Exception {
        // Only the first test in the JVM launches the server; later calls return at once.
        GatewayStandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh PayGuardian for each test, with the same activity in both of its first two
        // parameters.
        payGuardian = new PayGuardian(activity, activity, callback);
    }

    private void start(String terminalType) {
        // Runs in test mode; the amount 12.34 is what setAmount and the approved amount are
        // checked against.
        payGuardian.processTransaction(GatewayTransactionTest.terminalSale(terminalType, "12.34"), true);
    }

    /**
     * Card data for an MCR check-card result, with a key serial number and two encrypted tracks;
     * the same hashtable serves both readers' listeners.
     */
    private static Hashtable<String, String> swipe() {
        Hashtable<String, String> data = new Hashtable<>();
        data.put("ksn", "FFFF9876543210E00001");
        data.put("encTrack1", "8E2A6B1C0D3F");
        data.put("encTrack2", "5B7C9D1E2F30");
        return data;
    }

    /** Idles the main looper until the reader has been asked for the call, at most 30 s. */
    private static void awaitCall(List<String> calls, String name) throws InterruptedException {
        // The deadline is checked before each idle, so a missing call fails with the list recorded
        // so far rather than hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!calls.contains(name)) {
            assertTrue("No " + name + " in " + calls, System.currentTimeMillis() < end);
            // The reader call follows the gateway reply, so each pass lets queued main-looper work
            // run and sleeps briefly to give the request thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void assertChipApproved(PaymentResponse response) {
        // Every expected value comes from TLV or from the 12.34 sale: the AID, TVR and TSI come
        // from the chip data, and the receipt's auth code must equal the response's.
        assertEquals("00000", response.getResultCode());
        assertEquals("12.34", response.getApprovedAmount());
        assertEquals("VISA CREDIT", response.getCardType());
        ReceiptTagData receipt = response.getExtData().getReceiptTagData();
        assertEquals("A0000000031010", receipt.getChipCardAID());
        assertEquals("0000008000", receipt.getTvr());
        assertEquals("E800", receipt.getTsi());
        assertEquals("CHIP_READ", receipt.getEntryMethod());
        assertEquals(response.getAuthCode(), receipt.getAuthCode());
    }

    @Test
    public void wisePadBadSwipeReadsAgainThenSwipeIsApproved() throws Exception {
        start("wisepad2");
        WisePadController reader = PayGuardian.wisePadController;
        WisePadControllerListener listener = reader.getListener();
        // WisePad connects over Bluetooth first, so no checkCard is sent until onConnected.
        assertEquals(asList("startBluetooth"), reader.calls);

        listener.onConnected(null);
        // A bad swipe makes PayGuardian ask for the card again instead of failing, which is why
        // checkCard appears twice.
        listener.onReturnCheckCardResult(WisePadController.CheckCardResult.BAD_SWIPE, new Hashtable<>());
        assertEquals(asList("startBluetooth", "checkCard", "checkCard"), reader.calls);

        listener.onReturnCheckCardResult(WisePadController.CheckCardResult.MCR, swipe());
        PaymentResponse response = callback.awaitResponse();
        // There is no CARD_INSERTED on the swipe path, unlike the chip test.
        assertEquals(asList(TRANSACTION_STARTING, CONNECTING_TO_TERMINAL, PROCESSING, COMPLETED), callback.statuses);
        assertEquals("00000", response.getResultCode());
        assertEquals("12.34", response.getApprovedAmount());
    }

    @Test
    public void wisePadChipIsApprovedWithChipReceiptFields() throws Exception {
        start("wisepad2");
        WisePadController reader = PayGuardian.wisePadController;
        WisePadControllerListener listener = reader.getListener();
        listener.onConnected(null);
        listener.onReturnCheckCardResult(WisePadController.CheckCardResult.ICC, new Hashtable<>());
        // WisePad takes startEmv's options as a hashtable whose emvOption is START, whereas
        // Chipper gets START_WITH_FORCE_ONLINE as a plain argument.
        assertEquals(WisePadController.EmvOption.START, ((Hashtable<?, ?>) reader.lastArguments.get("startEmv")[0]).get("emvOption"));
        assertTrue(callback.statuses.contains(CARD_INSERTED));

        listener.onRequestSelectApplication(APPS);
        assertEquals(APPS, callback.applications);
        // The application index the integrator picks is forwarded unchanged to selectApplication.
        payGuardian.setEmvApplication(1);
        assertArrayEquals(new Object[] {1}, reader.lastArguments.get("selectApplication"));
        listener.onRequestSetAmount();
        // The sale amount reaches the reader as the same text, 12.34.
        assertEquals("12.34", reader.lastArguments.get("setAmount")[0]);
        listener.onRequestCheckServerConnectivity();
        // With the Robolectric network available, the connectivity answer is true.
        assertArrayEquals(new Object[] {true}, reader.lastArguments.get("sendServerConnectivity"));

        listener.onRequestOnlineProcess(TLV);
        // onRequestOnlineProcess returns before the gateway replies, so the test waits until the
        // reader is sent the result.
        awaitCall(reader.calls, "sendOnlineProcessResult");
        // 8A "00", then 91 that the gateway computed from the cryptogram 9F26 it was sent.
        assertEquals("8A023030" + "910A" + "2112334455667788" + "3030",
                reader.lastArguments.get("sendOnlineProcessResult")[0]);
        listener.onRequestFinalConfirm();
        assertArrayEquals(new Object[] {true}, reader.lastArguments.get("sendFinalConfirmResult"));

        listener.onReturnTransactionResult(WisePadController.TransactionResult.APPROVED, new Hashtable<>());
        assertChipApproved(callback.awaitResponse());
    }

    @Test
    public void chipperLinkErrorReconnectsThenSwipeIsApproved() throws Exception {
        start("chipper2");
        EmvSwipeController first = PayGuardian.emvSwipeController;
        // Chipper runs over audio and asks for the card straight away, without waiting for a
        // connected event.
        assertEquals(asList("startAudio", "checkCard"), first.calls);

        // A communication error stops the first controller and replaces the static field with a
        // new one that starts again, which sends a second CONNECTING_TO_TERMINAL.
        first.getListener().onError(EmvSwipeController.Error.COMM_ERROR, "link lost");
        EmvSwipeController second = PayGuardian.emvSwipeController;
        assertNotSame(first, second);
        assertEquals(asList("startAudio", "checkCard", "stopAudio"), first.calls);
        assertEquals(asList("startAudio", "checkCard"), second.calls);
        assertEquals(2, Collections.frequency(callback.statuses, CONNECTING_TO_TERMINAL));

        second.getListener().onReturnCheckCardResult(EmvSwipeController.CheckCardResult.MCR, swipe());
        PaymentResponse response = callback.awaitResponse();
        assertEquals("00000", response.getResultCode());
        assertEquals("12.34", response.getApprovedAmount());
    }

    /** Plays a Chipper 2 chip transaction up to the reader's transaction result. */
    private PaymentResponse chipperChip(EmvSwipeController.TransactionResult result) throws Exception {
        start("chipper2");
        EmvSwipeController reader = PayGuardian.emvSwipeController;
        EmvSwipeControllerListener listener = reader.getListener();
        listener.onReturnCheckCardResult(EmvSwipeController.CheckCardResult.ICC, new Hashtable<>());
        assertArrayEquals(new Object[] {EmvSwipeController.EmvOption.START_WITH_FORCE_ONLINE}, reader.lastArguments.get("startEmv"));
        listener.onRequestSelectApplication(APPS);
        payGuardian.setEmvApplication(0);
        assertArrayEquals(new Object[] {0}, reader.lastArguments.get("selectApplication"));
        listener.onRequestSetAmount();
        assertEquals("12.34", reader.lastArguments.get("setAmount")[0]);
        listener.onRequestCheckServerConnectivity();
        listener.onRequestOnlineProcess(TLV);
        awaitCall(reader.calls, "sendOnlineProcessResult");
        // Only the prefix is checked here: the 91 value depends on the cryptogram, which the
        // WisePad test checks in full.
        assertTrue(((String) reader.lastArguments.get("sendOnlineProcessResult")[0]).startsWith("8A023030910A"));
        listener.onRequestFinalConfirm();
        // The whole order of reader calls is fixed, so a missing or extra call fails here.
        assertEquals(asList("startAudio", "checkCard", "startEmv", "selectApplication", "setAmount",
                "sendServerConnectivity", "sendOnlineProcessResult", "sendFinalConfirmResult"), reader.calls);
        listener.onReturnTransactionResult(result, new Hashtable<>());
        return callback.awaitResponse();
    }

    @Test
    public void chipperChipIsApproved() throws Exception {
        assertChipApproved(chipperChip(EmvSwipeController.TransactionResult.APPROVED));
    }

    @Test
    public void chipperDeclineAfterGatewayApprovalAutoVoids() throws Exception {
        // The count is taken first, so the +2 below counts only this test's requests even though
        // the server is shared.
        int sent = GatewayStandIn.requestCount();
        PaymentResponse response = chipperChip(EmvSwipeController.TransactionResult.DECLINED);
        assertEquals(sent + 2, GatewayStandIn.requestCount()); // the sale, then its void
        // The auto-void response reports "12" and an approved amount of 0.00, not the gateway's
        // earlier approval.
        assertEquals("12", response.getResultCode());
        assertEquals("Auto-void EMV Chip Decline", response.getResponseTypeDescription());
        assertEquals("0.00", response.getApprovedAmount());

        // The chip error does not stay for the next sale on the same PayGuardian.
        callback.reset();
        assertChipApproved(chipperChip(EmvSwipeController.TransactionResult.APPROVED));
    }

    @Test
    public void chipperCardErrorsAfterAnEarlierSaleOrDuringADeclineStillGetAResponse() throws Exception {
        assertChipApproved(chipperChip(EmvSwipeController.TransactionResult.APPROVED));
        // The card declines before any gateway call: the earlier sale's approval is not this one's.
        callback.reset();
        // Both follow-on sales use 0.00, which the gateway declines; the second case relies on
        // that.
        payGuardian.processTransaction(GatewayTransactionTest.terminalSale("chipper2", "0.00"), true);
        EmvSwipeControllerListener listener = PayGuardian.emvSwipeController.getListener();
        listener.onReturnCheckCardResult(EmvSwipeController.CheckCardResult.ICC, new Hashtable<>());
        listener.onReturnTransactionResult(EmvSwipeController.TransactionResult.DECLINED, new Hashtable<>());
        callback.awaitResponse();
        assertTrue(callback.statuses.contains(ERROR));

        // The card declines while the gateway call is open, and the gateway declines too: no
        // reference number to void.
        callback.reset();
        payGuardian.processTransaction(GatewayTransactionTest.terminalSale("chipper2", "0.00"), true);
        listener = PayGuardian.emvSwipeController.getListener();
        listener.onReturnCheckCardResult(EmvSwipeController.CheckCardResult.ICC, new Hashtable<>());
        listener.onRequestOnlineProcess(TLV);
        // The decline is sent without waiting for the reader call, so it reaches PayGuardian while
        // the gateway request is still open.
        listener.onReturnTransactionResult(EmvSwipeController.TransactionResult.DECLINED, new Hashtable<>());
        assertEquals("00012", callback.awaitResponse().getResultCode());
    }

    @Test
    public void chipTagsGiveAMaskedCardNumberAndAReadableHolderName() {
        // EmvHelper reads these two tags, returning the account number masked to its last four
        // digits and the holder name as the test expects it.
        EmvHelper tags = new EmvHelper("5A084111111111111111" + "5F2008444F452F4A4F484E");
        assertEquals("************1111", tags.getAccountNumberMasked());
        assertEquals("DOE JOHN", tags.getHolderName());
    }
}
