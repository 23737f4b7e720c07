/*
 * Parses hex-encoded BER-TLV EMV data into maps keyed by upper-case tag hex: one map holds the
 * values and one holds the encoded length bytes. The constructor parses the request data. Only if
 * that parse ends without an exception does it read tags 5A, 9F39, 9F12 or 50, 57 and 5F20 into
 * the account, entry mode, application name, track and holder fields. setResponseEmvData fills a
 * separate pair of response maps and must run before the response getters, which otherwise get
 * null maps. getReceiptTagData joins chosen request and response tags into a "tag:value;" string,
 * and the static parseReceiptTagData splits such a string back into a map.
 */
package com.pelreria.payguardian.android.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import unipay.emvparser.emv.EMVTags;
import unipay.emvparser.iso7816.BERTLV;
import unipay.emvparser.iso7816.TLVUtil;
import unipay.emvparser.util.Util;

public class EmvHelper {
	
	private String requestEmvData;
	private String responseEmvData;
	
	private Map<String, String> emvRequestDataMap;
	private Map<String, String> emvRequestLengthMap;
	
	/**
	 * Both response maps stay null until setResponseEmvData runs.
	 */
	private Map<String, String> emvResponseDataMap;
	private Map<String, String> emvResponseLengthMap;
			
	private String accountNumber;
	private String accountNumberMasked;
	private String accountNumberLast4;
	private String track2Data;
	private String trackData;
	private String accountAccessory;
	private String holderName;
	private String cardEntryMode;
	private String cardApplicationName;
	private boolean isTrack2DataPresent;
	/**
	 * Set false when the request parse throws. Every derived field in the constructor depends on
	 * it, so an invalid request leaves all of those fields null.
	 */
	private boolean isRequestEmvValid;
	
	public EmvHelper(String emvData) {
		
		this.requestEmvData = emvData;
		
		emvRequestDataMap = new HashMap<String, String>();
		emvRequestLengthMap = new HashMap<String, String>();
		parseRequestAppRecordToMap(Util.fromHexString(requestEmvData));
		if (this.isRequestEmvValid) {
			//EMV ISo 7816 TAG 5A == Card Number
			accountNumber 	= emvRequestDataMap.get("5A");
			//EMV ISo 7816 TAG 9F39 == T9F39PoS=entry mode
			cardEntryMode  	= emvRequestDataMap.get("9F39");
			//EMV ISO7816 TAG 9F12/50 == Application Name (Card Brand: Visa, MC , AMEX)
			if (emvRequestDataMap.get("9F12") != null) {
				// 9F12 is preferred, and 50 is used only when 9F12 is absent. The value hex is
				// decoded to bytes and reduced to printable characters.
				cardApplicationName = Util.getSafePrintChars(Util.fromHexString(emvRequestDataMap.get("9F12")));
			} else if (emvRequestDataMap.get("50") != null){
				cardApplicationName = Util.getSafePrintChars(Util.fromHexString(emvRequestDataMap.get("50")));
			}
			
			// Every digit but the last four is masked, e.g. "4111111111111111" gives "************1111".
			accountNumberMasked = (accountNumber == null) ? null : accountNumber.replaceAll(".(?=.{4})", "*");
			// The masked and last-four values come from tag 5A, so they are set before the track 2
			// block below may replace accountNumber. A value under four characters leaves
			// accountNumberLast4 null.
			if (accountNumber!=null && accountNumber.length() >= 4) {
				accountNumberLast4 = accountNumber.substring(accountNumber.length() - 4);
			}
			//EMV ISo 7816 TAG 57 == Track2 data
			if (emvRequestDataMap.get("57") != null) {
				// Turns the track 2 hex into text form: it adds a leading ";", replaces every D
				// with "=" and every F with "?". For example, 4111111111111111D2512101F becomes
				// ;4111111111111111=2512101?.
				track2Data = ";" + emvRequestDataMap.get("57").replace("D", "=").replace("F", "?");
				// Takes the four characters after "=" and swaps the two pairs. With =2512,
				// characters 3-4 give 12 and 1-2 give 25, so accountAccessory is 1225.
				accountAccessory = track2Data.substring(track2Data.indexOf("=")+3, track2Data.indexOf("=")+5)+track2Data.substring(track2Data.indexOf("=")+1, track2Data.indexOf("=")+3);
				// The account number becomes the text between ";" and "=", replacing the tag 5A
				// value.
				accountNumber = track2Data.substring(1, track2Data.indexOf("="));
			}
			isTrack2DataPresent = (track2Data != null);
			trackData = isTrack2DataPresent ? track2Data : null;
			if (emvRequestDataMap.get("5F20") != null) {
				// A slash in the decoded name becomes a space, so DOE/JOHN gives DOE JOHN.
				holderName = Util.getSafePrintChars(Util.fromHexString(emvRequestDataMap.get("5F20"))).replace("/", " ");
			}
			
		} 
	}
	
	/**
	 * Marks the request valid first, then reads one TLV per pass while at least two bytes remain.
	 * A repeated tag overwrites its earlier entry. An exception marks the request invalid but
	 * keeps the entries already stored.
	 */
	private void parseRequestAppRecordToMap(byte[] appRecord) {
		BERTLV tlv = null;
		ByteArrayInputStream recordStream = new ByteArrayInputStream(appRecord);
		this.isRequestEmvValid = true;
		try {
			while (recordStream.available() >= 2) { //a TAG has min 1 byte and VALUE has min 1 byte
				tlv = TLVUtil.getNextTLV(recordStream);
				
				// The expiration date value is stored with byteArrayToHexString, not with the
				// prettyPrintHex form that putIntoMapHex uses for the other tags.
				if (tlv.getTag().equals(EMVTags.APP_EXPIRATION_DATE)) {
					emvRequestDataMap.put(Util.byteArrayToHexString(tlv.getTag().getTagBytes()).toUpperCase(), Util.byteArrayToHexString(tlv.getValueBytes()).toUpperCase());
				} else {
					putIntoMapHex(emvRequestDataMap, tlv);
				}
				putIntoMapLength(emvRequestLengthMap, tlv);
			}
		} catch (Exception e) {
			isRequestEmvValid = false;
		}
	}

	/**
	 * Each call builds new response maps, so tags from an earlier response are dropped.
	 */
	public void setResponseEmvData(String responseEmvData) {
		this.responseEmvData = responseEmvData;
		
		emvResponseDataMap = new HashMap<String, String>();
		emvResponseLengthMap = new HashMap<String, String>();
		parseResponseAppRecordToMap(Util.fromHexString(this.responseEmvData));
	}
	
	private void parseResponseAppRecordToMap(byte[] appRecord) {
		BERTLV tlv = null;
		ByteArrayInputStream recordStream = new ByteArrayInputStream(appRecord);
		try {
			while (recordStream.available() >= 2) { //a TAG has min 1 byte and VALUE has min 1 byte
				tlv = TLVUtil.getNextTLV(recordStream);
				putIntoMapHex(emvResponseDataMap, tlv);				
				putIntoMapLength(emvResponseLengthMap, tlv);
			}
		} catch (Exception e) {
			// a malformed response keeps whatever tags were parsed so far
		}
	}
	/**
	 * Request tags 4F, 95, 9F10 and 9B are written as stored hex. Response tags 91 and 8A are
	 * decoded to printable text. A missing tag gives an empty value such as "91:;", and the last
	 * entry has no trailing semicolon.
	 */
	public String getReceiptTagData(){
		
		StringBuilder data = new StringBuilder(128);
		
		data.append("4F:" + (emvRequestDataMap.get("4F") == null ? "" : emvRequestDataMap.get("4F")) + ";");
		data.append("95:" + (emvRequestDataMap.get("95") == null ? "" : emvRequestDataMap.get("95")) + ";");
		data.append("9F10:" + (emvRequestDataMap.get("9F10") == null ? "" : emvRequestDataMap.get("9F10")) + ";");
		data.append("9B:" + (emvRequestDataMap.get("9B") == null ? "" : emvRequestDataMap.get("9B")) + ";");
		
		// responseEmvData is checked first, so when no response was set the null response map is
		// never read.
		data.append("91:" + (responseEmvData == null ? "" : (emvResponseDataMap.get("91") == null ? "" : Util.getSafePrintChars(Util.fromHexString(emvResponseDataMap.get("91"))))) + ";");
		data.append("8A:" + (responseEmvData == null ? "" : (emvResponseDataMap.get("8A") == null ? "" : Util.getSafePrintChars(Util.fromHexString(emvResponseDataMap.get("8A"))))));
		return data.toString();
	}

	/**
	 * Splits on ";" and then ":", keeping only parts with exactly two pieces. "91:" splits to one
	 * piece, so tags with empty values are dropped, as are values that contain ":". Null or empty
	 * input gives an empty map, and a repeated tag keeps its last value.
	 */
	public static Map<String,String> parseReceiptTagData(String receiptTagData) {
		Map<String,String> issuerTagMap = new HashMap<>();
		if (!TextUtils.isEmpty(receiptTagData)) {
			String[] issuerTagsInfo = receiptTagData.split(";");
			if (null != issuerTagsInfo) {
				for(String issuerTag : issuerTagsInfo) {
					String[] tagNameAndValue = issuerTag.split(":");
					if (null != tagNameAndValue) {
						if (2 == tagNameAndValue.length)
							issuerTagMap.put(tagNameAndValue[0], tagNameAndValue[1]);
					}
				}
			}
		}
		return issuerTagMap;
	}
	
	/**
	 * These getters return the live maps, not copies, so a caller's changes show up in this
	 * object.
	 */
	public Map<String, String> getRequestEmvDataMap(){
		return emvRequestDataMap;
	}
	public Map<String, String> getRequestEmvLengthMap(){
		return emvRequestLengthMap;
	}
	public Map<String, String> getResponseEmvDataMap(){
		return emvResponseDataMap;
	}
	
	public Map<String, String> getResponseEmvLengthMap(){
		return emvResponseLengthMap;
	}
	
	public String getRequestEmvData() {
		return requestEmvData;
	}
	
	public String getResponseEmvData() {
		return responseEmvData;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public String getAccountNumberMasked() {
		return accountNumberMasked;
	}
	public String getAccountNumberLast4() {
		return accountNumberLast4;
	}
	public String getAccountAccessory() {
		return accountAccessory;
	}
	public String getCardApplicationName() {
		return cardApplicationName;
	}
	public String getCardEntryMode() {
		return cardEntryMode;
	}
	public String getTrack2Data() {
		return track2Data;
	}
	public String getTrackData() {
		return trackData;
	}
	public String getHolderName() {
		return holderName;
	}
	/**
	 * Keys are bare upper-case tag hex such as "5A" or "9F12", and an absent tag returns null.
	 */
	public String getRequestTagValue(String tag) {
		return emvRequestDataMap.get(tag);
	}
	public String getRequestTagLength(String tag) {
		return emvRequestLengthMap.get(tag);
	}
	public String getResponseTagValue(String tag) {
		return emvResponseDataMap.get(tag);
	}
	public String getResponseTagLength(String tag) {
		return emvResponseLengthMap.get(tag);
	}
	/**
	 * Also true when the parse failed on the first TLV, because nothing was stored.
	 */
	public boolean isRequestEmvDataEmpty() {
		return emvRequestDataMap.isEmpty();
	}
	
	/**
	 * The key is the tag bytes as upper-case hex, and a repeated tag replaces the earlier value.
	 */
	private void putIntoMapHex(Map<String, String> map, BERTLV tlv) {
		map.put(Util.byteArrayToHexString(tlv.getTag().getTagBytes()).toUpperCase(), Util.prettyPrintHex(tlv.getValueBytes()).toUpperCase());
	}
	
	/**
	 * Stores the raw encoded length bytes, not the value, as upper-case hex under the same tag
	 * key. It is static because it uses no instance state.
	 */
	private static void putIntoMapLength(Map<String, String> map, BERTLV tlv) {
		map.put(Util.byteArrayToHexString(tlv.getTag().getTagBytes()).toUpperCase(), Util.byteArrayToHexString(tlv.getRawEncodedLengthBytes()).toUpperCase());
	}
}
