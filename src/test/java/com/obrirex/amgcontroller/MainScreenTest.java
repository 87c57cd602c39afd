/*
 * Drives the main screen through Robolectric the way a user would. Each test first seeds alarm
 * systems and devices with Phone.store, then launches the launcher activity with start. It then
 * taps buttons, answers the confirmation dialog and checks the SMS captured by the shadow
 * SmsManager, the log kept in GlobalVars.prefs, and any toasts and dialogs. start must follow
 * store, because the launched screen reads what was stored. Calling start again within a test
 * builds a fresh activity that sees what the earlier one saved.
 */
package com.obrirex.amgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 8: the main screen's layout, commands, log, settings button and status dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The activity from the latest start; each call to start replaces it, so the helpers always
     * look at the newest screen.
     */
    private Activity main;

    @Before
    public void setUp() {
        // SHOW_IMG is a static field, so it is set here before every test rather than trusting
        // whatever value an earlier test left.
        MainActivity.SHOW_IMG = 0;
        // The shadow keeps the last sent message across tests; clearing it lets lastSms return
        // null when a test sends nothing, which noInTheQuestionSendsNothing relies on.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private void start() throws Exception {
        // The 3300 ms of looper time lets work posted during launch run before a test looks at
        // views or taps anything.
        main = Phone.launch();
        Phone.wait(3300);
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so a button hidden
     * through its parent layout also counts as not shown.
     */
    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    /**
     * Null when nothing has been sent since setUp cleared the record.
     */
    private ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void layoutFollowsTheStoredEntries() throws Exception {
        // With nothing stored, only the no-devices title shows, and both the alarm buttons and the
        // type spinner stay hidden.
        Phone.store(0, 0);
        start();
        assertTrue(shown(R.id.titleNoDevices));
        assertFalse(shown(R.id.buttonArming));
        assertFalse(shown(R.id.mainSpinner));

        // One system and no devices: the alarm buttons show, but neither spinner does, since there
        // is nothing to choose between.
        Phone.store(1, 0);
        start();
        assertTrue(shown(R.id.buttonArming));
        assertFalse(shown(R.id.deviceSpinner));
        assertFalse(shown(R.id.mainSpinner));

        // Three systems and two devices: the system selector holds all three, and the type spinner
        // appears once devices exist as well.
        Phone.store(3, 2);
        start();
        assertTrue(shown(R.id.buttonArming));
        assertEquals(3, ((Spinner) main.findViewById(R.id.deviceSpinner)).getCount());
        assertTrue(shown(R.id.deviceSpinner));
        assertTrue(shown(R.id.mainSpinner));
    }

    @Test
    public void typeSpinnerSwitchesViewsAndTheChoiceIsKept() throws Exception {
        // One system plus two devices. Choosing entry 1 in the type spinner swaps the alarm
        // buttons for device buttons, with controls for devices 1 and 2 but none for a third.
        Phone.store(1, 2);
        start();
        assertTrue(shown(R.id.buttonArming));
        ((Spinner) main.findViewById(R.id.mainSpinner)).setSelection(1);
        // The spinner's selection listener runs through the main looper, so looper time must pass
        // before the views change.
        Phone.wait(100);
        assertFalse(shown(R.id.buttonArming));
        assertTrue(shown(R.id.buttonDevice2Off));
        assertFalse(shown(R.id.buttonDevice3));

        // A new start without storing again must open on the device view, which shows the chosen
        // type was kept.
        start();
        assertTrue(shown(R.id.buttonDevice1));
        assertFalse(shown(R.id.buttonArming));
    }

    @Test
    public void alarmCommandGoesToTheSystemPickedInTheSelector() throws Exception {
        // Position 1 in the system selector is system 2. Its number and ARM2 therefore follow the
        // pattern Phone.store gives system 2.
        Phone.store(2, 0);
        start();
        ((Spinner) main.findViewById(R.id.deviceSpinner)).setSelection(1);
        Phone.tap(main, R.id.buttonArming);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("+491701224567", lastSms().getDestinationAddress());
        assertEquals("ARM2", lastSms().getText());
        String logged = "Command \"Arm\" was sent to Alarm system 2 by SMS";
        // The newest log entry sits under logA0.
        assertEquals(logged, GlobalVars.prefs.getString("logA0", ""));
        // While the SMS goes out, a progress dialog is showing. After 2600 ms it has closed, and
        // the same log text has appeared as a toast.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Phone.wait(2600);
        assertFalse(progress.isShowing());
        assertEquals(logged, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachAlarmButtonSendsItsOwnCommand() throws Exception {
        Phone.store(1, 0);
        start();
        // Buttons and expected texts are paired by index. The wait at the end of each pass lets
        // the previous progress dialog finish before the next tap.
        int[] buttons = {R.id.buttonDisarming, R.id.buttonPartArming, R.id.buttonAlertOff, R.id.buttonStatus};
        String[] commands = {"DISARM1", "PART1", "OFF1", "STATUS1"};
        for (int i = 0; i < buttons.length; i++) {
            Phone.tap(main, buttons[i]);
            Phone.answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(commands[i], lastSms().getText());
            assertEquals("+491701214567", lastSms().getDestinationAddress());
            Phone.wait(2600);
        }
    }

    @Test
    public void deviceButtonsSwitchTheirDeviceOnAndOff() throws Exception {
        // Devices only: device 3's on button sends ON3 to device 3's number. After the progress
        // dialog is waited out, device 1's off button sends OFF1.
        Phone.store(0, 3);
        start();
        Phone.tap(main, R.id.buttonDevice3);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+491607635432", lastSms().getDestinationAddress());
        assertEquals("ON3", lastSms().getText());
        assertEquals("Command \"Device on\" was sent to Device 3 by SMS", GlobalVars.prefs.getString("logA0", ""));
        Phone.wait(2600);
        Phone.tap(main, R.id.buttonDevice1Off);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+491607615432", lastSms().getDestinationAddress());
        assertEquals("OFF1", lastSms().getText());
    }

    @Test
    public void noInTheQuestionSendsNothing() throws Exception {
        // Answering the confirmation with the negative button must leave no SMS and a log_count of
        // 0.
        Phone.store(1, 1);
        start();
        Phone.tap(main, R.id.buttonArming);
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(lastSms());
        assertEquals(0, GlobalVars.prefs.getInt("log_count", 0));
    }

    @Test
    public void withoutSimTheNoSimDialogShowsAndNoSmsGoes() throws Exception {
        Phone.store(1, 1);
        // The SIM is marked absent before launch. Tapping a command then raises the No SIM card
        // dialog instead of the confirmation, and closing it sends nothing.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        start();
        Phone.tap(main, R.id.buttonStatus);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No SIM card", shadowOf(dialog).getTitle().toString());
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(lastSms());
    }

    /**
     * Opens the log dialog and returns its row container. Child 0 is not an entry: with two
     * entries there are three children, and the entries sit at 1 and 2.
     */
    private LinearLayout openLog() {
        Phone.tap(main, R.id.buttonLogAlarm);
        return (LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewMain);
    }

    @Test
    public void logShowsEveryEntryNewestFirst() throws Exception {
        Phone.store(1, 0);
        // Both entries are written before launch. The log lists the later one first, and each
        // row's time has the form of two digits, a colon and two digits.
        GlobalVars.setLogEntry(RuntimeEnvironment.getApplication(), "first");
        GlobalVars.setLogEntry(RuntimeEnvironment.getApplication(), "second");
        start();
        LinearLayout rows = openLog();
        assertEquals(3, rows.getChildCount());
        assertEquals("second", ((TextView) rows.getChildAt(1).findViewById(R.id.text3)).getText().toString());
        assertEquals("first", ((TextView) rows.getChildAt(2).findViewById(R.id.text3)).getText().toString());
        String time = ((TextView) rows.getChildAt(1).findViewById(R.id.text2)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void emptyLogShowsTheEmptyRow() throws Exception {
        // With an empty log the container holds two children: child 1 is the No entries text, and
        // the listViewRowTop row is hidden.
        Phone.store(0, 0);
        start();
        LinearLayout rows = openLog();
        assertEquals(2, rows.getChildCount());
        assertFalse(rows.findViewById(R.id.listViewRowTop).isShown());
        assertEquals("No entries", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() throws Exception {
        // Devices only, so the settings button on screen is buttonSettingsDevice. Tapping it
        // finishes the main screen, and Phone.follow builds the SettingsActivity it started.
        Phone.store(0, 1);
        start();
        Phone.tap(main, R.id.buttonSettingsDevice);
        assertTrue(main.isFinishing());
        assertTrue(Phone.follow(main) instanceof SettingsActivity);
    }

    @Test
    public void storedStatusShowsOnceInADialogOnReturn() throws Exception {
        // The three statusDialog keys are set directly. On the next start, after a short wait, a
        // dialog shows with that title and message.
        Phone.store(1, 0);
        GlobalVars.prefs.edit().putBoolean("statusDialog", true).putString("statusDialogTitle", "Status message")
                .putString("statusDialogText", "Armed").commit();
        start();
        Phone.wait(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Status message", shadowOf(dialog).getTitle().toString());
        assertEquals("Armed", shadowOf(dialog).getMessage().toString());
        Phone.answer(DialogInterface.BUTTON_POSITIVE);

        // reset clears the shadow's record of dialogs, so a null afterwards shows that the second
        // start, after the dialog was answered, raised no dialog.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
