/*
 * Runs PAX D180 sales over Bluetooth, with a Terminal thread reading the app's frames from
 * Robolectric's RFCOMM socket and writing framed answers back. ShadowPaxDevice makes the insecure
 * socket call return the same shadow socket that the test builds the Terminal on. Each sale starts
 * the Terminal first, then processes a d180 sale and waits for the callback and the close command.
 * The tests then compare the ordered command names the terminal received, the last gateway request
 * and the result codes.
 */
package com.pelreria.payguardian.android;

import static com.pelreria.payguardian.android.PayGuardianStatus.COMPLETED;
import static com.pelreria.payguardian.android.PayGuardianStatus.ERROR;
import static com.pelreria.payguardian.android.PayGuardianStatus.PROCESSING;
import static com.pelreria.payguardian.android.PayGuardianStatus.TRANSACTION_STARTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.pax.InputStreamReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** PAX D180 over Bluetooth: a thread of the test plays the terminal on Robolectric's socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaxD180Test.ShadowPaxDevice.class)
public class PaxD180Test {

    private static final String VISA = GatewayTransactionTest.VISA;
    /** Next year, two digits: the cards' expiry. */
    private static final String YY = String.format("%02d", (Year.now().getValue() + 1) % 100);

    /** Hands out the shadow's one RFCOMM socket for the insecure call too, so the test can reach it. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPaxDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Routes the insecure call to the secure one, so the app and the Terminal share the
            // single shadow socket.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** Plays the terminal: reads each frame, ACKs it, answers open, setSessionKey and readCardData. */
    static class Terminal extends Thread {
        /**
         * Synchronized because the Terminal thread adds to it while the test thread reads it after
         * join.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        private final InputStream fromApp;
        private final OutputStream toApp;
        private final String cardReply;

        Terminal(BluetoothSocket socket, String cardReply) {
            ShadowBluetoothSocket shadow = shadowOf(socket);
            // The shadow's sink holds what the app writes, and its feeder is what the app reads,
            // so the streams are named from the terminal's side.
            this.fromApp = shadow.getOutputStreamSink();
            this.toApp = shadow.getInputStreamFeeder();
            this.cardReply = cardReply;
            // A daemon thread cannot keep the JVM alive if a test leaves it waiting in next().
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Any byte other than STX is skipped, which is how the app's 0x06 ACKs of
                    // earlier answers are ignored.
                    if (next() != 0x02) {
                        continue; // the app's ACK of a reply
                    }
                    int module = next();
                    int function = next();
                    // Java evaluates the operands left to right, so the first byte read is the
                    // high byte: 0x01 then 0x02 gives a 258-byte body.
                    byte[] body = new byte[next() << 8 | next()];
                    for (int i = 0; i < body.length; i++) {
                        body[i] = (byte) next();
                    }
                    // Only the low byte of the XOR survives the cast, so each length byte enters
                    // once; the body bytes are added next, and STX is never part of the LRC.
                    byte lrc = (byte) (module ^ function ^ (body.length >> 8) ^ body.length);
                    for (byte b : body) {
                        lrc ^= b;
                    }
                    String command = new String(body, StandardCharsets.US_ASCII);
                    // The app's LRC is compared with lrc masked to 0 to 255, because next()
                    // returns an unsigned value while the byte is signed; a mismatch is kept as
                    // "bad LRC: " and then fails the command-name checks.
                    received.add(next() == (lrc & 0xFF) ? command : "bad LRC: " + command);

                    // The ACK and the answer's first bytes, then after a pause the rest of the answer.
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    String name = command.split("\\|")[0];
                    if (name.equals("open") || name.equals("setSessionKey")) {
                        // A card reply of "failure" makes the terminal refuse to open.
                        answer.write(frame(module, function, cardReply.equals("failure") ? cardReply : "success"));
                    } else if (name.equals("readCardData")) {
                        answer.write(frame(module, function, cardReply));
                    }
                    // Commands other than these three get an empty answer, so only the ACK is
                    // written and the pause is skipped.
                    byte[] reply = answer.toByteArray();
                    toApp.write(0x06);
                    // Sending two bytes, waiting 300 ms and then sending the rest makes the app
                    // rebuild one answer from separate reads.
                    toApp.write(reply, 0, Math.min(2, reply.length));
                    toApp.flush();
                    if (reply.length > 2) {
                        Thread.sleep(300);
                        toApp.write(reply, 2, reply.length - 2);
                        toApp.flush();
                    }
                    if (name.equals("close")) {
                        // Reading the final ACK before returning lets the thread end, so the join
                        // in sale() finishes before its 5-second limit.
                        next(); // the app's last ACK
                        return;
                    }
                }
            } catch (IOException | InterruptedException e) {
                // The exception text goes into the list, where it shows up in the command-name
                // comparison as an unexpected entry.
                received.add(e.toString());
            }
        }

        /** The next byte from the app; polled, as the pipe wakes a blocked reader only once a second. */
        private int next() throws IOException, InterruptedException {
            // Polling with a 5 ms sleep keeps the read responsive, and the sleep lets interrupt()
            // end the thread through InterruptedException.
            while (fromApp.available() == 0) {
                Thread.sleep(5);
            }
            return fromApp.read();
        }

        /** STX, module, function, length, four bytes that PaxUtil skips (the length counts them), body, LRC. */
        private static byte[] frame(int module, int function, String text) {
            byte[] body = text.getBytes(StandardCharsets.US_ASCII);
            // 1 STX + 1 module + 1 function + 2 length + 4 skipped bytes + 1 LRC make the 10 extra
            // bytes; "success" gives a 17-byte frame with a length field of 0x00 0x0B.
            byte[] frame = new byte[body.length + 10];
            frame[0] = 0x02;
            frame[1] = (byte) module;
            frame[2] = (byte) function;
            frame[3] = (byte) ((body.length + 4) >> 8);
            frame[4] = (byte) (body.length + 4);
            System.arraycopy(body, 0, frame, 9, body.length);
            // XORs every byte between STX and the LRC slot, which starts at 0 and is left out; the
            // four zero bytes do not change the result.
            for (int i = 1; i < frame.length - 1; i++) {
                frame[frame.length - 1] ^= frame[i];
            }
            return frame;
        }
    }

    private Activity activity;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        GatewayStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // PaxUtil keeps the adapter of the first test; its bonded device and the one shadow socket serve later tests.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("MPOS-18000001");
        shadowOf(adapter).setBondedDevices(Set.of(device));
    }

    /** A d180 SALE of 10.00 with the terminal answering readCardData with cardReply; the commands it got. */
    private List<String> sale(String cardReply, RecordingCallback callback) throws Exception {
        // The Terminal is started on the socket before the sale, so it is already reading when the
        // app connects.
        Terminal terminal = new Terminal(device.createRfcommSocketToServiceRecord(UUID.randomUUID()), cardReply);
        terminal.start();
        PaymentRequest request = GatewayTransactionTest.terminalSale("d180", "10.00");
        try {
            new PayGuardian(activity, activity, callback).processTransaction(request, true);
            callback.awaitResponse();
            // awaitResponse can return before close has arrived, so the join waits for the thread
            // to finish, and interrupt() in finally stops it if five seconds pass.
            terminal.join(5000);
        } finally {
            terminal.interrupt();
        }
        return terminal.received;
    }

    private static String names(List<String> commands) {
        StringBuilder names = new StringBuilder();
        for (String command : commands) {
            names.append(command.split("\\|")[0]).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void swipeGoesToTheGatewayAsTrack2AndTheTerminalShowsApproved() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // The track reaches the gateway with ";" and "?" added; the fifth command, removeCard,
        // carries the text the terminal shows, "Approved", in its fourth field.
        List<String> commands = sale("success|4|0|VISA|12" + YY + "||||" + VISA + "=" + YY + "121011000000000000|", callback);
        assertEquals("00000", callback.awaitResponse().getResultCode());
        assertEquals(asList(TRANSACTION_STARTING, PROCESSING, COMPLETED), callback.statuses);
        String sent = GatewayStandIn.lastRequest();
        assertTrue(sent, sent.contains("<Track2>;" + VISA + "=" + YY + "121011000000000000?</Track2>"));
        assertFalse(sent, sent.contains("<PaymentAccountNumber>"));
        assertEquals("open setSessionKey readCardData promptMessage removeCard close", names(commands));
        assertTrue(commands.get(2), commands.get(2).contains("|Credit Sale|10.00|"));
        assertEquals("Approved", commands.get(4).split("\\|")[3]);
    }

    @Test
    public void chipReadGoesToTheGatewayAsCardNumberAndExpiry() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // The card number and expiry are taken from the chip data in the reply; the gateway gets
        // month then year and no Track2.
        sale("success|4|2|MC|12" + YY + "|5A085454545454545454|5F2403" + YY + "1231|", callback);
        assertEquals("00000", callback.awaitResponse().getResultCode());
        String sent = GatewayStandIn.lastRequest();
        assertTrue(sent, sent.contains("<PaymentAccountNumber>5454545454545454</PaymentAccountNumber>"));
        assertTrue(sent, sent.contains("<ExpirationDate>12" + YY + "</ExpirationDate>"));
        assertFalse(sent, sent.contains("<Track2>"));
    }

    @Test
    public void terminalThatCannotBeReachedEndsInDeviceNotFound() throws Exception {
        // The terminal is paired but switched off: its socket cannot connect.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        RecordingCallback callback = new RecordingCallback();
        // The socket was closed before the sale, so this result comes without a Terminal thread
        // and without a PROCESSING status.
        new PayGuardian(activity, activity, callback).processTransaction(GatewayTransactionTest.terminalSale("d180", "10.00"), true);
        PaymentResponse response = callback.awaitResponse();
        assertEquals("E0012", response.getResultCode());
        assertEquals(asList(TRANSACTION_STARTING, ERROR, COMPLETED), callback.statuses);
    }

    @Test
    public void readerEndsWhenTheStreamFails() throws Exception {
        // Both read and available throw, so whichever the reader polls fails at once.
        InputStreamReader reader = new InputStreamReader(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("closed");
            }

            @Override
            public int available() throws IOException {
                throw new IOException("closed");
            }
        });
        Thread thread = new Thread(reader);
        thread.start();
        thread.join(2000);
        reader.stop();
        // The check comes right after stop(), so the thread must have left its loop on the
        // IOException during the two-second join.
        assertFalse(thread.isAlive());
    }

    @Test
    public void noNetworkOnAnOpenTerminalAnswersTheAppAndClosesTheTerminal() throws Exception {
        // A null active network makes the connection check fail only after the card is read; the
        // terminal still shows "Declined" and gets removeCard and close.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecordingCallback callback = new RecordingCallback();
        List<String> commands = sale("success|4|0|VISA|12" + YY + "||||" + VISA + "=" + YY + "121011000000000000|", callback);
        assertEquals("E0011", callback.awaitResponse().getResultCode());
        assertEquals("open setSessionKey readCardData promptMessage removeCard close", names(commands));
        assertEquals("Declined", commands.get(4).split("\\|")[3]);
    }

    @Test
    public void terminalThatRefusesToOpenAnswersTheAppAndIsClosed() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // The refused open leads straight to removeCard and close, and the app receives E0019.
        assertEquals("open removeCard close", names(sale("failure", callback)));
        assertEquals("E0019", callback.awaitResponse().getResultCode());
    }

    @Test
    public void declinedSaleShowsDeclinedOnTheTerminal() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // This track's card number makes the gateway decline with 00012, and the terminal is still
        // taken through promptMessage, removeCard and close.
        List<String> commands = sale("success|4|0|VISA|12" + YY + "||||4111111111111112=" + YY + "121011000000000000|", callback);
        assertEquals("00012", callback.awaitResponse().getResultCode());
        assertEquals("open setSessionKey readCardData promptMessage removeCard close", names(commands));
        assertEquals("Declined", commands.get(4).split("\\|")[3]);
    }
}
