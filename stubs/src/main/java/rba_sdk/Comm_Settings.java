// Stand-in for the Ingenico RBA SDK (device SDK): how to reach the terminal. RBA_API.Connect
// keeps the last one given (RBA_API.getCommSettings()).
package rba_sdk;

public class Comm_Settings {

    public int Interface_id;
    public int AutoDetect;
    public String BT_Name;
    public String IP_Address;
    public String Port_Num;
}
