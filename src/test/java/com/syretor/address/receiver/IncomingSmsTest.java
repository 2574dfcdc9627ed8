/*
 * Feeds SMS_RECEIVED intents with hand-built PDUs straight into IncomingSms.onReceive and captures
 * the code the receiver hands to its callback. The callback gets a run of digits, Persian or
 * Latin, while short runs such as a three-digit number give no callback, so receive returns null.
 * deliverPdu is public so other tests can broadcast the same kind of message to the running app.
 */
package com.syretor.address.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    @Test
    public void passesTheFirstLongRunOfDigitsInPersianOrLatinDigits() {
        // A lone digit earlier in the text is skipped, and the six-digit run is returned in Latin
        // digits.
        assertEquals("482715", receive("کد ۲ دقیقه اعتبار دارد. کد فعال سازی: ۴۸۲۷۱۵"));
        // The first long run is returned, not the later single "2".
        assertEquals("5821", receive("Your code is 5821, valid for 2 min"));
    }

    @Test
    public void ignoresMessagesWithoutCode() {
        // The three-digit number is not taken as a code.
        assertNull(receive("Welcome! Call 110 for help"));
    }

    private static String receive(String text) {
        // A one-element array lets the lambda write the result, since a captured local must be
        // effectively final.
        final String[] code = {null};
        IncomingSms receiver = new IncomingSms();
        receiver.setOnSMSReceived(received -> code[0] = received);

        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{deliverPdu(text)});
        intent.putExtra("format", "3gpp");
        // Calls onReceive directly, so no registration or permission is involved.
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        return code[0];
    }

    /** A GSM SMS-DELIVER from "1000" with the text in UCS-2. */
    public static byte[] deliverPdu(String text) {
        // UTF-16BE gives the two-byte UCS-2 encoding named by the data coding byte below.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                     // no SMSC address
        pdu.write(0x04);                                     // SMS-DELIVER
        pdu.write(new byte[]{0x04, (byte) 0x81, 0x01, 0x00}, 0, 4); // sender "1000"
        pdu.write(0x00);                                     // protocol id
        pdu.write(0x08);                                     // UCS-2
        pdu.write(new byte[]{0x61, 0x50, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7); // time stamp
        // For UCS-2 the length counts octets: the 18-character "Your code is 48271" gives 36.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
