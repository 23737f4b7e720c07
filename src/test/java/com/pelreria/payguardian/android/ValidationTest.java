/*
 * Checks that PayGuardian rejects invalid requests with the right ErrorCode. process builds a
 * keyed CREDIT SALE that passes validation, applies one change, runs it on a new PayGuardian and
 * waits for the response. Each case then compares the result code and text with its expected
 * ErrorCode.
 */
package com.pelreria.payguardian.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Consumer;

/** A request that fails validation ends with ERROR, COMPLETED and the ErrorCode; nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    private final RecordingCallback callback = new RecordingCallback();

    /**
     * Each call resets the shared callback and builds a new Activity and PayGuardian, so one
     * case's statuses never reach the next.
     */
    private PaymentResponse process(Consumer<PaymentRequest> change) throws InterruptedException {
        callback.reset();
        PaymentRequest request = new PaymentRequest("INV1", null, "10.00", null, null, "CREDIT", "SALE",
                "user", "pass", "1000", "2000", null, "4111111111111111", null, "1230", null,
                "keyed", false, false);
        change.accept(request);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PayGuardian(activity, activity, callback).processTransaction(request, true);
        return callback.awaitResponse();
    }

    @Test
    public void wrongTenderTypeEndsInErrorAndNothingIsSent() throws InterruptedException {
        // Lowercase credit fails, so the tender type must match in case.
        PaymentResponse r = process(request -> request.setTenderType("credit"));
        assertEquals(Arrays.asList(PayGuardianStatus.TRANSACTION_STARTING, PayGuardianStatus.ERROR,
                PayGuardianStatus.COMPLETED), callback.statuses);
        // E0007 is the result code expected for INVALID_TENDER_TYPE.
        assertEquals("E0007", r.getResultCode());
        assertEquals(ErrorCode.INVALID_TENDER_TYPE.getMessage(), r.getResultTxt());
    }

    @Test
    public void nullRequestReportsFailedValidation() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null request still gets a response through the callback, carrying the
        // VALIDATION_FAILED code.
        new PayGuardian(activity, activity, callback).processTransaction(null, true);
        assertEquals(ErrorCode.VALIDATION_FAILED.getCode(), callback.awaitResponse().getResultCode());
    }

    @Test
    public void eachRuleReportsItsOwnCode() throws InterruptedException {
        // Each case breaks one rule on an otherwise valid request, so the code shows which rule
        // caught it; a one-space invoice fails like a missing one, and VOID or REFUND fail for
        // lacking a reference number.
        Object[][] cases = {
                {(Consumer<PaymentRequest>) q -> q.setTransType("SALES"), ErrorCode.INVALID_TRANSACTION_TYPE},
                {(Consumer<PaymentRequest>) q -> q.setInvNum(" "), ErrorCode.INVALID_INVOICE},
                {(Consumer<PaymentRequest>) q -> q.setAmount(null), ErrorCode.INVALID_AMOUNT},
                {(Consumer<PaymentRequest>) q -> q.setPassword(""), ErrorCode.INVALID_PASSWORD},
                {(Consumer<PaymentRequest>) q -> q.setUsername(null), ErrorCode.INVALID_USERNAME},
                {(Consumer<PaymentRequest>) q -> q.setMerchantAccountCode(""), ErrorCode.INVALID_MERCHANT_ACCOUNT_CODE},
                {(Consumer<PaymentRequest>) q -> q.setMerchantCode(null), ErrorCode.INVALID_MERCHANT_CODE},
                {(Consumer<PaymentRequest>) q -> q.setTransType("VOID"), ErrorCode.INVALID_REFERENCE_NUMBER},
                {(Consumer<PaymentRequest>) q -> q.setTransType("REFUND"), ErrorCode.INVALID_REFERENCE_NUMBER},
                // TOKENADD needs no amount, so the next rule is the one that fails.
                {(Consumer<PaymentRequest>) q -> { q.setTransType("TOKENADD"); q.setAmount(null); q.setPassword(null); },
                        ErrorCode.INVALID_PASSWORD},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            PaymentResponse r = process((Consumer<PaymentRequest>) c[0]);
            ErrorCode expected = (ErrorCode) c[1];
            // The case name is the assertion message, so a failure names its rule.
            assertEquals(expected.name(), expected.getCode(), r.getResultCode());
            assertEquals(expected.getMessage(), r.getResultTxt());
            // No case reaches PROCESSING, because validation ends each one before processing
            // starts.
            assertEquals(expected.name(), false, callback.statuses.contains(PayGuardianStatus.PROCESSING));
        }
    }
}
