/*
 * Turns each RBA SDK terminal message into a result for the app: PinPadMessageCallBack switches on
 * the message ID, reads that message's response fields with RBA_API.GetParam, and reports outcomes
 * to the ActivityConnector through its completed, badCardReader or badCardReaderRetry methods. It
 * shares state with Ingenico_RBA_Messages. It reads that object's _transactionAmount, creates and
 * fills its emvDTO, and sends follow-up requests through it, such as EMV initiation after a card
 * read with source "S", or payment type and amount after 33.02. The emvDTO filled from the 33.03
 * tag data is the same object that 33.05 adds its error tag to and hands on.
 */
package com.pelreria.payguardian.android.device.rba;

import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.device.model.PinPadDTO;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.pelreria.payguardian.android.interfaces.ActivityConnector;
import com.pelreria.payguardian.android.util.Log;

import rba_sdk.EventHandlerInterface;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * Implements the SDK's EventHandlerInterface; all work happens in PinPadMessageCallBack, with
 * padAmount and asciiToHex as helpers.
 */
public class Ingenico_EventHandler implements EventHandlerInterface {

    /**
     * Shared with the sender side: this class reads its _transactionAmount, assigns its emvDTO
     * directly, and calls its MSG methods to send follow-up messages.
     */
    private Ingenico_RBA_Messages          ingenico_rba_messages = null;
    private Ingenico_EMV_TAG_Lookup        emvTag                = null;
    /**
     * Receives every outcome reported here; it is dereferenced without a null check, so the
     * constructor must be given a non-null connector.
     */
    private ActivityConnector              mActivity             = null;
    private static final String TAG                  = Ingenico_EventHandler.class.getCanonicalName();

            
    public Ingenico_EventHandler(Ingenico_RBA_Messages ingenico_rba_messages, ActivityConnector mActivity) {
        this.ingenico_rba_messages = ingenico_rba_messages;
        this.mActivity = mActivity;
    }

    /**
     * Left-pads the amount with zeros to at least three characters and leaves longer values
     * unchanged, e.g. "5" gives "005" and "1234" stays "1234".
     */
    private String padAmount(String transactionAmt) {

        // A null amount is treated as empty, so the result is "000".
        if (transactionAmt == null) {
            transactionAmt = "";
        }

        StringBuilder paddedTransAmt = new StringBuilder();
        // For inputs of three or more characters padLen is zero or negative, so no zeros are
        // added.
        int padLen = 3 - transactionAmt.length();

        if (padLen > 0) {
            for (int i = 0; i < padLen; i++) {
                paddedTransAmt.append("0");
            }
        }
        paddedTransAmt.append(transactionAmt);

        return paddedTransAmt.toString();
    }

    /**
     * Dispatches on the message ID, with one case per handled RBA message. Status and exit-type
     * fields go through Integer.parseInt, so a non-numeric value throws NumberFormatException out
     * of this method, because nothing here catches it.
     */
    public void PinPadMessageCallBack(MESSAGE_ID msgID) {
        switch (msgID) {

            case M31_PIN_ENTRY: {
                Log.i(TAG, "******************** M31_PIN_ENTRY Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P31_RES_STATUS);
                Log.i(TAG, "PIN Entry (31) :: Status = " + status);
                
                // Set before the status is examined, so it is flagged for every PIN outcome,
                // including cancel and errors.
                mActivity.setReadData(true);

                switch (Integer.parseInt(status)) {

                    case 0: { //Successful

                        try {
                        	// The PIN data holds a 16-character encrypted block followed by the
                        	// key serial number, so a 26-character value gives a 16-character
                        	// block and a 10-character serial. A value shorter than 16 characters
                        	// makes substring throw, which the catch reports as "PIN Entry Error".
                        	String pinData = RBA_API.GetParam(PARAMETER_ID.P31_RES_PIN_DATA);
                        	String encPINBlock = pinData.substring(0, 16);
                        	String keySerialNum = pinData.substring(16);
                        	 PinPadDTO pinPadDTO = new PinPadDTO();
                        	 pinPadDTO.setEncryptPin(encPINBlock);
                        	 pinPadDTO.setAdditionalSecurityInfo(keySerialNum);
                        	 
                       		 mActivity.pinEntryCompleted(pinPadDTO);
                        } catch(IndexOutOfBoundsException exception) {
                        	 Log.i(TAG, "PIN Entry (31) :: ERROR");
                       		 mActivity.badCardReader("PIN Entry Error");
                        }
                        
                        break;

                    }

                    case 1: { //Cancelled
                        Log.i(TAG, "PIN Entry (31) :: Cancelled");

                        mActivity.badCardReader("PIN Entry Cancelled");

                        break;
                    }

                    case 2: { //Invalid Length
                        Log.i(TAG, "PIN Entry (31) :: Invalid Length");

                        mActivity.badCardReader("PIN Entry Invalid Length");
                        
                        break;

                    }

                    case 3: { //Invalid Index
                        Log.i(TAG, "PIN Entry (31) :: Invalid Index");

                        mActivity.badCardReader("PIN Entry Invalid Index");
                        
                        break;

                    }

                    // Status 4 is logged only and nothing is reported to mActivity. Status values
                    // with no case here, such as 5, 7 or 8, produce no callback either.
                    case 4: {
                        Log.i(TAG, "PIN Entry (31) :: PIN Key Pressed");

                        break;

                    }

                    case 6: { //Invalid Prompt
                        Log.i(TAG, "PIN Entry (31) :: Invalid Prompt");
                        mActivity.badCardReader("PIN Entry Invalid Prompt");

                        break;

                    }

                    case 9: { //Request Declined
                        Log.i(TAG, "PIN Entry (31) :: Request Declined");
                        mActivity.badCardReader("PIN Entry Request Declined");

                        break;

                    }

                }

                break;
            }

            // Form results are logged only; none of the exit types leads to a call on mActivity.
            case M24_FORM_ENTRY: {
                Log.i(TAG, "******************** M24_FORM_ENTRY Callback ********************");

                String exitType = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
                Log.i(TAG, "Display Form (24) :: Exit Type = " + exitType);

                //0: Success
                //1: Bad Form
                //6: Invalid Prompt
                //9: Declined

                switch (Integer.parseInt(exitType)) {

                    case 0: { //Success

                        // The pressed key ID is read for the log and not passed anywhere.
                        String keyID = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
                        Log.i(TAG, "Display Form (24) :: Key ID = " + keyID);

                        break;

                    }

                    case 1: {
                        Log.i(TAG, "Form Entry (24) :: Invalid Form");

                        break;

                    }

                    case 6: { //Invalid Prompt
                        Log.i(TAG, "Form Entry (24) :: Invalid Prompt");

                        break;

                    }

                    case 9: {
                        Log.i(TAG, "Form Entry (24) :: Declined");

                        break;

                    }

                }

                break;
            }

            case M23_CARD_READ: {
                Log.i(TAG, "******************** M23_CARD_READ Callback ********************");

                String exitType = RBA_API.GetParam(PARAMETER_ID.P23_RES_EXIT_TYPE);
                Log.i(TAG, "Card Read Request (23) :: Exit Type = " + exitType);
                
                // As with PIN entry, this flag is set before the exit type is known.
                mActivity.setReadData(true);
                switch (Integer.parseInt(exitType)) {

                    case 0: { 

                        // When the source is "S" no track data is delivered. The handler instead
                        // starts an EMV transaction and sends the amount, and the card result
                        // arrives later through the 33.xx callbacks.
                        String cardSource = RBA_API.GetParam(PARAMETER_ID.P23_RES_CARD_SOURCE);
                        if (cardSource.equals("S")) {
                            // String.valueOf turns the shared amount into text before it is padded
                            // to at least three characters.
                            String transactionAmt = padAmount(String.valueOf(ingenico_rba_messages._transactionAmount));
                            try {
                                // Initiation goes out before the amount. If MSG3300 throws, MSG13
                                // is skipped and the exception's message goes to badCardReader.
                                ingenico_rba_messages.MSG3300_EmvTransactionInitiation(null, null, null, null);
                                ingenico_rba_messages.MSG13_SetAmount(transactionAmt);
                            } catch (PayGuardianException ex) {
                              mActivity.badCardReader(ex.getErrorMessage());
                            }
                        } else {
                        	try{
	                        	String track1 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK1);
	                        	String track2 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK2);
                        		String track3 = RBA_API.GetParam(PARAMETER_ID.P23_RES_TRACK3);
                        		
                        		MsrDTO msrDTO = new MsrDTO();
                        		
                        		// A non-empty track 3 is taken as colon-separated secure data:
                        		// field 0 becomes the encryption type and field 3 becomes the
                        		// track 1 data, so "a:b:c:d" gives type "a" and data "d". With
                        		// fewer than four fields the array access throws, and the catch
                        		// reports "Card Read Request Error". Track 2 is not set on this
                        		// path.
                        		if(track3 != null && !track3.isEmpty() ) {
		                        	//SecureMag data for track1 is returned in the PARAMETER_ID.P23_RES_TRACK3
		                        		String []track3Items = track3.split(":");
		                        		msrDTO.setEncryptionType(track3Items[0]);
		                        		msrDTO.setTrack1EncryptedData(track3Items[3]);
                        		} else {
                        			// For plain tracks, a track 1 of "abc" is stored as "%abc?"
                        			// and a track 2 of "123" as ";123?".
                        			if(track1 != null && !track1.isEmpty() ){
                        				// Each track is passed on between its start sentinel ("%" for
                        				// track 1, ";" for track 2) and "?".
                        				msrDTO.setTrack1EncryptedData("%"+track1+"?");
                        			}
                        			
                        			if(track2 != null && !track2.isEmpty()){
                        				msrDTO.setTrack2EncryptedData(";"+track2+"?");
                        			}
                        		}
                        		
                        	    // Called even when every track is empty, in which case the MsrDTO
                        	    // carries no track data.
                        	    mActivity.cardReaderCompleted(msrDTO);      
                        	} catch (ArrayIndexOutOfBoundsException exception) {
                        		mActivity.badCardReader("Card Read Request Error");
                        	}
                        }

                        break;
                    }

                    // Card read failures use badCardReaderRetry, while PIN failures use
                    // badCardReader.
                    case 1: {
                        Log.i(TAG, "Card Read Request (23) :: Bad Read");
                        mActivity.badCardReaderRetry("Bad Card Reader");
                        break;
                    }

                    case 2: {
                        Log.i(TAG, "Card Read Request (23) :: MSR Cancelled");
                        mActivity.badCardReaderRetry("Card Read Request Cancelled");
                        break;
                    }

                    // A button press is logged only and does not reach mActivity.
                    case 3: {
                        Log.i(TAG, "Card Read Request (23) :: Button Pressed");

                        break;

                    }

                    case 6: {
                        Log.i(TAG, "Card Read Request (23) :: Invalid Prompt");
                        mActivity.badCardReaderRetry("Card Read Request Error Invalid Prompt");
                        break;
                    }

                    case 7: {
                        Log.i(TAG, "Card Read Request (23) :: Encryption Failed");
                        mActivity.badCardReaderRetry("Card Read Request Error Encryption Failed");
                        break;
                    }

                    case 9: {
                        Log.i(TAG, "Card Read Request (23) :: Declined");
                        mActivity.badCardReaderRetry("Card Read Request Error Declined");
                    	
                        
                        break;

                    }

                }

                break;
            }
            
            // The EMV status is logged only, whatever its value.
            case M33_01_EMV_STATUS: {

                Log.i(TAG, "******************** M33_01_EMV_STATUS Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_STATUS);
                Log.i(TAG, "EMV Status Request (33.01) :: Status = " + status);

                switch (Integer.parseInt(status)) {

                    case 0: { //Success
                        Log.i(TAG, "EMV Status Request (33.01) :: Successful");

                        break;

                    }

                    default: {
                        Log.i(TAG, "EMV Status Request (33.01) :: ERROR");

                        break;

                    }

                }

                break;
            }

            // On success the packet number and type are read for the log only; failures are logged
            // without a callback.
            case M33_00_EMV_TRANSACTION_INITIATION: {

                Log.i(TAG, "******************** M33_00_EMV_TRANSACTION_INITIATION Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_00_RES_STATUS);
                Log.i(TAG, "EMV Transaction Initiation (33.00) :: Status = " + status);
                
                switch (Integer.parseInt(status)) {

                    case 0: { //Successful

                        Log.i(TAG, "EMV Transaction Initiation (33.00) :: Successful");

                        String currentPacketNum = RBA_API.GetParam(PARAMETER_ID.P33_00_RES_EMVH_CURRENT_PACKET_NBR);
                        String packetType = RBA_API.GetParam(PARAMETER_ID.P33_00_RES_EMVH_PACKET_TYPE);

                        Log.i(TAG, "EMV Transaction Initiation (33.00) :: Current Packet Number = " + currentPacketNum);
                        Log.i(TAG, "EMV Transaction Initiation (33.00) :: Packet Type = " + packetType);

                        break;

                    }

                    default: {
                        Log.i(TAG, "EMV Transaction Initiation (33.00) :: ERROR");
                        break;

                    }

                }

                break;
            }

            case M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE: {

                Log.i(TAG, "******************** M33_02_EMV_TRANSACTION_PREPARATION_RESPONSE Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_02_RES_STATUS);
                Log.i(TAG, "EMV Track 2 Data (33.02) :: Status = " + status);

                switch (Integer.parseInt(status)) {

                    case 0: { //Successful
                        Log.i(TAG, "EMV Track 2 Data (33.02) :: Successful");

                        break;

                    }
                    default: {
                        Log.i(TAG, "EMV Track 2 Data (33.02) :: ERROR");

                        break;

                    }

                }
                
                // Runs after the switch, so the payment type and padded amount are sent for every
                // 33.02 status, including errors.
                ingenico_rba_messages.MSG04_SetPaymentType("0", "B", ingenico_rba_messages._transactionAmount);
                ingenico_rba_messages.MSG13_SetAmount(padAmount(ingenico_rba_messages._transactionAmount));
                
                break;
            }

            case M33_03_EMV_AUTHORIZATION_REQUEST: {
                Log.i(TAG, "******************** M33_03_EMV_AUTHORIZATION_REQUEST Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_STATUS);
                Log.i(TAG, "EMV Authorization Request (33.03) :: Status = " + status);
                
                // Collects the raw tag text from every GetParam call; the secure-data search at
                // the end of this case also runs on it.
                StringBuffer buf = new StringBuffer();

                switch (Integer.parseInt(status)) {

                    case 0: { //Successful

                        Log.i(TAG, "EMV Authorization Request (33.03) :: Successful");

                    	// Created here only if absent, so an emvDTO already set on the shared
                    	// object is reused and its earlier fields stay unless overwritten below.
                    	if(ingenico_rba_messages.emvDTO == null) {
                    		ingenico_rba_messages.emvDTO = new EmvDTO();
                    	}

                        String tagData; //Getting EMV tags and their values
                        // Pulls tag text until GetParam returns an empty string; the pieces are
                        // joined as returned, with nothing added between them.
                        do {

                            tagData = RBA_API.GetParam(PARAMETER_ID.P33_03_REQ_EMV_TAG); //Getting sets of EMV tags and their values
                            buf = buf.append(tagData);

                        } while (tagData.length() > 0); //Do while there are still tags to be gone through
                        
                        // The fields alternate between a tag, a hex length and a value. Each value
                        // field carries a type flag as its first character and also holds the
                        // prefixed name of the next tag.
                        String[] tagDataTmp = buf.toString().split(":"); //Splitting up values by ":"

                        String curTag = "";
                        int len = 0;
                        int state = 0;
                        String tmpData;
                        StringBuffer cleanStringBuf = new StringBuffer();

                        //0: retrieving tag
                        //1: retrieving len
                        //2: retrieving value
                        loop:
                        for (int i = 0; i < tagDataTmp.length; i++) {

                            // Worked example with fields "T9F02", "06" and "h000000001000T5F2A".
                            // State 0 strips the prefix to give 9F02. State 1 reads 6. State 2
                            // sees flag h, doubles 6 to 12, and takes "000000001000". It then
                            // takes "5F2A" from index 14 and returns to state 1. The clean buffer
                            // becomes "9F0206000000001000" followed by "5F2A".
                            tmpData = tagDataTmp[i];
                            switch (state) {

                                // State 0 is used only for the first field; later tag names are
                                // taken from the tail of each value field.
                                case 0: //Getting tag number
                                {
                                    curTag = tmpData.substring(1);
                                    cleanStringBuf.append(curTag);
                                    state = 1;
                                    break;

                                }

                                case 1: //Get length of the value
                                {
                                    // The length is parsed as hexadecimal, so "0A" means 10. The
                                    // length text is copied into the clean buffer unchanged.
                                    len = Integer.parseInt(tmpData, 16);
                                    cleanStringBuf.append(tmpData);
                                    state = 2;
                                    break;

                                }

                                case 2: //Get actual value of the tag
                                {
                                    char dataTypeFlag = tmpData.charAt(0);

                                    if ('h' == dataTypeFlag) {
                                        // For 'h' values the length counts bytes, and each byte
                                        // takes two hex characters in the text.
                                        len = len * 2;
                                    }

                                    //Skipping the data type flag
                                    String tmpTagData = tmpData.substring(1, len + 1);

                                    if ('a' == dataTypeFlag) {
                                        // 'a' values are re-encoded so the clean buffer holds hex
                                        // for every value. For example, "AB" becomes "4142".
                                        tmpTagData = asciiToHex(tmpTagData);
                                    }

                                    cleanStringBuf.append(tmpTagData);

                                    // Skips the value plus one more character, the flag at index 0
                                    // and the next tag's one-character prefix, to reach the next
                                    // tag name.
                                    curTag = tmpData.substring(len + 2); //Skipping the value and the next tag's prefix

                                    // Parsing stops at this tag, so it and every field after it
                                    // are left out of the clean tag string.
                                    if("9F53".equals(curTag)) {
                                       break loop;
                                    }
                                    cleanStringBuf.append(curTag);
                                    state = 1;
                                    break;
                                }
                            }
                        }
                        
                        // The secure fields come from the raw buffer, counted from "TFF21". Field
                        // 2 without its first character is the KSN, and field 5 is the track 1
                        // data. The EMV tags are stored with or without "TFF21".
                        ingenico_rba_messages.emvDTO.setEmvTags(cleanStringBuf.toString());
                        // The search covers the whole raw buffer. If the marker is absent, the
                        // track 1 data, KSN and secure format are not set here, and a reused
                        // emvDTO keeps whatever it held before.
                        int index = buf.toString().indexOf("TFF21");
                        if(index > -1) {
	                        String secureData = buf.toString().substring(index);
	                        String []secureElements = secureData.split(":");
	                        ingenico_rba_messages.emvDTO.setTrack1Data(secureElements[5]);
	                        ingenico_rba_messages.emvDTO.setMsrKSN(secureElements[2].substring(1));
	                        ingenico_rba_messages.emvDTO.setSecureFormat("SecureMag");
	                        
                        }
                        
                        // Reported only for status 0; any other status is logged and mActivity is
                        // not called.
                        mActivity.emvAuthorizationRequestCompleted(ingenico_rba_messages.emvDTO);

                        break;

                    }
                    default: {
                        Log.i(TAG, "EMV Authorization Request (33.03) :: ERROR");

                        break;

                    }
                }

                break;
            }

            case M33_05_EMV_AUTHORIZATION_CONFIRMATION: {

                Log.i(TAG, "******************** M33_05_EMV_AUTHORIZATION_CONFIRMATION Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_STATUS);
                Log.i(TAG, "EMV Authorization Confirmation (33.05) :: Status = " + status);

                switch (Integer.parseInt(status)) {

                    case 0: { //Successful
                        Log.i(TAG, "EMV Authorization Confirmation (33.05) :: Successful");

					   // Created only if absent, so when 33.03 ran first, the tags and secure data
					   // it stored travel with this confirmation.
					   if(ingenico_rba_messages.emvDTO == null) {
                    		ingenico_rba_messages.emvDTO = new EmvDTO();
                       }
// Reads tag entries until GetParam returns an empty string. An entry whose first field contains
// "1010" stores its third field as the error tag, and a later match overwrites an earlier one.
ErrorTag:
					   do {
						   String tagData = RBA_API.GetParam(PARAMETER_ID.P33_05_RES_EMV_TAG);
						   Integer tagDataLength = tagData.length();
						   if( tagDataLength <= 0) {
							   break ErrorTag;
						   }
						   String tagFields[] = tagData.split(":");
						   if( tagFields[0].contains("1010")) {
							   ingenico_rba_messages.emvDTO.setErrorTag(tagFields[2]);
						   }
					   } while (true);
					   
					   // Hands on the shared emvDTO, which may still carry the fields filled
					   // during 33.03.
					   mActivity.emvAuthorizationResponseCompleted(ingenico_rba_messages.emvDTO);
                        
                        break;

                    }

                    default: {
                        Log.i(TAG, "EMV Authorization Confirmation (33.05) :: ERROR");

                        break;

                    }

                }

                break;
            }

            case M33_07_EMV_TERMINAL_CAPABILITIES: {

                Log.i(TAG, "******************** M33_07_EMV_TERMINAL_CAPABILITIES_REQ Callback ********************");

                String status = RBA_API.GetParam(PARAMETER_ID.P33_07_REQ_STATUS);
                Log.i(TAG, "EMV Terminal Capabilities (33.07) :: Status = " + status);

                // The capabilities reply is sent before the status is parsed, so it goes out
                // whatever status the terminal reported.
                ingenico_rba_messages.MSG3307_EmvTerminalCapabilites();


                switch (Integer.parseInt(status)) {

                    case 0: { //Successful
                        Log.i(TAG, "EMV Terminal Capabilities (33.07) :: Successful");

                        break;

                    }

                }

                // falls through to M41_CARD_READ
            }

            // Reached directly or through the fall-through from 33.07. Each field is fetched and
            // discarded, so nothing from this message reaches mActivity.
            case M41_CARD_READ: {
                Log.i(TAG, "******************** M41_CARD_READ Callback ********************");

                //TODO: Responses need to be dealt with
                RBA_API.GetParam(PARAMETER_ID.P41_RES_ACCOUNT_NAME);

                RBA_API.GetParam(PARAMETER_ID.P41_RES_ENCRYPTION);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_EXPIRATION_DATE);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_MASKED_PAN);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_PAN);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_SOURCE);

                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_1);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_1_STATUS);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_2);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_2_STATUS);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_3);
                RBA_API.GetParam(PARAMETER_ID.P41_RES_TRACK_3_STATUS);

                break;
            }

            // Termination is logged only.
            case M33_06_EMV_TERMINATE: {

                Log.i(TAG, "******************** M33_06_EMV_TERMINATE Callback ********************");

                break;

            }

            // After a hard reset the padded amount is sent again. Nothing is logged and mActivity
            // is not called.
            case M10_HARD_RESET: {

                ingenico_rba_messages.MSG13_SetAmount(padAmount(ingenico_rba_messages._transactionAmount));
                break;

            }

            case M09_SET_ALLOWED_PAYMENT: {
                Log.i(TAG, "******************** M09_SET_ALLOWED_PAYMENT Callback ********************");
                
                // Responses are read but not used
                RBA_API.GetParam(PARAMETER_ID.P09_RES_CARD_STATUS);
			    RBA_API.GetParam(PARAMETER_ID.P09_RES_CARD_TYPE);
			    RBA_API.GetParam(PARAMETER_ID.P09_RES_MSG_VERSION);
			    RBA_API.GetParam(PARAMETER_ID.P09_RES_TRANSACTION_TYPE);

                break;
            }

            // Messages with no case here are logged by ID and otherwise ignored.
            default: {
                Log.i(TAG, "RBA Message Not in Handler " + msgID);
                break;
            }

        }

    }

    /**
     * Writes each character's code point in hex with no zero padding, e.g. "A1" gives "4131".
     */
    private static String asciiToHex(String asciiValue) {
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }
        return hex.toString();
    }

}
