// Stand-in for the Ingenico RBA SDK (device SDK): the result codes the project tests for.
package rba_sdk;

public enum ERROR_ID {
    RESULT_SUCCESS,
    RESULT_ERROR_ALREADY_CONNECTED,
    RESULT_ERROR_NOT_CONNECTED,
    RESULT_ERROR_TIMEOUT
}
