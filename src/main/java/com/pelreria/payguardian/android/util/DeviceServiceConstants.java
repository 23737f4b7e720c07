/*
 * Collects device names, settings and code values as final instance fields, which are read through
 * an instance, plus nested enums, which are static and usable without one. Several enums pair each
 * constant with a display or property string returned by a getter, so a constant's name() and its
 * text can differ. EmvCardBin maps a full application identifier to an issuer name. EmvTag holds
 * prefixed tag names. STATUS, OnScreenGraphic, Tender and EBTType are plain lists with no attached
 * text.
 */
package com.pelreria.payguardian.android.util;

public class DeviceServiceConstants {

	/**
	 * claimTimeout and SLEEPTIME carry no unit in this class.
	 */
	public final Integer claimTimeout = 1000;
	public final long SLEEPTIME = 10;
	public final int WIDTH = 430;
	public final int HEIGHT = 120;
	
	public enum OnScreenGraphic{Blank,CashBack,Custom,Credit,EBTType,LineDisplay,PleaseWait,Wait,RxRelation,RxRelation1,RxYesNo,RxCounsel,SetCustomScreen,SigCap,SigCapText,SigCapTextYesNo,Swipe,Tender,Unknown};
	public final String PINPAD_ENCYPTION_TYPE="DUKPT";
	public final String VERIFONE_MX_FORM_SERVICE = "VF_Mx870_FS";
	public final String MAGTEK_MINI_MICR = "MTMiniMICR_MICR";
	public final String IDTECH_SIGN_PAY_SC = "IDTechSP_SC";
	public final String INGENICO_ISC350 = "iSC350";
	/**
	 * INGENICO_iSC_PREFIX is the start of INGENICO_ISC350, and VERIFONE_MX_PERFIX is the start of
	 * VERIFONE_MX_FORM_SERVICE, so each can match its full name by prefix.
	 */
	public final String INGENICO_iSC_PREFIX ="iSC";
	public final String VERIFONE_MX_PERFIX ="VF_";
	/**
	 * These mixed-case values differ from the upper-case SIG_BASIC_FORM pair below, so an exact
	 * equals between the two sets fails.
	 */
	public final String SIG_TYPE_BASIC="Basic";
	public final String SIG_TYPE_TEXT="Text";
	public final String SIG_TYPE_QUESTION="QuestionYesNo";
	public final String DEFAULT = "default";
	/**
	 * The hardware result codes are strings, so they are compared with equals, not as numbers.
	 */
	public final String HW_SUCCESS_CODE = "0";
	public final String HW_ERROR_CODE = "-1";
	public final String INGENICO_ISC350_LD = "iSC350_LD";
	public final String SIGNATURE = "Signature";
	public final String IDTECH_SIGNPAY_MSR = "IDTechSP_MSR";
	public final String IDTECH_SIGNPAY_PP = "IDTechSP_PP";
	public final String SIG_BASIC_FORM = "BASIC";
	public final String SIG_BASIC_FORM_TXT = "TEXT";
	public final String SIG_FORM_JPOS_KEY = "sigform";

	/**
	 * These are single-element arrays, and final fixes only the array reference, so any holder of
	 * the instance can still change the element.
	 */
	public final int[] read={1};
	public final int[] write={0};
	public final int[] Display ={8};
	public final int runFileCmd= 0x92;
	public final int setVariableCmd =0xA1;
	public final int lineDisplay = 0x32;


	//INGENICO SIG CAPTURE JPOS PARAMS
	public final String ING_350_SC = "iSC350_SC";
	public final String ISC_350_SIG_TXT = "SIGSC350TXT.K3Z";
	
	/**
	 * Each constant carries display text returned by getRxYesNo, so YES gives "Yes".
	 */
	public enum YesNo {
		YES("Yes"),
		NO("No");

		private String yesNo;

		YesNo(String yesNo){
			this.yesNo=yesNo;
		}
		public String getRxYesNo(){
			return yesNo;
		}
	}

	/**
	 * The stored text and name() differ in spelling, so PHARAMICST gives "Pharmacist" and HOWTO
	 * gives "HowTo".
	 */
	public enum RxCounsel {
		BACK("Back"),
		NEXT("Next"),
		SKIP("Skip"),
		HOWTO("HowTo"),
		COMMONUSE("CommonUse"),
		WARNINGS("Warnings"),
		SIDEEFFECTS("SideEffects"),
		PHARAMICST("Pharmacist");

		private String rxCounsel;
		RxCounsel(String rxCounsel){
			this.rxCounsel=rxCounsel;
		}
		public String getRxCounsel(){
			return rxCounsel;
		}
	}

	/**
	 * The display text can contain spaces, so CAREGIVER gives "Care Giver" and POWEROFATTORNEY
	 * gives "Power of Attorney".
	 */
	public enum RxRelation{
		SPOUSE("Spouse"),
		CHILD("Child"),
		OTHER("Other"),
		CAREGIVER("Care Giver"),
		PATIENT("Patient"),
		PARENT("Parent"),
		POWEROFATTORNEY("Power of Attorney");

		private String relation;
		RxRelation(String relation){
			this.relation=relation;
		}
		public String getRxRelation(){
			return relation;
		}
	}

	public enum Tender{Credit,Debit,Gift,EBT};
	public enum EBTType{Cash,Food};
	/**
	 * getCategory returns a label unlike the constant's name, so SIGN gives "SigCap" and PIN gives
	 * "PinPad".
	 */
	public enum DEVICE_CATEGORY {
		MSR("Card Reader"),MICR("MICR Reader"),SIGN("SigCap"),PIN("PinPad"),MANUAL("ManualCard"),PRINT("Printer");
		private String category;

		DEVICE_CATEGORY(String prop){
			this.category = prop;
		}

		public String getCategory(){
			return category;
		}

	}

	public enum STATUS {
		SUCCESS,ERROR, BAD_READ,DATA_PARSE_ERROR,DIRECT_IO_ERROR,DEVICE_LINE_DISPLAY_ERROR,
		DEVICE_NOT_CONFIGURED,DEVICE_FORM_PROMT_ERROR,DEVICE_FORM_PATH_NOTFOUND,DEVICE_FORM_PUSH_ERROR,
		DEVICE_SIG_CAP_USER_CANCELLED,DEVICE_SIG_CAP_USER_IGNORED;
	}

	/**
	 * Each constant maps to a camelCase property key, so BAUD_RATE gives "baudRate".
	 */
	public enum COM_PORT {
		PORT_NAME("portName"),
		DATA_BITS("dataBits"),
		PARITY("parity"),
		STOP_BITS("stopBits"),
		BAUD_RATE("baudRate");
		private String property;

		COM_PORT(String prop) {
			this.property = prop;
		}

		public String getPropertyName() {
			return property;
		}

	}

	/**
	 * getPropertyName returns a T or D prefix followed by hex digits, so ACCOUNT_NUMBER gives
	 * "T5A", while EmvHelper's maps are keyed by the bare hex "5A".
	 */
	public enum EmvTag{
		APPLICATION_ID("T4F"),
		APPLICATION_LABEL("T50"),
		TRACK_2_DATA("T57"),
		ACCOUNT_NUMBER("T5A"),
		CARD_HODLER_NAME("T5F20"),
		EXPIRATION_DATE("T5F24"),
		ISSUER_COUNTRY_CODE("T5F28"),
		LANGUAGE("T5F2D"),
		SERVICE_CODE("T5F30"),
		ACCSEQ_NUMBER("T5F34"),
		TERMINAL_COUNTRY_CODE("T9F1A"),
		DEVICE_SERIAL_NUM("T9F1E"),
		APP_INTER_CHANGE_PROFILE("T82"),
		FILE_NAME("T84"),
		TERMINAL_RESULTS("T95"),
		TRANS_DATE("T9A"),
		TRANS_INFO_STATUS("T9B"),
		TRANS_TYPE("T9C"),
		TRANS_CURR_CODE("T5F2A"),
		AMOUNT("T9F02"),
		AID_TERMINAL("T9F06"),
		APP_VERSION_NUMBER("T9F09"),
		ISSURE_APPDATA("T9F10"),
		APP_CRYPTOGRAM("T9F26"),
		CRYPTO_INFO("T9F27"),
		TERMINAL_CAP("T9F33"),
		CVM("T9F34"),
		TERMINAL_TYPE("T9F35"),
		APP_TRANS_COUNTER("T9F36"),
		UN_PREDICT_NUMBER("T9F37"),
		TRANS_SEQ_COUNTER("T9F41"),
		NON_EMVTRANS_TYPE("D1005"),
		NON_EMV_PAY_TYPE("D9000"),
		NON_EMV_CARD_ENTRY_MODE("D9001"),
		AUTH_RESPONSE_CODE("T8A"),
		CVM_LIST("T8E"),
		OTHER_AMOUNT("T9F03"),
		APP_USAGE_CTRL("T9F07"),
		ALT_APP_VERSION_NUMBER("T9F08"),
		ISSURE_ACTION_CODE_DEFAULT("T9F0D"),
		ISSURE_ACTION_CODE_DENIAL("T9F0E"),
		ISSURE_ACTION_CODE_ONLINE("T9F0F"),
		TRANSACTION_TIME("T9F21"),
		TRANS_CATEGORY_CODE("T9F53"),
		NON_EMV_CONFIRMATION_RESCODE("D1003"),
		NON_EMV_LANGUAGE("D100E"),
		ERROR_CODE("D1010"),
		TRACK3("TFF21");


		String emvTag="";
		EmvTag(String prop){
			this.emvTag =prop;
		}
		public String getPropertyName(){
			return emvTag;
		}

	}

	/**
	 * Several constants share an issuer name, but each range is a distinct full identifier string.
	 */
	public static enum EmvCardBin
	{
		VISA_D_C("Visa", "A0000000031010"),
		VISA_ELECTRON("Visa", "A0000000032010"),
		VISA_PLUS("Visa", "A0000000038010"),
		MASTERCARD_D_C("MasterCard", "A0000000041010"),
		MASTERCARD_MAESTRO("MasterCard", "A0000000043060"),
		MASTERCARD_CIRRUS("MasterCard", "A0000000046000"),
		AMERICAN_EXPRESS("AmericanExpress", "A00000002501"),
		INTERAC("Interac","A0000002771010"),
		DISCOVER("Discover", "A0000001523010");

		String issuer;
		String range;

		private EmvCardBin(String issuer, String range)
		{
			this.issuer = issuer;
			this.range = range;
		}
		/**
		 * Scans every constant and compares the whole range case-insensitively, so
		 * get("a0000000041010") returns "MasterCard". No match or a null argument returns "". The
		 * loop does not break, but the ranges are distinct, so at most one constant matches.
		 */
		public static String get(String range)
		{
			String issuer = "";
			for (EmvCardBin cardType : values()) {
				if (cardType.range.equalsIgnoreCase(range))
					issuer = cardType.issuer;
			}
			return issuer;
		}
	}
	/**
	 * The constant's name is the short code, and getErrorCode returns the sentence, so CAN gives
	 * "Transaction cancelled." Use name() to get the code itself.
	 */
	public enum EMV_ERROR_CODE{
		ARSF("Authorization Request Sent Failed."),ARRT("Authorization Response Received Timeout."),CRSF("Confirmation Response Sent Failed."),CAN("Transaction cancelled."),
		CDIV("Card Data Invalid."),CDIVN("Card Data Invalid but EMV fallback not permitted for Interac transaction."),CABLK("Card/Application Blocked."),T2CF("Track 2 Consistency Check Failed."),
		FATAL("Fatal Error."),UITMO("User Interface Timeout."),CRPRE("Card Removed Prematurely."),CNSUP("Card Not Supported."),TPSF("Transaction Preparation Sent Failed.");

		private String errorCode;

		EMV_ERROR_CODE(String errorCode){
			this.errorCode=errorCode;
		}

		public String getErrorCode(){
			return errorCode;
		}

	}

}
