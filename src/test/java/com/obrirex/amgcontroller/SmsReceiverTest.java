/*
 * Builds SMS PDUs by hand and delivers them as an ordered SMS_RECEIVED broadcast, then checks what
 * the app's receiver does with them. setUp registers a low-priority receiver that only records
 * being reached, so a test can tell whether the app let the broadcast go on. handedOnToTheApp
 * looks through every broadcast the application sent for an SMS_RECEIVED_ACTION intent carrying
 * the text. Messages from stored alarm numbers end in a log entry and saved status dialog keys,
 * plus either a notification or a restarted main screen.
 */
package com.obrirex.amgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Job 17: status SMS from the alarm systems, delivered as the phone delivers SMS_RECEIVED. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /**
     * The test application: receivers are registered on it, and its sent broadcasts and started
     * activities are read through its shadow.
     */
    private Application app;
    /** Set when the broadcast reaches a receiver of lower priority than SMSReceiver. */
    private boolean passedOn;

    @Before
    public void setUp() {
        MainActivity.SHOW_IMG = 0;
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // In an ordered broadcast a lower-priority receiver runs later and is skipped if an
        // earlier one aborts, so passedOn shows whether the app let the message through.
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn = true;
            }
        }, filter);
    }

    /** A GSM SMS-DELIVER PDU from the given number, with the text in the 7-bit default alphabet. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes, so it is written before the digits are
        // paired.
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        // Digits are packed two per byte, with the second digit in the high nibble. An odd count
        // pads the last high nibble with F, so 123 gives 0x21 then 0xF3.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | digits.charAt(i) - '0');
        }
        // The two zero bytes are the protocol identifier and a data coding scheme of 0, which
        // selects the 7-bit default alphabet written below.
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The user data length counts characters, not the bytes the packing produces.
        out.write(text.length());
        int bits = 0;
        int buffer = 0;
        // Each character's low seven bits go above the bits already buffered, and whole bytes
        // leave from the bottom. For "Hi" (0x48, 0x69) the buffer becomes 0x34C8 with 14 bits;
        // 0xC8 is written and 0x34 stays with 6 bits.
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        // Fewer than eight leftover bits still make a final byte, with zeros in its top bits.
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    private void receive(String from, String... parts) {
        // Each part becomes its own PDU from the same sender, so several parts travel in one
        // intent as one message. Idling lets the ordered broadcast reach every receiver before the
        // test checks.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean handedOnToTheApp(String text) {
        // Any matching broadcast sent so far counts, not just the latest one.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (intent.getAction().equals("SMS_RECEIVED_ACTION") && text.equals(intent.getStringExtra("sms"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void statusFromAnAlarmSystemWithTheAppClosedIsANotification() {
        // Simulates a cold start: prefs and the stored alarm numbers are cleared, and the
        // application's onCreate runs again. Matching the sender then depends on what onCreate
        // loads.
        Phone.store(2, 0);
        // A new process: nothing loaded until the application starts
        GlobalVars.prefs = null;
        GlobalVars.PHONE_ALARM1 = null;
        GlobalVars.PHONE_ALARM2 = null;
        app.onCreate();

        // The sender arrives without the plus and country code, yet is recognised as system 2.
        receive("01701224567", "Armed");

        // The broadcast stops at the app's receiver. It yields exactly one notification, a log
        // entry, the statusDialog flag for the next start and a broadcast carrying the text.
        assertFalse(passedOn);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Status alarm system 2", shadowOf(notifications.get(0)).getContentTitle().toString());
        assertEquals("Armed", shadowOf(notifications.get(0)).getContentText().toString());
        assertEquals("Status SMS from alarm system 2 received: Armed", GlobalVars.prefs.getString("logA0", ""));
        assertTrue(GlobalVars.prefs.getBoolean("statusDialog", false));
        assertTrue(handedOnToTheApp("Armed"));
    }

    @Test
    public void statusWithTheAppInFrontRestartsTheMainScreenWithTheDialog() throws Exception {
        // With the main screen in front, the status SMS starts MainActivity again. Building that
        // intent shows the status dialog naming system 1 and the text, with no start image.
        Phone.store(1, 0);
        Activity main = Phone.launch();
        Phone.wait(3300);

        receive("+491701214567", "Disarmed");

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Phone.wait(600);
        assertFalse(again.findViewById(R.id.startImage).isShown());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Status message", shadowOf(dialog).getTitle().toString());
        assertEquals("Status message from alarm system 1:\nDisarmed", shadowOf(dialog).getMessage().toString());
        assertFalse(passedOn);
    }

    @Test
    public void otherSendersAreOnlyPassedOn() {
        // An unknown sender: the lower-priority receiver runs, nothing is logged and no dialog is
        // saved, but the text is still broadcast to the app.
        Phone.store(3, 0);
        receive("+491709999999", "Hello");
        assertTrue(passedOn);
        assertEquals(0, GlobalVars.prefs.getInt("log_count", 0));
        assertFalse(GlobalVars.prefs.getBoolean("statusDialog", false));
        assertTrue(handedOnToTheApp("Hello"));
    }

    @Test
    public void multiPartStatusBecomesOneText() {
        // Two parts from system 3 are joined in order into one status text.
        Phone.store(3, 0);
        receive("+491701234567", "Zone 1 open, ", "zone 2 closed");
        assertEquals("Status message from alarm system 3:\nZone 1 open, zone 2 closed",
                GlobalVars.prefs.getString("statusDialogText", ""));
    }
}
