/*
 * Sends one Base64 request string to the BridgeComm ProcessRequest SOAP operation on a background
 * thread and reports the reply to a BridgeCommServiceEvents callback. processRequestAsync starts
 * an AsyncTask whose doInBackground calls processRequest. processRequest picks the endpoint from
 * the mode and an optional system property, wraps the message in a SOAP 1.1 envelope, posts it
 * over HTTPS and pulls the ProcessRequestResult string out of the body. Any exception becomes a
 * null result, and onPostExecute passes the reply or null to the callback.
 */
package com.pelreria.payguardian.android.soap;

import android.os.AsyncTask;

import com.pelreria.payguardian.android.exception.PayGuardianException;
import com.pelreria.payguardian.android.util.Log;

import java.net.URI;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Class to communicate with Bridge Communication Web Service.
 */

public class BridgeCommSoapService{

	/*	Soap service url */

	private final String BRIDGECOMM_TEST_ENDPOINT = "https://sandbox.gateway.example/PaymentService/RequestHandler.svc";
	private final String BRIDGECOMM_PROD_ENDPOINT = "https://live.gateway.example/PaymentService/RequestHandler.svc";
	public static final String MODE_TEST = "TEST";
	public static final String MODE_PROD = "PROD";
	/** System property that, when set, replaces the endpoint the mode chose. */
	public static final String ENDPOINT_PROPERTY = "payguardian.gateway.endpoint";
	private final String SOAP_ACTION = "http://live.gateway.example/requesthandler/IRequestHandler/ProcessRequest";
	private final String METHOD_NAME = "ProcessRequest";
	private final String SOAP_ACTION_TOKEN = "http://live.gateway.example/requesthandler/IRequestHandler/GetToken";
	private final String METHOD_NAME_TOKEN = "GetToken";
	private static final String NAMESPACE = "http://live.gateway.example/requesthandler";
	private static final String PREFIX = "requestMsg";
	/**
	 * Timeout in milliseconds given to the HTTPS transport; 60000 is one minute.
	 */
	private int timeOut = 60000;
	private BridgeCommServiceEvents serviceCallBack;
	private String mode = MODE_TEST;
	private String transType = null;
	private static final String TAG = BridgeCommSoapService.class.getCanonicalName();

	public BridgeCommSoapService(BridgeCommServiceEvents callback, String mode, String transType){
		this.serviceCallBack = callback;
		this.transType = transType;
		// A null mode keeps the TEST default.
		if(null != mode){
			this.mode=mode;
		}

	}

	private  String processRequest(String requestMsg) throws Exception
	{

		URI uri = new URI(BRIDGECOMM_TEST_ENDPOINT);
		Log.i("BridgeCommSoapService","Mode is set to: "+mode);
		// The comparison is case-sensitive, so only PROD picks the live endpoint and any other
		// value, including prod, stays on the test endpoint.
		if (MODE_PROD.equals(mode)){
			uri = new URI(BRIDGECOMM_PROD_ENDPOINT);
		}
		// The system property, when set, takes precedence over the endpoint either mode chose.
		uri = new URI(System.getProperty(ENDPOINT_PROPERTY, uri.toString()));

		Log.i("BrdigeCommSoapServie","Endpoint is: "+uri.getHost());
		// URI.getPort returns -1 when the URL names no port, so the HTTPS default 443 is used.
		int port = uri.getPort()>0?uri.getPort():443;
		String endPoint = uri.getHost();
		String path     = uri.getPath();

		HttpsTransportSE transport = new HttpsTransportSE(endPoint, port, path, timeOut);

		// 110 is ksoap2's SOAP 1.1 envelope version.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

		SoapObject soapRequest =
				new SoapObject(NAMESPACE, this.METHOD_NAME);

		envelope.setOutputSoapObject(soapRequest);
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.namespace = NAMESPACE;
		propertyInfo.name = PREFIX;
		propertyInfo.type = PropertyInfo.STRING_CLASS;
		// A null message is replaced by ksoap2's NullSkip marker rather than passed as null.
		propertyInfo.setValue((null!=requestMsg)?requestMsg:SoapPrimitive.NullSkip);

		soapRequest.addProperty(propertyInfo);

		transport.call(SOAP_ACTION, envelope);

		Object returnObject = envelope.bodyIn;

		// A SOAP fault becomes a PayGuardianException, which doInBackground catches, so the
		// callback receives null.
		if (returnObject instanceof SoapFault) {
			SoapFault soapFault = (SoapFault) returnObject;
			throw new PayGuardianException(soapFault.faultstring,null);
		}

		SoapObject soapObject = (SoapObject) returnObject;
		// The result may arrive as a SoapPrimitive or a String; any other shape, or a missing
		// value, yields null.
		Object obj = soapObject.getProperty("ProcessRequestResult");
		if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
			SoapPrimitive soapPrimitive = (SoapPrimitive) obj;
			return soapPrimitive.toString();
		}else if (obj != null && obj instanceof String) {
			return (String) obj;
		}
		return null;

	}
	
    /**
     * Process the bridgeComm Request Asynchronously in Worker Thread.
     * 
     * @param  requestMsg
     * 
     * @exception PayGuardianException
     */
	
	public void processRequestAsync(String requestMsg) throws PayGuardianException{
		BridgeCommProcessRequest bridgeCommProcessRequest = new BridgeCommProcessRequest();
       // execute runs doInBackground on a worker thread and then onPostExecute on the main thread.
       bridgeCommProcessRequest.execute(requestMsg);
	}

	class BridgeCommProcessRequest extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				response =  processRequest(params[0]);
			} catch (Exception ex) {
				// A network error, time-out or fault reaches the callback as no reply.
				Log.i(TAG,"process request exception");
				response = null;
			}
			return response;
		}   
		   
	      @Override
	      protected void onPostExecute(String result) {
	    	  // Delivers the reply, or null after a failure, to the callback on the main thread.
	    	  serviceCallBack.bridgeCommServiceCompleted(result);
	      }
	}
}
