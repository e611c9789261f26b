package com.telrilor.android.testemulator.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telrilor.android.testemulator.constants.EmailConstants;

/**
 * Hands emails to the phone's email app: plain messages, and log files as an attachment or in the
 * message body, sent to the address stored in Settings.
 */
public class EmailUtility {

    private final Context context;

    public EmailUtility(Context context) {
        this.context = context;
    }

    /**
     * @return EMAIL_PREPARED once the email app has the message, EMAIL_NO_CLIENT when no app can
     * take it, or EMAIL_NOT_SENT when it could not be started.
     */
    public String email(String[] addresses, String subject, String body) {
        return send(compose(addresses, subject, body));
    }

    public String emailLogFileToDefaultAddress(String fileName, String message, Uri logUri) {
        // The log's file name serves as the subject line.
        Intent intent = compose(new String[]{defaultAddress()}, fileName, message);
        intent.putExtra(Intent.EXTRA_STREAM, logUri);
        // Without this grant, the receiving app cannot open the attachment's URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send(intent);
    }

    public String emailLogFileInMessageToDefaultAddress(String fileName, String message, String log) {
        // The log text follows the message after one blank line.
        return send(compose(new String[]{defaultAddress()}, fileName, message + "\n\n" + log));
    }

    private String defaultAddress() {
        // DEFAULT_EMAIL is used until Settings stores an address.
        return context.getSharedPreferences(EmailConstants.EMAIL_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(EmailConstants.EMAIL_KEY, EmailConstants.DEFAULT_EMAIL);
    }

    private Intent compose(String[] addresses, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(EmailConstants.EMAIL_TYPE_ALL);
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    private String send(Intent intent) {
        // This is checked first, so a phone with no email app returns EMAIL_NO_CLIENT rather than
        // reaching startActivity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return EmailConstants.EMAIL_NO_CLIENT;
        }
        try {
            // Success means the email app received the message. It says nothing about whether the
            // message is sent.
            context.startActivity(intent);
            return EmailConstants.EMAIL_PREPARED;
        } catch (RuntimeException e) {
            return EmailConstants.EMAIL_NOT_SENT;
        }
    }
}
