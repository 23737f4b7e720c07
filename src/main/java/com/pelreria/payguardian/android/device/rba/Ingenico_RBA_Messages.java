/*
 * Drives a payment terminal through the static RBA_API SDK and reports connection results to an
 * ActivityConnector. initializeRBA_SDK must run first: it starts the SDK and registers the log and
 * message callbacks. connect then picks an interface, applies timeouts, connects, and calls
 * readCardReader or showKeyed on the connector. Each MSG method follows one pattern: it checks
 * getConnectionStatus, fills SDK parameters with SetParam/AddParam, sends with ProcessMessage, and
 * only then reads response fields with GetParam. Because the parameter store belongs to the SDK,
 * each message's parameters must be set right before its own ProcessMessage call.
 */
package com.pelreria.payguardian.android.device.rba;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pelreria.payguardian.android.device.model.EmvDTO;
import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.pelreria.payguardian.android.interfaces.ActivityConnector;
import com.pelreria.payguardian.android.util.Log;

import java.util.Map;
import java.util.Set;

import rba_sdk.Comm_Settings;
import rba_sdk.Comm_Timeout;
import rba_sdk.ERROR_ID;
import rba_sdk.MESSAGE_ID;
import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

import rbasdk_android_adapter.RBASDKAdapter;

/**
 * Holds no connection state of its own; connection status and request/response parameters all live
 * in RBA_API, so several instances would act on the same SDK state.
 */
public class Ingenico_RBA_Messages{

	/**
	 * Tag for every log line written by this class.
	 */
	private static final String TAG = Ingenico_RBA_Messages.class.getCanonicalName();
	
	/**
	 * These three values are copied into a Comm_Timeout by setCommTimeOuts, which connect calls
	 * before each RBA_API.Connect.
	 */
	public static final int RBA_CONNECTION_TIMEOUT = 5000;  
	public static final int RBA_SEND_TIMEOUT = 5000;  
	public static final int RBA_RECEIVE_TIMEOUT = 5000;  
	
	/**
	 * May be null; every use in this class checks for null before calling it.
	 */
	private ActivityConnector mActivity;
	
	public EmvDTO emvDTO;
	
	public String _transactionAmount;

	/**
	 * Stores the connector that gets connection and card-read outcomes; the same reference is
	 * handed to the event handler in initEventHandler.
	 */
	public Ingenico_RBA_Messages(ActivityConnector mActivty) {
		this.mActivity = mActivty;
	}

	/**
	 * Throws PayGuardianException if RBA_API.Initialize fails, and in that case registers neither
	 * callback.
	 */
	public void initializeRBA_SDK(){
		Log.i(TAG, "Initializing RBA SDK...");
		//initialize SDK
		if (RBA_API.Initialize() != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Initialize RBA SDK!");
			throw new PayGuardianException("Failed to Initialize RBA SDK!");
		}
		else
		{
			Log.i(TAG, "Successfully Initialized RBA SDK Version " + RBA_API.GetVersion());
		}
		// The callbacks are registered only after a successful Initialize, so SDK logs and async
		// events flow to this app's handlers from then on.
		setLogCallback();
		initEventHandler();
	}
	
	/**
	 * Failure is only logged, not thrown, so callers get no sign of whether shutdown worked.
	 */
	public void shutdownRBA_SDK(){
		Log.i(TAG, "Shutdown RBA SDK...");
		if (RBA_API.Shutdown() != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Shutdown RBA SDK");
		}
		else
		{
			Log.i(TAG, "Successfully Shutdown RBA SDK");
		}
	}
	
	/**
	 * Sets the SDK's default log level and routes SDK trace output to an Ingenico_LogTrace
	 * instance.
	 */
	public void setLogCallback()
	{
		//Set up callback function for trace messages
		Log.i(TAG,"Set Log Callback to TRACE");
		
		if(Log.LEVEL == android.util.Log.INFO){
			RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
		}
		else{
			RBA_API.SetDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
		}
		
	    // A fresh handler is created and registered on every call, replacing whatever the SDK held
	    // before.
	    Ingenico_LogTrace logHandler = new Ingenico_LogTrace();
	    RBA_API.SetLogCallBack(logHandler);
	} 
	
	public void initEventHandler()
	{
		//Set up callback function for async signals from SDK
		Log.i(TAG,"Event Handler Callback");
	    // The handler receives this object and the connector, so async SDK messages can call back
	    // into the MSG methods here and notify the activity.
	    Ingenico_EventHandler eventHandler = new Ingenico_EventHandler(this, this.mActivity);
	    RBA_API.SetMessageCallBack(eventHandler);
	}
	
	/**
	 * An error from SetCommTimeouts is only logged; connect goes on to call Connect anyway.
	 */
	public void setCommTimeOuts()
	{
		Log.i(TAG, "Set Comm Time Outs");
		//Setup Com Settings
		Comm_Timeout comm_time_outs = new Comm_Timeout();
		comm_time_outs.connectTimeOut = RBA_CONNECTION_TIMEOUT;
		comm_time_outs.receiveTimeOut = RBA_RECEIVE_TIMEOUT;
		comm_time_outs.sendTimeOut    = RBA_SEND_TIMEOUT;
		if(RBA_API.SetCommTimeouts(comm_time_outs) != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "SetCommTimeOuts :: Error");
		}
		else
		{
			Log.i(TAG, "SetCommTimeOuts :: No Error");
		}
	}
	
	/**
	 * Only logs the names of bonded (paired) Bluetooth devices and returns nothing. It returns
	 * early when getDefaultAdapter gives null, meaning the device has no Bluetooth.
	 */
	public void getConnectedDevices(){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null){
		 // Device does not support Bluetooth
			return;
		}
		Set<BluetoothDevice> list = btAdapter.getBondedDevices();
		for (BluetoothDevice bt : list){
			String  dname = bt.getName(); // Device Name
			Log.i(TAG, "Connected Device :: " + dname);
		}
	}

	/**
	 * ipAddress and ipPort are used only by the two TCP types. The Android context and activity go
	 * to RBASDKAdapter before any interface is chosen.
	 */
	public void connect(String connectionType, String ipAddress, String ipPort, Context applicationContext, Activity activityContext){
	
		Log.i(TAG, "Setting COM Settings");
		Comm_Settings commSettings = new Comm_Settings();
		
		RBASDKAdapter.SetApplicationContext(applicationContext);
		RBASDKAdapter.SetActivity(activityContext);
		
		//Set the com type (USB, Bluetooth, TCP/IP)
		switch(connectionType)
		{
		case "Bluetooth":
			Log.i(TAG, "Connecting Over Bluetooth");
			// Bluetooth and USB ignore the address and port arguments.
			commSettings.Interface_id = 3; //Android Bluetooth
			commSettings.BT_Name = ""; //Name of terminal to connect to.  Only needed if more than one device can connect
			break;
			
		case "USB":
			commSettings.Interface_id = 2;
			// Set the Flag to automatically detect the USB Device. 0 - Disable (Default) ; 1 - Enable	
			commSettings.AutoDetect = 1;
			break;
			
		case "TCP/IP":
			commSettings.IP_Address = ipAddress;
			commSettings.Port_Num   = ipPort;
			commSettings.Interface_id = 0;
			break;
			
		// This case sets the same fields as "TCP/IP": the caller's address and port plus interface
		// 0.
		case "TCP/IP/TLS":
			commSettings.IP_Address = ipAddress;
			commSettings.Port_Num   = ipPort;
			commSettings.Interface_id = 0;
			break;
			
		// An unknown type returns before timeouts or Connect are called, and the connector gets no
		// callback at all.
		default:
			Log.i(TAG, "Set COM Type");
			return;
		}
		
		Log.i(TAG, "Connecting...");
		//Set Communication time outs
		setCommTimeOuts();
		
		//Try and Connect
		ERROR_ID connectionRequest = RBA_API.Connect(commSettings);
		// Both a fresh connection and RESULT_ERROR_ALREADY_CONNECTED lead to readCardReader. Every
		// other result switches the connector to keyed entry through showKeyed.
		switch(connectionRequest)
		{
			case RESULT_SUCCESS: //Successful
				
				Log.i(TAG, "Successfully Connected");
				
				if(mActivity != null){
					mActivity.readCardReader();
				}
				break;

			case RESULT_ERROR_ALREADY_CONNECTED: //Already Connected
				Log.i(TAG, "Already Connected");
				if(mActivity != null){
					mActivity.readCardReader();
				}
				break;
				
			default: //Failed
				Log.i(TAG, "Failed to Connect with Error " + connectionRequest);
				if(mActivity != null){
					mActivity.showKeyed();
				}
				break;
		}
	}
	
	/**
	 * If getConnectionStatus already reports not connected, this returns without calling
	 * Disconnect.
	 */
	public void disconnect()
	{

		Log.i(TAG, "Disconnecting...");
		//Check Connection Status
		if(getConnectionStatus() == false)return;
		
		ERROR_ID disconnectResult = RBA_API.Disconnect();
		switch(disconnectResult)
		{
		case RESULT_SUCCESS: //Disconnection was Successful
			Log.i(TAG, "Successfully Disconnected");
			break;
			
		// Still handled because the SDK may report it even after the status check passed.
		case RESULT_ERROR_NOT_CONNECTED: //Nothing to Disconnect From (Already Disconnected)
			Log.i(TAG, "Not Connected");
			break;
			
		default: //Failed to Disconnect
			Log.i(TAG, "Error During Disconnect");
			break;		
		}
	}
	
	/**
	 * Only the CONNECTED state counts as connected; any other ConnectionStatus returns false and
	 * logs a notice. Every MSG method uses this as its guard.
	 */
	public boolean getConnectionStatus(){

		//Check Connected status
		if(RBA_API.GetConnectionStatus() != RBA_API.ConnectionStatus.CONNECTED)
		{
			Log.i(TAG, "***** Device is Not Connected *****");
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Sends message 00 with reason code "0000". A NullPointerException raised while sending is
	 * caught and logged, not rethrown.
	 */
	public void MSG00_CloseLane(){

		Log.i(TAG, "Close (00) Message");
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		try{
			//Set Parameters
			RBA_API.SetParam(PARAMETER_ID.P00_REQ_REASON_CODE, "0000");
			
			//Send Message
			ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M00_OFFLINE);
			if(result != ERROR_ID.RESULT_SUCCESS)
			{
				Log.i(TAG, "Failed to Send Close (00) Message with Error " + result);
			}
			else
			{
				Log.i(TAG, "Successfully Sent Close (00) Message");
			}	
		}
		catch(NullPointerException e){
			Log.i(TAG, "Successfully Sent Close (00) error"+ e.getMessage());
		}
		
	}

	/**
	 * All three request fields are set before sending. Response fields are read only after a
	 * successful send.
	 */
	public void MSG04_SetPaymentType(String forcePay, String payType, String amt){
		
		Log.i(TAG, "Set Payment Type (04) Message");
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, forcePay);
		RBA_API.SetParam(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, payType);
		RBA_API.SetParam(PARAMETER_ID.P04_REQ_AMOUNT, amt);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M04_SET_PAYMENT_TYPE);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Set Payment Type (04) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Set Payment Type (04) Message");
			String forcePaymentType = RBA_API.GetParam(PARAMETER_ID.P04_RES_FORCE_PAYMENT_TYPE);
			Log.i(TAG, "Set Payment Type (04) :: Force Payment Type = " + forcePaymentType);
			// Integer.parseInt throws NumberFormatException if the reply is null or not numeric,
			// and that exception leaves this method. Payment type and amount are read back only
			// when the reply is 0.
			switch(Integer.parseInt(forcePaymentType))
			{
				case 0: //Force Success
					String paymentType = RBA_API.GetParam(PARAMETER_ID.P04_RES_PAYMENT_TYPE);
					String amount = RBA_API.GetParam(PARAMETER_ID.P04_RES_AMOUNT);	
					Log.i(TAG, "Set Payment Type (04) :: Payment Type" + paymentType);
					Log.i(TAG, "Set Payment Type (04) :: Amount = " + amount);
					break;
					
				case 1: //Failed Force
					Log.i(TAG, "Set Payment Type (04) :: Failed");
					break;

				case 2: //Customer changed selection
					Log.i(TAG, "Set Payment Type (04) :: Changed Customer Selection");
					break;
					
				default: //Invalid Return
					Log.i(TAG, "Set Payment Type (04) :: ERROR");
					break;	
			}
		}
	
	}

	/**
	 * Unlike most senders here, a failed send throws PayGuardianException. Not being connected
	 * still returns silently.
	 */
	public void MSG13_SetAmount(String amount){
	
		Log.i(TAG, "Set Amount (13) Message");
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		
		RBA_API.SetParam(PARAMETER_ID.P13_REQ_AMOUNT, amount);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M13_AMOUNT);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Amount (13) Message with Error = " + result);
			throw new PayGuardianException("Failed to Send Amount (13) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Amount (13) Message");
		}
	
	}

	/**
	 * Before the card-read request, four terminal configuration entries are each read (61) and
	 * rewritten (60) only if they hold the unwanted value. Each check costs two round trips at
	 * most. If MSG61 returns null, "0".equals / "1".equals is false, so nothing is written.
	 */
	public void MSG23_CardReadRequest(String formName, String promptText, String devices){
	
		Log.i(TAG, "Ad Hoc Card Read Request (23) Message");	
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//See if events are enabled and if not enable them
		if("0".equals(MSG61_ConfigRead("0019", "0001")))
		{
			MSG60_ConfigWrite("0019", "0001", "1");
		}
		if("0".equals(MSG61_ConfigRead("0013", "0014")))
		{
			MSG60_ConfigWrite("0013", "0014", "1");
		}
		if("0".equals(MSG61_ConfigRead("0019", "0009")))
		{
			MSG60_ConfigWrite("0019", "0009", "1");
		}

		// This entry is the opposite of the three above: it is written to "0" when it reads "1".
		if("1".equals(MSG61_ConfigRead("0007", "0006")))
		{
			MSG60_ConfigWrite("0007", "0006","0");	//Turn Off		
		}

		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P23_REQ_FORM_NAME, formName);
		// The promptText argument goes into the prompt index field.
		RBA_API.SetParam(PARAMETER_ID.P23_REQ_PROMPT_INDEX, promptText);	
		RBA_API.SetParam(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, devices);
		RBA_API.SetParam(PARAMETER_ID.P23_REQ_OPTIONS, "1");
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M23_CARD_READ);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Ad Hoc Card Read Request (23) Message with Error = " + result);
			// A failed send throws after the configuration writes above have already been applied.
			throw new PayGuardianException("Failed to Send Card Read Request with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Ad Hoc Card Read Request (23) Message");
		}
	
	}

	/**
	 * Form display makes sure one configuration entry is "1" first, then sends up to three
	 * text/prompt pairs.
	 */
	public void MSG24_DisplayForm(String formName, String varText1, String varText2, String varText3){
	
		Log.i(TAG, "Display Form (24) Message");
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		if("0".equals(MSG61_ConfigRead("0007", "0028")))
		{
			MSG60_ConfigWrite("0007", "0028", "1");
		}
		
		RBA_API.SetParam(PARAMETER_ID.P24_REQ_FORM_NUMBER, formName);
		//Each text is "elementId|promptIndex"
		if(varText1 != null){
			// split takes a regex, so the pipe must be escaped. For example, "3|12" gives
			// ["3","12"], which becomes element "3" with prompt "12". A value with no pipe gives a
			// one-element array, and tempData[1] throws ArrayIndexOutOfBoundsException.
			String[] tempData = varText1.split("\\|");
			RBA_API.SetParam(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, tempData[0]);
            RBA_API.SetParam(PARAMETER_ID.P24_REQ_PROMPT_IDX, tempData[1]);
		}
		if(varText2 != null){
			String[] tempData = varText2.split("\\|");
			// The first pair uses SetParam; the second and third use AddParam to attach more pairs
			// to the same two fields.
			RBA_API.AddParam(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID,tempData[0]);
			RBA_API.AddParam(PARAMETER_ID.P24_REQ_PROMPT_IDX, tempData[1]);
		}
		if(varText3 != null){
			String[] tempData = varText3.split("\\|");
			RBA_API.AddParam(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, tempData[0]);
			RBA_API.AddParam(PARAMETER_ID.P24_REQ_PROMPT_IDX, tempData[1]);
		}
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M24_FORM_ENTRY);
		// A failed send is only logged; the caller gets no result either way.
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Display Form (24) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Display Form (24) Message");
			
		}
	}

	/**
	 * Returns false when not connected, when the send fails, or when the status is anything but 2.
	 * varResponse must not be null, because equals is called on it after a successful send.
	 */
	public boolean MSG28_SetVariable(String varResponse, String varID, String varData){
	
		Log.i(TAG, "Set Variable (28) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return false;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P28_REQ_RESPONSE_TYPE, varResponse);
		RBA_API.SetParam(PARAMETER_ID.P28_REQ_VARIABLE_ID, varID);
		RBA_API.SetParam(PARAMETER_ID.P28_REQ_VARIABLE_DATA, varData);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M28_SET_VARIABLE);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Set Variable (28) Message with Error = " + result);
			return false;
		}
		else
		{
			Log.i(TAG, "Successfully Sent Get Variable (29) Message");
			
			//Return if no response needed
			if(varResponse.equals("9"))return true;
			
			String status = RBA_API.GetParam(PARAMETER_ID.P28_RES_STATUS);
			String retVarID = RBA_API.GetParam(PARAMETER_ID.P28_RES_VARIABLE_ID);			
			Log.i(TAG, "Set Variable (28) :: Status = " + status);
			Log.i(TAG, "Set Variable (28) :: Variable ID = " + retVarID);
			// Only status 2 yields true. Statuses 3 to 6 and any other number each log their cause
			// and return false. A non-numeric status throws NumberFormatException.
			switch(Integer.parseInt(status))
			{
				case 2: //Success
					Log.i(TAG, "Set Variable (28) :: Successful");	
					return true;

				case 3: //Error
					Log.i(TAG, "Set Variable (28) :: Error");
					return false;
					
				case 4: //Insufficient Memory
					Log.i(TAG, "Set Variable (28) :: Insufficient Memory");
					return false;

				case 5: //Invalid ID
					Log.i(TAG, "Set Variable (28) :: Invalid ID");
					return false;

				case 6: //No Data
					Log.i(TAG, "Set Variable (28) :: No Data");
					return false;
					
				default:
					Log.i(TAG, "Set Variable (28) :: ERROR");
					return false;
			}	
		}	
	}

	/**
	 * Returns the variable's data only when the send succeeds and the status is 2. Not connected,
	 * a failed send, and every other status all return null, so callers cannot tell these cases
	 * apart.
	 */
	public String MSG29_GetVariable(String variable){
	
		Log.i(TAG, "Get Variable (29) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return null;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P29_REQ_VARIABLE_ID, variable);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M29_GET_VARIABLE);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Get Variable (29) Message with Error = " + result);
			return null;
		}
		else
		{
			Log.i(TAG, "Successfully Sent Get Variable (29) Message");
			String varID = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_ID);
			String status = RBA_API.GetParam(PARAMETER_ID.P29_RES_STATUS);		
			Log.i(TAG, "Get Variable (29) :: Variable ID = " + varID);
			Log.i(TAG, "Get Variable (29) :: Status = " + status);
			switch(Integer.parseInt(status))
			{
				case 2: //Success
					Log.i(TAG, "Set Variable (28) :: Successful");	
					String varData = RBA_API.GetParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
					// Logs only the data length, never the data itself. A null value is logged as
					// length 0.
					Log.i(TAG, "Get Variable (29) :: Variable Data Length = " + (varData == null ? 0 : varData.length()));
					return varData;

				case 3: //Error
					Log.i(TAG, "Set Variable (28) :: Error");
					return null;
					
				case 4: //Insufficient Memory
					Log.i(TAG, "Set Variable (28) :: Insufficient Memory");
					return null;

				case 5: //Invalid ID
					Log.i(TAG, "Set Variable (28) :: Invalid ID");
					return null;

				case 6: //No Data
					Log.i(TAG, "Set Variable (28) :: No Data");
					return null;
					
				default:
					Log.i(TAG, "Set Variable (28) :: ERROR");
					return null;
			}
			
		}	
		
	}
	
	
	/**
	 * Reads stored variable 00398 and sends a PIN entry request for it. A failed read is reported
	 * to mActivity as a bad card read, with no PIN entry. MSG31 can throw PayGuardianException.
	 */
	public void getAcctNum(){
		// The null that MSG29 returns for any failure is what routes control to badCardReader
		// instead of PIN entry.
		String retValue = MSG29_GetVariable("00398"); //Get Stored Customer Account Number
		if(retValue == null)
		{
			Log.i(TAG, "Failed to Get Account Number");
			
			
			
			if(mActivity != null){
				mActivity.badCardReader("Failed to Get Account Number");
			}
		}
		else
		{
			Log.i(TAG, "Successfully Retrieved Account Number");
			MSG31_PinEntry(retValue);
		}
	
	}
	
	/**
	 * Sends the account number with prompt index "14" and "*" for both encryption configuration
	 * and key type. A failed send throws PayGuardianException; not being connected returns
	 * silently.
	 */
	public void MSG31_PinEntry(String accountNumber) {                                                                     
		
		Log.i(TAG, "PIN Entry (31) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, accountNumber);
		RBA_API.SetParam(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14");
		RBA_API.SetParam(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*"); // * = default
		RBA_API.SetParam(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*"); // * = default
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M31_PIN_ENTRY);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send PIN Entry (31) Message with Error = " + result);
			throw new PayGuardianException("Failed to Send PIN Entry (31) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent PIN Entry (31) Message");
		}
	}

	/**
	 * The status, packet number and packet type are fixed at "00", "0" and "0". Only the step
	 * lists, resend timer and tag come from the caller. A failed send is only logged.
	 */
	public void MSG3300_EmvTransactionInitiation(String updateList, String suspendList, String resendTimer, String emvTag) {                                                                     
		
		Log.i(TAG, "EMV Transaction Initiation (33.00) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_STATUS,					"00");
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR,"0");
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE,		"0");
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST,		updateList);
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST,		suspendList);
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_RESEND_TIMER,			resendTimer);
		RBA_API.SetParam(PARAMETER_ID.P33_00_REQ_EMV_TAG,				emvTag);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send EMV Transaction Initiation (33.00) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent EMV Transaction Initiation (33.00) Message");
		}
	}
	
	/**
	 * Same fixed header values as 33.00, with empty step lists and resend timer. No response
	 * fields are read.
	 */
	public void MSG3301_EmvStatusRequest(){
	
		Log.i(TAG, "EMV Status Request (33.01) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_STATUS, "00");
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_EMVH_CURRENT_PACKET_NBR, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_EMVH_PACKET_TYPE, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_UPDATE_STEP_LIST, "");
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_SUSPEND_STEP_LIST, "");
		RBA_API.SetParam(PARAMETER_ID.P33_01_REQ_RESEND_TIMER, "");
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_01_EMV_STATUS);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send EMV Status Request (33.01) Message");
		}
		else
		{
			Log.i(TAG, "Successfully Sent EMV Status Request (33.01) Message");
		}
	
	}
	
	/**
	 * Unlike the other senders, this one throws PayGuardianException when not connected instead of
	 * returning. emvMapData must not be null.
	 */
	public void MSG3304_EmvAuthorizationResponse( Map<Integer,byte[]> emvMapData){
		Log.i(TAG, "EMV Authorization Response (33.04) Message");	
		
		//Check Connected status
		if(getConnectionStatus() == false) {
			throw new PayGuardianException("Device Not Connected ");
		}
			
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_STATUS, "00");
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0");
		// Each map entry becomes one tag parameter of message 33.04, keyed by the integer tag, in
		// the order the map's keySet gives.
		for( Integer key:emvMapData.keySet()){
			RBA_API.AddTagParam(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, key, emvMapData.get(key));
		}

		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
		if(result != ERROR_ID.RESULT_SUCCESS){
			Log.i(TAG, "Failed to Send EMV Authorization Response (33.04) Message with Error = " + result);
			throw new PayGuardianException("Failed to Send EMV Authorization Response (33.04) Message with Error = " + result);
		}
		else{
			Log.i(TAG, "Successfully Sent EMV Authorization Response (33.04) Message");
		}	
		
	}
	
	/**
	 * Sends a response header plus two fixed tag strings: the first is set, the second appended
	 * with AddParam. No values come from callers.
	 */
	public void MSG3307_EmvTerminalCapabilites(){
	
		Log.i(TAG, "EMV Terminal Capabilites Message (33.07)");	
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		
		RBA_API.SetParam(PARAMETER_ID.P33_07_RES_STATUS, "00");
		RBA_API.SetParam(PARAMETER_ID.P33_07_RES_EMVH_CURRENT_PACKET_NBR, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_07_RES_EMVH_PACKET_TYPE, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_07_RES_EMV_TAG, "T84:07:hA0000000031010");
		RBA_API.AddParam(PARAMETER_ID.P33_07_RES_EMV_TAG, "T9F33:03:hE008C0");	
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_07_EMV_TERMINAL_CAPABILITIES);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send EMV Terminal Capabilities Message (33.07)");
		}
		else
		{
			Log.i(TAG, "Successfully Sent EMV Terminal Capabilities Message (33.07)");
		}
	
	}
	
	/**
	 * Only the command type comes from the caller; the tag field is always sent empty.
	 */
	public void MSG3309_SetEmvData(String command){
	
		Log.i(TAG, "Set EMV Data (33.09) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_STATUS, "00");
		RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_CURRENT_PACKET_NBR, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMVH_PACKET_TYPE, "0");
		RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_COMMAND_TYPE, command);
		RBA_API.SetParam(PARAMETER_ID.P33_09_REQ_EMV_TAG, "");	
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M33_09_EMV_SET_DATA);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Set EMV Data (33.09) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Set EMV Data (33.09) Message");
			String status = RBA_API.GetParam(PARAMETER_ID.P33_09_RES_STATUS);
			Log.i(TAG, "Set EMV Data (33.09) :: Status          = " + status);
			// Packet number and type are read only when the response status is "00". A null status
			// would throw NullPointerException here.
			if(status.equals("00"))
			{
				String packetNumber = RBA_API.GetParam(PARAMETER_ID.P33_09_RES_EMVH_CURRENT_PACKET_NBR);
				String packetType = RBA_API.GetParam(PARAMETER_ID.P33_09_RES_EMVH_PACKET_TYPE);
				
				Log.i(TAG, "Set EMV Data (33.09) :: Packet Number   = " + packetNumber);
				Log.i(TAG, "Set EMV Data (33.09) :: Packet Type     = " + packetType);
			}
				
		}	
	
	
	}
	
	/**
	 * Returns true only when the send succeeds and the result is "0". Not connected, a failed
	 * send, "1", "9" and any other value all fall through to false.
	 */
	public boolean MSG34_SaveRestoreState(String state){
	
		Log.i(TAG, "Save/Restore State (34) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return false;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P34_REQ_ACTION, state);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M34_STATE_SAVE_RESTORE);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Save/Restore State (34) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Save/Restore State (34) Message");
			String status = RBA_API.GetParam(PARAMETER_ID.P34_RES_RESULT);
			// A switch on a String throws NullPointerException if GetParam returns null.
			switch(status)
			{
				case "0":
					Log.i(TAG, "Save/Restore State (34) :: Successful");
					return true;
					
				case "1":
					Log.i(TAG, "Save/Restore State (34) :: Tried to Restore Without Saved State");
					break;
					
				case "9":
					Log.i(TAG, "Save/Restore State (34) :: Error Saving/Restoring State");
					break;
					
				default:
					Log.i(TAG, "Save/Restore State (34) :: ERROR");
					break;
			}
		}	
		
		return false;
	}

	/**
	 *  41    Enable Card Readers
		Flag indicating whether to enable/disable MSR read.
		0= disabled (default)
		1=enabled

		Flag indicating whether to enable/disable Smart Card read
		0= disabled (default)
		1=enabled

		Flag indicating whether to enable/disable Contactless Smart Card read
		0= disabled
		1=enabled
		2=enabled using current FETC entries (defaults to 1=enabled)

		Flag indicating whether to parse data
		0= disabled (default)
		1=enabled
	 * @param msr
	 * @param cless
	 * @param smart
	 * @param parse
	 */
	public void MSG41_EnableRead(String msr, String cless, String smart, String parse){
	
		// The four flags are passed in the order msr, contactless, smart, parse, not the order the
		// javadoc lists them.
		Log.i(TAG, "Enable MSR/Contactless/Smart Card (41) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Set Parameters
		RBA_API.SetParam(PARAMETER_ID.P41_REQ_MSR_FLAG, msr); //Swipe
		RBA_API.SetParam(PARAMETER_ID.P41_REQ_CONTACTLESS_FLAG, cless); // Tap
		RBA_API.SetParam(PARAMETER_ID.P41_REQ_SMC_FLAG, smart); //Chip
		RBA_API.SetParam(PARAMETER_ID.P41_REQ_PARSE_FLAG, parse);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M41_CARD_READ);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Enable MSR/Contactless/Smart Card (41) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent Enable MSR/Contactless/Smart Card (41) Message");
		}
		
	}

	/**
	 * Returns a boxed Boolean: null when not connected, false on a failed send or any status but
	 * 2, true on status 2. Unboxing the null in a boolean context would throw
	 * NullPointerException. MSG23 and MSG24 ignore the result.
	 */
	public Boolean MSG60_ConfigWrite(String groupNum, String indexNum, String setData){
	
		Log.i(TAG, "Configuration Write (60) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return null;
		
		//Set Parameters						
		RBA_API.SetParam(PARAMETER_ID.P60_REQ_GROUP_NUM		, groupNum);
		RBA_API.SetParam(PARAMETER_ID.P60_REQ_INDEX_NUM		, indexNum);
		RBA_API.SetParam(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM	, setData);	
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M60_CONFIGURATION_WRITE);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Configuration Write (60) Message with Error = " + result);
			return false;
		}
		else
		{
			Log.i(TAG, "Successfully Sent Configuration Write (60) Message");
			String status = RBA_API.GetParam(PARAMETER_ID.P60_RES_STATUS);
			Log.i(TAG, "Configuration Write (60) Message :: Status = " + status);
			// Status 2 is the only success. 1, 3, 4, 5 and 9 each log a cause, any other number
			// returns false with no log, and non-numeric text throws NumberFormatException.
			switch(Integer.parseInt(status))
			{
				case 1: //Unknown Error
					Log.i(TAG, "Fail, Unknown Error");
					return false;
					
				case 2: //Success
					Log.i(TAG, "Successfully Wrote The Configuration");
					return true;
					
				case 3: //Invalid Parameter
					Log.i(TAG, "Error, One or More Parameters Have an Invalid ID");
					return false;

				case 4: //Parameter not Updated
					Log.i(TAG, "Error, One or More Parameters Was Not Updated");
					return false;
			
				case 5: //Wrong Message Format
					Log.i(TAG, "Message Rejected, Wrong Message Format");
					return false;
				
				case 9: //Cannot Execute Command
					Log.i(TAG, "Message Rejected, Cannot be Executed");
					return false;
					
				default:
					return false;
			}
		}	
	}

	/**
	 * Returns the configuration value only on status 2. Otherwise it returns null, the same value
	 * callers get when not connected, so "0".equals(...) checks on null come out false.
	 */
	public String MSG61_ConfigRead(String groupID, String indexID){

		Log.i(TAG, "Configuration Read (61) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return null;
		
		//Set Parameters						
		RBA_API.SetParam(PARAMETER_ID.P61_REQ_GROUP_NUM		, groupID);
		RBA_API.SetParam(PARAMETER_ID.P61_REQ_INDEX_NUM		, indexID);
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M61_CONFIGURATION_READ);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Configuration Read (61) Message with Error = " + result);
			return null;
		}
		else
		{
			Log.i(TAG, "Successfully Sent Configuration Read (61) Message");
			String status = RBA_API.GetParam(PARAMETER_ID.P61_RES_STATUS);
			// The data field is read and logged before the status is checked, so a failed read
			// still logs whatever the SDK holds there.
			String retData = RBA_API.GetParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);
			Log.i(TAG, "Configuration Read (61) Message :: Status = " + status);	
			Log.i(TAG, "Configuration Read (61) Message :: Data = " + retData);
			switch(Integer.parseInt(status))
			{
				case 1: //Unknown Error
					Log.i(TAG, "Fail, Unknown Error");
					return null;
					
				case 2: //Success
					Log.i(TAG, "Successfully Read The Configuration");
					return retData;
					
				case 3: //Invalid Parameter
					Log.i(TAG, "Error, One or More Parameters Have an Invalid ID");
					return null;

				case 4: //Parameter not Updated
					Log.i(TAG, "Error, One or More Parameters Was Not Updated");
					return null;
			
				case 5: //Wrong Message Format
					Log.i(TAG, "Message Rejected, Wrong Message Format");
					return null;
				
				case 9: //Cannot Execute Command
					Log.i(TAG, "Message Rejected, Cannot be Executed");
					return null;
					
				default:
					return null;
			}
		}	
	}


	/**
	 * After a successful reboot send, disconnect is called. It checks status again and skips
	 * Disconnect if the terminal has already dropped the link.
	 */
	public void MSG97_Reboot(){
	
		Log.i(TAG, "Reboot (97) Message");
		
		//Check Connected status
		if(getConnectionStatus() == false)return;
		
		//Send Message
		ERROR_ID result = RBA_API.ProcessMessage(MESSAGE_ID.M97_REBOOT);
		if(result != ERROR_ID.RESULT_SUCCESS)
		{
			Log.i(TAG, "Failed to Send Reboot (97) Message with Error = " + result);
		}
		else
		{
			Log.i(TAG, "Successfully Sent (97) Message");
			//Disconnect
			disconnect();
		}
	
	}

}
