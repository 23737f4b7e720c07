/*
 * Runs an EMV chip transaction on a MiniSmart II reader and reports progress, card data and errors
 * through a UnipayCallback. One shared instance is built by getInstance; initTerminal builds and
 * registers the reader on its own Looper thread, and startTransaction and completeTransaction each
 * run their reader call on a fresh thread. The reader's answers come back through the
 * OnReceiverListener methods, where emvTransactionData uses the state field to move from START to
 * AUTH to COMPLETE. The order of calls is initTerminal, startTransaction, then completeTransaction
 * once unipayEmvCallback has delivered the card data.
 */
package com.pelreria.payguardian.android.util;

import android.content.Context;
import android.os.Looper;

import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.device.unipay.UnipayCallback;
import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.idtechproducts.device.Common;
import com.idtechproducts.device.IDTEMVData;
import com.idtechproducts.device.IDTMSRData;
import com.idtechproducts.device.IDT_MiniSmartII;
import com.idtechproducts.device.OnReceiverListener;
import com.idtechproducts.device.ReaderInfo;
import com.idtechproducts.device.StructConfigParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinismartUtil implements OnReceiverListener {
	/**
	 * States of emvTransactionData: START until chip data is read, AUTH while waiting for the
	 * authentication result, and COMPLETE from the moment completeTransaction runs;
	 * releaseTerminal puts it back to START.
	 */
	enum MinismartTransactionState {
		START, AUTH, COMPLETE
	}
	private volatile IDT_MiniSmartII miniSmartReader = null;
	private UnipayCallback callback;
	private Context context;
	private StructConfigParameters config = null;
	private boolean usbMode = false;
	/**
	 * Set by ICCNotifyInfo and cleared by releaseTerminal; it is public and static, so other
	 * classes can read it without the instance.
	 */
	public volatile static boolean isCardInserted = false;

	private String amount = null;
	private IDTEMVData emvDataObject;
	/**
	 * Tag list passed to emv_startTransaction, parsed once from hex into bytes.
	 */
	final byte[] tags = Common
			.getByteArray("DFEE1A534F50575A8284959A9B9C5F2A5F349F029F039F069F099F109F119F129F1A9F1E9F219F269F279F339F349F359F369F379F399F409F419F535F205F245F258A8E9F019F079F0D9F0E9F0F9F169F1C9F4EDFEE23");
	/**
	 * The three maps are rebuilt when chip data is first read (result 16 in START), and the AUTH
	 * result is then merged into them, so a tag present in both keeps the AUTH value.
	 */
	private Map<String, byte[]> unencryptedTags;
	private Map<String, byte[]> encryptedTags;
	private Map<String, byte[]> maskedTags;
	private static boolean didInitialConfig = false;
	private volatile MinismartTransactionState state = MinismartTransactionState.START;
	/** The Looper of the thread that built the current reader. */
	private Looper readerLooper = null;

	private static final String TAG = MinismartUtil.class.getCanonicalName();
	private static Object mutex = new Object();
	private static MinismartUtil instance = null;

	/**
	 * The instance is created at most once under mutex; each later call replaces the stored
	 * context, so the next initTerminal builds its reader with the most recent context.
	 */
	public static MinismartUtil getInstance(Context context) {

		if (instance == null) {
			synchronized (mutex) {

				if (instance == null) {
					instance = new MinismartUtil(context);
				}
			}
		} else {
			instance.context = context;
		}

		return instance;
	}

	private MinismartUtil(Context context) {
		this.context = context;
	}

	public void setCallback(UnipayCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns as soon as the thread is started; the reader is built and registered on that thread,
	 * and deviceConnected reports when it is ready.
	 */
	public synchronized void initTerminal(final String amount) {
		synchronized (mutex) {

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					// The reader is built on this new thread, which gets its own Looper.
					// Looper.loop() blocks, so the thread keeps running until the next
					// initTerminal quits it.
					Looper.prepare();
					MinismartUtil.this.amount = amount;
					// Drops the previous reader and resets state to START before the new reader
					// registers, so the next transaction starts from START. The previous reader's
					// thread then ends.
					releaseTerminal();
					// Quitting the previous Looper makes that thread's Looper.loop() return, so
					// each new reader leaves only its own thread looping.
					if (readerLooper != null) {
						readerLooper.quit();
					}
					readerLooper = Looper.myLooper();
					miniSmartReader = new IDT_MiniSmartII(MinismartUtil.this,
							context);

					miniSmartReader
							.device_setDeviceType(ReaderInfo.DEVICE_TYPE.DEVICE_MINISMART_II);

					Log.i(TAG, "MINISMARTII INIT");
					miniSmartReader.log_setVerboseLoggingEnable(true);
					miniSmartReader.registerListen();
					Looper.loop();
				}
			});
			t.start();
		}

	}

	private void releaseTerminal() {
		if (miniSmartReader != null) {
			miniSmartReader.unregisterListen();
			miniSmartReader.release();
			miniSmartReader = null;
		}

		isCardInserted = false;

		state = MinismartTransactionState.START;
	}

	/**
	 * Returns true once the worker thread starts and false only if starting it throws; the outcome
	 * of emv_startTransaction reaches the caller only through callback.unipayError or the later
	 * listener events.
	 */
	public synchronized boolean startTransaction(final String amount) {
		synchronized (mutex) {
			try {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// With automatic authentication and completion turned off, the reader
						// stops after each phase, and emvTransactionData and completeTransaction
						// drive the next step themselves.
						IDT_MiniSmartII.emv_setAutoAuthenticateTransaction(false);
						IDT_MiniSmartII.emv_setAutoCompleteTransaction(false);

						int ret = miniSmartReader.emv_startTransaction(
								Double.parseDouble(amount), 0.0, 0, 30, tags,
								true);

						// Both 0 and 61027 count as a successful start; any other code is reported
						// as an error.
						if (ret == 0 || ret == 61027) {
							Log.i(TAG, "MINISMARTII START SWIPE CARD SUCCESS");
						} else {
							Log.i(TAG, "MINISMARTII START SWIPE CARD FAIL");
							callback.unipayError(new PayGuardianException(
									"MINISMARTII Fail"));
						}
					}

				});

				t.start();

				return true;
			} catch (Exception ex) {
				return false;
			}
		}
	}

	@Override
	public void swipeMSRData(IDTMSRData cardData) {

	}

	@Override
	public void lcdDisplay(int mode, final String[] lcdDisplayString,
			int arraySize) {
		Log.i(TAG, "LCD Display\n");

		// In language-select mode the first option containing "eng" in any case is chosen by its
		// index. For example, ["Francais", "English"] answers with index 1. If nothing matches, no
		// answer is sent, but the same message is still displayed.
		if (Common.EMV_LCD_DISPLAY_MODE.EMV_LCD_DISPLAY_MODE_LANGUAGE_SELECT
				.getValue() == mode) {
			if (lcdDisplayString != null && lcdDisplayString.length > 0) {
				for (int f = 0; f < lcdDisplayString.length; f++) {
					if (lcdDisplayString[f].toLowerCase().contains("eng")) {
						miniSmartReader
								.emv_lcdControlResponse(
										(byte) Common.EMV_LCD_DISPLAY_MODE.EMV_LCD_DISPLAY_MODE_LANGUAGE_SELECT
												.getValue(), (byte) f);
						break;
					}
				}
			}
			callback.unipayDisplay("AUTO SELECTED ENGLISH");
			return;
		}

		// In every other mode, each line is passed to the callback in order.
		if (lcdDisplayString != null && lcdDisplayString.length > 0) {
			for (int f = 0; f < lcdDisplayString.length; f++) {
				Log.i(TAG, "LCD DISPLAY: " + lcdDisplayString[f]);
				callback.unipayDisplay(lcdDisplayString[f]);
			}
		}

	}

	/**
	 * emvAuth is keyed by integer tag, and only 0x8A and 0x91 are read; an absent key passes null
	 * to the reader.
	 */
	public synchronized void completeTransaction(final Map<Integer, byte[]> emvAuth,
			final boolean commError) {
		synchronized (mutex) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					// last step! Set before the call, as the reader can hand over its result on
					// its own thread before the call returns.
					state = MinismartTransactionState.COMPLETE;
					int res = miniSmartReader.emv_completeTransaction(commError,
							emvAuth.get(0x8A), emvAuth.get(0x91), null, null);
					Log.i(TAG, "complete result is: " + res);
					// A rejected call is reported here at once; on success the final result
					// arrives later through emvTransactionData in the COMPLETE state.
					if (0 != res && 61027 != res) {
						EmvDTO emvData = new EmvDTO();
						emvData.setErrorTag("CHIP write failed");
						callback.unipayEmvComplete(emvData);
					}
				}
			});
			t.start();
		}
	}

	@Override
	public void emvTransactionData(IDTEMVData data) {
		Log.i(TAG, "EMV Transaction Data");
		switch (state) {
		case START:
			// 16 continues to authentication, 17 hands the card data to swipeMSRData, which does
			// nothing, and 12295 and any other code are reported as errors.
			if (16 == data.result) {
				// chip data read, now authenticate
				encryptedTags = new HashMap<String, byte[]>();
				unencryptedTags = new HashMap<String, byte[]>();
				maskedTags = new HashMap<String, byte[]>();
				encryptedTags.putAll(data.encryptedTags);
				unencryptedTags.putAll(data.unencryptedTags);
				maskedTags.putAll(data.maskedTags);
				state = MinismartTransactionState.AUTH;
				miniSmartReader.emv_authenticateTransaction(null);
			} else if (17 == data.result) {
				swipeMSRData(data.msr_cardData);
			} else if (12295 == data.result) {
				callback.unipayError(new PayGuardianException("MSR Read Error"));
			} else {
				callback.unipayError(new PayGuardianException(
						"Unipay start emv failed."));
			}
			break;
		case AUTH:
			// 0 (approved offline) and 4 (go online) carry the authenticated card data; any other
			// result is a failed authentication, a decline or a time-out.
			if (0 != data.result && 4 != data.result) {
				callback.unipayError(new PayGuardianException(ErrorCode.UNIPAYIII_EMV_AUTH_FAIL));
				break;
			}
			// Only tags in this list are copied into the tag string; any other tag read from the
			// card is left out.
			String[] emvTag = new String[] { "4F", "50", "57", "5A", "82",
					"84", "95", "9A", "9B", "9C", "5F2A", "5F34", "9F02",
					"9F03", "9F06", "9F09", "9F10", "9F11", "9F12", "9F1A",
					"9F1E", "9F21", "9F26", "9F27", "9F33", "9F34", "9F35",
					"9F36", "9F37", "9F39", "9F40", "9F41", "9F53", "5F20",
					"5F24", "5F25", "8E", "9F01", "9F07", "9F0D", "9F0E",
					"9F0F", "9F16", "9F1C", "9F4E" };
			Arrays.sort(emvTag);
			List<String> emvTagList = Arrays.asList(emvTag);
			StringBuffer emvTagOutput = new StringBuffer();
			encryptedTags.putAll(data.encryptedTags);
			unencryptedTags.putAll(data.unencryptedTags);
			maskedTags.putAll(data.maskedTags);
			// Each kept tag is appended as tag, length in bytes as two hex digits, then value. For
			// example, "9F36" with the bytes 12 34 gives "9F36021234". The order follows HashMap
			// iteration, not the sorted list.
			for (String key : unencryptedTags.keySet()) {
				if (emvTagList.contains(key)) {
					String value = ConversionUtil
							.bytesToHex(unencryptedTags.get(key));
					emvTagOutput.append(key);
					emvTagOutput.append(String.format("%02X",
							(value.length() / 2)));
					emvTagOutput.append(value);
				}
			}
			for (String key : encryptedTags.keySet()) {
				// 57 and 5A are skipped among the encrypted tags; the encrypted 57 is sent
				// separately as track 1 data below.
				if (!"57".equals(key) && !"5A".equals(key)) {
					if (emvTagList.contains(key)) {
						String value = ConversionUtil
								.bytesToHex(encryptedTags.get(key));
						emvTagOutput.append(key);
						emvTagOutput.append(String.format("%02X",
								(value.length() / 2)));
						emvTagOutput.append(value);
					}
				}
			}

			EmvDTO emvData = new EmvDTO();
			emvData.setMsrKSN(ConversionUtil.bytesToHex(unencryptedTags
					.get("DFEE12")));
			emvData.setEmvTags(emvTagOutput.toString());
			emvData.setTrack1Data(ConversionUtil.bytesToHex(encryptedTags
					.get("57")));
			emvData.setSecureFormat("SecureMag");
			emvData.setEntryMode("CHIP_READ");
			callback.unipayEmvCallback(emvData);
			break;
		case COMPLETE:
			EmvDTO emvComplete = new EmvDTO();
			// Only result 2 completes without an error tag; any other result is marked
			// INVALID_ICC_DATA.
			if (2 == data.result) {
				callback.unipayEmvComplete(emvComplete);
			} else {
				emvComplete.setErrorTag("INVALID_ICC_DATA");
				callback.unipayEmvComplete(emvComplete);
			}
			break;
		}
	}

	@Override
	public void deviceConnected() {
		Log.i(TAG, "MinismartII DEVICE CONNECTED");

		if (false == didInitialConfig) {
			didInitialConfig = true;
		}
		// The callback may still be unset when the reader connects, so it is checked here.
		if (callback != null) {
			callback.unipayDeviceReady();
		}
	}

	@Override
	public void deviceDisconnected() {
		Log.i(TAG, "MINISMARTII DEVICE DISCONNECTED");

	}

	@Override
	public void timeout(int timeoutCode) {
		Log.i(TAG, "MINISMARTII DEVICE TIMEOUT");
		callback.unipayError(new PayGuardianException(
				ErrorCode.UNIPAYIII_TIMEOUT));
	}

	@Override
	public void autoConfigCompleted(StructConfigParameters config) {

	}

	@Override
	public void autoConfigProgress(int progress) {
		Log.i(TAG, "Autoconfig progress " + progress);

	}

	@Override
	public void msgRKICompleted(String msg) {
		Log.i(TAG, "MSG RKI Completed");

	}

	@Override
	public void ICCNotifyInfo(byte[] data, String text) {
		Log.d(TAG, "ICC Notify " + text);
		// Only the exact text "ICC card seated" sets the flag; any other notification text clears
		// it.
		if ("ICC card seated".equals(text)) {
			isCardInserted = true;
		} else {
			isCardInserted = false;
		}
	}

	@Override
	public void msgBatteryLow() {
		Log.d(TAG, "UnipayIII battery low.");

	}

	@Override
	public void LoadXMLConfigFailureInfo(int index, String text) {
		Log.d(TAG, "loadingConfigurationXMLFile. " + text);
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
		Log.i(TAG, "Data in out");

	}

}
