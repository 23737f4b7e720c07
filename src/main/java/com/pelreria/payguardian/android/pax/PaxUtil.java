/*
 * Drives a card terminal over Bluetooth RFCOMM with framed request packets. connect opens a socket
 * to a bonded device whose name has the MPOS- prefix and starts an InputStreamReader thread, whose
 * dataRead callback appends received bytes to responseBuffer at tail. The command methods write a
 * packet from createPacket and wait for a 0x06 byte at head. Some of them then wait for a full
 * reply frame and read it with getPacketBody; they answer with sendAck and clear the buffer with
 * resetBuffer. connect must succeed first, since the commands write to clientOutputStream, and
 * close tears the link down.
 */
package com.pelreria.payguardian.android.pax;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class PaxUtil implements InputStreamListener
{
    private static final String NAME = "PayGuardian";
    private static final UUID MY_UUID = UUID.fromString("9797134a-ab7b-49d1-81ef-44b54b9f7eef");
    private static final UUID PAXUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Appended to every command string this class sends.
     */
    private static final String SESSION_KEY = "D180EMDK";

    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice paxDevice = null;
    private BluetoothSocket mySock;
    private OutputStream clientOutputStream;
    private InputStream clientInputStream;
    private InputStreamReader reader;
    private Thread readerThread = null;
    /**
     * Written only by dataRead on the reader thread: tail is the end of received data and head the
     * next byte the command methods will parse. resetBuffer clears all three after each command,
     * so every exchange parses from index 0.
     */
    private volatile byte[] responseBuffer = new byte[10 * 1024];
    private volatile int head = 0;
    private volatile int tail = 0;
    private int sequence = 1;   // increments with each packet created
    private static PaxUtil instance = null;

    public static PaxUtil getInstance() {
        if (instance == null) {
            instance = new PaxUtil();
        }

        return instance;
    }

    private PaxUtil() {

    }

    /**
     * Tries bonded devices whose name starts with MPOS- in the set's iteration order and keeps the
     * first whose socket connects; a failed socket is closed and the next device is tried. Returns
     * false when nothing is bonded or no such device connects, leaving the streams unset.
     */
    public boolean connect()
    {
        boolean success = false;
        // Query paired devices

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0)
        {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName = device.getName();
                String deviceHardwareAddress = device.getAddress();
                device.getBluetoothClass();
                device.getUuids();

                if (deviceName.startsWith("MPOS-"))
                {
                    paxDevice = mBluetoothAdapter.getRemoteDevice(deviceHardwareAddress);
                    if (paxDevice != null)
                    {
                        mySock = null;
                        try
                        {
                            // Cancel discovery before connecting
                            mBluetoothAdapter.cancelDiscovery();

                            mySock = paxDevice.createInsecureRfcommSocketToServiceRecord(PAXUUID);
                            mySock.connect();

                            if (mySock.isConnected()) {
                                System.out.println("ok");

                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                clientOutputStream = mySock.getOutputStream();
                                clientInputStream = mySock.getInputStream();

                                reader = new InputStreamReader(clientInputStream);
                                reader.addChangeListener(this);
                                readerThread = new Thread(reader);
                                readerThread.start();
                                success = true;
                                break;
                            }
                        } catch (IOException connectException) {
                            connectException.printStackTrace();
                            try {
                                if (mySock != null) {
                                    mySock.close();
                                }
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return success;
    }

    /**
     * The zero fill matters as much as the index reset: isReplyFrameIn and getPacketBody read
     * bytes past tail as 0, so leftovers from the last exchange would otherwise be taken for a
     * length or a body. It is synchronized with dataRead so an append can't land mid-reset.
     */
    private synchronized void resetBuffer()
    {
        Arrays.fill(responseBuffer, (byte)0);
        head = 0;
        tail = 0;
    }

    /**
     * Answers the device with the same 0x06 byte the command methods wait for; a failed write is
     * only printed.
     */
    private void sendAck()
    {
        byte[] ack = new byte[1];
        ack[0] = (byte)0x06;
        try {
            clientOutputStream.write(ack);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * XOR of len bytes from offset; 0x92 then 0x06 gives 0x94. createPacket starts at index 1, so
     * STX stays out of the check.
     */
    private byte calculateLRC(byte[] data, int offset, int len)
    {
        byte lrc = 0;
        for (int i=0; i<len; i++) {
            lrc ^= data[i + offset];
        }

        return lrc;
    }
    private void manageMyConnectedSocket(BluetoothSocket socket)
    {
        System.out.println("ok");
    }

    /**
     * Runs on the reader thread, synchronized with resetBuffer. Bytes beyond the free space are
     * dropped, so once tail reaches 10240 nothing more is stored until resetBuffer.
     */
    public synchronized void dataRead(byte[] bytes, int len)
    {
        // Append the received bytes to the response buffer, as far as it has room
        int count = Math.min(len, responseBuffer.length - tail);
        // With tail at 10200, a 100-byte chunk gives count 40: tail becomes 10240 and the other 60
        // bytes are lost; after that count is 0.
        if (count > 0) {
            System.arraycopy(bytes, 0, responseBuffer, tail, count);
            tail += count;
        }
    }

    /**
     * Frame: STX, module, function, body length as two big-endian bytes, body, LRC. A 3-byte body
     * gives a 9-byte packet with length bytes 0 and 3; a 300-byte body gives 1 and 44. The body
     * uses the platform default charset, so the length counts bytes. sequence is bumped
     * afterwards, so callers embed the value from before.
     */
    private byte[] createPacket(String content, byte modCmd, byte funcCmd)
    {
        // Allocate enough bytes for packet structure
        byte[] body = content.getBytes();
        byte[] packet = new byte[body.length + 6];

        packet[0] = 2; // STX
        packet[1] = modCmd;
        packet[2] = funcCmd;
        packet[3] = (byte)(body.length / 256);
        packet[4] = (byte)(body.length % 256);

        System.arraycopy(body, 0, packet, 5, body.length);

        packet[5 + body.length] = calculateLRC(packet, 1, 4+body.length);

        sequence++;

        return packet;
    }


    /**
     * Returns {expiry, card data, entry method}. Each slot stays null when no ACK arrives within
     * 20 s, no body is found, or the body doesn't start with success. The reply frame gets its own
     * fresh 20 s, and the buffer is reset on every path before returning.
     */
    public String[] readCardData(String amount)
    {
        String[] ret = new String[3];   // exp, card, type

        String packetString = "readCardData|"+sequence+"|"+SESSION_KEY+"|Credit Sale|"+amount+"||256|20000|$"+amount+"|";
        byte[] packet = createPacket(packetString, (byte)0x92, (byte)0x06);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        // Polls without sleeping. A first byte other than 0x06 is only looked at, never skipped,
        // so it keeps the loop running until the deadline.
        long timeout = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            timeout = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < timeout) {
                // Stops waiting once the whole reply frame is in.
                if (!isReplyFrameIn()) {
                    SystemClock.sleep(100);
                } else {
                    break;
                }
            }


            // Runs even after a timeout. Bytes not yet received read as 0, so an incomplete frame
            // yields a body padded with zero characters, or null when its length bytes never
            // arrived.
            String rxBody = getPacketBody();
            if (rxBody != null) {
                if (rxBody.startsWith("success")) {
                    // split drops trailing empty fields. Field 2 is the entry method and field 4
                    // the expiry, and the swipe branch reads field 8, so that branch needs at
                    // least nine fields.
                    String[] replyFields = rxBody.split("\\|");
                    String method = replyFields[2];
                    ret[2] = method;
                    String exp = replyFields[4];

                    if (!"0".equals(method)) {
                        // must be chip reader or NFC
                        String tag5a = null;
                        // Takes the first field from index 5 on that starts with 5A and keeps it
                        // from the fifth character, e.g. 5A081234 gives 1234; if there is none,
                        // ret[1] stays null.
                        for (int i=5; i<replyFields.length; i++) {
                            String tag = replyFields[i];
                            if (tag != null && tag.startsWith("5A")) {
                                tag5a = tag;
                                break;
                            }
                        }

                        if (tag5a != null) {
                            char[] chars = tag5a.toCharArray();
                            int len = chars.length;
                            String pan = new String(chars, 4, len - 4);
                            ret[1] = pan;
                        }
                    } else {
                        // Handle swipe
                        String track2 = replyFields[8];
                        // Field 8 is returned wrapped in ; and ?, e.g. abc becomes ;abc?.
                        track2 = ";" + track2 + "?";
                        ret[1] = track2;
                    }

                    ret[0] = exp;
                }
            }

            sendAck();
        }

        resetBuffer();

        return ret;
    }

    /**
     * Sends message1 and message2, waits up to 2 s only for the ACK and answers it. Any reply that
     * follows is thrown away by resetBuffer, so the caller learns nothing of the outcome.
     */
    public void promptMessage(String message1, String message2)
    {
        String packetStr = "promptMessage|"+sequence+"|"+SESSION_KEY+"|"+message1+"|"+message2 + "|||FALSE|20000";
        byte[] packet = createPacket(packetStr, (byte)0x92, (byte)0x04);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        long timeout = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            sendAck();
        }

        resetBuffer();
    }

    /**
     * Same exchange as promptMessage; the second text field is always Remove Card.
     */
    public void removeCard(String message)
    {
        String packetStr = "removeCard|"+sequence+"|"+SESSION_KEY+"|"+message+"|Remove Card";
        byte[] packet = createPacket(packetStr, (byte)0x92, (byte)0x15);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        long timeout = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            sendAck();
        }

        resetBuffer();
    }

    /**
     * Sends close, then closes the socket and stops the reader. The finally block clears the
     * connection state even if closing throws, so connect() must run again before any other
     * command. Without a connection there is nothing to close.
     */
    public void close()
    {
        if (clientOutputStream == null) {
            return;
        }
        String packetStr = "close|"+sequence+"|"+SESSION_KEY;
        byte[] packet = createPacket(packetStr, (byte)0x92, (byte)0x02);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        long timeout = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            sendAck();
        }

        resetBuffer();

        try {
            mySock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Stop the reader and drop the connection state
            reader.stop();
            clientInputStream = null;
            clientOutputStream = null;
            readerThread = null;
            reader = null;
            paxDevice = null;
            mySock = null;
        }
    }

    /**
     * Sends the key with a literal 1 as the sequence field, though createPacket still advances the
     * counter. Returns true only if the reply body starts with success. The reply wait reuses the
     * 2 s ACK deadline. If nothing past the ACK has arrived by then, the length reads 0,
     * getPacketBody returns null and the result is false.
     */
    public boolean setSessionKey()
    {
        boolean success = false;

        String packetStr = "setSessionKey|1|"+SESSION_KEY;
        byte[] packet = createPacket(packetStr, (byte)0x92, (byte)0x14);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        long timeout = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            // Waits for the whole reply frame, as readCardData does.
            while (!isReplyFrameIn() && System.currentTimeMillis() < timeout) {
                SystemClock.sleep(10);
            }
            String rxBody = getPacketBody();
            if (rxBody != null) {
                if (rxBody.startsWith("success")) {
                    success = true;
                }
            }

            sendAck();
        }

        resetBuffer();

        return success;
    }

    /**
     * Returns true when the reply starts with success or contains Already open, so an already open
     * session counts as success; it waits the same way setSessionKey does.
     */
    public boolean open()
    {
        boolean success = false;

        String packetStr = "open|"+sequence+"|"+"APP2"+"|0|"+SESSION_KEY;
        byte[] packet = createPacket(packetStr, (byte)0x92, (byte)0x01);
        try {
            clientOutputStream.write(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Wait for the device ACK
        boolean didAck = false;
        long timeout = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < timeout) {
            if (tail > 0) {
                byte b = responseBuffer[head];
                if (b == 0x06) {
                    head++;
                    didAck = true;
                    break;
                }
            }
        }

        if (didAck) {
            // Waits for the whole reply frame, as readCardData does.
            while (!isReplyFrameIn() && System.currentTimeMillis() < timeout) {
                SystemClock.sleep(10);
            }
            String rxBody = getPacketBody();
            if (rxBody != null) {
                if (rxBody.startsWith("success") || rxBody.contains("Already open")) {
                    success = true;
                }
            }

            System.out.println("test");
            sendAck();
        }

        resetBuffer();

        return success;
    }

    /**
     * After STX, module, function and the two length bytes, skips four more bytes and returns the
     * next length-4 bytes as text. With head 1 and length 20, the body is bytes 10 to 25, the LRC
     * at 26 is not read, and head ends at 10.
     */
    private String getPacketBody()
    {
        String dataStr = null;

        // Reads one packet from the response buffer starting at head and advances head past it
        if (head < 0 || head + 9 > responseBuffer.length) {
            return null;
        }

        byte b = responseBuffer[head];
        head++;

        byte modCommand = responseBuffer[head];
        head++;

        byte funcCommand = responseBuffer[head];
        head++;

        byte len[] = new byte[2];
        System.arraycopy(responseBuffer, head, len, 0, 2);
        int length = shortFromByteArray(len, 0);
        head += 2;

        head += 4;  // skip the next 4 bytes, not part of the returned body

        // A length under 4, such as 0 from bytes not yet received, gives null; the bound is the
        // array size, not tail.
        if (length < 4 || length - 4 > responseBuffer.length - head) {
            return null;
        }

        byte[] data = new byte[length-4];
        System.arraycopy(responseBuffer, head, data, 0, length-4);
        dataStr = new String(data);

        return dataStr;
    }

    /**
     * True once the whole reply frame at head is in: STX, module, function, the two length bytes,
     * that many bytes and the LRC. Bytes not yet received read as 0.
     */
    private boolean isReplyFrameIn()
    {
        // With head 1 and length 20, this needs tail of at least 27. The length bytes lie below
        // head+6, so once tail reaches head+6 they are real data; before that they read 0.
        return tail >= head + 6 + shortFromByteArray(responseBuffer, head + 3);
    }

    /**
     * Big-endian: 0x01 0x2C gives 300. The cast to short makes a first byte of 0x80 or more
     * negative.
     */
    private short  shortFromByteArray(byte[] from, int offset)
    {
        return (short) ( (from[offset] << 8) & 0xFF00 | ( from[offset+1] & 0xFF) );
    }
}
