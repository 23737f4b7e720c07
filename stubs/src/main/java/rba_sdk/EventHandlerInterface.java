// Stand-in for the Ingenico RBA SDK (device SDK): the terminal's answers and events arrive here,
// one message id at a time; the handler reads their values with RBA_API.GetParam. A test plays
// the terminal by setting those values and calling RBA_API.getMessageCallBack()'s method.
package rba_sdk;

public interface EventHandlerInterface {

    void PinPadMessageCallBack(MESSAGE_ID msgID);
}
