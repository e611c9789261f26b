package com.telrilor.android.testemulator.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.contactless.crypto.CryptoHelper;
import com.telrilor.android.testemulator.hce.database.RSAKey;

/**
 * LogUtil creates logs out of the interactions
 * between the chip and the PCD itself
 *
 */
public class LogUtil {

    private static final String TAG = LogUtil.class.getSimpleName();

    private static final boolean INCLUDE_VALIDATION_KEY_INFO
            = false;

    private static String PRIV_EXPONENT;
    private static String PUB_MODULUS;
    private static int EXP;

    private static String EXPONENT;

    private static final String TAG_LOG_DETAILS = "LogDetails";
    private static final String TAG_CARD_TERMINAL_LOG = "CardTerminalLog";
    private static final String TAG_CONTACTLESS = "Contactless";
    private static final String TAG_CONTACT = "Contact";

    private static final String TAG_DATE_TIME = "Date-Time";
    private static final String TAG_LOGGING_TOOL = "LoggingTool";
    private static final String TAG_PRODUCT_NAME = "ProductName";
    private static final String TAG_PRODUCT_VERSION = "ProductVersion";
    private static final String TAG_EMPTY_COMMANDS = "Commands/";
    private static final String TAG_EMPTY_CONSIDER = "ConsiderSequences/";
    private static final String TAG_COMMANDS = "Commands";
    private static final String TAG_COMMAND = "Command";
    private static final String TAG_COMMAND_RESPONSE = "CommandResponse";
    private static final String TAG_RESPONSE = "Response";

    private static final String TAG_COMMAND_TIMESTAMP = "CommandTimestamp";

    private static final String TAG_RESPONSE_TIMESTAMP = "ResponseTimestamp";

    private final Context context;

    private StringBuffer log;

    private CryptoHelper cryptoHelper;

    public LogUtil(Context context) {

        this.context = context;

        // Key material is read into static fields, so every instance shares the values from the
        // most recently constructed one; missing preferences leave the strings null and EXP at -1.
        SharedPreferences sharedPreferences = context.getSharedPreferences(LogConstants.LogPreferencesName, Context.MODE_PRIVATE);
        PRIV_EXPONENT = sharedPreferences.getString(LogConstants.KEY_PRIVATE_EXPONENT, null);
        PUB_MODULUS = sharedPreferences.getString(LogConstants.KEY_MODULUS, null);
        EXP = sharedPreferences.getInt(LogConstants.KEY_EXPONENT, -1);
        // A leading "0" is prefixed to the decimal exponent, e.g. EXP 3 gives "03".
        EXPONENT = "0"+EXP;

        cryptoHelper = new CryptoHelper();
    }

    /**
     * Add a CommandResponse - this is a pair of hex strings
     *
     * @param command the command sent to the card (TX)
     * @param commandTimeStamp when the command was sent as a long
     * @param response the response received from the card (RX)
     */
    public void addCommandResponse(@NonNull String command, long commandTimeStamp,
                                   @NonNull String response) {

        // Nothing is recorded until createLog has allocated the buffer.
        if (command == null || response == null || this.log == null) {

            return;
        }

        log.append(constructTag(TAG_COMMAND_RESPONSE));

        log.append(constructTag(TAG_COMMAND));

        // Commands starting with "EVENT" are logged verbatim; anything else is treated as hex and
        // split into byte pairs.
        if (command.startsWith(LogConstants.NON_APDU_EVENT_MARKER)) {

            log.append(command);

        } else {

            String splitHex = spaceSeparateHex(command);

            log.append(splitHex);
        }

        log.append(constructEndTag(TAG_COMMAND));

        log.append(constructTag(TAG_COMMAND_TIMESTAMP));
        log.append(commandTimeStamp);
        log.append(constructEndTag(TAG_COMMAND_TIMESTAMP));

        log.append(constructTag(TAG_RESPONSE));
        log.append(spaceSeparateHex(response));
        log.append(constructEndTag(TAG_RESPONSE));

        // This overload has no response time, so the ResponseTimestamp element is written empty.
        log.append(constructTag(TAG_RESPONSE_TIMESTAMP));
        log.append(constructEndTag(TAG_RESPONSE_TIMESTAMP));

        log.append(constructEndTag(TAG_COMMAND_RESPONSE));
    }

    /**
     * Add a CommandResponse - this is a pair of hex strings
     *
     * @param command the command sent to the PCD (RX)
     * @param commandTimeStamp when the command was sent
     * @param response the response received to the PCD (TX)
     * @param responseTimeStamp the time we responded
     */
    public void addCommandResponse(@NonNull String command, long commandTimeStamp,
                                   @NonNull String response, long responseTimeStamp) {

        if (command == null || response == null || this.log == null) {

            return;
        }

        log.append(constructTag(TAG_COMMAND_RESPONSE));

        log.append(constructTag(TAG_COMMAND));

        if (command.startsWith(LogConstants.NON_APDU_EVENT_MARKER)) {

            log.append(command);

        } else {

            String splitHex = spaceSeparateHex(command);

            log.append(splitHex);
        }

        log.append(constructEndTag(TAG_COMMAND));

        log.append(constructTag(TAG_COMMAND_TIMESTAMP));
        log.append(commandTimeStamp);
        log.append(constructEndTag(TAG_COMMAND_TIMESTAMP));

        log.append(constructTag(TAG_RESPONSE));
        log.append(spaceSeparateHex(response));
        log.append(constructEndTag(TAG_RESPONSE));

        log.append(constructTag(TAG_RESPONSE_TIMESTAMP));
        log.append(responseTimeStamp);
        log.append(constructEndTag(TAG_RESPONSE_TIMESTAMP));

        log.append(constructEndTag(TAG_COMMAND_RESPONSE));
    }

    /**
     * Add the signature block to our XML
     */
    private void addSignature() {
        RSAKey rsaKey = new RSAKey(context.getResources().getString(R.string.app_name_log), PUB_MODULUS, EXP, PRIV_EXPONENT);
        // The signature is computed over the log as it will look once closed, yet appended before
        // the real closing tag; finalise relies on that order.
        String logSoFarWithClosingTag = log.toString()+constructEndTag(TAG_CARD_TERMINAL_LOG);
        String signature = CryptoHelper.createXMLSignatureBlock(logSoFarWithClosingTag, rsaKey, false);
        log.append(signature);
    }

    /**
     * Append the EMPTY_CONTACT tag
     */
    private void appendEmptyContactSection() {

        if (log == null) {

            return;
        }

        log.append(constructTag(TAG_CONTACT));
        log.append(constructTag(TAG_EMPTY_CONSIDER));
        log.append(constructTag(TAG_EMPTY_COMMANDS));
        log.append(constructEndTag(TAG_CONTACT));
    }

    /**
     * Construct the closing element
     *
     * @param input the string we want to input
     * @return output a new string in form </input>
     */
    public static String constructEndTag(@NonNull String input) {

        // Input is trimmed, so surrounding spaces never reach the tag.
        input = input.trim();

        String output = "</" + input + ">";

        return output;
    }

    /**
     * Construct a tag of form <element>
     *
     * @param input a string we want the noun
     * @return the output in form <input>
     */
    public static String constructTag(@NonNull String input) {

        input = input.trim();

        String output = "<" + input + ">";

        return output;
    }

    /**
     * Space separate the hex string so that each 'word' is
     * space delimited
     *
     * @param hexString how the output was provided
     * @return (e.g. ABCDEF00) to become "AB CD EF 00"
     */
    public static String spaceSeparateHex(String hexString) {

        if ((hexString == null) || (hexString.length() == 0)) {

            return hexString;
        }

        int length = hexString.length();

        // Odd-length input is returned unchanged rather than split.
        if (length % 2 != 0) {

            return hexString;
        }

        final StringBuilder splitHexString = new StringBuilder();

        for (int i = 0; i < length; i += 2) {

            // Pairs become "AB CD"; the trailing space is trimmed at the end.
            splitHexString.append(hexString.substring(i, i + 2));
            splitHexString.append(" ");
        }

        return splitHexString.toString().trim();
    }

    /**
     * Create a log for this transaction, writing the log details
     * (Date-Time, product name and version, reference), an empty
     * contact section and opening the contactless section
     *
     * @param timestamp the Date-Time of the log, without the trailing Z
     * @param reference a reference for the log
     */
    public void createLog(String timestamp, String reference) {

        // Create a new string buffer
        log = new StringBuffer();

        // Open the tag elements
        log.append(constructTag(TAG_CARD_TERMINAL_LOG));
        log.append(constructTag(TAG_LOG_DETAILS));
        log.append(constructTag(TAG_DATE_TIME));
        log.append(timestamp + "Z");
        log.append(constructEndTag(TAG_DATE_TIME));
        log.append(constructTag(TAG_LOGGING_TOOL));
        log.append(constructTag(TAG_PRODUCT_NAME));
        log.append(context.getResources().getString(R.string.app_name_log));
        log.append(constructEndTag(TAG_PRODUCT_NAME));
        log.append(constructTag(TAG_PRODUCT_VERSION));
        log.append("1.0.39");
        log.append(constructEndTag(TAG_PRODUCT_VERSION));
        log.append(constructEndTag(TAG_LOGGING_TOOL));
        log.append("<SchemaSelectionIndex>1</SchemaSelectionIndex>");
        log.append(constructTag("Reference"));
        log.append(reference);
        log.append(constructEndTag("Reference"));
        log.append(constructEndTag(TAG_LOG_DETAILS));

        // An empty Contact section always precedes the Contactless one.
        appendEmptyContactSection();

        // Leaves Contactless and Commands open; endContactless or finalise must close them.
        startContactless();
    }

    /**
     * Close the commands and contactless elements
     */
    public void endContactless() {

        if (log == null) {

            return;
        }

        log.append(constructEndTag(TAG_COMMANDS));
        log.append(constructEndTag(TAG_CONTACTLESS));
    }

    /**
     * Finalise close of tags, append the log signature and the closing tag for
     * the card terminal log
     */
    public void finalise() {

        if (log == null) {

            return;
        }

        // Order matters: contactless elements are closed before signing so the signed text
        // includes them.
        endContactless();

        addSignature();

        log.append(constructEndTag(TAG_CARD_TERMINAL_LOG));
    }

    /**
     * Return the log as a string
     *
     * @return log file as string
     */
    public String getLog() {

        if (this.log == null) {

            return null;
        }

        // Construct the xml version and encoding element
        final String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

        // The header is added only on output, so it is not part of the signed content.
        return xmlHeader + log.toString();
    }

    /**
     * Open the contactless commands elements only
     */
    public void startContactless() {

        if (log == null) {

            return;
        }

        log.append(constructTag(TAG_CONTACTLESS));
        log.append(constructTag(TAG_EMPTY_CONSIDER));
        log.append(constructTag(TAG_COMMANDS));
    }

}
