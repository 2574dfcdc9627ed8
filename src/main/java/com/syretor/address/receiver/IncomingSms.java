package com.syretor.address.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED while FragmentSignUp has it registered and
 * hands the activation code of the message to the listener. The code is the first run of at least
 * CODE_MIN_LENGTH digits in the text; Persian and Arabic digits are returned as 0-9. A message
 * without such a run is ignored.
 */
public class IncomingSms extends BroadcastReceiver {

    private static final int CODE_MIN_LENGTH = 4;

    private OnSMSReceived onSMSReceived;

    public interface OnSMSReceived {
        void onReceived(String code);
    }

    public void setOnSMSReceived(OnSMSReceived onSMSReceived) {
        this.onSMSReceived = onSMSReceived;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || onSMSReceived == null)
            return;

        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null)
            return;

        // A long message arrives as several parts; they are joined before the code is looked for.
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message;
            if (Build.VERSION.SDK_INT >= 23)
                message = SmsMessage.createFromPdu((byte[]) pdu, format);
            else
                message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null && message.getMessageBody() != null)
                body.append(message.getMessageBody());
        }

        String code = findCode(body.toString());
        if (code != null)
            onSMSReceived.onReceived(code);
    }

    private static String findCode(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            int digit = i < text.length() ? Character.digit(text.charAt(i), 10) : -1;
            if (digit >= 0) {
                digits.append(digit);
            } else {
                if (digits.length() >= CODE_MIN_LENGTH)
                    return digits.toString();
                digits.setLength(0);
            }
        }
        return null;
    }
}
