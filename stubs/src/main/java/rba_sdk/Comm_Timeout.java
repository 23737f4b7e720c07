// Stand-in for the Ingenico RBA SDK (device SDK): link time-outs in milliseconds.
// RBA_API.SetCommTimeouts keeps the last one given (RBA_API.getCommTimeouts()).
package rba_sdk;

public class Comm_Timeout {

    public int connectTimeOut;
    public int receiveTimeOut;
    public int sendTimeOut;
}
