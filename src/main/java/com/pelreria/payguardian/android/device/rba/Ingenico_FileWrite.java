/*
 * Streams an input file to an RBA terminal with the rba_sdk M62 file-write message. DownloadFile
 * sets the encoding, unpack and fast-download parameters. It then calls GetEncodedData repeatedly;
 * each call turns the next run of stream bytes into one escaped block of at most 4064 characters,
 * which is sent with a record type and a two-digit segment number. The raw byte counts of all
 * blocks are summed and, at the end, compared with the file length the terminal reports. The final
 * send uses longer communication timeouts, and each return after that point sets them back to
 * 3000.
 */
package com.pelreria.payguardian.android.device.rba;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import rba_sdk.Comm_Timeout;
import rba_sdk.ERROR_ID;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

public class Ingenico_FileWrite {

    private static final String TAG = Ingenico_FileWrite.class.getCanonicalName();

    /**
     * Selects both the escaping scheme used in GetEncodedData and the value "7" or "8" sent as the
     * encoding-format parameter.
     */
    public enum EncodeFormat {
        encode7bit,
        encode8bit
    }

    /**
     * Records only whether the first message already held the whole file; single triggers the
     * length check right after that first send.
     */
    private enum RecordType {
        single,
        multi
    }

    /**
     * Outcome of one GetEncodedData call: success means the block filled up and more may follow,
     * endOfFile means the stream ended (the block may still carry data), error means read threw
     * IOException.
     */
    private enum EncodedResult {
        success,
        endOfFile,
        error
    }

    /**
     * readLen counts source bytes consumed, which differs from encData's length whenever a byte
     * was escaped into two characters; encData stays null when result is error.
     */
    private class EncodedData {

        public String encData;
        public int readLen = 0;
        EncodedResult result = EncodedResult.success;
    }

    /**
     * Record-type codes sent with each message: whole file in one message, first of several, a
     * middle block, and the final block.
     */
    private String REC_TYPE_NEW_FILE = "0";
    private String REC_TYPE_NEW_FILE_MULTI = "1";
    private String REC_TYPE_CONT = "2";
    private String REC_TYPE_LAST_REC = "3";

    /**
     * Returns true only when every send succeeded, every status that was read is "0", and the
     * device's reported length equals the number of stream bytes read. Example: an empty stream
     * gives an endOfFile block with no data and readLen 0, so one record of type "0" is sent and
     * the device must report length 0. The stream is read here but not closed.
     */
    @SuppressLint("DefaultLocale")
    public boolean DownloadFile(InputStream is, String rbaFileName, EncodeFormat encodeFormat,
                                boolean fastDownload, boolean unpackFlag) {

        int fileOffet;
        int nSegmNbr = 1;
        // Segment numbers travel as two-digit text, and the first message is always "01".
        String strSegmNbr = String.format("%02d", nSegmNbr);

        RecordType recordType;
        boolean last_record;

        // ---- Setup RBA parameters
        if (encodeFormat == EncodeFormat.encode7bit) {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_ENCODING_FORMAT, "7");
        } else {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_ENCODING_FORMAT, "8");
        }

        // The device flag is the inverse of the boolean: unpackFlag true sends "0", false sends
        // "1".
        if (unpackFlag) {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_UNPACK_FLAG, "0");
        } else {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_UNPACK_FLAG, "1");
        }

        if (fastDownload) {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, "1");
        } else {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_FAST_DOWNLOAD, "0");
        }


        //Get First Bloc
        RBA_API.SetParam(PARAMETER_ID.P62_REQ_FILE_NAME, rbaFileName);
        // Timeouts have not been changed yet, so the early failure returns before the loop need no
        // timeout reset.
        EncodedData encData = GetEncodedData(is, encodeFormat);

        if (encData.result == EncodedResult.error) {
            Log.i(TAG, "Encoding error");
            return false;
        }

        fileOffet = encData.readLen;
        recordType = RecordType.single;

        // endOfFile on the first read means the whole file fits in one message, so the loop below
        // never runs.
        if (encData.result == EncodedResult.endOfFile) {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_RECORD_TYPE, REC_TYPE_NEW_FILE);
        } else {
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_RECORD_TYPE, REC_TYPE_NEW_FILE_MULTI);
            recordType = RecordType.multi;
        }

        RBA_API.SetParam(PARAMETER_ID.P62_REQ_FILE_DATA, encData.encData);
        RBA_API.SetParam(PARAMETER_ID.P62_REQ_SEGMENT_NBR, strSegmNbr);
        Log.i(TAG, "---- offset = " + fileOffet);

        ERROR_ID retValue = RBA_API.ProcessMessage(MESSAGE_ID.M62_FILE_WRITE);

        if (retValue != ERROR_ID.RESULT_SUCCESS) {
            Log.i(TAG, "File Write error: Error= " + retValue);
            return false;
        }

        // In fast mode this status is skipped: for a multi-record file only the last record's
        // status is read in the loop, and for a single-record file no status is read at all.
        if (fastDownload == false) {
            String status = RBA_API.GetParam(PARAMETER_ID.P62_RES_STATUS);
            if (status.equals("0") == false) {
                Log.i(TAG, "File Write Error: RBA returns error: " + status);
                return false;
            }
        }

        // Compares raw bytes read, not encoded characters, with the device's length;
        // Integer.parseInt throws NumberFormatException if the reply is not a plain integer.
        if (recordType == RecordType.single) {
            String fileLen = RBA_API.GetParam(PARAMETER_ID.P62_RES_FILE_LENGTH);
            int RBAlen = Integer.parseInt(fileLen);

            if (RBAlen != fileOffet) {
                Log.i(TAG, "File Write Error: Actual file lenght:" + fileOffet + " RBA writes " + RBAlen + " bytes");
                return false;
            }
        }

        //Get Others Block
        while (encData.result == EncodedResult.success) {
            //GetNextbloc
            encData = GetEncodedData(is, encodeFormat);

            // This return happens before the timeouts are raised, so none need resetting.
            if (encData.result == EncodedResult.error) {
                Log.i(TAG, "Encoding error");
                return false;
            }

            // Running total of source bytes; the final block's count is added before the closing
            // length check.
            fileOffet += encData.readLen;
            last_record = false;

            // If a block ends exactly at the size limit, the next read hits end of stream at once,
            // so the final record can carry empty data with readLen 0.
            if (encData.result == EncodedResult.endOfFile) {
                last_record = true;
            }

            //end of file
            if (last_record) {
                RBA_API.SetParam(PARAMETER_ID.P62_REQ_RECORD_TYPE, REC_TYPE_LAST_REC);
            } else {
                RBA_API.SetParam(PARAMETER_ID.P62_REQ_RECORD_TYPE, REC_TYPE_CONT);
            }

            if (last_record) {
                Log.i(TAG, "==== offset = " + fileOffet);

                //Change timeout
                Comm_Timeout commTimeout = new Comm_Timeout();
                // Raised only for the final message; every return after this point restores 3000.
                commTimeout.connectTimeOut = 5000;
                commTimeout.receiveTimeOut = 18000;
                commTimeout.sendTimeOut = 18000;
                RBA_API.SetCommTimeouts(commTimeout);
            }

            RBA_API.SetParam(PARAMETER_ID.P62_REQ_FILE_DATA, encData.encData);

            // Wraps from 99 back to 1, so the numbers run 01 to 99 and then 01 again; the loop's
            // first message is 02.
            if (++nSegmNbr > 99) {
                nSegmNbr = 1;
            }

            strSegmNbr = String.format("%02d", nSegmNbr);
            RBA_API.SetParam(PARAMETER_ID.P62_REQ_SEGMENT_NBR, strSegmNbr);

            retValue = RBA_API.ProcessMessage(MESSAGE_ID.M62_FILE_WRITE);

            if (retValue != ERROR_ID.RESULT_SUCCESS) {
                // A timeout on the final record changes only the log text; the method still resets
                // the timeouts and returns false.
                if (!last_record || retValue != ERROR_ID.RESULT_ERROR_TIMEOUT) {
                    Log.i(TAG, "File Write Error:" + retValue);
                } else {
                    Log.i(TAG, "File Write: timeout for last message. Wait reply ...");
                }
                //return to default timeout
                Comm_Timeout commTimeout = new Comm_Timeout();
                commTimeout.connectTimeOut = 3000;
                commTimeout.receiveTimeOut = 3000;
                commTimeout.sendTimeOut = 3000;
                RBA_API.SetCommTimeouts(commTimeout);
                return false;
            }

            if (!last_record) {
                Log.i(TAG, "---- offset = " + fileOffet);
            }

            // In normal mode the status is read after every message; in fast mode it is read only
            // for the last record.
            if (fastDownload == false || last_record) {
                String status = RBA_API.GetParam(PARAMETER_ID.P62_RES_STATUS);
                if (status.equals("0") == false) {
                    //return to default timeout
                    Comm_Timeout commTimeout = new Comm_Timeout();
                    commTimeout.connectTimeOut = 3000;
                    commTimeout.receiveTimeOut = 3000;
                    commTimeout.sendTimeOut = 3000;
                    RBA_API.SetCommTimeouts(commTimeout);
                    Log.i(TAG, "File Write Error: RBA returns error: " + status);
                    return false;
                }

                //Check file length at the end of file
                if (last_record) {
                    // Sum of bytes read across all blocks must equal the length the device
                    // reports.
                    String fileLen = RBA_API.GetParam(PARAMETER_ID.P62_RES_FILE_LENGTH);
                    int RBAlen = Integer.parseInt(fileLen);

                    if (RBAlen != fileOffet) {
                        Log.i(TAG, "File Write Error: Actual file lenght:" + fileOffet + " RBA writes " + RBAlen + " bytes");
                        //return to default timeout
                        Comm_Timeout commTimeout = new Comm_Timeout();
                        commTimeout.connectTimeOut = 3000;
                        commTimeout.receiveTimeOut = 3000;
                        commTimeout.sendTimeOut = 3000;
                        RBA_API.SetCommTimeouts(commTimeout);
                        return false;
                    }
                }
            }

        }

        // Reached after a successful single-record write or after the loop ends on a successful
        // final record.
        Log.i(TAG, "File Write Successfully.");
        //return to default timeout
        Comm_Timeout commTimeout = new Comm_Timeout();
        commTimeout.connectTimeOut = 3000;
        commTimeout.receiveTimeOut = 3000;
        commTimeout.sendTimeOut = 3000;
        RBA_API.SetCommTimeouts(commTimeout);
        return true;
    }

    /**
     * Reads one byte at a time until end of stream, an IOException, or a block of at least 4063
     * characters. Each byte adds one or two characters, so a full block ends at 4063 or 4064 and
     * never exceeds 4064: at 4062, a two-character escape reaches exactly 4064.
     */
    private EncodedData GetEncodedData(InputStream is, EncodeFormat encodeFormat) {
        int P62_REQ_FILE_DATA_MAX_SIZE = 4064;
        EncodedData encData = new EncodedData();
        char c7D = 0x7D;
        char c7E = 0x7E;
        char c7F = 0x7F;
        char cFF = 0xFF;
        char enc = 0;
        int eof = -1;
        StringBuilder encString = new StringBuilder(0);
        do {
            try {
                int res = is.read();

                // Characters gathered before end of stream are still returned, flagged endOfFile.
                if (res == eof) {
                    encData.result = EncodedResult.endOfFile;
                    encData.encData = encString.toString();
                    return encData;
                }

                // read() yields 0..255 here, so the char holds the byte value with no sign
                // extension.
                enc = (char) res;
                encData.readLen++;
            } catch (IOException e) {
                encData.result = EncodedResult.error;
                return encData;
            }

            // 7-bit scheme keeps every output character in 0x20..0x7F, e.g. 0x0A becomes 7D 2A,
            // 0x7D becomes 7E 5D, and 0xA0 becomes 7F 20. The prefix values 125..127 are
            // themselves escaped, so they never appear raw.
            if (encodeFormat == EncodeFormat.encode7bit) {
                if ((enc >= 0) && (enc <= 31)) {
                    enc += 0x20;
                    encString.append(c7D);
                    encString.append(enc);
                } else if ((enc >= 32) && (enc <= 124)) {
                    encString.append(enc);
                } else if ((enc >= 125) && (enc <= 159)) {
                    enc -= 0x20;
                    encString.append(c7E);
                    encString.append(enc);
                } else if ((enc >= 160) && (enc <= 255)) {
                    enc -= 0x80;
                    encString.append(c7F);
                    encString.append(enc);
                }
            } else {
                // 8-bit scheme: bytes 0x00..0x1F become FF followed by the byte plus 0x20 (0x0A
                // becomes FF 2A), 0xFF becomes FF FF, and every other byte passes through.
                if (enc <= 31) {
                    enc += 0x20;
                    encString.append(cFF);
                    encString.append(enc);
                } else if ((enc >= 32) && (enc <= 254)) {
                    encString.append(enc);
                } else if (enc == 255) {
                    encString.append(cFF);
                    encString.append(cFF);
                }
            }
        } while (encString.length() < (P62_REQ_FILE_DATA_MAX_SIZE - 1));

        encData.encData = encString.toString();
        return encData;
    }
}
