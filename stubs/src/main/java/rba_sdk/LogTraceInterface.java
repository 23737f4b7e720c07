// Stand-in for the Ingenico RBA SDK (device SDK): receives the SDK's trace lines.
package rba_sdk;

public interface LogTraceInterface {

    void Log(String line);
}
