package com.pelreria.payguardian.android;

import static com.pelreria.payguardian.android.PayGuardianStatus.COMPLETED;
import static com.pelreria.payguardian.android.PayGuardianStatus.ERROR;
import static com.pelreria.payguardian.android.PayGuardianStatus.PROCESSING;
import static com.pelreria.payguardian.android.PayGuardianStatus.TRANSACTION_STARTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelreria.payguardian.android.entity.PaymentReponseEntity;
import com.pelreria.payguardian.android.entity.PaymentRequestEntity;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.service.impl.PaymentProcessServiceImpl;
import com.pelreria.payguardian.android.soap.BridgeCommSoapService;
import com.pelreria.payguardian.android.util.ConversionUtil;
import com.pelreria.payguardian.android.util.XmlUtil;

import java.time.Year;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keyed, token and follow-up transactions against the gateway stand-in, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTransactionTest {

    /**
     * A test card number that passes the Luhn check; the Luhn test changes its last digit so that
     * it fails.
     */
    static final String VISA = "4111111111111111";
    private final RecordingCallback callback = new RecordingCallback();
    private Activity activity;
    private PayGuardian payGuardian;

    @Before
    public void setUp() throws Exception {
        GatewayStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payGuardian = new PayGuardian(activity, activity, callback);
    }

    /** A keyed request; card may be null. */
    static PaymentRequest request(String transType, String amount, String card) {
        PaymentRequest request = new PaymentRequest();
        request.setTenderType("CREDIT");
        request.setTransType(transType);
        // nanoTime modulo 1000000 gives INV plus up to six digits, which keeps the invoices of
        // successive requests apart.
        request.setInvNum("INV" + System.nanoTime() % 1000000);
        request.setAmount(amount);
        request.setUsername("user");
        request.setPassword("secret");
        request.setMerchantCode("1000");
        request.setMerchantAccountCode("2000");
        request.setTerminalType("keyed");
        request.setCardNumber(card);
        // The expiry is December of next year as MMYY, so the card is valid whenever the test
        // runs; %02d keeps the leading zero, so a year ending in 05 gives 1205.
        request.setExpDate(String.format("12%02d", (Year.now().getValue() + 1) % 100));
        return request;
    }

    /** A SALE whose card data the named terminal reads. */
    static PaymentRequest terminalSale(String terminalType, String amount) {
        PaymentRequest request = request("SALE", amount, null);
        request.setTerminalType(terminalType);
        // The reader supplies the card data, so no keyed number or expiry goes with the request.
        request.setExpDate(null);
        return request;
    }

    private PaymentResponse run(PaymentRequest request, boolean testMode) throws Exception {
        // Reset first, so the statuses and the awaited response belong to this transaction only.
        callback.reset();
        payGuardian.processTransaction(request, testMode);
        return callback.awaitResponse();
    }

    private PaymentResponse followUp(String transType, String refNum) throws Exception {
        // The follow-up amount is always 10.00; only the reference number ties it to the earlier
        // transaction.
        PaymentRequest request = request(transType, "10.00", null);
        request.setPnRefNum(refNum);
        return run(request, true);
    }

    @Test
    public void keyedSaleIsApprovedThroughEitherEndpoint() throws Exception {
        // Both modes must end in the same approval, and a keyed sale never reports
        // CONNECTING_TO_TERMINAL.
        for (boolean testMode : new boolean[] {true, false}) {
            PaymentRequest sale = request("SALE", "12.34", VISA);
            PaymentResponse response = run(sale, testMode);
            assertEquals(asList(TRANSACTION_STARTING, PROCESSING, COMPLETED), callback.statuses);
            assertEquals("00000", response.getResultCode());
            assertNotNull(response.getRefNum());
            assertNotNull(response.getAuthCode());
            assertEquals("12.34", response.getApprovedAmount());
            assertEquals("************1111", response.getBogusAccountNumber());
            assertEquals(sale.getInvNum(), response.getExtData().getReceiptTagData().getInvoice());
            assertEquals("************1111", response.getExtData().getReceiptTagData().getMaskedCard());
            assertTrue(GatewayStandIn.lastRequest().contains("<OriginatingTechnologySource>PGAv2.2.5|"));
        }
    }

    @Test
    public void tokenAddThenSaleWithOnlyTheToken() throws Exception {
        // TOKENADD carries no amount, and the returned token keeps the card's last four digits.
        PaymentResponse added = run(request("TOKENADD", null, VISA), true);
        assertEquals("00000", added.getResultCode());
        assertTrue(added.getToken().endsWith("1111"));

        PaymentRequest sale = request("SALE", "5.00", null);
        // The terminal type and expiry are cleared, so the token is the only card data sent.
        sale.setTerminalType(null);
        sale.setExpDate(null);
        sale.setToken(added.getToken());
        PaymentResponse charged = run(sale, true);
        assertEquals("00000", charged.getResultCode());
        assertEquals("5.00", charged.getApprovedAmount());
        assertEquals("************1111", charged.getBogusAccountNumber());
    }

    @Test
    public void followUpsFindEarlierTransactionsByRefNum() throws Exception {
        String sale = run(request("SALE", "20.00", VISA), true).getRefNum();
        // The first VOID answers with the sale's own 20.00, not the follow-up's 10.00; voiding the
        // same reference again gives 20004.
        assertEquals("20.00", followUp("VOID", sale).getApprovedAmount());
        assertEquals("20004", followUp("VOID", sale).getResultCode());

        String refundable = run(request("SALE", "20.00", VISA), true).getRefNum();
        PaymentResponse refund = followUp("REFUND", refundable);
        assertEquals("00000", refund.getResultCode());
        // A 10.00 refund against a 20.00 sale is approved for 10.00, so partial refunds go
        // through.
        assertEquals("10.00", refund.getApprovedAmount());

        String auth = run(request("SALE_AUTH", "30.00", VISA), true).getRefNum();
        assertEquals("00000", followUp("CAPTURE", auth).getResultCode());
        // REVERSAL targets a fresh 7.00 sale, not one already voided or refunded.
        assertEquals("00000", followUp("REVERSAL", run(request("SALE", "7.00", VISA), true).getRefNum()).getResultCode());

        // Batch and merchant requests carry amount 0 and no card.
        PaymentResponse batch = run(request("CAPTURE_ALL", "0", null), true);
        assertEquals("00000", batch.getResultCode());
        assertTrue(batch.getResultTxt().startsWith("Batch closed"));
        assertEquals("00000", run(request("MERCHANT_INFO", "0", null), true).getResultCode());
    }

    @Test
    public void giftCardKeepsItsBalanceThroughActivateSaleAndDeactivate() throws Exception {
        // Each list holds the result code, submitted, approved and remaining amounts. Activation
        // loads 25.00, a balance inquiry approves 0.00 and leaves the balance unchanged, and a
        // 10.00 sale leaves 15.00.
        assertEquals(asList("00000", "25.00", "25.00", "25.00"), gift("ACTIVATE", "25.00", false));
        assertEquals(asList("00000", "1.00", "0.00", "25.00"), gift("BALANCEINQUIRY", "1.00", false));
        assertEquals(asList("00000", "10.00", "10.00", "15.00"), gift("SALE", "10.00", false));
        // RecordingCallback keeps the last response until the next reset, so this reads the 10.00
        // sale's reference again for the void at the end.
        String sale = callback.awaitResponse().getRefNum();
        // Without partial authorization, a 20.00 sale on 15.00 is declined with no approved
        // amount; with it, 15.00 is approved and 0.00 remains.
        assertEquals(asList("00012", "20.00", null, "15.00"), gift("SALE", "20.00", false));
        assertEquals(asList("00000", "20.00", "15.00", "0.00"), gift("SALE", "20.00", true));
        assertEquals("00000", gift("DEACTIVATE", "1.00", false).get(0));
        // A deactivated card declines even a balance inquiry, and the message shows the masked
        // number.
        assertEquals(asList("00012", "1.00", null, "0.00"), gift("BALANCEINQUIRY", "1.00", false));
        assertEquals("Declined: Gift card ************1234 is inactive.", callback.awaitResponse().getResultTxt());
        assertEquals("00000", gift("REACTIVATE", "1.00", false).get(0));
        // Reactivation keeps the 0.00 balance rather than restoring the 25.00 loaded at
        // activation.
        assertEquals(asList("00000", "1.00", "0.00", "0.00"), gift("BALANCEINQUIRY", "1.00", false));

        PaymentRequest voidSale = request("VOID", "10.00", null);
        voidSale.setTenderType("GIFT");
        voidSale.setPnRefNum(sale);
        assertEquals("00000", run(voidSale, true).getResultCode());
        // Voiding the 10.00 sale returns that amount to the card, so the remaining balance goes
        // from 0.00 to 10.00.
        assertEquals("10.00", gift("BALANCEINQUIRY", "1.00", false).get(3));
    }

    /** A keyed GIFT request on one card: result code, submitted, approved and remaining amount. */
    private List<String> gift(String transType, String amount, boolean partial) throws Exception {
        // Every call uses the same card, so the balance carries from one call to the next.
        PaymentRequest request = request(transType, amount, "6006490000001234");
        request.setTenderType("GIFT");
        request.setPartialAuthorization(partial);
        PaymentResponse response = run(request, true);
        return asList(response.getResultCode(), response.getSubmittedAmount(), response.getApprovedAmount(),
                response.getRemainingAmount());
    }

    @Test
    public void cardFailingLuhnIsDeclined() throws Exception {
        PaymentResponse response = run(request("SALE", "1.00", "4111111111111112"), true);
        assertEquals("00012", response.getResultCode());
        assertEquals("Declined: Card number fails the Luhn check.", response.getResultTxt());
    }

    @Test
    public void unknownReferenceNumberGetsTheErrorResponse() throws Exception {
        PaymentResponse response = followUp("VOID", "999");
        // Here the gateway sends an ErrorResponse, whose code and description become the result
        // code and text.
        assertEquals("20002", response.getResultCode());
        assertEquals("Unknown reference number 999.", response.getResultTxt());
    }

    @Test
    public void unreachableGatewayEndsInAnErrorResponse() throws Exception {
        String endpoint = System.getProperty(BridgeCommSoapService.ENDPOINT_PROPERTY);
        // Nothing listens on port 1, so the connection fails; the SDK then reports ERROR before
        // COMPLETED, with result E0018.
        System.setProperty(BridgeCommSoapService.ENDPOINT_PROPERTY, "https://localhost:1/PaymentService/RequestHandler.svc");
        try {
            PaymentResponse response = run(request("SALE", "1.00", VISA), true);
            assertEquals(asList(TRANSACTION_STARTING, PROCESSING, ERROR, COMPLETED), callback.statuses);
            assertEquals("E0018", response.getResultCode());
        } finally {
            // The endpoint is a JVM-wide property, so it is restored even when an assertion fails;
            // otherwise later tests would hit port 1.
            System.setProperty(BridgeCommSoapService.ENDPOINT_PROPERTY, endpoint);
        }
    }

    @Test
    public void serviceSendsAResubmittedEntityWithTheSameAmount() throws Exception {
        PaymentRequestEntity entity = ConversionUtil.getInstance().requestToRequestEntity(request("SALE", "3.00", VISA));
        // Replies are appended by the service's listener and read by the polling loop below.
        List<PaymentReponseEntity> replies = new CopyOnWriteArrayList<>();
        PaymentProcessServiceImpl service = new PaymentProcessServiceImpl(replies::add);
        // Sends the same entity twice. Each pass waits up to 30 s for one more reply but does not
        // fail on timeout, so a missing reply shows up as an error from replies.get(1).
        for (int sent = 1; sent <= 2; sent++) {
            service.processBridgeCommTransaction(entity, BridgeCommSoapService.MODE_TEST);
            for (long end = System.currentTimeMillis() + 30000; replies.size() < sent && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        // The second reply still authorizes 3.00, so the first send did not change the entity's
        // amount.
        assertEquals("3.00", replies.get(1).getAuthorizedAmount());
        // A service built without a listener takes a reply without failing.
        new PaymentProcessServiceImpl().bridgeCommServiceCompleted(
                XmlUtil.getInstance().encodeBase64("<ErrorResponse><ResponseCode>20002</ResponseCode></ErrorResponse>"));
    }

    @Test
    public void noNetworkEndsInAnErrorAndSendsNothing() throws Exception {
        assertEquals("00000", run(request("SALE", "1.00", VISA), true).getResultCode());
        int sent = GatewayStandIn.requestCount();
        // With no active network, ConnectionManager reports none, so the SDK fails before
        // PROCESSING.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        PaymentResponse response = run(request("SALE", "1.00", VISA), true);
        assertEquals(asList(TRANSACTION_STARTING, ERROR, COMPLETED), callback.statuses);
        assertEquals("E0011", response.getResultCode());
        assertEquals("No network connection.", response.getResultTxt());
        assertEquals(sent, GatewayStandIn.requestCount());
    }
}
