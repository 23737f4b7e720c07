/*
 * Drives a card reader through the reader library's IDT_UniPayIII object and turns the reader's
 * callbacks into calls on a UnipayCallback. One shared instance comes from getInstance, and
 * initTerminal must run before startTransaction, autoconfigTerminal or completeTransaction, since
 * all of them use the reader it creates. A chip transaction is steered by the state field: the
 * first emvTransactionData result either asks the reader to authenticate (moving to AUTH), hands a
 * swipe to swipeMSRData, or reports an error. The AUTH result is packed into a hex tag string for
 * unipayEmvCallback, and after completeTransaction the next result goes to unipayEmvComplete. Once
 * auto-configuration has succeeded, the first device connection loads terminal data, application
 * data and public keys into the reader, and does so only once per process.
 */
package com.pelreria.payguardian.android.util;

import android.content.Context;

import com.pelreria.payguardian.android.R;
import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.model.MsrDTO;
import com.pelreria.payguardian.android.device.unipay.UnipayCallback;
import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.idtechproducts.device.Common;
import com.idtechproducts.device.IDTEMVData;
import com.idtechproducts.device.IDTMSRData;
import com.idtechproducts.device.IDT_UniPayIII;
import com.idtechproducts.device.OnReceiverListener;
import com.idtechproducts.device.ReaderInfo;
import com.idtechproducts.device.ResDataStruct;
import com.idtechproducts.device.StructConfigParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initTerminal registers this object with the reader as its listener, so the OnReceiverListener
 * methods below run when the reader library calls back. They share the reader, state and tag maps
 * with the public methods.
 */
public class UnipayUtil implements OnReceiverListener {

	// region Members

	private IDT_UniPayIII myUniPayReader = null;
	/**
	 * Replaced on every getInstance call. getXMLFileFromRaw uses it to read the raw resource and
	 * to write the private file copy.
	 */
	private Context context;
	/**
	 * Must be set before a transaction runs. swipeMSRData, lcdDisplay, timeout and
	 * emvTransactionData call it without a null check, while deviceConnected and
	 * autoConfigCompleted check it first.
	 */
	private UnipayCallback callback;
	private StructConfigParameters config = null;
	private boolean usbMode = false;
	private IDTEMVData emvDataObject;
	/**
	 * Converted from hex text to raw bytes once, when the instance is built, and passed by
	 * startTransaction to emv_startTransaction. Inside completeTransaction, the parameter of the
	 * same name hides this field.
	 */
	final byte[] tags = Common.getByteArray("DFEE1A534F50575A8284959A9B9C5F2A5F349F029F039F069F099F109F119F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F535F205F245F258A8E9F019F079F0D9F0E9F0F9F169F1C9F4EDFEE23");

    /**
     * Keyed by tag name as hex text, such as "9F02" or "DFEE12". It is replaced by a new map when
     * the first stage reports 16, and the AUTH stage adds to it.
     */
    private Map<String, byte[]> unencryptedTags;
    /**
     * Filled the same way as unencryptedTags. The AUTH stage reads "57" from it for the track
     * field and leaves "57" and "5A" out of the tag string.
     */
    private Map<String, byte[]> encryptedTags;
    /**
     * Filled alongside the other two maps in both stages. Nothing in this file reads it back.
     */
    private Map<String, byte[]> maskedTags;

	/**
	 * Static, so it keeps its value for the process. autoConfigCompleted sets it to true after
	 * connecting with a profile, and deviceConnected reads it to decide whether to load the
	 * reader's configuration.
	 */
	private static boolean idTechAutoconfigRun = false;
	/**
	 * Set to true only after every load call in deviceConnected has returned. No code here sets it
	 * back, so the loading block runs at most once per process.
	 */
	private static boolean didInitialConfig = false;
	/**
	 * Reset to START by releaseTerminal. Moved to AUTH by a first-stage result of 16 and to
	 * COMPLETE by completeTransaction, before it calls the reader.
	 */
	private volatile UnipayTransactionState state = UnipayTransactionState.START;
	/**
	 * Used as the log tag for every Log call in this file.
	 */
	private static final String TAG = UnipayUtil.class.getCanonicalName();
	/**
	 * Created on the first getInstance call. No code here clears it, so the reader, state and maps
	 * live on across later getInstance calls.
	 */
	private static UnipayUtil instance = null;

	// endregion

	// region Singleton
	public static UnipayUtil getInstance(Context context) {

		// The first call builds the object. Later calls keep the existing reader, state and tag
		// maps and only swap in the new context.
		if(instance == null) {
			instance = new UnipayUtil(context);
		} else {
			// The new context takes effect the next time the configuration file is copied, that
			// is, in initTerminal or autoconfigTerminal.
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to create an instance.
	 */
	private UnipayUtil(Context context) {
		this.context = context;
	}

	// endregion

	// region Public Methods

	public void setCallback(UnipayCallback callback) {
		// Overwrites any earlier callback. Passing null is accepted here, but the callback paths
		// that skip the null check would then fail.
		this.callback = callback;
	}

	/**
	 * Builds a fresh reader bound to this listener and the current context, points it at the
	 * copied configuration file, and starts listening. Call it again after a swipe, because
	 * swipeMSRData releases the reader.
	 */
	public void initTerminal() {

		// Releasing first stops an earlier reader from staying registered. It also puts state back
		// to START, so the first callback of the new reader is not routed to a leftover AUTH or
		// COMPLETE branch.
		releaseTerminal();
		myUniPayReader = new IDT_UniPayIII(this, this.context);
		myUniPayReader.device_setDeviceType(ReaderInfo.DEVICE_TYPE.DEVICE_UNIPAY_III);
		// Copies the raw resource into private storage on every call and returns its full path, or
		// null when the copy failed.
		String filepath  = getConfigurationFileFromRaw();
		// isFileExist(null) is false, so a failed copy ends with null being handed to the reader
		// as the file path.
		if(!isFileExist(filepath)) {
			filepath = null;
		}
		myUniPayReader.config_setXMLFileNameWithPath(filepath);
		// Called with false here, while loadXMLfile passes true for the same call.
		myUniPayReader.config_loadingConfigurationXMLFile(false);
		myUniPayReader.log_setVerboseLoggingEnable(true);
		// Listening starts only after device type, configuration file and logging have been set.
		myUniPayReader.registerListen();

		Log.i(TAG, "UNIPAY III INIT");
	}

	/**
	 * Safe to call twice: the second call finds no reader and only resets state. Used by
	 * initTerminal before it builds a reader and by swipeMSRData after a swipe.
	 */
	private void releaseTerminal() {

		if(myUniPayReader != null) {
			myUniPayReader.unregisterListen();
			myUniPayReader.release();
			myUniPayReader = null;
		}
		// Reset even when no reader existed, so any new transaction starts from START.
		this.state = UnipayTransactionState.START;
	}

	/**
	 * Parses the amount with Double.parseDouble, so "12.50" is sent as 12.5. Text that is not a
	 * number throws NumberFormatException, and null throws NullPointerException. The reader from
	 * initTerminal must exist. A true return only means the reader accepted the start; card
	 * results arrive later through emvTransactionData.
	 */
	public boolean startTransaction(String amount) {

		// These are static settings on the reader class. With automatic authentication and
		// completion off, this code drives both steps itself: emvTransactionData calls
		// emv_authenticateTransaction, and completeTransaction calls emv_completeTransaction.
		IDT_UniPayIII.emv_allowFallback(true);
		IDT_UniPayIII.emv_setAutoAuthenticateTransaction(false);
		IDT_UniPayIII.emv_setAutoCompleteTransaction(false);

		// tags is the list of EMV tags requested from the device
		int res = myUniPayReader.emv_startTransaction(Double.parseDouble(amount), 0, 0, 30, tags, true);

		// Either of these two codes counts as started. Any other code makes the method return
		// false without touching state.
		if (0 == res || 61027 == res) {
			Log.i(TAG, "UNIPAY III START SWIPE CARD SUCCESS");
			return true;
		}
		else {
			Log.i(TAG, "UNIPAY III START SWIPE CARD FAIL");
			return false;
		}
	}

	/**
	 * Returns only whether the reader accepted the start. The outcome arrives later in
	 * autoConfigCompleted, and only after that does deviceConnected load the reader's
	 * configuration.
	 */
	public boolean autoconfigTerminal() {

		// Cleared on every attempt before the new run starts.
		config = null;
		String filepath = getConfigurationFileFromRaw();
		Log.i(TAG, "Config filepath is " + filepath);
		if(!isFileExist(filepath)) {
			Log.i(TAG, "Config file is null");
			filepath = null;
		}
		// When copying the resource failed, filepath is null here, as in initTerminal.
		int res = myUniPayReader.autoConfig_start(filepath);
		if (0 == res) {
			Log.i(TAG, "Autoconfig start success!");
			return true;
		}
		else {
			Log.i(TAG, "Autoconfig start fail!");
			return false;
		}
	}

	/**
	 * Reached from the START branch when the first-stage result is 17, with the card data from
	 * that result. Each encrypted track and the KSN is copied as hex only when present, so absent
	 * fields keep MsrDTO's defaults. A null argument throws at the first field read; the catch
	 * turns that into a null result, so the callback gets null.
	 */
	public void swipeMSRData(IDTMSRData idtmsrData) {

		Log.i(TAG, "UNIPAY III SWIPE DETECTED");
		// Declared outside the try so the finally block can still hand it, or null, to the
		// callback.
		MsrDTO msrDTO = null;

		try {

			msrDTO = new MsrDTO();

			if(idtmsrData.KSN != null) {
				msrDTO.setMsrKSN(ConversionUtil.bytesToHex(idtmsrData.KSN));
			}
			if(idtmsrData.encTrack1 != null) {
				msrDTO.setTrack1EncryptedData(ConversionUtil.bytesToHex(idtmsrData.encTrack1));
			}
			if(idtmsrData.encTrack2 != null) {
				msrDTO.setTrack2EncryptedData(ConversionUtil.bytesToHex(idtmsrData.encTrack2));
			}
			if(idtmsrData.encTrack3 != null) {
				msrDTO.setTrack3EncryptedData(ConversionUtil.bytesToHex(idtmsrData.encTrack3));
			}

			// The same fixed format label is used for the chip result in the AUTH branch.
			msrDTO.setMsrSecureFormat("SecureMag");
			Log.i(TAG, "KSN: " + msrDTO.getMsrKSN());
			Log.i(TAG, "Track1: " + msrDTO.getTrack1EncryptedData());
			Log.i(TAG, "Track2: " + msrDTO.getTrack2EncryptedData());
			Log.i(TAG, "Track3: " + msrDTO.getTrack3EncryptedData());
		}
		catch (Exception ex) {
			Log.e(TAG, "Swipe Expection " + ex.getMessage());
			// A null DTO is how the callback learns that reading the swipe failed.
			msrDTO = null;
		}
		finally {
			// Runs on both success and failure, before the callback. It drops the reader and
			// resets state, so another transaction needs initTerminal first.
			releaseTerminal();
			this.callback.unipayMsrCallback(msrDTO);
		}
	}

	/**
	 * Chooses a reply by the mode. Menu mode answers the reader with a fixed value and shows the
	 * first entry. Language mode answers with the index of the first entry containing "eng" in any
	 * case; for example, with ["Français", "English"] the loop sends index 1. Any other mode
	 * forwards each string to the callback in order.
	 */
	public void lcdDisplay(int mode, String[] lcdDisplayStrings, int arraySize) {

		Log.i(TAG, "LCD Display\n");
		if (Common.EMV_LCD_DISPLAY_MODE.EMV_LCD_DISPLAY_MODE_MENU.getValue() == mode) {
			// The reader always gets the value 0x01 in menu mode, whatever entries were offered.
			// The first entry is only shown to the callback.
			myUniPayReader.emv_lcdControlResponse((byte)mode, (byte)0x01);

			if(lcdDisplayStrings != null && lcdDisplayStrings.length > 0) {
				this.callback.unipayDisplay("SELECTED AID " + lcdDisplayStrings[0]);
			}
		}
		else if(Common.EMV_LCD_DISPLAY_MODE.EMV_LCD_DISPLAY_MODE_LANGUAGE_SELECT.getValue() == mode) {

			if(lcdDisplayStrings != null && lcdDisplayStrings.length > 0) {
				for (int index=0; index < lcdDisplayStrings.length; index++) {
					// toLowerCase makes "ENGLISH" and "English" match alike. A null entry in the
					// array would throw NullPointerException here.
					if(lcdDisplayStrings[index].toLowerCase().contains("eng")) {
						myUniPayReader.emv_lcdControlResponse((byte) Common.EMV_LCD_DISPLAY_MODE.EMV_LCD_DISPLAY_MODE_LANGUAGE_SELECT.getValue(), (byte) index);
						// Stops at the first match, so only one response is sent even if several
						// entries contain "eng".
						break;
					}
				}
			}
			// Sent whether or not an entry matched. When none matched, this branch sends no
			// response to the reader.
			this.callback.unipayDisplay("AUTO SELECTED ENGLISH");
		}
		else {

			// Each string becomes its own callback message, in array order.
			if(lcdDisplayStrings != null && lcdDisplayStrings.length > 0) {
				for (int index=0; index < lcdDisplayStrings.length; index++) {
					Log.i(TAG, "LCD DISPLAY: " + lcdDisplayStrings[index]);
					this.callback.unipayDisplay(lcdDisplayStrings[index]);
				}
			}
		}
	}

	/**
	 * tags is keyed by tag number as an Integer, and only 0x8A (138) and 0x91 (145) are looked up.
	 * A missing key passes null to the reader. A null map throws after state has already become
	 * COMPLETE. The final result comes later through emvTransactionData in the COMPLETE branch,
	 * not through this method's return.
	 */
	public void completeTransaction(Map<Integer, byte[]> tags, boolean transactionHasError) {

		// Set before the call, as the reader can hand over its final result on its own thread
		// before the call returns; the reader's next callback is read as that result.
		this.state = UnipayTransactionState.COMPLETE;
		// Both lookups autobox the int literal, so a key of Integer 138 matches 0x8A. The two
		// trailing arguments are passed as null.
		int result = myUniPayReader.emv_completeTransaction(
                transactionHasError, tags.get(0x8A), tags.get(0x91), null, null);
		Log.i(TAG, "complete result is: " + result);
		// 0 and 61027 count as success, as in startTransaction. On failure the exception is thrown.
		if (0 != result && 61027 != result) {
			// The method has no throws clause, so this exception type must be unchecked. It
			// reaches the caller of completeTransaction, while state stays COMPLETE.
			throw new PayGuardianException(ErrorCode.UNIPAYIII_EMV_AUTH_FAIL);
		}
	}
	// endregion

	// region EMV Callback Data

	public void emvTransactionData(IDTEMVData emvData) {

		Log.i(TAG, "EMV Transaction Data");
		// Routing depends only on state, so the same reader callback is read differently at each
		// stage. A null emvData throws in every branch.
		switch (this.state) {
		case START:

			// Only 16 leads on to authentication. The maps are rebuilt from scratch so tags from
			// an earlier card never mix with this one.
			if(16 == emvData.result) {

                this.encryptedTags = new HashMap<String, byte[]>();
                this.unencryptedTags = new HashMap<String, byte[]>();
                this.maskedTags = new HashMap<String, byte[]>();

                // Each map from the reader is copied only when non-null, so an absent group leaves
                // an empty map rather than null.
                if(emvData.encryptedTags != null) {
                    this.encryptedTags.putAll(emvData.encryptedTags);
                }
                if(emvData.unencryptedTags != null) {
                    this.unencryptedTags.putAll(emvData.unencryptedTags);
                }
                if(emvData.maskedTags != null) {
                    this.maskedTags.putAll(emvData.maskedTags);
                }

				// Set before emv_authenticateTransaction for the same reason completeTransaction
				// sets COMPLETE first: a result delivered during that call must already land in
				// the AUTH branch.
				this.state = UnipayTransactionState.AUTH;
				myUniPayReader.emv_authenticateTransaction(null);
			}
			else if(17 == emvData.result) {
				// The swipe path releases the reader and resets state.
				swipeMSRData(emvData.msr_cardData);
			}
			else if (12295 == emvData.result){
				// Both error paths leave state at START, so a later result from the same reader
				// goes through this branch again.
				this.callback.unipayError(new PayGuardianException("MSR Read Error"));
			}
			else {
				this.callback.unipayError(new PayGuardianException("Unipay start emv failed."));
			}
			break;


		case AUTH:

			// 0 (approved offline) and 4 (go online) carry the authenticated card data; any other
			// result is a failed authentication, a decline or a time-out.
			if(0 != emvData.result && 4 != emvData.result) {
				// State stays AUTH after this error, so the next reader callback is again handled
				// here.
				this.callback.unipayError(new PayGuardianException(ErrorCode.UNIPAYIII_EMV_AUTH_FAIL));
				break;
			}

			// EMV tags forwarded in the result
			String[] forwardedTags = {"4F","50","57","5A","82","84","95","9A","9B","9C","5F2A","5F34","9F02","9F03","9F06","9F09","9F10","9F11","9F12","9F1A","9F1E","9F21","9F26","9F27","9F33","9F34","9F35","9F36","9F37","9F39","9F40","9F41","9F53","5F20","5F24","5F25","8E","9F01","9F07","9F0D","9F0E","9F0F","9F16","9F1C","9F4E"};

			// Arrays.asList wraps the same array, so the list sees the sorted order. Membership is
			// checked with contains.
			Arrays.sort(forwardedTags);
			List<String> forwardedTagList = Arrays.asList(forwardedTags);

			// Each accepted tag is added as name, value length in bytes as at least two hex
			// digits, and value. For example, "9F02" with bytes 00 00 00 00 12 50 gives hex
			// "000000001250", 12 characters, so length 6, and the entry "9F0206000000001250".
			StringBuffer filterTags = new StringBuffer();

			// Second-stage values are merged over the first-stage ones, so for a repeated key the
			// later value wins.
			if(emvData.encryptedTags != null) {
				encryptedTags.putAll(emvData.encryptedTags);
			}
			if(emvData.unencryptedTags != null) {
				unencryptedTags.putAll(emvData.unencryptedTags);
			}
			if(emvData.maskedTags != null) {
				maskedTags.putAll(emvData.maskedTags);
			}

			// get unencrypted tag value
			for (String key: unencryptedTags.keySet()) {

				// Only names in forwardedTags are written, so "DFEE12" goes into the KSN field and
				// never into the tag string.
				if (forwardedTagList.contains(key)) {
					String tagValueHex = ConversionUtil.bytesToHex(unencryptedTags.get(key));

					filterTags.append(key);
					// %02X sets a minimum width only, so a value of 300 bytes gives "12C", three
					// digits.
					filterTags.append(String.format("%02X", tagValueHex.length() / 2));
					filterTags.append(tagValueHex);
				}
			}

			// get encrypted tag value, except 5A and 57
			for (String key: encryptedTags.keySet()) {

				// This exclusion applies only to the encrypted map. A "57" or "5A" found in the
				// unencrypted map is still written above.
				if (!"57".equals(key) && !"5A".equals(key)) {

					// The order of entries follows HashMap iteration, and unencrypted entries come
					// before encrypted ones. A name present in both maps is written twice.
					if (forwardedTagList.contains(key)) {
						String tagValueHex = ConversionUtil.bytesToHex(encryptedTags.get(key));

						filterTags.append(key);
						filterTags.append(String.format("%02X", tagValueHex.length() / 2));
						filterTags.append(tagValueHex);
					}
				}
			}

			// return filtered TAGs
			EmvDTO emvDTO = new EmvDTO();
			// The KSN is read from the unencrypted tag DFEE12, as in MinismartUtil.
			emvDTO.setMsrKSN(ConversionUtil.bytesToHex(unencryptedTags.get("DFEE12")));
			emvDTO.setEmvTags(filterTags.toString());
			// The encrypted "57" value, held back from the tag string above, goes into the track
			// field here.
			emvDTO.setTrack1Data(ConversionUtil.bytesToHex(encryptedTags.get("57")));
			emvDTO.setSecureFormat("SecureMag");
			emvDTO.setEntryMode("CHIP_READ");
			emvDTO.setEntryPINMode("X");
			// State stays AUTH until completeTransaction moves it to COMPLETE.
			this.callback.unipayEmvCallback(emvDTO);

			break;

		case COMPLETE:

			// Built fresh for each final result and returned whether or not an error tag is set.
			EmvDTO afterCompleteErrorDTO = new EmvDTO();
			// Result 2 yields a DTO with no error tag; any other result sets "INVALID_ICC_DATA".
			// State stays COMPLETE until releaseTerminal, so any later callback also lands here.
			if(2 == emvData.result) {
				this.callback.unipayEmvComplete(afterCompleteErrorDTO);
			}
			else {

				afterCompleteErrorDTO.setErrorTag("INVALID_ICC_DATA");
				this.callback.unipayEmvComplete(afterCompleteErrorDTO);
			}
			break;
		}

	}

	// endregion

	// region OnReceiver Methods

	@Override
	public void deviceConnected() {
		// Runs each time the reader reports a connection. The loading block below runs only on the
		// first connection after a successful auto-configuration in this process.
		Log.i(TAG, "UNIPAY III DEVICE CONNECTED");


		// autoConfigCompleted must have set idTechAutoconfigRun, and no earlier connection may
		// have finished the loading.
		if(true == idTechAutoconfigRun && false == didInitialConfig)
		{

			String aid, tlv;
			// The loop condition is false and the body has no break or continue, so the body runs
			// exactly once.
			do
			{

				tlv = "5F3601029F1A0208409F3501219F33036028C89F4005F000F0A0019F1E085465726D696E616C9F150212349F160F3030303030303030303030303030309F1C0838373635343332319F4E2231303732312057616C6B65722053742E20437970726573732C204341202C5553412EDF260101DF1008656E667265737A68DF110100DF270100DFEE150101DFEE160100DFEE170105DFEE180180DFEE1E08D0DC20D0C41E1400DFEE1F0180DFEE1B083030303135313030DFEE20013CDFEE21010ADFEE2203323C3C9F1B0400000000";
				// This TLV text is converted with hexStringToByteArray, while the key entries
				// below use Common.getByteArray.
				byte[] TerminalData = Common.hexStringToByteArray(tlv);
				ResDataStruct refStruct = new ResDataStruct();
				// The reader writes its status into refStruct, and device_getResponseCodeString
				// turns that status code into text. The loading goes on to the next call whatever
				// these hold.
				int Ret = myUniPayReader.emv_setTerminalData(TerminalData, refStruct);
				String res = myUniPayReader.device_getResponseCodeString(refStruct.statusCode);

		        // Each of the five emv_setApplicationData calls pairs an AID string with its own
		        // TLV bytes.
		        aid = "A000000025010801";
		        tlv = "9F1A0208405F2A0208409F1B04000000005F3601029F09020001";
				// A new ResDataStruct for each call, so one call's status never carries into the
				// next.
				refStruct = new ResDataStruct();
				byte[] tlvBuff = Common.hexStringToByteArray(tlv);
				Ret = myUniPayReader.emv_setApplicationData(aid, tlvBuff, refStruct);
		
		        aid = "A0000000031010";
		        tlv = "9F1A0208405F2A0208405F3601029F0902008C9F1B0400000000";
				refStruct = new ResDataStruct();
				tlvBuff = Common.hexStringToByteArray(tlv);
				Ret = myUniPayReader.emv_setApplicationData(aid, tlvBuff, refStruct);

		        aid = "A0000000041010";
		        tlv = "9F1A0208405F2A0208405F3601029F090200029F1B0400000000";
				refStruct = new ResDataStruct();
				tlvBuff = Common.hexStringToByteArray(tlv);
				Ret = myUniPayReader.emv_setApplicationData(aid, tlvBuff, refStruct);

		        aid = "A0000000032010";
		        tlv = "9F1A0208405F2A0208405F3601029F0902008C9F1B0400000000";
				refStruct = new ResDataStruct();
				tlvBuff = Common.hexStringToByteArray(tlv);
				Ret = myUniPayReader.emv_setApplicationData(aid, tlvBuff, refStruct);

		        aid = "A0000001523010";
		        tlv = "9F1A0208405F2A0208405F3601029F090200019F1B0400000000";
				refStruct = new ResDataStruct();
				tlvBuff = Common.hexStringToByteArray(tlv);
				Ret = myUniPayReader.emv_setApplicationData(aid, tlvBuff, refStruct);

				String hex;
				// Each block from here loads one key entry the same way: the hex text becomes
				// bytes through Common.getByteArray, a fresh ResDataStruct is made, and
				// emv_setCAPK is called.
				hex = "A0000000039901014ABFFD6B1C51212D05552E431C5B17007D2F5E6D000000038000AB79FCC9520896967E776E64444E5DCDD6E13611874F3985722520425295EEA4BD0C2781DE7F31CD3D041F565F747306EED62954B17EDABA3A6C5B85A1DE1BEB9A34141AF38FCF8279C9DEA0D5A6710D08DB4124F041945587E20359BAB47B7575AD94262D4B25F264AF33DEDCF28E09615E937DE32EDC03C54445FE7E3827770000";
		        byte[] CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000003950101EE1511CEC71020A9B90443B37B1D5F6E703030F6000000039000BE9E1FA5E9A803852999C4AB432DB28600DCD9DAB76DFAAA47355A0FE37B1508AC6BF38860D3C6C2E5B12A3CAAF2A7005A7241EBAA7771112C74CF9A0634652FBCA0E5980C54A64761EA101A114E0F0B5572ADD57D010B7C9C887E104CA4EE1272DA66D997B9A90B5A6D624AB6C57E73C8F919000EB5F684898EF8C3DBEFB330C62660BED88EA78E909AFF05F6DA627B0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000003920101429C954A3859CEF91295F663C963E582ED6EB25300000003B000996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

		        hex = "A000000003940101C4A3C43CCF87327D136B804160E47D43B60E6E0F00000003F800ACD2B12302EE644F3F835ABD1FC7A6F62CCE48FFEC622AA8EF062BEF6FB8BA8BC68BBF6AB5870EED579BC3973E121303D34841A796D6DCBC41DBF9E52C4609795C0CCF7EE86FA1D5CB041071ED2C51D2202F63F1156C58A92D38BC60BDF424E1776E2BC9648078A03B36FB554375FC53D57C73F5160EA59F3AFC5398EC7B67758D65C9BFF7828B6B82D4BE124A416AB7301914311EA462C19F771F31B3B57336000DFF732D3B83DE07052D730354D297BEC72871DCCF0E193F171ABA27EE464C6A97690943D59BDABB2A27EB71CEEBDAFA1176046478FD62FEC452D5CA393296530AA3F41927ADFE434A2DF2AE3054F8840657A26E0FC6170000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000004FE01019A295B05FB390EF7923F57618A9FDA2941FC34E0000000038000A653EAC1C0F786C8724F737F172997D63D1C3251C44402049B865BAE877D0F398CBFBE8A6035E24AFA086BEFDE9351E54B95708EE672F0968BCD50DCE40F783322B2ABA04EF137EF18ABF03C7DBC5813AEAEF3AA7797BA15DF7D5BA1CBAF7FD520B5A482D8D3FEE105077871113E23A49AF3926554A70FE10ED728CF793B62A10000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000004F30101A69AC7603DAF566E972DEDC2CB433E07E8B01A9A00000003900098F0C770F23864C2E766DF02D1E833DFF4FFE92D696E1642F0A88C5694C6479D16DB1537BFE29E4FDC6E6E8AFD1B0EB7EA0124723C333179BF19E93F10658B2F776E829E87DAEDA9C94A8B3382199A350C077977C97AFF08FD11310AC950A72C3CA5002EF513FCCC286E646E3C5387535D509514B3B326E1234F9CB48C36DDD44B416D23654034A66F403BA511C5EFA30000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000004FA01015BED4068D96EA16D2D77E03D6036FC7A160EA99C000000039000A90FCD55AA2D5D9963E35ED0F440177699832F49C6BAB15CDAE5794BE93F934D4462D5D12762E48C38BA83D8445DEAA74195A301A102B2F114EADA0D180EE5E7A5C73E0C4E11F67A43DDAB5D55683B1474CC0627F44B8D3088A492FFAADAD4F42422D0E7013536C3C49AD3D0FAE96459B0F6B1B6056538A3D6D44640F94467B108867DEC40FAAECD740C00E2B7A8852D0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000004F10101D8E68DA167AB5A85D8C3D55ECB9B0517A1A5B4BB00000003B000A0DCF4BDE19C3546B4B6F0414D174DDE294AABBB828C5A834D73AAE27C99B0B053A90278007239B6459FF0BBCD7B4B9C6C50AC02CE91368DA1BD21AAEADBC65347337D89B68F5C99A09D05BE02DD1F8C5BA20E2F13FB2A27C41D3F85CAD5CF6668E75851EC66EDBF98851FD4E42C44C1D59F5984703B27D5B9F21B8FA0D93279FBBF69E090642909C9EA27F898959541AA6757F5F624104F6E1D3A9532F2A6E51515AEAD1B43B3D7835088A2FAFA7BE70000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000004EF010121766EBB0EE122AFB65D7845B73DB46BAB65427A00000003F800A191CB87473F29349B5D60A88B3EAEE0973AA6F1A082F358D849FDDFF9C091F899EDA9792CAF09EF28F5D22404B88A2293EEBBC1949C43BEA4D60CFD879A1539544E09E0F09F60F065B2BF2A13ECC705F3D468B9D33AE77AD9D3F19CA40F23DCF5EB7C04DC8F69EBA565B1EBCB4686CD274785530FF6F6E9EE43AA43FDB02CE00DAEC15C7B8FD6A9B394BABA419D3F6DC85E16569BE8E76989688EFEA2DF22FF7D35C043338DEAA982A02B866DE5328519EBBCD6F03CDD686673847F84DB651AB86C28CF1462562C577B853564A290C8556D818531268D25CC98A4CC6A0BDFFFDA2DCCA3A94C998559E307FDDF915006D9A987B07DDAEB3B0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A00000027707010144F2C13373A5068B63C9334E914DDE6AB70CE0F100010001F800B2CE89726B6B2D1690A0F8CA75CD0B6B1ACDFBE66D53BA00C500BE612FB421423684FF1868554A7722258012E588ED1CD206C67BB2F7598F3CE67F23A888B8ED7421C49A2EBA224DFBD866F62E59338E9F626D0DFD4C9ACC626E42EC0375EE424C93E5DB5773FC98E4AC9FCDEBD0521B15295C797DCABB4679C055AC374A81B245ABF1092A3D46E1CCE10A84F9FC2FC6ED91025121589C9AA68B56B7FBF0D86B4C8E3C9C08406DBB4609BBFC5308F325A8273CB6D36F3E0AF772507BF8A2A9F5A749B5AF98CCEAB2826C2D9C2AB9103B1BAB0DE92099C8072477EC564062AC38184C60DAD298EF352D92DFA041DDE3DB260CE5302B47A7E90000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

		        hex = "A000000152010101E0C2C1EA411DB24EC3E76A9403F0B7B6F406F3980000000380008D1727AB9DC852453193EA0810B110F2A3FD304BE258338AC2650FA2A040FA10301EA53DF18FD9F40F55C44FE0EE7C7223BC649B8F9328925707776CB86F3AC37D1B22300D0083B49350E09ABB4B62A96363B01E4180E158EADDD6878E85A6C9D56509BF68F0400AFFBC441DDCCDAF9163C4AACEB2C3E1EC13699D23CDA9D3AD0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

		        hex = "A000000152030101CA1E9099327F0B786D8583EC2F27E57189503A57000000039000BF321241BDBF3585FFF2ACB89772EBD18F2C872159EAA4BC179FB03A1B850A1A758FA2C6849F48D4C4FF47E02A575FC13E8EB77AC37135030C5600369B5567D3A7AAF02015115E987E6BE566B4B4CC03A4E2B16CD9051667C2CD0EEF4D76D27A6F745E8BBEB45498ED8C30E2616DB4DBDA4BAF8D71990CDC22A8A387ACB21DD88E2CC27962B31FBD786BBB55F9E0B0410000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A00000015204010117F971CAF6B708E5B9165331FBA91593D0C0BF6600000003B0008EEEC0D6D3857FD558285E49B623B109E6774E06E9476FE1B2FB273685B5A235E955810ADDB5CDCC2CB6E1A97A07089D7FDE0A548BDC622145CA2DE3C73D6B14F284B3DC1FA056FC0FB2818BCD7C852F0C97963169F01483CE1A63F0BF899D412AB67C5BBDC8B4F6FB9ABB57E95125363DBD8F5EBAA9B74ADB93202050341833DEE8E38D28BD175C83A6EA720C262682BEABEA8E955FE67BD9C2EFF7CB9A9F45DD5BDA4A1EEFB148BC44FFF68D9329FD0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A00000015205010112BCD407B6E627A750FDF629EE8C2C9CC7BA636A00000003F800E1200E9F4428EB71A526D6BB44C957F18F27B20BACE978061CCEF23532DBEBFAF654A149701C14E6A2A7C2ECAC4C92135BE3E9258331DDB0967C3D1D375B996F25B77811CCCC06A153B4CE6990A51A0258EA8437EDBEB701CB1F335993E3F48458BC1194BAD29BF683D5F3ECB984E31B7B9D2F6D947B39DEDE0279EE45B47F2F3D4EEEF93F9261F8F5A571AFBFB569C150370A78F6683D687CB677777B2E7ABEFCFC8F5F93501736997E8310EE0FD87AFAC5DA772BA277F88B44459FCA563555017CD0D66771437F8B6608AA1A665F88D846403E4C41AFEEDB9729C2B2511CFE228B50C1B152B2A60BBF61D8913E086210023A3AA499E4230000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A0000001525A0101CC9585E8E637191C10FCECB32B5AE1B9D410B52D000000038000EDD8252468A705614B4D07DE3211B30031AEDB6D33A4315F2CFF7C97DB918993C2DC02E79E2FF8A2683D5BBD0F614BC9AB360A448283EF8B9CF6731D71D6BE939B7C5D0B0452D660CF24C21C47CAC8E26948C8EED8E3D00C016828D642816E658DC2CFC61E7E7D7740633BEFE34107C1FB55DEA7FAAEA2B25E85BED948893D070000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A0000001525B01014DC5C6CAB6AE96974D9DC8B2435E21F526BC7A60000000039000D3F45D065D4D900F68B2129AFA38F549AB9AE4619E5545814E468F382049A0B9776620DA60D62537F0705A2C926DBEAD4CA7CB43F0F0DD809584E9F7EFBDA3778747BC9E25C5606526FAB5E491646D4DD28278691C25956C8FED5E452F2442E25EDC6B0C1AA4B2E9EC4AD9B25A1B836295B823EDDC5EB6E1E0A3F41B28DB8C3B7E3E9B5979CD7E079EF024095A1D19DD0000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A0000001525C010160154098CBBA350F5F486CA31083D1FC474E31F800000003B000833F275FCF5CA4CB6F1BF880E54DCFEB721A316692CAFEB28B698CAECAFA2B2D2AD8517B1EFB59DDEFC39F9C3B33DDEE40E7A63C03E90A4DD261BC0F28B42EA6E7A1F307178E2D63FA1649155C3A5F926B4C7D7C258BCA98EF90C7F4117C205E8E32C45D10E3D494059D2F2933891B979CE4A831B301B0550CDAE9B67064B31D8B481B85A5B046BE8FFA7BDB58DC0D7032525297F26FF619AF7F15BCEC0C92BCDCBC4FB207D115AA65CD04C1CF9821910000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

		        hex = "A0000001525D0101B51EC5F7DE9BB6D8BCE8FB5F69BA57A04221F39B00000003F800AD938EA9888E5155F8CD272749172B3A8C504C17460EFA0BED7CBC5FD32C4A80FD810312281B5A35562800CDC325358A9639C501A537B7AE43DF263E6D232B811ACDB6DDE979D55D6C911173483993A423A0A5B1E1A70237885A241B8EEBB5571E2D32B41F9CC5514DF83F0D69270E109AF1422F985A52CCE04F3DF269B795155A68AD2D6B660DDCD759F0A5DA7B64104D22C2771ECE7A5FFD40C774E441379D1132FAF04CDF55B9504C6DCE9F61776D81C7C45F19B9EFB3749AC7D486A5AD2E781FA9D082FB2677665B99FA5F1553135A1FD2A2A9FBF625CA84A7D736521431178F13100A2516F9A43CE095B032B886C7A6AB126E203BE70000";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            // The entries from here on use the same three steps as those above.
	            hex = "A000000025010101ACFE734CF09A84C7BF025F0FFC6FA8CA25A22869000000036000AFAD7010F884E2824650F764D47D7951A16EED6DBB881F384DEDB6702E0FB55C0FBEF945A2017705E5286FA249A591E194BDCD74B21720B44CE986F144237A25F95789F38B47EA957F9ADB2372F6D5D41340A147EAC2AF324E8358AE1120EF3F";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A00000002502010133F5B0344943048237EC89B275A95569718AEE20000000037000AF4B8D230FDFCB1538E975795A1DB40C396A5359FAA31AE095CB522A5C82E7FFFB252860EC2833EC3D4A665F133DD934EE1148D81E2B7E03F92995DDF7EB7C90A75AB98E69C92EC91A533B21E1C4918B43AFED5780DE13A32BBD37EBC384FA3DD1A453E327C56024DACAEA74AA052C4D";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A0000000250301018708A3E3BBC1BB0BE73EBD8D19D4E5D20166BF6C000000038000B0C2C6E2A6386933CD17C239496BF48C57E389164F2A96BFF133439AE8A77B20498BD4DC6959AB0C2D05D0723AF3668901937B674E5A2FA92DDD5E78EA9D75D79620173CC269B35F463B3D4AAFF2794F92E6C7A3FB95325D8AB95960C3066BE548087BCB6CE12688144A8B4A66228AE4659C634C99E36011584C095082A3A3E3";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A000000025040101FDD7139EC7E0C33167FD61AD3CADBD68D66E91C5000000036000D0F543F03F2517133EF2BA4A1104486758630DCFE3A883C77B4E4844E39A9BD6360D23E6644E1E071F196DDF2E4A68B4A3D93D14268D7240F6A14F0D714C17827D279D192E88931AF7300727AE9DA80A3F0E366AEBA61778171737989E1EE309";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A0000000250E0101A7266ABAE64B42A3668851191D49856E17F8FBCD000000039000AA94A8C6DAD24F9BA56A27C09B01020819568B81A026BE9FD0A3416CA9A71166ED5084ED91CED47DD457DB7E6CBCD53E560BC5DF48ABC380993B6D549F5196CFA77DFB20A0296188E969A2772E8C4141665F8BB2516BA2C7B5FC91F8DA04E8D512EB0F6411516FB86FC021CE7E969DA94D33937909A53A57F907C40C22009DA7532CB3BE509AE173B39AD6A01BA5BB85";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A0000000250F0101A73472B3AB557493A9BC2179CC8014053B12BAB400000003B000C8D5AC27A5E1FB89978C7C6479AF993AB3800EB243996FBB2AE26B67B23AC482C4B746005A51AFA7D2D83E894F591A2357B30F85B85627FF15DA12290F70F05766552BA11AD34B7109FA49DE29DCB0109670875A17EA95549E92347B948AA1F045756DE56B707E3863E59A6CBE99C1272EF65FB66CBB4CFF070F36029DD76218B21242645B51CA752AF37E70BE1A84FF31079DC0048E928883EC4FADD497A719385C2BBBEBC5A66AA5E5655D18034EC5";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A000000025100101C729CF2FD262394ABC4CC173506502446AA9B9FD00000003F800CF98DFEDB3D3727965EE7797723355E0751C81D2D3DF4D18EBAB9FB9D49F38C8C4A826B99DC9DEA3F01043D4BF22AC3550E2962A59639B1332156422F788B9C16D40135EFD1BA94147750575E636B6EBC618734C91C1D1BF3EDC2A46A43901668E0FFC136774080E888044F6A1E65DC9AAA8928DACBEB0DB55EA3514686C6A732CEF55EE27CF877F110652694A0E3484C855D882AE191674E25C296205BBB599455176FDD7BBC549F27BA5FE35336F7E29E68D783973199436633C67EE5A680F05160ED12D1665EC83D1997F10FD05BBDBF9433E8F797AEE3E9F02A34228ACE927ABE62B8B9281AD08D3DF5C7379685045D7BA5FCDE58637";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A0000000255201019D93DA5E86FDF16318D268CA6AC57031EDFCA3CB000100018000B831414E0B4613922BD35B4B36802BC1E1E81C95A27C958F5382003DF646154CA92FC1CE02C3BE047A45E9B02A9089B4B90278237C965192A0FCC86BB49BC82AE6FDC2DE709006B86C7676EFDF597626FAD633A4F7DC48C445D37EB55FCB3B1ABB95BAAA826D5390E15FD14ED403FA2D0CB841C650609524EC555E3BC56CA957";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025600101C08E256F276ED814021B11CAF6EC3701EC7553A1000000036000D0F543F03F2517133EF2BA4A1104486758630DCFE3A883C77B4E4844E39A9BD6360D23E6644E1E071F196DDF2E4A68B4A3D93D14268D7240F6A14F0D714C17827D279D192E88931AF7300727AE9DA80A3F0E366AEBA61778171737989E1EE309";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025620101CCC7303FF295A9F35BA61BD31E27EABD59658265000000036000BA29DE83090D8D5F4DFFCEB98918995A768F41D0183E1ACA3EF8D5ED9062853E4080E0D289A5CEDD4DD96B1FEA2C53428436CE15A2A1BFE69D46197D3F5A79BCF8F4858BFFA04EDB07FC5BE8560D9CE38F5C3CA3C742EDFDBAE3B5E6DDA45557";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025640101792B121D86D0F3A99582DB06974481F3B2E18454000000038000B0DD551047DAFCD10D9A5E33CF47A9333E3B24EC57E8F066A72DED60E881A8AD42777C67ADDF0708042AB943601EE60248540B67E0637018EEB3911AE9C873DAD66CB40BC8F4DC77EB2595252B61C21518F79B706AAC29E7D3FD4D259DB72B6E6D446DD60386DB40F5FDB076D80374C993B4BB2D1DB977C3870897F9DFA454F5";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025650101894C5D08D4EA28BB79DC46CEAD998B877322F416000000039000E53EB41F839DDFB474F272CD0CBE373D5468EB3F50F39C95BDF4D39FA82B98DABC9476B6EA350C0DCE1CD92075D8C44D1E57283190F96B3537D9E632C461815EBD2BAF36891DF6BFB1D30FA0B752C43DCA0257D35DFF4CCFC98F84198D5152EC61D7B5F74BD09383BD0E2AA42298FFB02F0D79ADB70D72243EE537F75536A8A8DF962582E9E6812F3A0BE02A4365400D";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025660101F367CB70F9C9B67B580F533819E302BAC0330090000000038000BD1478877B9333612D257D9E3C9C23503E28336B723C71F47C25836670395360F53C106FD74DEEEA291259C001AFBE7B4A83654F6E2D9E8148E2CB1D9223AC5903DA18B433F8E3529227505DE84748F241F7BFCD2146E5E9A8C5D2A06D19097087A069F9AE3D610C7C8E1214481A4F27025A1A2EDB8A9CDAFA445690511DB805";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

		        hex = "A00000002567010152A2907300C8445BF54B970C894691FEADF2D28E00000003B000C687ADCCF3D57D3360B174E471EDA693AA555DFDC6C8CD394C74BA25CCDF8EABFD1F1CEADFBE2280C9E81F7A058998DC22B7F22576FE84713D0BDD3D34CFCD12FCD0D26901BA74103D075C664DABCCAF57BF789494051C5EC303A2E1D784306D3DB3EB665CD360A558F40B7C05C919B2F0282FE1ED9BF6261AA814648FBC263B14214491DE426D242D65CD1FFF0FBE4D4DAFF5CFACB2ADC7131C9B147EE791956551076270696B75FD97373F1FD7804F";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

	            hex = "A000000025680101415E5FE9EC966C835FBB3E6F766A9B1A4B8674C300000003F800F4D198F2F0CF140E4D2D81B765EB4E24CED4C0834822769854D0E97E8066CBE465029B3F410E350F6296381A253BE71A4BBABBD516625DAE67D073D00113AAB9EA4DCECA29F3BB7A5D46C0D8B983E2482C2AD759735A5AB9AAAEFB31D3E718B8CA66C019ECA0A8BE312E243EB47A62300620BD51CF169A9194C17A42E51B34D83775A98E80B2D66F4F98084A448FE0507EA27C905AEE72B62A8A29438B6A4480FFF72F93280432A55FDD648AD93D82B9ECF01275C0914BAD8EB3AAF46B129F8749FEA425A2DCDD7E813A08FC0CA7841EDD49985CD8BC6D5D56F17AB9C67CEC50BA422440563ECCE21699E435C8682B6266393672C693D8B7";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025960101E7433E5CFC6001151D8ECD252EBC6E61F7AB2217000000038000BC9AA294B1FDD263176E3243D8F448BBFFCB6ABD02C31811289F5085A9262B8B1B7C6477EB58055D9EF32A83D1B72D4A1471ECA30CE76585C3FD05372B686F92B795B1640959201523230149118D52D2425BD11C863D9B2A7C4AD0A2BFDBCA67B2713B290F493CD5521E5DDF05EF1040FC238D0A851C8E3E3B2B1F0D5D9D4AED";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				hex = "A000000025970101EBDA522B631B3EB4F4CBFC0679C450139D2B69CD000000039000E178FFE834B4B767AF3C9A511F973D8E8505C5FCB2D3768075AB7CC946A955789955879AAF737407151521996DFA43C58E6B130EB1D863B85DC9FFB4050947A2676AA6A061A4A7AE1EDB0E36A697E87E037517EB8923136875BA2CA1087CBA7EC7653E5E28A0C261A033AF27E3A67B64BBA26956307EC47E674E3F8B722B3AE0498DB16C7985310D9F3D117300D32B09";
				CAPK_data = Common.getByteArray(hex);
				refStruct = new ResDataStruct();
				Ret = myUniPayReader.emv_setCAPK(CAPK_data, refStruct);

				// Set only after all load calls have returned. If any of them throws, the flag
				// stays false and the next connection repeats the whole block.
				didInitialConfig = true;
			}while (false);
		}

		// Runs on every connection, whether or not the loading block ran.
		if(this.callback != null) {
			this.callback.unipayDeviceReady();
		}

	}

	@Override
	public void deviceDisconnected() {
		// Only logs. State, reader and tag maps stay as they were.
		Log.i(TAG, "UNIPAY III DEVICE DISCONNECTED");
	}

	@Override
	public void timeout(int timeoutCode) {
		Log.i(TAG, "UNIPAY III DEVICE TIMEOUT");
		// Reported without a null check on callback, and state is left unchanged.
		this.callback.unipayError(new PayGuardianException(ErrorCode.UNIPAYIII_TIMEOUT));
	}

	/**
	 * Lets other code check, without an instance, whether auto-configuration has produced a
	 * profile in this process.
	 */
	public static boolean isIdTechAutoConfigRun() {

		return idTechAutoconfigRun;
	}

	@Override
	public void autoConfigCompleted(StructConfigParameters profile) {
		// Nothing below happens when no callback is set: the profile is not used and the flag
		// stays false.
		Log.i(TAG, "Autoconfig Compelte!");
		if(this.callback != null) {

			if(profile == null) {
				this.callback.unipayError(new PayGuardianException(ErrorCode.UNIPAYIII_AUTOCONFIG_FAIL));
			}
			else {
				// The flag is set only after device_connectWithProfile returns. deviceConnected
				// reads it to decide whether to load the configuration.
				myUniPayReader.device_connectWithProfile(profile);
				idTechAutoconfigRun = true;
			}

		}
	}

	@Override
	public void autoConfigProgress(int progress) {
		// Logs the progress number and does nothing else.
		Log.i(TAG, "Autoconfig progress " + progress);
	}

	@Override
	public void msgRKICompleted(String message) {
		Log.i(TAG, "MSG RKI Completed");
	}

	@Override
	public void ICCNotifyInfo(byte[] data, String text) {
		// Only the text is logged, at debug level.
		Log.d(TAG,"ICC Notify " + text);
	}

	@Override
	public void msgBatteryLow() {
		Log.d(TAG,"UnipayIII battery low.");
	}

	@Override
	public void LoadXMLConfigFailureInfo(int index, String text) {
		// A failure to load the configuration file is only logged; no callback hears of it.
		Log.d(TAG,"loadingConfigurationXMLFile. " + text);
	}

	@Override
	public void msgToConnectDevice() {
		Log.i(TAG, "UNIPAY III DEVICE MSG TO CONNECT DEVICE");
	}

	@Override
	public void msgAudioVolumeAjustFailed() {
		Log.i(TAG, "Adjust volume failed");
	}

	@Override
	public void dataInOutMonitor(byte[] data, boolean incoming) {
		// Only a fixed message is logged; the data and direction are not written out.
		Log.i(TAG, "Data in out");
	}

	// endregion

	// region Private Methods

	private String getXMLFileFromRaw(String fileName, int xmlSource) {

		// Copies a raw resource into the app's private files directory and returns its full path,
		// or null if any step throws. The path is the files directory's parent plus its name,
		// which names the files directory itself, plus the file name, for example
		// "<parent>/files/idt_unimagcfg_default.xml".
		String fileNameWithPath = fileName;
		String newFilename = fileName;
		try {
			InputStream in = context.getResources().openRawResource(xmlSource);
			// The buffer is sized by available() and filled with a single read call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			// Removes an earlier copy first. deleteFile returns false, without throwing, when no
			// such file exists.
			context.deleteFile(fileNameWithPath);

			FileOutputStream fout = context.openFileOutput(
					fileNameWithPath, Context.MODE_PRIVATE);
			fout.write(buffer);
			fout.close();
			// Return Full Path
			File fileDir = context.getFilesDir();
			fileNameWithPath = fileDir.getParent() + File.separator
					+ fileDir.getName();
			fileNameWithPath = fileNameWithPath + File.separator
					+ newFilename;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers pass this null through isFileExist, which treats it as no file.
			fileNameWithPath = null;
		}
		return fileNameWithPath;
	}

	// Get configuration file path by raw
	private String getConfigurationFileFromRaw() {
		// Both initTerminal and autoconfigTerminal go through here, so each of them rewrites the
		// file.
		return getXMLFileFromRaw("idt_unimagcfg_default.xml",
				R.raw.idt_unimagcfg_default);
	}

	private boolean isFileExist(String path) {
		// A null path, as returned after a failed copy, counts as missing.
		if (null == path) {
			return false;
		}
		File file = new File(path);
		if (false == file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Repeats the configuration-file steps of initTerminal but passes true to the loading call. It
	 * needs an existing reader.
	 */
	private void loadXMLfile(){

		String fileNameWithPath = this.getConfigurationFileFromRaw();
		if(!isFileExist(fileNameWithPath)) {
			fileNameWithPath = null;
		}
		myUniPayReader.config_setXMLFileNameWithPath(fileNameWithPath);
		Log.i(TAG, "loadingConfigurationXMLFile begin. " 
				+ fileNameWithPath);
		myUniPayReader.config_loadingConfigurationXMLFile(true);

		myUniPayReader.log_setVerboseLoggingEnable(true);
	}
	// endregion

	// region Getters and Setters

	public boolean isUsbMode() {
		return usbMode;
	}

	public void setUsbMode(boolean usbMode) {
		// Only stored here; none of the reader calls in this file take it as an argument.
		this.usbMode = usbMode;
	}

	// endregion

	// region Nested Classes

	enum UnipayTransactionState {

		/**
		 * Values follow the order a chip transaction passes through. releaseTerminal is the only
		 * path back to START.
		 */
		START,
		AUTH,
		COMPLETE
	}

	// endregion
}
