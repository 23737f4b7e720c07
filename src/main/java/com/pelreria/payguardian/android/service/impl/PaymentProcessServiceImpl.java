/*
 * Turns a payment request entity into a BridgeComm request payload, sends it asynchronously, and
 * turns the reply back into a response entity for a listener. processBridgeCommTransaction
 * converts the amount to cents and maps the entity to a PayloadRequestHeader. It then fills in the
 * request type, account type and fixed gateway fields, serializes the header to XML,
 * Base64-encodes it and hands it to a new BridgeCommSoapService with this object as the callback.
 * When the SOAP call ends, bridgeCommServiceCompleted decodes the reply, parses it as an error or
 * a normal response, converts amounts back to dollars and passes the result to the
 * PaymentServiceEvents listener. The transactionType field links the two halves, so a request must
 * be sent before its reply is handled.
 */
package com.pelreria.payguardian.android.service.impl;

import com.pelreria.payguardian.android.entity.PaymentReponseEntity;
import com.pelreria.payguardian.android.entity.PaymentRequestEntity;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.pelreria.payguardian.android.payment.PayloadErrorResponse;
import com.pelreria.payguardian.android.payment.PayloadRequestHeader;
import com.pelreria.payguardian.android.payment.PayloadResponse;
import com.pelreria.payguardian.android.service.PaymentProcessService;
import com.pelreria.payguardian.android.service.PaymentServiceEvents;
import com.pelreria.payguardian.android.soap.BridgeCommServiceEvents;
import com.pelreria.payguardian.android.soap.BridgeCommSoapService;
import com.pelreria.payguardian.android.util.ConversionUtil;
import com.pelreria.payguardian.android.util.Log;
import com.pelreria.payguardian.android.util.XmlUtil;

import java.text.DecimalFormat;

/**
 * Implementation for PaymentService Interface.
 */

public class PaymentProcessServiceImpl implements PaymentProcessService, BridgeCommServiceEvents {

	private static final String TAG = PaymentProcessServiceImpl.class.getCanonicalName();
	
	/**
	 * The holder type, currency, industry type and client identifier below are written into each
	 * request by getGatewayDeatils.
	 */
	public static final String GATEWAY_HOLDER_TYPE = "P";
	public static final String GATEWAY_CURRENCY_CODE = "USD";
	public static final String GATEWAY_TRANSCAT_CODE_BILLPAY = "B";
	public static final String GATEWAY_TRANSINDUSTRY_TYPE = "RE";
	public static final String GATEWAY_CLIENT_INDENTIFIER = "SOAP";

	/**
	 * Receives the converted response; stays null when the no-argument constructor is used.
	 */
	PaymentServiceEvents paymentServiceEvents;

	/**
	 * Set from the request in processBridgeCommTransaction and read later in
	 * bridgeCommServiceCompleted to rename the reply's response element, so one instance holds the
	 * type of the last request it sent.
	 */
	String transactionType = "";

	public PaymentProcessServiceImpl(){}

	public PaymentProcessServiceImpl(
			PaymentServiceEvents paymentServiceEvents) {
		super();
		this.paymentServiceEvents = paymentServiceEvents;
	}

	/**
	 * Maps a transaction type name, matched case-insensitively by getRequestType, to the gateway's
	 * request type code; several names share a code, e.g. SALE, CREDIT and INCREMENT all send 004.
	 */
	public enum REQTYPE {

		SALE("004"), CREDIT("004"), SALE_AUTH("004"), CREDIT_AUTH("004"), REFUND("012"),
		VOID("012"),REVERSAL("012"),CAPTURE("019"),CAPTURE_ALL("020"), TOKENADD("001"), TOKENMOD("000"),
		TOKEN_SECURITY_CODE("002"), MERCHANT_INFO("011"), CHANGE_PASSWORD("007"), PASSWORD_EXPIRATION("006"),
		INCREMENT("004");
		
		private String requestType;

		REQTYPE(String reqType) {
			requestType = reqType;
		}

		public String getRequestType() {
			return requestType;
		}
	}

	/**
	 * Maps a tender type name, matched case-insensitively by getAccType, to the one-letter account
	 * type sent in the request; CREDIT and DEBIT both give R.
	 */
	public enum ACCTYPE {
		CREDIT("R"), DEBIT("R"), GIFT("G"), CHECK("C"), SAVING("S"),EBT_FOODSTAMP("F")
		,EBT_CASHBENEFIT("H"),LOYALTY("L");

		private String accType;

		ACCTYPE(String accTyp) {
			accType = accTyp;
		}

		public String getAccType() {
			return accType;
		}
	}

	public enum HOLDERTYPE {
		Personal("P"), Corporate("O"), Government("O");

		private String holderType;

		HOLDERTYPE(String holderType) {
			this.holderType = holderType;
		}

		public String getHolderType() {
			return holderType;
		}
	}

	/**
	 * Names the response element each transaction type's reply uses; getSOAPResponseTag rewrites
	 * that name to Auth so every normal reply can be parsed as a PayloadResponse, and types with
	 * no entry here, such as INCREMENT, are parsed unchanged.
	 */
	public enum RESPONSEHEADER{
		SALE("Auth"),CREDIT("Auth"), CREDIT_AUTH("Auth"),SALE_AUTH("Auth"),
		REFUND("VoidRefund"), VOID("VoidRefund"), REVERSAL("Auth"),CAPTURE("Capture"),
		CAPTURE_ALL("CloseCycle"),TOKENMOD("GetTokenExtended"),MERCHANT_INFO("MerchantInfo"),
		CHANGE_PASSWORD("UpdatePassword"),PASSWORD_EXPIRATION("CheckPasswordExpiration"),TOKENADD("GetToken"),
		TOKEN_SECURITY_CODE("WalletSecurityCode");

		private String tag;

		RESPONSEHEADER(String tag){
			this.tag = tag;
		}

		public String getResponseHeaderTag() {
			return tag;
		}
	}

	@Override
	public void processBridgeCommTransaction(
			PaymentRequestEntity paymentRequestEntity,String mode)throws PayGuardianException {
		// Kept in the field so the asynchronous reply can later be parsed by the type of this
		// request.
		transactionType = paymentRequestEntity.getTransType();
		// The amount must be in cents before the entity is mapped to the payload. The same entity
		// object is changed and returned, and gets its dollar amount back once it is mapped, so a
		// resubmitted entity is not converted twice.
		String amount = paymentRequestEntity.getAmount();
		paymentRequestEntity = requestConvertAmount(paymentRequestEntity);
		ConversionUtil conversionUtil = ConversionUtil.getInstance();
		PayloadRequestHeader payloadRequestHeader = conversionUtil
				.requestEntityTOPayloadRequest(paymentRequestEntity);
		paymentRequestEntity.setAmount(amount);

		// The code comes from the transaction type, e.g. REFUND gives 012; an unknown type falls
		// back to SALE's 004.
		payloadRequestHeader
		.setRequestType(getRequestType(paymentRequestEntity));

		payloadRequestHeader.getRequestMessage().setAcctType(
				getAccType(paymentRequestEntity));
		Log.i(TAG, "Trans tpe is: "+paymentRequestEntity.getTransType());
		
		// For CAPTURE_ALL the account type, amount and related message fields set by the mapping
		// are cleared before the gateway details step.
		if(paymentRequestEntity.getTransType().equalsIgnoreCase(REQTYPE.CAPTURE_ALL.name())){
			payloadRequestHeader.getRequestMessage().setAcctType(null);
			payloadRequestHeader.getRequestMessage().setAmount(null);
			payloadRequestHeader.getRequestMessage().setCurrencyCode(null);
			payloadRequestHeader.getRequestMessage().setHolderType(null);
			payloadRequestHeader.getRequestMessage().setTransCatCode(null);
			payloadRequestHeader.getRequestMessage().setTransIndustryType(null);
			payloadRequestHeader.getRequestMessage().setTransactionType(null);

		}
		
		// A token request is sent without a transaction type or category code.
		if(paymentRequestEntity.getTransType().equalsIgnoreCase(REQTYPE.TOKENADD.name())){
			payloadRequestHeader.getRequestMessage().setTransactionType(null);
			payloadRequestHeader.getRequestMessage().setTransCatCode(null);
		}
		
		payloadRequestHeader = getGatewayDeatils(payloadRequestHeader);

		XmlUtil xmlUtil = XmlUtil.getInstance();
		String payloadRequest = xmlUtil
				.serializerObject(payloadRequestHeader);
		// The XML is Base64-encoded before it goes into the SOAP property; the reply comes back
		// encoded the same way and is decoded in bridgeCommServiceCompleted.
		payloadRequest = xmlUtil.encodeBase64(payloadRequest);

		// A new SOAP service is built for each request and calls bridgeCommServiceCompleted on
		// this object when the background call ends, so this method returns before any reply
		// exists.
		BridgeCommSoapService  bridgeCommSoapService =  new BridgeCommSoapService(this,mode,paymentRequestEntity.getTransType());
		bridgeCommSoapService.processRequestAsync(payloadRequest);
	}

	@Override
	public void bridgeCommServiceCompleted(String payloadResponse){
		// A service built without a listener has no one to hand the reply to.
		if (paymentServiceEvents == null) {
			return;
		}
		// No reply (a network error, time-out or fault) reaches the listener as a missing reply.
		if (payloadResponse == null) {
			paymentServiceEvents.paymentProcessCompleted(null);
			return;
		}
		XmlUtil xmlUtil = XmlUtil.getInstance();
		ConversionUtil conversionUtil = ConversionUtil.getInstance();
		payloadResponse = xmlUtil.decodeBase64(payloadResponse);
		// The decoded payload may carry tokens and card data, so only its arrival is logged
		Log.i(TAG, "payload Response received");
		PaymentReponseEntity responseEntity = null;

		// A reply containing an ErrorResponse element is parsed as an error payload; anything else
		// is treated as a normal response after its element name is rewritten for the stored
		// transaction type.
		if(XmlUtil.retrieveFromXMLTag(payloadResponse, "ErrorResponse", null)!= null){
			PayloadErrorResponse payloadErrorResponse = xmlUtil.deserializerObject(payloadResponse,
					PayloadErrorResponse.class);

			responseEntity = conversionUtil.errorResponseTOResponseEntity(payloadErrorResponse);

		}else{
			PayloadResponse payloadResponseObject = xmlUtil.deserializerObject(getSOAPResponseTag(transactionType, payloadResponse),
					PayloadResponse.class);

			responseEntity = conversionUtil
					.payloadResponseTOResponseEntity(payloadResponseObject);
		}
		
		// Amounts in the reply are in cents and are turned back into dollar strings before the
		// listener sees them.
		paymentServiceEvents.paymentProcessCompleted(responseConvertAmount(responseEntity));

	}
	
	/**
	 * Stamps the fixed gateway values onto the header and lower-cases the transaction type, e.g.
	 * SALE becomes sale, while a null transaction type stays null; the category code is always
	 * cleared here, and the same header object is returned.
	 */
	public PayloadRequestHeader getGatewayDeatils(PayloadRequestHeader payloadRequestHeader){

		payloadRequestHeader.setClientIdentifier(GATEWAY_CLIENT_INDENTIFIER);
		payloadRequestHeader.getRequestMessage().setTransIndustryType(GATEWAY_TRANSINDUSTRY_TYPE);
		payloadRequestHeader.getRequestMessage()
		.setTransCatCode(null);
		payloadRequestHeader.getRequestMessage()
		.setCurrencyCode(GATEWAY_CURRENCY_CODE);
		payloadRequestHeader.getRequestMessage().setHolderType(GATEWAY_HOLDER_TYPE);
		String type = payloadRequestHeader.getRequestMessage().getTransactionType();
		if(type != null)
			payloadRequestHeader.getRequestMessage().setTransactionType(type.toLowerCase());

		return payloadRequestHeader;
	}

	/**
	 * Replaces every occurrence of the reply element name for the given type with Auth by plain
	 * text substitution; for REFUND each VoidRefund in the XML becomes Auth, and for a type with
	 * no RESPONSEHEADER entry the XML is returned unchanged.
	 */
	private String getSOAPResponseTag(String transactionType, String responseXml){
		String responseXmlUpdated = responseXml;

		for (RESPONSEHEADER res: RESPONSEHEADER.values()) {
			if (res.name().equalsIgnoreCase(transactionType)) {
				responseXmlUpdated = responseXmlUpdated.replace(res.getResponseHeaderTag(), "Auth");
			}
		}

		return responseXmlUpdated;
	}

	/**
	 * Changes the entity in place and returns the same object, which is why the caller restores
	 * the dollar amount after mapping.
	 */
	private PaymentRequestEntity requestConvertAmount(PaymentRequestEntity paymentRequestEntity){

		paymentRequestEntity.setAmount(dollarToCent(paymentRequestEntity.getAmount()));

		return paymentRequestEntity;
	}

	/**
	 * Converts the authorized, original and remaining amounts in place from cents to dollars, e.g.
	 * 1050 becomes 10.50.
	 */
	private PaymentReponseEntity responseConvertAmount(PaymentReponseEntity paymentReponseEntity){

		paymentReponseEntity.setAuthorizedAmount(centToDollar(paymentReponseEntity.getAuthorizedAmount()));
		paymentReponseEntity.setOriginalAmount(centToDollar(paymentReponseEntity.getOriginalAmount()));
		paymentReponseEntity.setRemainingAmount(centToDollar(paymentReponseEntity.getRemainingAmount()));

		return paymentReponseEntity;
	}

	/**
	 * Case-insensitive lookup of the transaction type in REQTYPE; the first match wins and no
	 * match gives 004.
	 */
	private String getRequestType(PaymentRequestEntity paymentRequestEntity) {
		String reqType = REQTYPE.SALE.getRequestType();
		for (REQTYPE req : REQTYPE.values()) {
			if (req.name().equalsIgnoreCase(paymentRequestEntity.getTransType())) {
				reqType = req.getRequestType();
				break;
			}
		}
		return reqType;
	}

	/**
	 * Case-insensitive lookup of the tender type in ACCTYPE; no match, including a null tender
	 * type, gives R.
	 */
	private String getAccType(PaymentRequestEntity paymentRequestEntity) {
		String accType = ACCTYPE.CREDIT.getAccType();
		for (ACCTYPE acc : ACCTYPE.values()) {
			if (acc.name().equalsIgnoreCase(paymentRequestEntity.getTenderType())) {
				accType = acc.getAccType();
				break;
			}
		}
		return accType;
	}

	/**
	 * Divides by 100 and formats with two decimals, e.g. 5 gives 0.05 and 1234 gives 12.34; null
	 * or empty passes through and text that is not a number becomes 0.
	 */
	private String centToDollar(String amount) {
		try {
			if (amount == null || amount.isEmpty()) {
				return amount;
			}
			Double amountTemp = Double.parseDouble(amount);
			amountTemp = amountTemp / 100;
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			return decimalFormat.format(amountTemp);
		} catch (NumberFormatException exception) {
			return "0";
		}
	}

	/**
	 * Multiplies by 100 and rounds to the nearest cent, e.g. 12.345 gives 1234.5, which rounds to
	 * 1235; rounding rather than truncating keeps a double product just below a whole number from
	 * losing a cent. Null or empty passes through and text that is not a number becomes 0.
	 */
	public static String dollarToCent(String amount) {
		try {
			if (amount == null || amount.isEmpty()) {
				return amount;
			}
			Double amountTemp = Double.parseDouble(amount);
			Integer roundedAmount = (int) Math.round(amountTemp * 100);
			return String.valueOf(roundedAmount);
		} catch (NumberFormatException exception) {
			return "0";
		}
	}
}
