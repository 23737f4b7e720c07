/*
 * Drives PayGuardian sales through the UniPay III and MiniSmart II reader classes, with the test
 * calling each reader's listener itself and GatewayStandIn answering and recording the gateway
 * requests. setUp clears UnipayUtil's two process-wide flags and builds a fresh PayGuardian that
 * reports to a RecordingCallback. startUniPay and startMiniSmart walk a reader up to the started
 * transaction, and chipUntilComplete then feeds chip data until the reader is asked to complete.
 * Each test asserts the reader calls, the statuses in order, the final PaymentResponse and how
 * many gateway requests were made.
 */
package com.pelreria.payguardian.android;

import static com.pelreria.payguardian.android.PayGuardianStatus.COMPLETED;
import static com.pelreria.payguardian.android.PayGuardianStatus.CONNECTING_TO_TERMINAL;
import static com.pelreria.payguardian.android.PayGuardianStatus.ERROR;
import static com.pelreria.payguardian.android.PayGuardianStatus.PROCESSING;
import static com.pelreria.payguardian.android.PayGuardianStatus.SWIPE_CARD;
import static com.pelreria.payguardian.android.PayGuardianStatus.TERMINAL_MESSAGE;
import static com.pelreria.payguardian.android.PayGuardianStatus.TRANSACTION_STARTING;
import static com.pelreria.payguardian.android.PayGuardianStatus.UNIPAYIII_AUTOCONFIG;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.idtechproducts.device.Common;
import com.idtechproducts.device.IDTEMVData;
import com.idtechproducts.device.IDTMSRData;
import com.idtechproducts.device.IDT_MiniSmartII;
import com.idtechproducts.device.IDT_UniPayIII;
import com.idtechproducts.device.OnReceiverListener;
import com.idtechproducts.device.StructConfigParameters;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.model.ReceiptTagData;
import com.pelreria.payguardian.android.util.UnipayUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UniPay III and VivoPay, MiniSmart II: the test plays the reader through the stand-in's listener. */
@RunWith(RobolectricTestRunner.class)
public class IdTechTest {

    /**
     * Sent both as the DFEE12 tag of the chip data and as the swipe's KSN; the tests check that
     * the request the gateway last got contains it.
     */
    private static final String KSN = "FFFF9876543210E00001";
    /** 8A "00", and the 91 that the gateway builds from the cryptogram 9F26 1122334455667788 and that code. */
    private static final String TAG_8A = "3030";
    private static final String TAG_91 = "2112334455667788" + "3030";

    /**
     * Records every status with its detail in two lists kept at the same index, which the prompt
     * test relies on when it pairs statuses.get(i) with details.get(i).
     */
    private final RecordingCallback callback = new RecordingCallback();
    private PayGuardian payGuardian;

    @Before
    public void setUp() throws Exception {
        // Started before each test; the tests read lastRequest() and compare requestCount() before
        // and after a step to tell whether the gateway was called.
        GatewayStandIn.start();
        // UnipayUtil keeps "autoconfig run" and "initial configuration done" for the process: each
        // test starts as a new process would, whatever ran before it in this JVM.
        for (String flag : new String[] {"idTechAutoconfigRun", "didInitialConfig"}) {
            // getDeclaredField throws if either field is renamed, so a rename fails setUp rather
            // than leaving the flag set.
            Field field = UnipayUtil.class.getDeclaredField(flag);
            field.setAccessible(true);
            // The null receiver only works because both fields are static; resetting them lets the
            // autoconfig and the single emv_setTerminalData call happen again in every test.
            field.setBoolean(null, false);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        payGuardian = new PayGuardian(activity, activity, callback);
    }

    private void start(String terminalType) {
        payGuardian.processTransaction(GatewayTransactionTest.terminalSale(terminalType, "12.34"), true);
    }

    /** Starts a sale on the UniPay path and plays the reader through autoconfig to the transaction's start. */
    private IDT_UniPayIII startUniPay(String terminalType) {
        start(terminalType);
        IDT_UniPayIII reader = IDT_UniPayIII.getLastInstance();
        OnReceiverListener listener = reader.getListener();
        // The XML path handed to the reader must name a file that really exists, and the same path
        // must later be passed to autoConfig_start.
        String path = (String) reader.lastCall("config_setXMLFileNameWithPath")[0];
        assertTrue(path, new File(path).isFile());

        // The first connection must only start autoconfig: the last status is UNIPAYIII_AUTOCONFIG
        // and no transaction has started yet.
        listener.deviceConnected();
        assertEquals(UNIPAYIII_AUTOCONFIG, callback.statuses.get(callback.statuses.size() - 1));
        assertEquals(path, reader.lastCall("autoConfig_start")[0]);
        assertFalse(reader.calls.contains("emv_startTransaction"));

        StructConfigParameters profile = new StructConfigParameters();
        listener.autoConfigCompleted(profile);
        // assertSame checks that the app reconnects with the very profile object that autoconfig
        // produced, not a copy.
        assertSame(profile, reader.lastCall("device_connectWithProfile")[0]);

        // The second connection loads the terminal data exactly once and starts the transaction
        // with the sale's 12.34 as a double, compared with a delta of 0.
        listener.deviceConnected();
        assertEquals(1, Collections.frequency(reader.calls, "emv_setTerminalData"));
        assertEquals(12.34, (Double) reader.lastCall("emv_startTransaction")[0], 0);
        return reader;
    }

    /**
     * Turns hex strings into the byte arrays the reader would deliver, keeping clear and encrypted
     * tags in separate maps; Map.of rejects null keys and values and repeated tags.
     */
    private static IDTEMVData emv(int result, Map<String, String> unencrypted, Map<String, String> encrypted) {
        IDTEMVData data = new IDTEMVData();
        data.result = result;
        unencrypted.forEach((tag, hex) -> data.unencryptedTags.put(tag, Common.getByteArray(hex)));
        encrypted.forEach((tag, hex) -> data.encryptedTags.put(tag, Common.getByteArray(hex)));
        return data;
    }

    /**
     * Plays a chip card (result 16 with the card's application, then the authentication data with
     * the cryptogram and the KSN in DFEE12) until the reader is asked to complete the transaction,
     * and checks that it gets 8A and 91 from the gateway's answer.
     */
    private static void chipUntilComplete(OnReceiverListener listener, List<String> calls,
                                          Map<String, Object[]> lastArguments) throws Exception {
        // The first data, with result 16, must make the app ask the reader to authenticate before
        // anything reaches the gateway.
        listener.emvTransactionData(emv(16, Map.of("4F", "A0000000031010", "50", "5649534120435245444954"),
                Map.of("57", "8E2A6B1C0D3F5B7C9D1E2F30")));
        assertTrue(calls.contains("emv_authenticateTransaction"));
        // The authentication data with result 0 carries the amount, the cryptogram 9F26 and the
        // KSN in DFEE12, which leads the app to the gateway and then to the completion call.
        listener.emvTransactionData(emv(0, Map.of("9F02", "000000001234", "95", "0000008000",
                "9F26", "1122334455667788", "DFEE12", KSN), Map.of()));
        // The gateway answer arrives asynchronously, so this polls for up to 30 seconds; each pass
        // runs the tasks queued on the main looper, so work posted there can reach
        // emv_completeTransaction.
        long end = System.currentTimeMillis() + 30000;
        while (!calls.contains("emv_completeTransaction")) {
            assertTrue("No completion in " + calls, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(GatewayStandIn.lastRequest().contains(KSN));
        Object[] complete = lastArguments.get("emv_completeTransaction");
        // The completion arguments must be false, then the 8A bytes, then the 91 bytes, in that
        // order.
        assertEquals(false, complete[0]);
        assertArrayEquals(Common.getByteArray(TAG_8A), (byte[]) complete[1]);
        assertArrayEquals(Common.getByteArray(TAG_91), (byte[]) complete[2]);
    }

    private static void assertChipApproved(PaymentResponse response) {
        assertEquals("00000", response.getResultCode());
        assertEquals("12.34", response.getApprovedAmount());
        assertEquals("VISA CREDIT", response.getCardType());
        ReceiptTagData receipt = response.getExtData().getReceiptTagData();
        // The AID on the receipt must be the 4F value that chipUntilComplete sent in its first
        // data.
        assertEquals("A0000000031010", receipt.getChipCardAID());
        assertEquals("CHIP_READ", receipt.getEntryMethod());
        assertEquals(response.getAuthCode(), receipt.getAuthCode());
    }

    @Test
    public void uniPayAutoconfigsOnceThenChipIsCompletedOnTheReaderAndApproved() throws Exception {
        IDT_UniPayIII reader = startUniPay("unipayiii");
        OnReceiverListener listener = reader.getListener();
        chipUntilComplete(listener, reader.calls, reader.lastArguments);
        // Result 2 after the completion call is the reader's final answer; only then does the
        // callback receive the response.
        listener.emvTransactionData(emv(2, Map.of(), Map.of()));
        assertChipApproved(callback.awaitResponse());
        // The whole status sequence is compared exactly, so an added or reordered status fails
        // this test.
        assertEquals(asList(TRANSACTION_STARTING, CONNECTING_TO_TERMINAL, UNIPAYIII_AUTOCONFIG, SWIPE_CARD,
                PROCESSING, COMPLETED), callback.statuses);

        // A later connection in the same process loads the terminal data no more.
        listener.deviceConnected();
        // didInitialConfig is still set from this sale, so the count stays at 1.
        assertEquals(1, Collections.frequency(reader.calls, "emv_setTerminalData"));
    }

    @Test
    public void uniPaySwipeIsApproved() throws Exception {
        IDT_UniPayIII reader = startUniPay("unipayiii");
        IDTEMVData swipe = new IDTEMVData();
        // Result 17 with msr_cardData takes the swipe route: approval comes without the chip steps
        // and without any completion call being checked.
        swipe.result = 17;
        swipe.msr_cardData = new IDTMSRData();
        swipe.msr_cardData.KSN = Common.getByteArray(KSN);
        swipe.msr_cardData.encTrack1 = Common.getByteArray("8E2A6B1C0D3F");
        swipe.msr_cardData.encTrack2 = Common.getByteArray("5B7C9D1E2F30");
        reader.getListener().emvTransactionData(swipe);
        PaymentResponse response = callback.awaitResponse();
        assertEquals("00000", response.getResultCode());
        assertEquals("12.34", response.getApprovedAmount());
        assertTrue(GatewayStandIn.lastRequest().contains(KSN));
    }

    @Test
    public void uniPayPromptsAreAnsweredOtherLinesShownAndTimeoutEndsInError() throws Exception {
        IDT_UniPayIII reader = startUniPay("unipayiii");
        OnReceiverListener listener = reader.getListener();
        // A mode 1 prompt with one entry must be answered with the bytes (1, 1), and its detail
        // reads "SELECTED AID VISA CREDIT".
        listener.lcdDisplay(1, new String[] {"VISA CREDIT"}, 1);
        assertArrayEquals(new Object[] {(byte) 1, (byte) 1}, reader.lastCall("emv_lcdControlResponse"));
        // A mode 2 choice of two languages is answered with (2, 1), and the detail names ENGLISH
        // as chosen.
        listener.lcdDisplay(2, new String[] {"FRANCAIS", "ENGLISH"}, 2);
        assertArrayEquals(new Object[] {(byte) 2, (byte) 1}, reader.lastCall("emv_lcdControlResponse"));
        // Mode 0 lines are only shown: each line becomes its own TERMINAL_MESSAGE and no answer is
        // sent to the reader.
        listener.lcdDisplay(0, new String[] {"INSERT OR", "SWIPE CARD"}, 2);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < callback.statuses.size(); i++) {
            if (callback.statuses.get(i) == TERMINAL_MESSAGE) {
                shown.add(callback.details.get(i));
            }
        }
        assertEquals(asList("SELECTED AID VISA CREDIT", "AUTO SELECTED ENGLISH", "INSERT OR", "SWIPE CARD"), shown);

        // A reader timeout must end with ERROR followed by COMPLETED and result E0025 with the
        // timeout text.
        listener.timeout(0);
        PaymentResponse response = callback.awaitResponse();
        assertEquals(asList(ERROR, COMPLETED), callback.statuses.subList(callback.statuses.size() - 2,
                callback.statuses.size()));
        assertEquals("E0025", response.getResultCode());
        assertEquals("Transaction timed out.", response.getResultTxt());
    }

    @Test
    public void uniPayFailedAuthenticationEndsInErrorWithoutGatewayCall() throws Exception {
        OnReceiverListener listener = startUniPay("unipayiii").getListener();
        int requests = GatewayStandIn.requestCount();
        listener.emvTransactionData(emv(16, Map.of("4F", "A0000000031010"), Map.of("57", "8E2A6B1C0D3F5B7C9D1E2F30")));
        // Result 1 on the authentication data must end in E0029, and the unchanged request count
        // proves the gateway was never called.
        listener.emvTransactionData(emv(1, Map.of("9F26", "1122334455667788", "DFEE12", KSN), Map.of()));
        assertEquals("E0029", callback.awaitResponse().getResultCode());
        assertEquals(requests, GatewayStandIn.requestCount());
    }

    @Test
    public void vivoPayTakesTheUniPayPathInUsbModeAndChipIsCompletedOnTheReader() throws Exception {
        IDT_UniPayIII reader = startUniPay("vivopay");
        // The vivopay terminal type uses the same UniPay reader, and its listener, cast to
        // UnipayUtil, reports USB mode.
        assertTrue(((UnipayUtil) reader.getListener()).isUsbMode());
        // The reader hands over its final result before its completion call returns.
        reader.completeData = emv(2, Map.of(), Map.of());
        int requests = GatewayStandIn.requestCount();
        chipUntilComplete(reader.getListener(), reader.calls, reader.lastArguments);
        assertChipApproved(callback.awaitResponse());
        // Exactly one more gateway request: the sale itself, with no reversal or void after
        // completion.
        assertEquals(requests + 1, GatewayStandIn.requestCount());
    }

    /** Starts a MiniSmart II sale and plays the reader until the transaction is started on the seated card. */
    private IDT_MiniSmartII startMiniSmart() throws Exception {
        // Instances from earlier tests persist, so the loop waits until getLastInstance returns a
        // different object from this one.
        IDT_MiniSmartII before = IDT_MiniSmartII.getLastInstance();
        start("minismartii");
        // The reader is built on a thread of the SDK's own.
        long end = System.currentTimeMillis() + 10000;
        while (IDT_MiniSmartII.getLastInstance() == before) {
            assertTrue("No reader", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        IDT_MiniSmartII reader = IDT_MiniSmartII.getLastInstance();
        OnReceiverListener listener = reader.getListener();
        listener.deviceConnected();
        assertTrue(callback.statuses.contains(SWIPE_CARD));
        // A removed card must not start the transaction; the 300 ms sleep gives the app's threads
        // time to act before the check.
        listener.ICCNotifyInfo(null, "ICC card removed");
        Thread.sleep(300);
        assertFalse(reader.calls.contains("emv_startTransaction"));

        // Only the seated notice starts the transaction, so this loop waits for up to 10 seconds
        // for emv_startTransaction.
        listener.ICCNotifyInfo(null, "ICC card seated");
        end = System.currentTimeMillis() + 10000;
        while (!reader.calls.contains("emv_startTransaction")) {
            assertTrue("Not started: " + reader.calls, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals(12.34, (Double) reader.lastCall("emv_startTransaction")[0], 0);
        return reader;
    }

    @Test
    public void miniSmartWaitsForTheSeatedCardThenChipIsApproved() throws Exception {
        IDT_MiniSmartII reader = startMiniSmart();
        // The completion runs on a thread of its own; the reader hands over its final result
        // before that call returns.
        reader.completeData = emv(2, Map.of(), Map.of());
        int requests = GatewayStandIn.requestCount();
        chipUntilComplete(reader.getListener(), reader.calls, reader.lastArguments);
        assertChipApproved(callback.awaitResponse());
        assertEquals(requests + 1, GatewayStandIn.requestCount());
    }

    @Test
    public void miniSmartChipWriteFailureVoidsTheSale() throws Exception {
        IDT_MiniSmartII reader = startMiniSmart();
        // With a completion result of 1 the app must void the approved sale: the response
        // describes an auto-void, and the last gateway request has RequestType 012.
        reader.completeResult = 1;
        reader.getListener().emvTransactionData(emv(16, Map.of("4F", "A0000000031010"),
                Map.of("57", "8E2A6B1C0D3F5B7C9D1E2F30")));
        reader.getListener().emvTransactionData(emv(0, Map.of("9F26", "1122334455667788", "DFEE12", KSN), Map.of()));
        PaymentResponse response = callback.awaitResponse();
        assertTrue(reader.calls.contains("emv_completeTransaction"));
        assertEquals("Auto-void EMV Chip Decline", response.getResponseTypeDescription());
        assertTrue(GatewayStandIn.lastRequest().contains("<RequestType>012</RequestType>"));
    }
}
