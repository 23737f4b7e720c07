/*
 * Checks Ingenico_FileWrite and the non-payment commands of Ingenico_RBA_Messages by reading back
 * what they left in RBA_API: the messages sent and the request parameters set. Before each call
 * the test sets the response parameters that the code reads as the terminal's answer. Every test
 * starts from RBA_API.reset, and download resets again, so the counts and values checked after a
 * call belong to that call alone. The command test runs in order: calls with the link down, then
 * connect, then each command across its status codes, and the sent-message totals at the end add
 * up every call made after connecting.
 */
package com.pelreria.payguardian.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelreria.payguardian.android.device.rba.Ingenico_FileWrite;
import com.pelreria.payguardian.android.device.rba.Ingenico_RBA_Messages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/** Ingenico terminal commands beyond payment, with the test answering as the terminal. */
@RunWith(RobolectricTestRunner.class)
public class RbaCommandTest {

    @Before
    public void resetTerminal() {
        RBA_API.reset();
    }

    /**
     * Builds a file of the given size filled with 'A' and sets status 0 and the length the
     * terminal reports back, then returns whether DownloadFile accepted the transfer; the length
     * is a string so that a mismatch can be set up.
     */
    private static boolean download(int bytes, String reportedLength) {
        RBA_API.reset();
        RBA_API.SetParam(PARAMETER_ID.P62_RES_STATUS, "0");
        RBA_API.SetParam(PARAMETER_ID.P62_RES_FILE_LENGTH, reportedLength);
        byte[] file = new byte[bytes];
        Arrays.fill(file, (byte) 'A');
        return new Ingenico_FileWrite().DownloadFile(new ByteArrayInputStream(file), "LOGO.PCX",
                Ingenico_FileWrite.EncodeFormat.encode7bit, false, true);
    }

    /**
     * Counts every occurrence of id in the sent-message list, so each send of the same message is
     * counted.
     */
    private static int sent(MESSAGE_ID id) {
        return Collections.frequency(RBA_API.getSentMessages(), id);
    }

    /**
     * Reads the first value held for the parameter; after a multi-record download it gives the
     * last record's values, so each request's value replaces the one before it.
     */
    private static String param(PARAMETER_ID id) {
        return RBA_API.getParamValues(id).get(0);
    }

    @Test
    public void downloadFileSendsRecordsAndChecksTheReportedLength() {
        // A short file goes as one record of type 0.
        assertTrue(download(100, "100"));
        assertEquals(1, sent(MESSAGE_ID.M62_FILE_WRITE));
        assertEquals("0", param(PARAMETER_ID.P62_REQ_RECORD_TYPE));
        assertEquals("LOGO.PCX", param(PARAMETER_ID.P62_REQ_FILE_NAME));
        // The 100 'A' bytes come out as 100 characters of file data in that one record.
        assertEquals(100, param(PARAMETER_ID.P62_REQ_FILE_DATA).length());

        // 9000 bytes fill two records of 4063 and end with a last record (type 3) of 874.
        assertTrue(download(9000, "9000"));
        // Two full records carry 4063 + 4063 = 8126 bytes, which leaves 9000 - 8126 = 874 for the
        // third, so three writes are counted.
        assertEquals(3, sent(MESSAGE_ID.M62_FILE_WRITE));
        assertEquals("3", param(PARAMETER_ID.P62_REQ_RECORD_TYPE));
        // The segment number has two digits, and the last record sent is the third, so it reads
        // 03.
        assertEquals("03", param(PARAMETER_ID.P62_REQ_SEGMENT_NBR));
        assertEquals(874, param(PARAMETER_ID.P62_REQ_FILE_DATA).length());

        // A length other than the one sent fails, for one record and for several.
        assertFalse(download(100, "99"));
        assertFalse(download(9000, "8999"));
        // The failing 9000-byte download still counts three writes since its own reset, so the
        // reported length is compared only after every record has gone out.
        assertEquals(3, sent(MESSAGE_ID.M62_FILE_WRITE));
    }

    @Test
    public void terminalCommandsGiveTheirResultForEachStatus() {
        // It is built with null and is not yet connected, so each command must give its no-link
        // result.
        Ingenico_RBA_Messages rba = new Ingenico_RBA_Messages(null);
        // With the link down nothing is sent and there is no result.
        assertNull(rba.MSG60_ConfigWrite("0007", "0006", "0"));
        assertNull(rba.MSG61_ConfigRead("0007", "0006"));
        assertFalse(rba.MSG28_SetVariable("1", "00398", "4111111111111111"));
        assertNull(rba.MSG29_GetVariable("00398"));
        assertFalse(rba.MSG34_SaveRestoreState("0"));
        // None of the five calls reached RBA_API while the link was down.
        assertTrue(RBA_API.getSentMessages().isEmpty());

        // Connecting over USB with the other arguments null is enough for the commands below to be
        // sent.
        rba.connect("USB", null, null, null, null);
        assertEquals(RBA_API.ConnectionStatus.CONNECTED, RBA_API.GetConnectionStatus());

        // Terminal capabilities carry both tags: the application identifier and 9F33.
        rba.MSG3307_EmvTerminalCapabilites();
        // The tag parameter holds both values, and the list is compared whole, including their
        // order.
        assertEquals(Arrays.asList("T84:07:hA0000000031010", "T9F33:03:hE008C0"),
                RBA_API.getParamValues(PARAMETER_ID.P33_07_RES_EMV_TAG));

        // Configuration write and read: status 2 is success, 1, 3, 4, 5 and 9 are failures.
        RBA_API.SetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER, "1");
        // The read's data value stays 1 on every pass and only the status changes, so a read
        // returns 1 on status 2 and null otherwise.
        for (String status : new String[] {"1", "2", "3", "4", "5", "9"}) {
            RBA_API.SetParam(PARAMETER_ID.P60_RES_STATUS, status);
            RBA_API.SetParam(PARAMETER_ID.P61_RES_STATUS, status);
            // The status string is the assertion message, so a failure names the pass it came
            // from.
            assertEquals(status, "2".equals(status), rba.MSG60_ConfigWrite("0007", "0006", "0"));
            assertEquals(status, "2".equals(status) ? "1" : null, rba.MSG61_ConfigRead("0013", "0014"));
        }
        // These request values come from the last pass and show that the arguments reach the
        // request unchanged.
        assertEquals("0007", param(PARAMETER_ID.P60_REQ_GROUP_NUM));
        assertEquals("0006", param(PARAMETER_ID.P60_REQ_INDEX_NUM));
        assertEquals("0", param(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM));
        assertEquals("0013", param(PARAMETER_ID.P61_REQ_GROUP_NUM));
        assertEquals("0014", param(PARAMETER_ID.P61_REQ_INDEX_NUM));

        // Set and get variable: status 2 is success, 3 to 6 are failures.
        RBA_API.SetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA, "4111111111111111");
        // The variable data stays fixed, so MSG29 returns it only when its status is 2.
        for (String status : new String[] {"2", "3", "4", "5", "6"}) {
            RBA_API.SetParam(PARAMETER_ID.P28_RES_STATUS, status);
            RBA_API.SetParam(PARAMETER_ID.P29_RES_STATUS, status);
            assertEquals(status, "2".equals(status), rba.MSG28_SetVariable("1", "00398", "4111111111111111"));
            assertEquals(status, "2".equals(status) ? "4111111111111111" : null, rba.MSG29_GetVariable("00398"));
        }
        assertEquals("00398", param(PARAMETER_ID.P28_REQ_VARIABLE_ID));
        assertEquals("4111111111111111", param(PARAMETER_ID.P28_REQ_VARIABLE_DATA));
        assertEquals("00398", param(PARAMETER_ID.P29_REQ_VARIABLE_ID));
        // Response type 9 asks for no answer: success without a status (the last one set is 6).
        assertTrue(rba.MSG28_SetVariable("9", "00398", "0"));

        // Save and restore state: 0 is success, 1 (nothing saved) and 9 (error) are failures.
        for (String result : new String[] {"0", "1", "9"}) {
            RBA_API.SetParam(PARAMETER_ID.P34_RES_RESULT, result);
            assertEquals(result, "0".equals(result), rba.MSG34_SaveRestoreState("1"));
        }
        // The action argument 1 reaches the request parameter as given.
        assertEquals("1", param(PARAMETER_ID.P34_REQ_ACTION));

        assertEquals(6, sent(MESSAGE_ID.M60_CONFIGURATION_WRITE));
        assertEquals(6, sent(MESSAGE_ID.M61_CONFIGURATION_READ));
        // Five passes plus the response type 9 call give six set-variable sends, while
        // get-variable was called only five times.
        assertEquals(6, sent(MESSAGE_ID.M28_SET_VARIABLE));
        assertEquals(5, sent(MESSAGE_ID.M29_GET_VARIABLE));
        assertEquals(3, sent(MESSAGE_ID.M34_STATE_SAVE_RESTORE));
    }
}
