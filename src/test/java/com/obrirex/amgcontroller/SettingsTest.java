/*
 * Exercises the settings screen reached from the main screen. open stores entries, launches the
 * app, taps the settings button and builds the SettingsActivity that was started. Each test then
 * taps preference rows, types into EditTextPreference dialogs and taps save, add or delete rows.
 * Results are checked in GlobalVars.prefs, in static GlobalVars fields, in row summaries and,
 * after back, on a freshly built main screen. tapRow only reaches rows whose list is on screen, so
 * each nested PreferenceScreen must be opened with tapRow before the rows inside it are touched.
 */
package com.obrirex.amgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 16: the settings screen, reached from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Keys of the add-alarm fields other than the name. The name field's summary already holds a
     * default, which the add tests keep.
     */
    private static final String[] ALARM_FIELDS = {"add_phone_number_alarm", "add_command_arming",
            "add_command_disarming", "add_command_partly_arming", "add_command_alert_off", "add_command_status"};
    /**
     * The settings activity built by the latest open.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Set before every test, since a static field can carry a value over from an earlier test.
        MainActivity.SHOW_IMG = 0;
    }

    private void open(int alarms, int devices) throws Exception {
        Phone.store(alarms, devices);
        Activity main = Phone.launch();
        Phone.wait(3300);
        // The device settings button is used only when devices exist and no alarm systems do.
        // Every other case, including nothing stored, taps the alarm settings button, which tap
        // requires to be shown and enabled.
        Phone.tap(main, devices > 0 && alarms == 0 ? R.id.buttonSettingsDevice : R.id.buttonSettingsAlarm);
        settings = (SettingsActivity) Phone.follow(main);
    }

    /**
     * findPreference searches nested groups too, so keys inside sub-screens are found from the
     * activity.
     */
    private Preference find(String key) {
        return settings.findPreference(key);
    }

    private boolean listed(String key) {
        // Shows whether a slot's row exists, for example after an add or a delete.
        return find(key) != null;
    }

    /** Taps the preference's row in the list that shows it: the screen's own or a nested screen's dialog. */
    private void tapRow(String key) {
        Preference preference = find(key);
        PreferenceGroup parent = preference.getParent();
        ListView list;
        // Rows of the top screen live in the activity's own list. Rows of a nested screen live in
        // the list inside that screen's dialog, which must already be showing.
        if (parent == settings.getPreferenceScreen()) {
            list = settings.getListView();
        } else {
            Dialog dialog = ((PreferenceScreen) parent).getDialog();
            assertTrue(key + " on screen", dialog != null && dialog.isShowing());
            list = (ListView) dialog.findViewById(android.R.id.list);
        }
        // The row is found by identity among the adapter's items and clicked with a view from
        // getView, as a real tap would. Running the looper then puts any dialog or screen the
        // click opens in place.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The preference exists, but the list on screen does not contain it.
        fail(key + " not listed");
    }

    /**
     * Opens the field's edit dialog through its row, sets the text and confirms with the positive
     * button. The looper then runs whatever that confirm posted.
     */
    private void enter(String key, String text) {
        tapRow(key);
        EditTextPreference field = (EditTextPreference) find(key);
        field.getEditText().setText(text);
        ((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A nested screen counts as open while its dialog shows; the save, add and delete tests check
     * that it closes.
     */
    private boolean screenShown(String key) {
        Dialog dialog = ((PreferenceScreen) find(key)).getDialog();
        return dialog != null && dialog.isShowing();
    }

    private String summary(String key) {
        // valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(find(key).getSummary());
    }

    /**
     * Back must finish settings; follow builds the activity it started, so the main screen can be
     * inspected.
     */
    private Activity back() throws Exception {
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        return Phone.follow(settings);
    }

    @Test
    public void addedAlarmSystemTakesTheNextSlotAndTheMainScreenOffersIt() throws Exception {
        // Two systems are stored, so the new one takes slot 3. Its default name is Alarm system 3,
        // its phone goes to phone_alarm3, and a pref_alarm_system3 row appears. The add screen
        // then closes and its row is disabled, as with three stored systems in the delete test.
        open(2, 0);
        tapRow("pref_alarm_center");
        tapRow("pref_add_alarm_system");
        assertEquals("Alarm system 3", summary("add_device_name_alarm"));
        for (String field : ALARM_FIELDS) {
            // Only the phone field gets a real number; every command field gets X.
            enter(field, field.equals("add_phone_number_alarm") ? "+491709999999" : "X");
        }
        tapRow("add_alarm_system_button");

        assertEquals(3, GlobalVars.prefs.getInt("alarm_count", 0));
        assertEquals("+491709999999", GlobalVars.prefs.getString("phone_alarm3", ""));
        assertTrue(listed("pref_alarm_system3"));
        assertEquals("Alarm system 3", summary("pref_alarm_system3"));
        assertEquals("Alarm system 3 \"Alarm system 3\" added", GlobalVars.prefs.getString("logA0", ""));
        assertEquals("Alarm system added and saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screenShown("pref_add_alarm_system"));
        assertFalse(find("pref_add_alarm_system").isEnabled());

        // The rebuilt main screen offers all three systems in its selector.
        Activity main = back();
        assertEquals(3, ((Spinner) main.findViewById(R.id.deviceSpinner)).getCount());
    }

    @Test
    public void emptyFieldGivesTheIncompleteAlertAndStoresNothing() throws Exception {
        // Every field except the status command is filled. Adding then raises the Incomplete
        // alert, keeps the add screen open and stores nothing, either in memory or in prefs.
        open(0, 0);
        tapRow("pref_alarm_center");
        tapRow("pref_add_alarm_system");
        for (String field : ALARM_FIELDS) {
            if (!field.equals("add_command_status")) {
                enter(field, "X");
            }
        }
        tapRow("add_alarm_system_button");
        assertEquals("Incomplete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(screenShown("pref_add_alarm_system"));
        assertEquals(0, GlobalVars.ALARM_COUNT);
        // The -1 default makes this fail if alarm_count is absent, so the key must be stored with
        // 0.
        assertEquals(0, GlobalVars.prefs.getInt("alarm_count", -1));
        assertFalse(listed("pref_alarm_system1"));
    }

    @Test
    public void addedDeviceTakesTheNextSlot() throws Exception {
        // With no devices stored, the new device takes slot 1, and the typed name replaces the
        // default summary. Unlike the alarm case, the add row stays enabled after one device.
        open(0, 0);
        tapRow("pref_remote_switch");
        tapRow("pref_add_device");
        assertEquals("Device 1", summary("add_device_name_device"));
        enter("add_device_name_device", "Lamp");
        enter("add_phone_number_device", "+491601111111");
        enter("add_command_device_on", "L1");
        enter("add_command_device_off", "L0");
        tapRow("add_device_button");
        assertEquals(1, GlobalVars.prefs.getInt("device_count", 0));
        assertEquals("L0", GlobalVars.prefs.getString("command_device_off_device1", ""));
        assertEquals("Lamp", summary("pref_device1"));
        assertEquals("Device 1 \"Lamp\" added", GlobalVars.prefs.getString("logA0", ""));
        assertTrue(find("pref_add_device").isEnabled());
    }

    @Test
    public void editedAlarmCommandIsTheOneTheMainScreenSends() throws Exception {
        // Each field of system 2's screen shows its stored value as summary. A new arming command
        // saved there closes the screen and is written to prefs. After back, it is the text the
        // main screen sends for system 2.
        open(2, 0);
        tapRow("pref_alarm_center");
        tapRow("pref_alarm_system2");
        assertEquals("ARM2", summary("command_arming_alarm2"));
        assertEquals("+491701224567", summary("phone_number_alarm2"));
        enter("command_arming_alarm2", "NEWARM");
        tapRow("save_button_alarm2");
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screenShown("pref_alarm_system2"));
        assertEquals("NEWARM", GlobalVars.prefs.getString("command_arming_alarm2", ""));

        Activity main = back();
        // Lets launch work on the rebuilt screen run before its selector is used.
        Phone.wait(1000);
        ((Spinner) main.findViewById(R.id.deviceSpinner)).setSelection(1);
        Phone.tap(main, R.id.buttonArming);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("NEWARM", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void editedDeviceIsStored() throws Exception {
        // Renaming device 1 updates the static name field and its row summary, while fields not
        // edited keep their stored values.
        open(0, 1);
        tapRow("pref_remote_switch");
        tapRow("pref_device1");
        assertEquals("Device 1", summary("device_name_device1"));
        enter("device_name_device1", "Heater");
        tapRow("save_button_device1");
        assertFalse(screenShown("pref_device1"));
        assertEquals("Heater", GlobalVars.DEVICE_NAME_DEVICE1);
        assertEquals("Heater", summary("pref_device1"));
        assertEquals("ON1", GlobalVars.prefs.getString("command_device_on_device1", ""));
    }

    /**
     * Opens the list screen, then the entry's own screen, then taps its delete row. The
     * confirmation it raises is answered by the caller.
     */
    private void delete(String screen, String entry, String button) {
        tapRow(screen);
        tapRow(entry);
        tapRow(button);
    }

    @Test
    public void deletingTheFirstAlarmSystemMovesTheOthersDown() throws Exception {
        // With three systems the add row is disabled. Deleting slot 1 moves system 2 into slot 1
        // and system 3 into slot 2, empties slot 3, removes its row and enables adding again.
        open(3, 0);
        assertFalse(find("pref_add_alarm_system").isEnabled());
        delete("pref_alarm_center", "pref_alarm_system1", "delete_button_alarm1");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, GlobalVars.prefs.getInt("alarm_count", 0));
        assertEquals("Alarm 2", GlobalVars.prefs.getString("device_name_alarm1", ""));
        assertEquals("STATUS3", GlobalVars.prefs.getString("command_status_alarm2", ""));
        // The "x" default means slot 3's phone must be stored as an empty string, not removed.
        assertEquals("", GlobalVars.prefs.getString("phone_alarm3", "x"));
        assertEquals("Alarm 3", summary("pref_alarm_system2"));
        assertFalse(listed("pref_alarm_system3"));
        assertFalse(screenShown("pref_alarm_system1"));
        assertTrue(find("pref_add_alarm_system").isEnabled());
        assertEquals("Alarm system 1 \"Alarm 1\" deleted", GlobalVars.prefs.getString("logA0", ""));
        assertEquals("Alarm system deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheMiddleOrLastAlarmSystemKeepsTheOnesBefore() throws Exception {
        // Deleting slot 2 of three moves only slot 3 down and leaves slot 1 as it was.
        open(3, 0);
        delete("pref_alarm_center", "pref_alarm_system2", "delete_button_alarm2");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alarm 1", GlobalVars.DEVICE_NAME_ALARM1);
        assertEquals("Alarm 3", GlobalVars.DEVICE_NAME_ALARM2);
        assertEquals("", GlobalVars.DEVICE_NAME_ALARM3);

        // The alarm center screen is still open after the first delete, so system 2's row is
        // tapped directly. Deleting this now-last slot leaves one system with its own number.
        tapRow("pref_alarm_system2");
        tapRow("delete_button_alarm2");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, GlobalVars.prefs.getInt("alarm_count", 0));
        assertEquals("+491701214567", GlobalVars.PHONE_ALARM1);
        assertEquals("", GlobalVars.PHONE_ALARM2);
        assertTrue(listed("pref_alarm_system1"));
        assertFalse(listed("pref_alarm_system2"));
    }

    @Test
    public void noKeepsTheAlarmSystem() throws Exception {
        // A negative answer leaves system 2's count, name and open screen as they were.
        open(2, 0);
        delete("pref_alarm_center", "pref_alarm_system2", "delete_button_alarm2");
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, GlobalVars.ALARM_COUNT);
        assertEquals("Alarm 2", GlobalVars.DEVICE_NAME_ALARM2);
        assertTrue(screenShown("pref_alarm_system2"));
    }

    @Test
    public void deletingDevicesMovesTheLaterOnesDown() throws Exception {
        // Devices shift the same way as alarm systems: after device 1 of three is deleted, device
        // 2's number and device 3's on command sit one slot lower, and slot 3's row is gone.
        open(0, 3);
        delete("pref_remote_switch", "pref_device1", "delete_button_device1");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, GlobalVars.prefs.getInt("device_count", 0));
        assertEquals("+491607625432", GlobalVars.prefs.getString("phone_device1", ""));
        assertEquals("ON3", GlobalVars.prefs.getString("command_device_on_device2", ""));
        assertFalse(listed("pref_device3"));
        assertEquals("Device deleted", ShadowToast.getTextOfLatestToast());

        // Deleting the last of the two remaining devices leaves the old device 2 in slot 1 and
        // slot 2 empty.
        tapRow("pref_device2");
        tapRow("delete_button_device2");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Device 2", GlobalVars.DEVICE_NAME_DEVICE1);
        assertEquals("", GlobalVars.DEVICE_NAME_DEVICE2);
        assertFalse(listed("pref_device2"));
    }

    @Test
    public void clearLogEmptiesTheLogOnlyOnYes() throws Exception {
        // A log entry is written directly. No leaves log_count at 1. Yes sets log_count to 0,
        // blanks logA0 and shows a toast.
        open(1, 0);
        GlobalVars.setLogEntry(settings, "entry");
        tapRow("clear_log");
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, GlobalVars.prefs.getInt("log_count", 0));
        tapRow("clear_log");
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, GlobalVars.prefs.getInt("log_count", -1));
        assertEquals("", GlobalVars.prefs.getString("logA0", "x"));
        assertEquals("Log cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAndHomeReturnToTheMainScreenWithoutTheStartImage() throws Exception {
        // The back key and the action bar's home item must each finish settings and lead to a main
        // screen with the start image hidden and the controls already showing.
        open(1, 0);
        Activity main = back();
        assertFalse(main.findViewById(R.id.startImage).isShown());
        assertTrue(main.findViewById(R.id.buttonArming).isShown());

        // A second open replaces settings, so the home item is tried on a new settings screen.
        open(1, 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        main = Phone.follow(settings);
        assertNotNull(main.getActionBar());
        assertFalse(main.findViewById(R.id.startImage).isShown());
    }
}
