// Stand-in for the Ingenico RBA SDK (device SDK): the static API, with no terminal behind it.
// It keeps what it is given (parameters, callbacks, settings, connection state), records the
// messages it is asked to send and answers RESULT_SUCCESS. A test plays the terminal: it sets
// the answer values with SetParam/AddParam and calls getMessageCallBack().PinPadMessageCallBack.
package rba_sdk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RBA_API {

    public enum LOG_LEVEL {
        LTL_TRACE
    }

    public enum ConnectionStatus {
        DISCONNECTED,
        CONNECTED
    }

    /**
     * The values held for one parameter. After SetParam there is one value and GetParam returns
     * it on every call. Once AddParam has added to it, GetParam hands the values out one per call,
     * in order, and then "" (the end marker the project's read loops wait for).
     */
    private static final class Values {
        final List<String> list = new ArrayList<String>();
        boolean added;
        int next;
    }

    private static final Map<PARAMETER_ID, Values> params =
            new EnumMap<PARAMETER_ID, Values>(PARAMETER_ID.class);
    private static final List<MESSAGE_ID> sentMessages = new ArrayList<MESSAGE_ID>();
    private static final Map<MESSAGE_ID, Map<Integer, byte[]>> tagParams =
            new EnumMap<MESSAGE_ID, Map<Integer, byte[]>>(MESSAGE_ID.class);

    private static boolean initialized;
    private static LOG_LEVEL logLevel;
    private static LogTraceInterface logCallBack;
    private static EventHandlerInterface messageCallBack;
    private static Comm_Timeout commTimeouts;
    private static Comm_Settings commSettings;
    private static ERROR_ID connectResult = ERROR_ID.RESULT_SUCCESS;
    private static ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    private RBA_API() {
    }

    // region The SDK's calls

    public static synchronized ERROR_ID Initialize() {
        initialized = true;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ERROR_ID Shutdown() {
        initialized = false;
        return ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * The version is a fixed string here, whereas the real SDK's GetVersion reports the version of
     * the SDK itself.
     */
    public static String GetVersion() {
        return "stand-in 1.0";
    }

    public static synchronized ERROR_ID SetDefaultLogLevel(LOG_LEVEL level) {
        logLevel = level;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ERROR_ID SetLogCallBack(LogTraceInterface handler) {
        logCallBack = handler;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ERROR_ID SetMessageCallBack(EventHandlerInterface handler) {
        messageCallBack = handler;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ERROR_ID SetCommTimeouts(Comm_Timeout timeouts) {
        commTimeouts = timeouts;
        return ERROR_ID.RESULT_SUCCESS;
    }

    /**
     * Answers the result set with setConnectResult (RESULT_SUCCESS unless a test changed it);
     * on success the link is up. A second connect while up answers RESULT_ERROR_ALREADY_CONNECTED.
     */
    public static synchronized ERROR_ID Connect(Comm_Settings settings) {
        // The settings are only stored, and no link is opened whatever they hold, whereas the real
        // SDK connects to the terminal these settings describe.
        commSettings = settings;
        if (connectResult != ERROR_ID.RESULT_SUCCESS) {
            return connectResult;
        }
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            return ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED;
        }
        connectionStatus = ConnectionStatus.CONNECTED;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ERROR_ID Disconnect() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        connectionStatus = ConnectionStatus.DISCONNECTED;
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static synchronized ConnectionStatus GetConnectionStatus() {
        return connectionStatus;
    }

    /** Replaces whatever the parameter held with this one value. */
    public static synchronized ERROR_ID SetParam(PARAMETER_ID id, String value) {
        Values values = new Values();
        values.list.add(value);
        params.put(id, values);
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Appends a value to the parameter, after what SetParam or AddParam put there. */
    public static synchronized ERROR_ID AddParam(PARAMETER_ID id, String value) {
        Values values = params.get(id);
        if (values == null) {
            values = new Values();
            params.put(id, values);
        }
        values.list.add(value);
        values.added = true;
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** A parameter never set answers "". See Values for one value against added values. */
    public static synchronized String GetParam(PARAMETER_ID id) {
        Values values = params.get(id);
        if (values == null) {
            return "";
        }
        if (!values.added) {
            return values.list.get(0);
        }
        if (values.next < values.list.size()) {
            return values.list.get(values.next++);
        }
        return "";
    }

    /** Keeps the tag's value for that message; getTagParams hands them back. */
    public static synchronized ERROR_ID AddTagParam(MESSAGE_ID msgID, int tagID, byte[] data) {
        Map<Integer, byte[]> tags = tagParams.get(msgID);
        if (tags == null) {
            tags = new LinkedHashMap<Integer, byte[]>();
            tagParams.put(msgID, tags);
        }
        tags.put(tagID, data);
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** Records the message as sent. The parameters stay as they are. */
    public static synchronized ERROR_ID ProcessMessage(MESSAGE_ID msgID) {
        // No message goes out and no callback follows. In the real SDK this call sends the message
        // to the terminal, and the terminal's answer arrives later through the registered message
        // callback.
        sentMessages.add(msgID);
        return ERROR_ID.RESULT_SUCCESS;
    }

    // endregion

    // region For a test playing the terminal

    /** The handler the project registered; a test calls its PinPadMessageCallBack. */
    public static synchronized EventHandlerInterface getMessageCallBack() {
        return messageCallBack;
    }

    public static synchronized LogTraceInterface getLogCallBack() {
        return logCallBack;
    }

    public static synchronized LOG_LEVEL getLogLevel() {
        return logLevel;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** What later Connect calls answer; anything but RESULT_SUCCESS leaves the link down. */
    public static synchronized void setConnectResult(ERROR_ID result) {
        connectResult = result;
    }

    public static synchronized Comm_Settings getCommSettings() {
        return commSettings;
    }

    public static synchronized Comm_Timeout getCommTimeouts() {
        return commTimeouts;
    }

    /** The messages sent so far, oldest first. */
    public static synchronized List<MESSAGE_ID> getSentMessages() {
        return new ArrayList<MESSAGE_ID>(sentMessages);
    }

    /** All values the parameter holds (SetParam's value, then added ones), without reading them. */
    public static synchronized List<String> getParamValues(PARAMETER_ID id) {
        Values values = params.get(id);
        return values == null ? new ArrayList<String>() : new ArrayList<String>(values.list);
    }

    /** The tags added for that message, by tag number, in the order they were added. */
    public static synchronized Map<Integer, byte[]> getTagParams(MESSAGE_ID msgID) {
        Map<Integer, byte[]> tags = tagParams.get(msgID);
        return tags == null ? new LinkedHashMap<Integer, byte[]>() : new LinkedHashMap<Integer, byte[]>(tags);
    }

    /** Back to the first state: nothing set or sent, no callbacks, disconnected, Connect succeeds. */
    public static synchronized void reset() {
        params.clear();
        sentMessages.clear();
        tagParams.clear();
        initialized = false;
        logLevel = null;
        logCallBack = null;
        messageCallBack = null;
        commTimeouts = null;
        commSettings = null;
        connectResult = ERROR_ID.RESULT_SUCCESS;
        connectionStatus = ConnectionStatus.DISCONNECTED;
    }

    // endregion
}
