/*
 * Implements PayGuardianCallback for the tests, keeping every status with its details, the number
 * of keyed fallbacks, the EMV application list and the final response. Tests call reset before
 * each transaction and awaitResponse after it; awaitResponse drives the main looper until
 * transactionResponse has run.
 */
package com.pelreria.payguardian.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelreria.payguardian.android.model.PaymentResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Records what PayGuardian reports to the app; awaitResponse idles the main looper until it ends. */
public class RecordingCallback implements PayGuardianCallback {

    /**
     * Copy-on-write lists let the test thread read and compare them while callbacks add to them.
     */
    public final List<PayGuardianStatus> statuses = new CopyOnWriteArrayList<>();
    public final List<String> details = new CopyOnWriteArrayList<>();
    public final AtomicInteger keyedFallbacks = new AtomicInteger();
    public volatile ArrayList<String> applications;
    private volatile boolean responded;
    private volatile PaymentResponse response;

    @Override
    public void transactionResponse(PaymentResponse paymentResponse) {
        // The response is stored before the volatile flag is set, so once awaitResponse sees
        // responded it reads this response.
        response = paymentResponse;
        responded = true;
    }

    @Override
    public void statusUpdated(PayGuardianStatus status, String additionalDetails) {
        statuses.add(status);
        details.add(additionalDetails);
    }

    @Override
    public void keyedFallback() {
        keyedFallbacks.incrementAndGet();
    }

    @Override
    public void selectEmvApplication(ArrayList<String> applications) {
        this.applications = applications;
    }

    /** Clears what was recorded, for the next transaction on the same PayGuardian. */
    public void reset() {
        statuses.clear();
        details.clear();
        keyedFallbacks.set(0);
        applications = null;
        response = null;
        responded = false;
    }

    /** Idles the main looper (from the test's main thread) until the response arrives, at most 30 s. */
    public PaymentResponse awaitResponse() throws InterruptedException {
        // The deadline is 30000 ms, and on failure the message lists the statuses seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!responded) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No response; statuses " + statuses);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return response;
    }
}
