package com.pelreria.payguardian.android.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelreria.payguardian.android.GatewayStandIn;
import com.pelreria.payguardian.android.PayGuardian;
import com.pelreria.payguardian.android.PayGuardianCallback;
import com.pelreria.payguardian.android.PayGuardianStatus;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: an app, under Robolectric, sends a keyed SALE to the gateway stand-in
 * and prints what PayGuardian reports. Run: mvn -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /**
     * Written only by transactionResponse and read by the wait loop and the final assertion; null
     * means no reply has arrived yet.
     */
    private PaymentResponse response;

    @Test
    public void keyedSale() throws Exception {
        GatewayStandIn.start(); // the stand-in in its own JVM; sets payguardian.gateway.endpoint
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PayGuardian payGuardian = new PayGuardian(activity, activity, new PayGuardianCallback() {
            @Override
            public void statusUpdated(PayGuardianStatus status, String details) {
                System.out.println("status:   " + status);
            }

            @Override
            public void transactionResponse(PaymentResponse r) {
                System.out.println("result:   " + r.getResultCode() + " " + r.getResultTxt());
                System.out.println("refNum:   " + r.getRefNum() + ", auth code " + r.getAuthCode());
                System.out.println("approved: " + r.getApprovedAmount() + " on " + r.getCardType() + " "
                        + r.getBogusAccountNumber());
                System.out.println("invoice:  " + r.getExtData().getReceiptTagData().getInvoice());
                // Storing the reply here is what ends the wait loop after processTransaction.
                response = r;
            }

            @Override
            public void keyedFallback() {
            }

            @Override
            public void selectEmvApplication(ArrayList<String> applications) {
            }
        });

        PaymentRequest sale = new PaymentRequest();
        sale.setTenderType("CREDIT");
        sale.setTransType("SALE");
        sale.setInvNum("1001");
        sale.setAmount("12.34");
        sale.setUsername("user");
        sale.setPassword("secret");
        sale.setMerchantCode("1000");
        sale.setMerchantAccountCode("2000");
        sale.setTerminalType("keyed");
        sale.setCardNumber("4111111111111111");
        sale.setExpDate("1249");
        payGuardian.processTransaction(sale, true);

        // The gateway's reply reaches the callback through the main looper.
        for (int i = 0; i < 3000 && response == null; i++) {
            // idle() runs the tasks queued so far and returns, and the sleep lets the reply arrive
            // between passes. The loop stops at the first reply or after 3000 passes, which is at
            // least 30 seconds of sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("00000", response.getResultCode());
    }
}
