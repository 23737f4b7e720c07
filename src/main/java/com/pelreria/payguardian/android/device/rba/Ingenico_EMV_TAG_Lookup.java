/*
 * Turns terminal data into readable text. findTAG maps a prefixed tag key such as "T9F02" or
 * "D1005" to a field label padded with trailing spaces. findEmvStatus formats one EMV status flag
 * as a line of the form "label = code | meaning". The two methods share no state and can be called
 * in any order. findTAG never touches the SDK. All findEmvStatus cases but the current-step case
 * read their flag through RBA_API.GetParam, so their output reflects whatever the SDK returns at
 * the moment of the call.
 */
package com.pelreria.payguardian.android.device.rba;

import java.util.HashMap;
import java.util.Map;

import rba_sdk.PARAMETER_ID;
import rba_sdk.RBA_API;

/**
 * Has no fields, so one instance can serve any number of calls. Each result is built only from the
 * arguments and, in findEmvStatus, from RBA_API reads made during that call.
 */
public class Ingenico_EMV_TAG_Lookup
{

    /**
     * Returns the field name for a tag key, null when the key's length is outside 2 to 7, or an
     * empty string for an unlisted key within that range. tagKey must not be null, because
     * tagKey.length() is read before anything else.
     */
    public String findTAG(String tagKey)
    {
        // 		EMV TAG LookUp
        String str_tag = null;
        // Only tags of 2 to 7 characters are looked up
        if (tagKey.length() < 2 || tagKey.length() > 7)
        {
            // A key shorter than 2 or longer than 7 characters leaves here with null and prints
            // nothing. For example, "T9F1A00X" has 8 characters and returns null. An unknown key
            // inside the range instead gets an empty string and a console line. Every case key
            // below has 3 or 5 characters, so keys of length 2, 4, 6 or 7 pass this check and then
            // always reach default.
            return null;
        }
        // A switch on a String matches with equals, so matching is exact and case-sensitive.
        // "T9F1A" returns Terminal Country Code. "t9f1a" does not match, and neither does "9F1A"
        // (4 characters, so it passes the range check), so both fall to default.
        switch (tagKey)
        {
            // The one-letter prefix is part of the key: Application Label is found under "T50",
            // not "50". Every label ends in trailing spaces, so a caller that compares, trims or
            // concatenates the result must allow for that padding.
            case "T50":
                str_tag = "Application Label                                           ";
                break;
            case "T9F09":
                str_tag = "Application Version Number                                  ";
                break;
            case "T9F07":
                str_tag = "Application Usage Control                                   ";
                break;
            // T9F08 returns the same label text as T9F09 above, and T9C returns the same text as
            // D1005 below. Because several keys share a label, the mapping cannot be turned back
            // into a label-to-key lookup.
            case "T9F08":
                str_tag = "Application Version Number                                  ";
                break;
            // The D-prefixed keys sit among the T keys. Each case ends in break and every key is
            // distinct, so the order of the cases has no effect on the result.
            case "D1005":
                str_tag = "Transaction Type                                            ";
                break;
            case "D1003":
                str_tag = "Confirmation Response Code                                  ";
                break;
            case "D100E":
                str_tag = "User Language                                               ";
                break;
            case "D9000":
                str_tag = "Card Payment Type                                           ";
                break;
            case "D9001":
                str_tag = "Card Entry Mode                                             ";
                break;
            case "T4F":
                str_tag = "Application Identifier (AID)                                ";
                break;
            case "T5A":
                str_tag = "Application Primary Account Number (PAN)                    ";
                break;
            case "T5F20":
                str_tag = "Cardholder Name                                             ";
                break;
            case "T5F24":
                str_tag = "Application Expiration Date                                 ";
                break;
            case "T5F2A":
                str_tag = "Transaction Currency Code                                   ";
                break;
            case "T5F2D":
                str_tag = "Language Preference                                         ";
                break;
            case "T5F30":
                str_tag = "Service Code                                                ";
                break;
            case "T5F34":
                str_tag = "Application Primary Account Number (PAN) Sequence Number    ";
                break;
            case "T5F28":
                str_tag = "Issuer Country Code                                         ";
                break;
            case "T57":
                str_tag = "Track 2 Equivalent Data                                     ";
                break;
            case "T82":
                str_tag = "Application Interchange Profile                             ";
                break;
            case "T84":
                str_tag = "Dedicated File (DF) Name                                    ";
                break;
            case "T9F06":
                // This label and the three Issuer Action Code labels below contain an en dash
                // rather than a hyphen. That is a non-ASCII character, so how it appears depends
                // on the encoding of whatever prints or stores it.
                str_tag = "Application Identifier (AID) – terminal                     ";
                break;
            case "T9F10":
                str_tag = "Issuer Application Data                                     ";
                break;
            case "T9F0D":
                str_tag = "Issuer Action Code – Default                                ";
                break;
            case "T9F0E":
                str_tag = "Issuer Action Code – Denial                                 ";
                break;
            case "T9F0F":
                str_tag = "Issuer Action Code – Online                                 ";
                break;
            case "T95":
                str_tag = "Terminal Verification Results                               ";
                break;
            case "T9A":
                str_tag = "Transaction Date                                            ";
                break;
            // Shares its label text with D1005, so a caller that only sees the returned text
            // cannot tell which of the two keys was passed.
            case "T9C":
                str_tag = "Transaction Type                                            ";
                break;
            case "T9F37":
                str_tag = "Unpredictable Number                                        ";
                break;
            case "T9F02":
                str_tag = "Amount, Authorised (Numeric)                                ";
                break;
            case "T9F1A":
                str_tag = "Terminal Country Code                                       ";
                break;
            case "T9F33":
                str_tag = "Terminal Capabilities                                       ";
                break;
            case "T9F35":
                str_tag = "Terminal Type                                               ";
                break;
            case "T9F1E":
                str_tag = "Interface Device (IFD) Serial Number                        ";
                break;
            case "T9B":
                str_tag = "Transaction Status Information                              ";
                break;
            case "T9F03":
                str_tag = "Amount, Other (Numeric)                                     ";
                break;
            case "T8E":
                str_tag = "Cardholder Verification Method (CVM) List                   ";
                break;
            case "T9F21":
                str_tag = "Transaction Time                                            ";
                break;
            case "T9F53":
                str_tag = "Transaction Category Code                                   ";
                break;
            case "T9F34":
                str_tag = "Cardholder Verification Method (CVM) Results                ";
                break;
            case "T9F36":
                str_tag = "Application Transaction Counter (ATC)                       ";
                break;
            case "T9F26":
                str_tag = "Application Cryptogram                                      ";
                break;
            case "T9F27":
                str_tag = "Cryptogram Information Data                                 ";
                break;
            case "T8A":
                str_tag = "Authorization Response Code                                 ";
                break;
            case "T9F41":
                str_tag = "Transaction Sequence Counter                                ";
                break;
            // Reached for any key of 2 to 7 characters with no case, such as "T9F66". It returns
            // an empty string rather than null, so a caller can tell an unknown key ("") from a
            // badly sized one (null).
            default:
                str_tag = "";
                System.out.println("*** EMV TAG LookUp Unknown TAG = " + tagKey + " ***");
        }
        // Every path through the switch, default included, assigns str_tag. The null it starts
        // with is therefore never returned here; null comes only from the early length check.
        return str_tag;
    }

    /**
     * Builds one "label = code | meaning" line for statusField. For every case
     * but P33_01_RES_F28_CURRENT_EMV_STEP, the incoming param is replaced by a fresh
     * RBA_API.GetParam read, so the caller's value only matters for F28.
     */
    public String findEmvStatus(PARAMETER_ID statusField, String param)
    {
        // Every case and default overwrite emv_status, so the single space it starts with never
        // reaches the caller.
        String emv_status = " ";
        // Only the current-step case and default leave this at its single space, and neither of
        // them reads it. Every other case sets it in one of its if/else branches before appending
        // it to the label.
        String emv_status_Data = " ";

        // Switching on an enum needs a non-null statusField; null throws NullPointerException
        // before any case runs. Thirty values are handled, F1 through F30, and any other
        // PARAMETER_ID goes to default.
        switch (statusField)
        {
            case P33_01_RES_F1_CHIP_CARD:
                // Every re-reading case has the same shape: read the flag from the SDK, compare it
                // with the codes that field knows, then prefix a label padded so the "=" lines up
                // across all cases. param.equals is called on the value just read, so a null read
                // throws here.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD);
                // "-" is the resting value in each case. Known non-resting codes end with "***" so
                // they stand out. A read of "I", for example, yields the padded "Chip Card" label
                // followed by "= I | Chip Card is Inserted ***".
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Chip Card is Not Inserted";
                }
                else if (param.equals("I"))
                {
                    emv_status_Data = "I | Chip Card is Inserted ***";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Chip Card Removed ***";
                }
                else
                {
                    // Any other value, including an empty string or a lowercase "i", produces the
                    // bare word ERROR. The output does not show which value was read, so two
                    // different unexpected codes give identical lines.
                    emv_status_Data = "ERROR";
                }
                emv_status = "Chip Card                         = " + emv_status_Data;
                break;
            case P33_01_RES_F2_EMV_STARTED:
                // This field knows only "-" and "S". Any third value, even one that would be valid
                // for another field, ends as ERROR.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | EMV Process Has Not Started";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | EMV Process Has Started ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "EMV Started                       = " + emv_status_Data;
                break;
            case P33_01_RES_F3_EMV_COMPLETED:
                // This field has the widest set of codes of any case, five in all: "-", "C", "A",
                // "D" and "E". Each is checked in turn until one matches.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Not Completed";
                }
                else if (param.equals("C"))
                {
                    // "C" means completed without an approval or decline outcome. It is kept
                    // separate from "A" and "D", which carry the outcome, so callers reading the
                    // text can tell the three apart.
                    emv_status_Data = "C | Completed (e.g., case of refund) ***";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | Completed with approval (e.g., case of purchase or refund) ***";
                }
                else if (param.equals("D"))
                {
                    emv_status_Data = "D | Completed with decline (e.g., case of purchase/refund) ***";
                }
                else if (param.equals("E"))
                {
                    emv_status_Data = "E | Error or incompletion reason ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "EMV Completed                     = " + emv_status_Data;
                break;
            case P33_01_RES_F4_LANGUAGE_SELECTED:
                // Uses the same "M" and "A" codes as the application-selection case below. The two
                // differ only in their label and in the capitalisation of their meaning text.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Not selected";
                }
                else if (param.equals("M"))
                {
                    emv_status_Data = "M | Manually Selected ***";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | Automatically Selected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Language Selection                = " + emv_status_Data;
                break;
            case P33_01_RES_F5_APP_SELECTED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Not selected";
                }
                else if (param.equals("M"))
                {
                    emv_status_Data = "M | Manually selected ***";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | Automatically selected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Application Selection             = " + emv_status_Data;
                break;
            case P33_01_RES_F6_APP_CONFIRMED:
                // Like the amount-confirmation case, this uses "A" for accepted and "R" for
                // rejected. "R" here is unrelated to the "R" of chip-card removal in F1.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Not confirmed";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | Confirmation accepted ***";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Confirmation rejected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Application Confirmed             = " + emv_status_Data;
                break;
            case P33_01_RES_F7_REWARD_REQ_RECEIVED:
                // The codes move from "R" (request received) to "S" (response sent). A read of "S"
                // therefore stands for the later step, not for a start.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Rewards request is not received";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Rewards request is received ***";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Rewards response sent ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Reward Request Received           = " + emv_status_Data;
                break;
            case P33_01_RES_F8_PAYMENT_TYPE_RECEIVED:
                // Mirrors the rewards case, with the same "R" then "S" codes, applied to the
                // payment-type exchange.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Payment type request is not received";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Payment type request is received ***";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Payment type response sent ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Payment Type Received             = " + emv_status_Data;
                break;
            case P33_01_RES_F9_AMOUNT_CONFIRMED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Amount not confirmed.";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | Amount confirmation accepted ***";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Amount confirmation rejected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Amount Confirmed                  = " + emv_status_Data;
                break;
            case P33_01_RES_F10_LAST_PIN_TRY:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY);
                // Only one non-resting code, "L", is recognised. Any other letter reads as ERROR,
                // not as "not the last try".
                if (param.equals("-"))
                {
                    emv_status_Data = "- | This is not the last PIN try";
                }
                else if (param.equals("L"))
                {
                    emv_status_Data = "L | This is the last PIN try ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Last Pin Try                      = " + emv_status_Data;
                break;
            case P33_01_RES_F11_OFFLINE_PIN_ENTERED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Offline PIN is not entered";
                }
                else if (param.equals("P"))
                {
                    emv_status_Data = "P | Offline PIN is entered ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Offline PIN Entered               = " + emv_status_Data;
                break;
            case P33_01_RES_F12_ACCOUNT_TYPE_SELECTED:
                // The same letter means different things in different fields. "C" here is a
                // checking account, in F3 completed, and in F16 cancelled, so a code only has
                // meaning together with its statusField.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Account type is not selected";
                }
                else if (param.equals("C"))
                {
                    emv_status_Data = "C | Checking account type is selected ***";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Savings account type is selected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Account Type Selected             = " + emv_status_Data;
                break;
            case P33_01_RES_F13_AUTH_REQ_SENT:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Authorization request is not sent";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Authorization request is sent ***";
                }
                else if (param.equals("F"))
                {
                    emv_status_Data = "F | Authorization request failed to send ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Authorization Request Sent        = " + emv_status_Data;
                break;
            case P33_01_RES_F14_AUTH_RES_RECEIVED:
                // Four codes are known. "T" and "H" both describe an authorization response that
                // did not arrive normally, but they are reported separately: one is an internal
                // PIN pad timeout, the other a register indication that no host is available.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Authorization response is not received";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Authorization response is received ***";
                }
                else if (param.equals("T"))
                {
                    emv_status_Data = "T | Internal PIN pad timeout on authorization response ***";
                }
                else if (param.equals("H"))
                {
                    emv_status_Data = "H | Register indication of no Host available; down or timeout ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Authorization Response Received   = " + emv_status_Data;
                break;
            case P33_01_RES_F15_CONFIRMATION_RES_SENT:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Confirmation response is not sent";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Confirmation response is sent ***";
                }
                else if (param.equals("F"))
                {
                    emv_status_Data = "F | Confirmation response failed to send ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Confirmation Response Sent        = " + emv_status_Data;
                break;
            case P33_01_RES_F16_TRANSACTION_CANCELLED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Transaction is not cancelled";
                }
                else if (param.equals("C"))
                {
                    emv_status_Data = "C | Transaction is cancelled ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Transaction Cancelled             = " + emv_status_Data;
                break;
            case P33_01_RES_F17_CARD_CANNOT_READ:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ);
                // The resting text is worded as a double negative. Only "I" and "N" report
                // unreadable card data, and they differ in whether fallback is allowed.
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Card data is not invalid or is not detected";
                }
                else if (param.equals("I"))
                {
                    emv_status_Data = "I | Card data is invalid but fallback is allowed ***";
                }
                else if (param.equals("N"))
                {
                    emv_status_Data = "N | Card data invalid, fallback data not allowed due to being an Interac debit transaction ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Cannot Read Card                  = " + emv_status_Data;
                break;
            case P33_01_RES_F18_CARD_OR_APP_BLOCKED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Card or application block is not detected";
                }
                else if (param.equals("B"))
                {
                    emv_status_Data = "B | Card or application block is detected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Card or Application Blocked       = " + emv_status_Data;
                break;
            case P33_01_RES_F19_ERROR_DETECTED:
                // Besides the resting "-", three distinct error kinds are decoded: "F" (fatal
                // error), "K" (Track 2 data consistency) and "O" (user interface timeout).
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | No fatal error is detected";
                }
                else if (param.equals("F"))
                {
                    emv_status_Data = "F | Fatal error is detected ***";
                }
                else if (param.equals("K"))
                {
                    emv_status_Data = "K | Track 2 data consistency failed ***";
                }
                else if (param.equals("O"))
                {
                    emv_status_Data = "O | User interface timeout ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Error Detected                    = " + emv_status_Data;
                break;
            case P33_01_RES_F20_PREMATURE_CARD_REMOVAL:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | No premature card removal was detected";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Premature card removal was detected ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Premature Card Removal            = " + emv_status_Data;
                break;
            case P33_01_RES_F21_CARD_NOT_SUPPORTED:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | No status is available";
                }
                else if (param.equals("N"))
                {
                    emv_status_Data = "N | Card is not supported (e.g., Application ID is not found) ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Card Not Supported                = " + emv_status_Data;
                break;
            case P33_01_RES_F22_MAC_VERIFICATION:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | No MAC verification performed in transaction";
                }
                else if (param.equals("P"))
                {
                    emv_status_Data = "P | MAC verification passed ***";
                }
                else if (param.equals("F"))
                {
                    emv_status_Data = "F | MAC verification failed ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "MAC Verification                  = " + emv_status_Data;
                break;
            case P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Post confirmation wait has not been started";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Post confirmation wait has started ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Post Confirm Start to Wait        = " + emv_status_Data;
                break;
            case P33_01_RES_F24_SIGNATURE_REQUEST:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | No signature request has been detected and started";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Signature request has been detected and started ***";
                }
                else if (param.equals("E"))
                {
                    emv_status_Data = "E | Signature request has completed ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Signature Requested               = " + emv_status_Data;
                break;
            case P33_01_RES_F25_TRANSACTION_PREPARATION_SENT:
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Transaction preparation response not sent";
                }
                else if (param.equals("S"))
                {
                    emv_status_Data = "S | Transaction preparation response sent ***";
                }
                else if (param.equals("F"))
                {
                    emv_status_Data = "F | Transaction preparation response failed to send ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Transaction Preparation Sent      = " + emv_status_Data;
                break;
            case P33_01_RES_F26_EMV_FLOW_SUSPENDED:
                // The codes are digits compared as strings: "1" means suspended and "0" means
                // resumed. A read of "01" or " 1" does not match either and gives ERROR.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Suspend operation did not occur";
                }
                else if (param.equals("1"))
                {
                    emv_status_Data = "1 | EMV flow is suspended ***";
                }
                else if (param.equals("0"))
                {
                    emv_status_Data = "0 | EMV flow is resumed ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "EMV Flow Suspended                = " + emv_status_Data;
                break;
            case P33_01_RES_F27_ONLINE_PIN_REQUESTED:
                // "-" here is described as the state at the start of the transaction. "R", "C" and
                // "A" follow a PIN request through cancellation or acceptance.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Initialized state at start of the transaction";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | PIN entry request ***";
                }
                else if (param.equals("C"))
                {
                    emv_status_Data = "C | PIN entry cancelled (failed due to invalid PIN) ***";
                }
                else if (param.equals("A"))
                {
                    emv_status_Data = "A | PIN block is Accepted and valid ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Online PIN Requested              = " + emv_status_Data;
                break;
            case P33_01_RES_F28_CURRENT_EMV_STEP:
                // The lookup table is a new local HashMap with twenty entries, "A" through "T",
                // built on every call. Nothing is shared between calls or threads, and the table
                // only exists while this case runs.
                Map<String, String> mp = new HashMap<>();
                mp.put("A", "A | EMV start");
                mp.put("B", "B | Select language service");
                mp.put("C", "C | Select AID service");
                mp.put("D", "D | Cardholder AID confirmation");
                mp.put("E", "E | Application final selection");
                mp.put("F", "F | Get amount at application selection");
                mp.put("G", "G | Get cash back amount");
                mp.put("H", "H | Set proprietary tags at application selection");
                mp.put("I", "I | Read application data PAN ready (to stop for non-full EMV)");
                mp.put("J", "J | Set payment type");
                mp.put("K", "K | Read application data change amount");
                mp.put("L", "L | Amount confirmation");
                mp.put("M", "M | Account selection");
                mp.put("N", "N | Offline PIN entry");
                mp.put("O", "O | Online PIN entry");
                mp.put("P", "P | Last transaction data request");
                mp.put("Q", "Q | Terminal action analysis (to stop for non-full EMV)");
                mp.put("R", "R | Set proprietary tags before online authorization");
                mp.put("S", "S | Online authorization in progress");
                mp.put("T", "T | EMV stop");
                // HashMap.get returns null for a code outside "A" to "T", and for a null param.
                // String concatenation then prints the word null, so "Z" gives the label followed
                // by "= null", while "S" gives "= S | Online authorization in progress". This case
                // never produces ERROR or a "***" marker.
                emv_status = mp.get(param);
                emv_status = "Current EMV Step                  = " + emv_status;
                break;
            case P33_01_RES_F29_CLESS_TRANSACTION_STARTED:
                // Uses digits like the flow-suspended case, with "1" for the active state
                // (started) and "0" for stopped. Values are compared as strings here too.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F29_CLESS_TRANSACTION_STARTED);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Initialized state at start of transaction";
                }
                else if (param.equals("0"))
                {
                    emv_status_Data = "0 | Contactless transaction stopped ***";
                }
                else if (param.equals("1"))
                {
                    emv_status_Data = "1 | Contactless transaction started ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Contactless Transaction Started   = " + emv_status_Data;
                break;
            case P33_01_RES_F30_CLESS_ERROR_FLAG:
                // "C" reports a collision and "R" a required re-tap. Both end with "***" like the
                // other non-resting codes.
                param = RBA_API.GetParam(PARAMETER_ID.P33_01_RES_F30_CLESS_ERROR_FLAG);
                if (param.equals("-"))
                {
                    emv_status_Data = "- | Initialized state at start of transaction";
                }
                else if (param.equals("C"))
                {
                    emv_status_Data = "C | Collision was detected ***";
                }
                else if (param.equals("R"))
                {
                    emv_status_Data = "R | Re-tap required ***";
                }
                else
                {
                    emv_status_Data = "ERROR";
                }
                emv_status = "Contactless Error Flag            = " + emv_status_Data;
                break;
            default:
                // Unlike every case above, this message carries no padded label and no "=", so a
                // caller that splits output lines on "=" gets a single field here.
                emv_status = "Cannot Find EMV Status Param";
                break;
        }
        // The result is always a non-null String. Even the current-step case returns text, with
        // the word null in it when the code is unknown.
        return emv_status;
    }
}
