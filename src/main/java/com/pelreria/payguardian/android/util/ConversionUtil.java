/*
 * Translates payment data between the app's model objects, its entity objects and the payload
 * objects, and also offers two hex helpers. Outbound, requestToRequestEntity turns a
 * PaymentRequest into a PaymentRequestEntity, and requestEntityTOPayloadRequest turns that into a
 * PayloadRequestHeader carrying a PayloadRequestMessage. Inbound, payloadResponseTOResponseEntity
 * or errorResponseTOResponseEntity builds a PaymentReponseEntity, which responseEntityTOObject
 * turns into a PaymentResponse. Nearly every copy is guarded by nullCheck, so a null or empty
 * source value leaves the target field untouched. The converters keep no state and are reached
 * through the one shared instance from getInstance; the hex helpers are static.
 */
package com.pelreria.payguardian.android.util;

import com.pelreria.payguardian.android.entity.PaymentReponseEntity;
import com.pelreria.payguardian.android.entity.PaymentRequestEntity;
import com.pelreria.payguardian.android.model.PaymentRequest;
import com.pelreria.payguardian.android.model.PaymentResponse;
import com.pelreria.payguardian.android.payment.PayloadErrorResponse;
import com.pelreria.payguardian.android.payment.PayloadRequestHeader;
import com.pelreria.payguardian.android.payment.PayloadRequestMessage;
import com.pelreria.payguardian.android.payment.PayloadResponse;

public class ConversionUtil {

	/**
	 * Log tag for hexStringToAscii; the conversion methods below log under their own literal tags
	 * instead.
	 */
	private static final String TAG = ConversionUtil.class.getCanonicalName();
	/**
	 * Convert HEX String to ASCII String
	 */
	public static String hexStringToAscii(String hex) {
		// Reads the input two characters at a time as one hex byte and appends it as a char, so
		// "41" yields "A" (0x41 is 65). Any failure is logged, and the method returns an empty
		// string rather than a partial result. Failures include null input, an odd length where
		// substring runs past the end, and a pair that Integer.parseInt rejects as hex.
		try {
			StringBuilder output = new StringBuilder();

			for (int i = 0; i < hex.length(); i += 2) {
				String str = hex.substring(i, i + 2);
				// Each pair becomes one char from 0 to 255 with no charset decoding, so a
				// multi-byte UTF-8 sequence comes out as separate chars.
				output.append((char) Integer.parseInt(str, 16));
			}

			return output.toString();
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
		return "";
	}

	/**
	 * Lookup from a 4-bit value (0 to 15) to its uppercase hex digit; bytesToHex indexes it
	 * directly.
	 */
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Convert byte[] to Hex String
	 */
	public static String bytesToHex(byte[] bytes) {
		// Output holds exactly two chars per byte. An empty array gives an empty string, and a
		// null array throws, since nothing here catches it.
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns the signed byte into 0 to 255. Without it, byte -1 would
			// sign-extend to a negative int, and v >>> 4 would index far outside hexArray. With
			// the mask, -1 becomes 255 and writes "FF".
			v = bytes[j] & 0xFF;
			// High nibble first, then low nibble, so 0x3C writes '3' then 'C'.
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Lazily created shared instance, assigned only inside the synchronized getInstance.
	 */
	private static ConversionUtil _instance = null;

	/**
	 * Private, so callers must go through getInstance.
	 */
	private ConversionUtil() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized ConversionUtil getInstance() {
		if (_instance == null) {
			_instance = new ConversionUtil();
		}

		return _instance;
	}

	/**
	 * Splits one entity into the header (user, password, transaction ID) and the nested message
	 * (everything else), copying only non-empty values. Everything runs in one try, so the first
	 * exception is logged and ends the copying; one example is Integer.parseInt rejecting a
	 * merchant code. The header is still returned, holding whatever was set before the failure.
	 */
	public PayloadRequestHeader requestEntityTOPayloadRequest(PaymentRequestEntity paymentRequestEntity) {
		PayloadRequestHeader payloadReq = new PayloadRequestHeader();
		PayloadRequestMessage payloadRequestMessage = new PayloadRequestMessage();
		try {
			//Populate header level parameters
			if (nullCheck(paymentRequestEntity.getUsername())) {
				payloadReq.setUser(paymentRequestEntity.getUsername());
			}
			if (nullCheck(paymentRequestEntity.getPassword())) {
				payloadReq.setPassword(paymentRequestEntity.getPassword());
			}
			if (nullCheck(paymentRequestEntity.getInvNum())) {
				payloadReq.setTransactionID(paymentRequestEntity.getInvNum());
				//For terminal, both transactionID and invNum are the same
				payloadRequestMessage.setInvNum(paymentRequestEntity.getInvNum());
				//If its a void or a refund, set transactionCode to transactionID
				if ("void".equalsIgnoreCase(paymentRequestEntity.getTransType()) || "refund".equalsIgnoreCase(paymentRequestEntity.getTransType())) {
					// This sits inside the invoice-number check, so a void or refund gets a
					// transaction code only when an invoice number is present. The type match
					// ignores case.
					payloadRequestMessage.setTransactionCode(payloadReq.getTransactionID());
				}

			}

			//Populate the message object

			if (nullCheck(paymentRequestEntity.getPartialAuthorization())) {

				// Lowercased here, so "TRUE" from an entity built elsewhere is sent as "true";
				// requestToRequestEntity already lowercases its own output.
				payloadRequestMessage.setPartialAuthorization(paymentRequestEntity.getPartialAuthorization().toLowerCase());
			}

			if (nullCheck(paymentRequestEntity.getPoNum())) {
				payloadRequestMessage.setPoNum(paymentRequestEntity.getPoNum());
			}
			if (nullCheck(paymentRequestEntity.getTransType())) {
				Log.i("ConversionUtil", "Trans type is: " + paymentRequestEntity.getTransType());
				// Underscores become hyphens, so "a_b" is sent as "a-b". The guard above keeps
				// null away from replaceAll.
				payloadRequestMessage.setTransactionType(paymentRequestEntity.getTransType().replaceAll("_", "-"));
			}

			if (nullCheck(paymentRequestEntity.getAmount())) {
				payloadRequestMessage.setAmount(paymentRequestEntity.getAmount());
			}

			if (nullCheck(paymentRequestEntity.getCardNum())) {
				payloadRequestMessage.setPaymentAccountNumber(paymentRequestEntity.getCardNum());
			}

			if (nullCheck(paymentRequestEntity.getExpDate())) {
				payloadRequestMessage.setExpirationDate(paymentRequestEntity.getExpDate());
			}

			if (nullCheck(paymentRequestEntity.getCvNum())) {
				payloadRequestMessage.setSecurityCode(paymentRequestEntity.getCvNum());
			}
			if (nullCheck(paymentRequestEntity.getTrack1())) {
				payloadRequestMessage.setTrack1(paymentRequestEntity.getTrack1());
			}
			if (nullCheck(paymentRequestEntity.getTrack2())) {
				payloadRequestMessage.setTrack2(paymentRequestEntity.getTrack2());
			}
			if (nullCheck(paymentRequestEntity.getSecurityInfo())) {
				payloadRequestMessage.setMsrKsn(paymentRequestEntity.getMsrKSN());
			}

			if (nullCheck(paymentRequestEntity.getMsrKSN())) {
				payloadRequestMessage.setMsrKsn(paymentRequestEntity.getMsrKSN());
			}
			if (nullCheck(paymentRequestEntity.getBdkSlot())) {
				payloadRequestMessage.setBdkSlot(paymentRequestEntity.getBdkSlot());
			}

			if (nullCheck(paymentRequestEntity.getSecureFormat())) {
				payloadRequestMessage.setSecureFormat(paymentRequestEntity.getSecureFormat());
			}

			if (nullCheck(paymentRequestEntity.getTrackData())) {
				payloadRequestMessage.setTrackData(paymentRequestEntity.getTrackData());
			}

			if (nullCheck(paymentRequestEntity.getTrackIdentifier())) {
				payloadRequestMessage.setTrackIdentifier(paymentRequestEntity.getTrackIdentifier());
			}

			if (nullCheck(paymentRequestEntity.getTrackIndicator())) {
				payloadRequestMessage.setTrackIndicator(paymentRequestEntity.getTrackIndicator());
			}

			if (nullCheck(paymentRequestEntity.getToken())) {
				payloadRequestMessage.setToken(paymentRequestEntity.getToken());
			}

			if (nullCheck(paymentRequestEntity.getPnRefNum())) {
				payloadRequestMessage.setReferenceNumber(paymentRequestEntity.getPnRefNum());
			}
			if (nullCheck(paymentRequestEntity.getNameOnCard())) {
				payloadRequestMessage.setAccountHolderName(paymentRequestEntity.getNameOnCard());
			}
			if (nullCheck(paymentRequestEntity.getPin())) {
				payloadRequestMessage.setPinCode(paymentRequestEntity.getPin());
			}
			if (nullCheck(paymentRequestEntity.getPinKey())) {
				payloadRequestMessage.setDukpt(paymentRequestEntity.getPinKey());
			}

			if (nullCheck(paymentRequestEntity.getZipCode())) {
				payloadRequestMessage.setShipToZip(paymentRequestEntity.getZipCode());
			}
			if (nullCheck(paymentRequestEntity.getTrack3())) {
				payloadRequestMessage.setTrack3(paymentRequestEntity.getTrack3());
			}
			if (nullCheck(paymentRequestEntity.getEmvTags())) {
				payloadRequestMessage.setEmvTags(paymentRequestEntity.getEmvTags());
			}

			if (nullCheck(paymentRequestEntity.getEmvEntryMedium())) {
				payloadRequestMessage.setEmvEntryMedium(paymentRequestEntity.getEmvEntryMedium());
			}

			if (nullCheck(paymentRequestEntity.getEmvEntryMode())) {
				payloadRequestMessage.setEmvEntryMode(paymentRequestEntity.getEmvEntryMode());
			}

			if (nullCheck(paymentRequestEntity.getEmvEntryPinMode())) {
				payloadRequestMessage.setEmvEntryPinMode(paymentRequestEntity.getEmvEntryPinMode());
			}

			if (nullCheck(paymentRequestEntity.getEmvTerminalCapabilities())) {
				payloadRequestMessage.setEmvTerminalCapabilities(paymentRequestEntity.getEmvTerminalCapabilities());
			}
			if (nullCheck(paymentRequestEntity.getMerchantCode())) {
				// The value must parse as a plain integer. A value like "12a" throws
				// NumberFormatException, and the catch then skips the merchant account code and
				// terminal type that follow.
				payloadRequestMessage.setMerchantCode(Integer.parseInt(paymentRequestEntity.getMerchantCode()));
			}
			if (nullCheck(paymentRequestEntity.getMerchantAccountCode())) {
				// Everything except digits and dots is stripped before parsing, so "MA-1234"
				// becomes "1234" and then 1234. A value that keeps a dot, such as "12.5", or one
				// that strips to empty, such as "abc", still fails parseInt. In that case the
				// copying ends and the terminal type stays unset.
				payloadRequestMessage.setMerchantAccountCode(Integer.parseInt(paymentRequestEntity.getMerchantAccountCode().replaceAll("[^\\d.]", "")));
			}

			if (nullCheck(paymentRequestEntity.getTerminalType())) {
				// The comparison ignores case, so the uppercased "MINISMARTII" produced by
				// requestToRequestEntity matches too. Every other type passes through unchanged.
				if ("minismartii".equalsIgnoreCase(paymentRequestEntity.getTerminalType())) {
					// The value sent is the uppercase constant "UNIPAYIII" in place of the matched
					// type.
					payloadRequestMessage.setTerminalType("unipayiii".toUpperCase());
				} else {
					payloadRequestMessage.setTerminalType(paymentRequestEntity.getTerminalType());
				}

			}

		} catch (Exception ex) {
			Log.e("General Error", ex);
		}

		// Attached outside the try, so the message is on the header even when a step above threw.
		payloadReq.setRequestMessage(payloadRequestMessage);
		return payloadReq;
	}

	/**
	 * Copies the three top-level fields first, then the fields of getResponseMessage(). If the
	 * response message is null, the first dereference throws and the catch logs it. The entity
	 * then keeps only the transaction ID, response code and description. As in the request
	 * converter, any exception stops all later copies.
	 */
	public PaymentReponseEntity payloadResponseTOResponseEntity(PayloadResponse payloadResponse) {
		PaymentReponseEntity rsp = new PaymentReponseEntity();
		try {
			if (nullCheck(payloadResponse.getTransactionID())) {
				rsp.setTransactionID(payloadResponse.getTransactionID());
			}
			if (nullCheck(payloadResponse.getResponseCode())) {
				rsp.setResponseCode(payloadResponse.getResponseCode());
			}
			if (nullCheck(payloadResponse.getResponseDescription())) {
				rsp.setResponseDescription(payloadResponse.getResponseDescription());
			}
			// The token is copied, and it also yields a masked PAN of twelve asterisks plus its
			// last four characters; a token ending "4444" gives "************4444". A token
			// shorter than four characters makes substring throw, which ends the copying here.
			if (nullCheck(payloadResponse.getResponseMessage().getToken())) {
				rsp.setToken(payloadResponse.getResponseMessage().getToken());

				// Masking the token to show last 4 digits
				String token = payloadResponse.getResponseMessage().getToken();
				rsp.setMaskedPan("************" + token.substring(token.length() - 4));
			}
			if (nullCheck(payloadResponse.getResponseMessage().getExpirationDate())) {
				rsp.setExpirationDate(payloadResponse.getResponseMessage().getExpirationDate());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getAuthorizationCode())) {
				rsp.setAuthorizationCode(payloadResponse.getResponseMessage().getAuthorizationCode());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getReferenceNumber())) {
				rsp.setReferenceNumber(payloadResponse.getResponseMessage().getReferenceNumber());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getAuthorizedAmount())) {
				rsp.setAuthorizedAmount(payloadResponse.getResponseMessage().getAuthorizedAmount());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getOriginalAmount())) {
				rsp.setOriginalAmount(payloadResponse.getResponseMessage().getOriginalAmount());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getGatewayTransID())) {
				rsp.setGatewayTransID(payloadResponse.getResponseMessage().getGatewayTransID());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getGatewayMessage())) {
				rsp.setGatewayMessage(payloadResponse.getResponseMessage().getGatewayMessage());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getInternalMessage())) {
				rsp.setInternalMessage(payloadResponse.getResponseMessage().getInternalMessage());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getGatewayResult())) {
				rsp.setGatewayResult(payloadResponse.getResponseMessage().getGatewayResult());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getAvsMessage())) {
				rsp.setAVSMessage(payloadResponse.getResponseMessage().getAvsMessage());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getAvsResult())) {
				rsp.setAVSResult(payloadResponse.getResponseMessage().getAvsResult());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getCvMessage())) {
				rsp.setCVMessage(payloadResponse.getResponseMessage().getCvMessage());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getCvResult())) {
				rsp.setCVResult(payloadResponse.getResponseMessage().getCvResult());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getTransactionCode())) {
				rsp.setTransactionCode(payloadResponse.getResponseMessage().getTransactionCode());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getTransactionDate())) {
				rsp.setTransactionDate(payloadResponse.getResponseMessage().getTransactionDate());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getRemainingAmount())) {
				rsp.setRemainingAmount(payloadResponse.getResponseMessage().getRemainingAmount());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getIsoCountryCode())) {
				rsp.setIsoCountryCode(payloadResponse.getResponseMessage().getIsoCountryCode());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getIsoCurrencyCode())) {
				rsp.setIsoCurrencyCode(payloadResponse.getResponseMessage().getIsoCurrencyCode());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getTransactionDate())) {
				rsp.setIsoTransactionDate(payloadResponse.getResponseMessage().getTransactionDate());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getIsoRequestDate())) {
				rsp.setIsoRequestDate(payloadResponse.getResponseMessage().getIsoRequestDate());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getNetworkReferenceNumber())) {
				rsp.setNetworkReferenceNumber(payloadResponse.getResponseMessage().getNetworkReferenceNumber());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getNetworkMerchantId())) {
				rsp.setNetworkMerchantId(payloadResponse.getResponseMessage().getNetworkMerchantId());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getNetworkTerminalId())) {
				rsp.setNetworkTerminalId(payloadResponse.getResponseMessage().getNetworkTerminalId());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getCardType())) {
				rsp.setCardType(payloadResponse.getResponseMessage().getCardType());
			}
			// This runs after the token-based mask, so a masked PAN sent in the response message
			// replaces the one built from the token. The token-based value remains only when this
			// field is null or empty.
			if (nullCheck(payloadResponse.getResponseMessage().getMaskedPan())) {
				rsp.setMaskedPan(payloadResponse.getResponseMessage().getMaskedPan());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getResponseTypeDescription())) {
				rsp.setResponseTypeDescription(payloadResponse.getResponseMessage().getResponseTypeDescription());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getIsCommercialCard())) {
				rsp.setIsCommercialCard(payloadResponse.getResponseMessage().getIsCommercialCard());
			}
			if (nullCheck(payloadResponse.getResponseMessage().getStreetMatchMessage())) {
				rsp.setStreetMatchMessage(payloadResponse.getResponseMessage().getStreetMatchMessage());
			}

			if (nullCheck(payloadResponse.getResponseMessage().getReceiptTagData())) {
				rsp.setReceiptTagData(payloadResponse.getResponseMessage().getReceiptTagData());
			}

			if (nullCheck(payloadResponse.getResponseMessage().getIssuerTagData())) {
				rsp.setIssuerTagData(payloadResponse.getResponseMessage().getIssuerTagData());
			}

		} catch (Exception ex) {
			Log.e("General Error", ex);
		}

		// Returned even after a caught exception, so the return value alone does not show whether
		// every field was copied.
		return rsp;
	}

	/**
	 * Copies only the response code and description. There is no try here, so a null argument
	 * throws to the caller.
	 */
	public PaymentReponseEntity errorResponseTOResponseEntity(PayloadErrorResponse payloadErrorResponse) {
		PaymentReponseEntity rsp = new PaymentReponseEntity();

		if (nullCheck(payloadErrorResponse.getResponseCode())) {
			rsp.setResponseCode(payloadErrorResponse.getResponseCode());
		}

		if (nullCheck(payloadErrorResponse.getResponseDescription())) {
			rsp.setResponseDescription(payloadErrorResponse.getResponseDescription());
		}

		return rsp;
	}

	/**
	 * Maps entity fields onto the app's response model and renames several of them. responseCode
	 * becomes resultCode, responseDescription becomes resultTxt, authorizedAmount becomes
	 * approvedAmount and gatewayTransID becomes refNum. originalAmount becomes submittedAmount,
	 * transactionDate becomes timeStamp and maskedPan becomes bogusAccountNumber. Nothing is
	 * caught, so a null entity throws to the caller.
	 */
	public PaymentResponse responseEntityTOObject(PaymentReponseEntity paymentReponseEntity) {
		PaymentResponse paymentResponse = new PaymentResponse();
		if (nullCheck(paymentReponseEntity.getResponseCode())) {
			paymentResponse.setResultCode(paymentReponseEntity.getResponseCode());
		}
		// payloadResponseTOResponseEntity sets neither the entry method nor the merchant category
		// code, so these two are copied only if something else has set them on the entity.
		if (nullCheck(paymentReponseEntity.getEntryMethod())) {
			paymentResponse.setEntryMode(paymentReponseEntity.getEntryMethod());
		}
		if (nullCheck(paymentReponseEntity.getResponseDescription())) {
			paymentResponse.setResultTxt(paymentReponseEntity.getResponseDescription());
		}
		if (nullCheck(paymentReponseEntity.getAuthorizedAmount())) {
			paymentResponse.setApprovedAmount(paymentReponseEntity.getAuthorizedAmount());
		}
		if (nullCheck(paymentReponseEntity.getAuthorizationCode())) {
			paymentResponse.setAuthCode(paymentReponseEntity.getAuthorizationCode());
		}
		if (nullCheck(paymentReponseEntity.getCardType())) {
			paymentResponse.setCardType(paymentReponseEntity.getCardType());
		}
		if (nullCheck(paymentReponseEntity.getGatewayMessage())) {
			paymentResponse.setGatewayMessage(paymentReponseEntity.getGatewayMessage());
		}
		if (nullCheck(paymentReponseEntity.getCVMessage())) {
			paymentResponse.setCVMessage(paymentReponseEntity.getCVMessage());
		}
		if (nullCheck(paymentReponseEntity.getCVResult())) {
			// The CV and AVS results go to the cvResponse and avsResponse fields, while their
			// messages keep matching names.
			paymentResponse.setCvResponse(paymentReponseEntity.getCVResult());
		}
		if (nullCheck(paymentReponseEntity.getAVSMessage())) {
			paymentResponse.setAVSMessage(paymentReponseEntity.getAVSMessage());
		}
		if (nullCheck(paymentReponseEntity.getAVSResult())) {
			paymentResponse.setAvsResponse(paymentReponseEntity.getAVSResult());
		}
		if (nullCheck(paymentReponseEntity.getGatewayTransID())) {
			paymentResponse.setRefNum(paymentReponseEntity.getGatewayTransID());
		}

		if (nullCheck(paymentReponseEntity.getIsCommercialCard())) {
			paymentResponse.setIsCommercialCard(paymentReponseEntity.getIsCommercialCard());
		}

		if (nullCheck(paymentReponseEntity.getExpirationDate())) {
			paymentResponse.setExpirationDate(paymentReponseEntity.getExpirationDate());
		}

		if (nullCheck(paymentReponseEntity.getInternalMessage())) {
			paymentResponse.setInternalMessage(paymentReponseEntity.getInternalMessage());
		}
		if (nullCheck(paymentReponseEntity.getMerchantCategoryCode())) {
			paymentResponse.setMerchantCategoryCode(paymentReponseEntity.getMerchantCategoryCode());
		}

		if (nullCheck(paymentReponseEntity.getNetworkMerchantId())) {
			paymentResponse.setNetworkMerchantId(paymentReponseEntity.getNetworkMerchantId());
		}

		if (nullCheck(paymentReponseEntity.getNetworkReferenceNumber())) {
			paymentResponse.setNetworkReferenceNumber(paymentReponseEntity.getNetworkReferenceNumber());
		}

		if (nullCheck(paymentReponseEntity.getNetworkTerminalId())) {
			paymentResponse.setNetworkTerminalId(paymentReponseEntity.getNetworkTerminalId());
		}

		if (nullCheck(paymentReponseEntity.getRemainingAmount())) {
			paymentResponse.setRemainingAmount(paymentReponseEntity.getRemainingAmount());
		}

		if (nullCheck(paymentReponseEntity.getOriginalAmount())) {
			paymentResponse.setSubmittedAmount(paymentReponseEntity.getOriginalAmount());
		}
		if (nullCheck(paymentReponseEntity.getTransactionDate())) {
			paymentResponse.setTimeStamp(paymentReponseEntity.getTransactionDate());
		}

		if (nullCheck(paymentReponseEntity.getToken())) {
			paymentResponse.setToken(paymentReponseEntity.getToken());
		}

		if (nullCheck(paymentReponseEntity.getMaskedPan())) {
			paymentResponse.setBogusAccountNumber(paymentReponseEntity.getMaskedPan());
		}

		if (nullCheck(paymentReponseEntity.getStreetMatchMessage())) {
			paymentResponse.setStreetMatchMessage(paymentReponseEntity.getStreetMatchMessage());
		}

		return paymentResponse;
	}

	/**
	 * First step of the outbound chain: normalizes a PaymentRequest into an entity that
	 * requestEntityTOPayloadRequest can convert. Most fields copy through unchanged when
	 * non-empty. Partial authorization, merchant account code and terminal type are rewritten as
	 * noted below.
	 */
	public PaymentRequestEntity requestToRequestEntity(PaymentRequest paymentRequest) {
		PaymentRequestEntity paymentRequestEntity = new PaymentRequestEntity();

		if (nullCheck(paymentRequest.getAmount())) {
			paymentRequestEntity.setAmount(paymentRequest.getAmount());
		}

		// Checked against null directly rather than with nullCheck, and its toString form is
		// lowercased. A missing value defaults to the string "false", so this method never leaves
		// the field unset.
		if (null != paymentRequest.getPartialAuthorization()) {
			paymentRequestEntity.setPartialAuthorization(paymentRequest.getPartialAuthorization().toString().toLowerCase());
		} else {
			paymentRequestEntity.setPartialAuthorization("false");
		}

		if (nullCheck(paymentRequest.getToken())) {
			paymentRequestEntity.setToken(paymentRequest.getToken());
		}

		if (nullCheck(paymentRequest.getInvNum())) {
			paymentRequestEntity.setInvNum(paymentRequest.getInvNum());
		}

		if (nullCheck(paymentRequest.getPoNum())) {
			paymentRequestEntity.setPoNum(paymentRequest.getPoNum());
		}

		if (nullCheck(paymentRequest.getPnRefNum())) {
			paymentRequestEntity.setPnRefNum(paymentRequest.getPnRefNum());
		}

		if (nullCheck(paymentRequest.getTransType())) {
			paymentRequestEntity.setTransType(paymentRequest.getTransType());
		}

		if (nullCheck(paymentRequest.getTenderType())) {
			paymentRequestEntity.setTenderType(paymentRequest.getTenderType());
		}

		if (nullCheck(paymentRequest.getUsername())) {
			paymentRequestEntity.setUsername(paymentRequest.getUsername());
		}

		if (nullCheck(paymentRequest.getPassword())) {
			paymentRequestEntity.setPassword(paymentRequest.getPassword());
		}

		if (nullCheck(paymentRequest.getMerchantAccountCode())) {
			// Strips everything but digits and dots, so "MA-1234" becomes "1234". The result can
			// be empty, and requestEntityTOPayloadRequest then skips it through its own nullCheck.
			paymentRequestEntity.setMerchantAccountCode(paymentRequest.getMerchantAccountCode().replaceAll("[^\\d.]", ""));
		}

		if (nullCheck(paymentRequest.getMerchantCode())) {
			paymentRequestEntity.setMerchantCode(paymentRequest.getMerchantCode());
		}

		if (nullCheck(paymentRequest.getCardholderName())) {
			paymentRequestEntity.setNameOnCard(paymentRequest.getCardholderName());
		}

		if (nullCheck(paymentRequest.getCardNumber())) {
			paymentRequestEntity.setCardNum(paymentRequest.getCardNumber());
		}

		if (nullCheck(paymentRequest.getCvvNumber())) {
			paymentRequestEntity.setCvNum(paymentRequest.getCvvNumber());
		}

		if (nullCheck(paymentRequest.getExpDate())) {
			paymentRequestEntity.setExpDate(paymentRequest.getExpDate());
		}

		if (nullCheck(paymentRequest.getTerminalType())) {
			String type = paymentRequest.getTerminalType();
			// The match is exact and case-sensitive: only lowercase "rbausb" and "rbabt" become
			// "INGENICO", while "RBAUSB" is just uppercased. Any other type is uppercased, so
			// "minismartii" becomes "MINISMARTII", which requestEntityTOPayloadRequest later maps
			// to UNIPAYIII.
			if (type.equals("rbausb") || type.equals("rbabt")) {
				paymentRequestEntity.setTerminalType("INGENICO");
			} else {
				paymentRequestEntity.setTerminalType(paymentRequest.getTerminalType().toUpperCase());
			}

		}
		return paymentRequestEntity;
	}

	/**
	 * True only for a non-null, non-empty string, so whitespace such as " " still counts as
	 * present and is copied. Almost every guarded copy above uses this, so null and empty values
	 * never overwrite a target field.
	 */
	private static boolean nullCheck(String obj) {
		if (obj != null && !obj.isEmpty()) {
			return true;
		}
		return false;
	}
}
