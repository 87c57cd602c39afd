/*
 * Robolectric tests that drive the first-run wizard through the Phone helpers, then check both
 * what landed in GlobalVars.prefs and which views are shown. The shared path is toPage3: launch,
 * wait past the start image, leave page 1, pick alarm or device on page 2 and move on. The alarm
 * branch uses the buttons ending in "a" and the device branch those ending in "b". Each branch
 * fills pages 3 and 4, reaches a summary page and confirms it, then waits before the preferences
 * are read.
 */
package com.obrirex.amgcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the start and the first-run setup wizard. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Each test sets this through a launch, directly or via toPage3, before visible() uses it.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Static fields keep their values across tests in the same JVM, so this is reset before
        // each one.
        MainActivity.SHOW_IMG = 0;
    }

    /**
     * Checks only the view's own visibility flag, unlike isShown(), which also needs every parent
     * to be visible.
     */
    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startImagePassesAndTheWizardCoversTheMainScreen() throws Exception {
        main = Phone.launch();
        assertTrue(visible(R.id.startImage));
        assertFalse(main.getActionBar().isShowing());
        Phone.wait(3300);
        assertFalse(visible(R.id.startImage));
        assertTrue(main.getActionBar().isShowing());
        assertTrue(visible(R.id.setupFrame1));
        assertFalse(visible(R.id.layoutMain));
    }

    /**
     * Asserts on the way that Next on page 2 stays disabled until a radio button is tapped.
     */
    private void toPage3(int radio) throws Exception {
        main = Phone.launch();
        Phone.wait(3300);
        Phone.tap(main, R.id.buttonNext1);
        assertFalse(main.findViewById(R.id.buttonNext2).isEnabled());
        Phone.tap(main, radio);
        Phone.tap(main, R.id.buttonNext2);
        Phone.wait(300);
    }

    @Test
    public void alarmSystemSetUpInTheWizardIsStoredLoggedAndShown() throws Exception {
        toPage3(R.id.radioButtonAlarm);
        Phone.type(main, R.id.inputName, "Home");
        Phone.type(main, R.id.inputPhone, "+491701234567");
        Phone.tap(main, R.id.buttonNext3);
        Phone.type(main, R.id.inputCommandArming, "A1");
        Phone.type(main, R.id.inputCommandDisarming, "D1");
        Phone.type(main, R.id.inputCommandPartlyArming, "P1");
        Phone.type(main, R.id.inputCommandAlertOff, "O1");
        Phone.type(main, R.id.inputCommandStatus, "S1");
        Phone.tap(main, R.id.buttonNext4a);
        Phone.wait(300);
        assertEquals("+491701234567", Phone.text(main, R.id.summaryPhoneNumberAlarm));
        Phone.tap(main, R.id.buttonNext5a);
        Phone.wait(4000);

        // Key names end in the slot number, so the first alarm system is stored under the suffix
        // alarm1.
        assertEquals(1, GlobalVars.prefs.getInt("alarm_count", 0));
        assertEquals("Home", GlobalVars.prefs.getString("device_name_alarm1", ""));
        assertEquals("S1", GlobalVars.prefs.getString("command_status_alarm1", ""));
        assertEquals("Alarm system 1 \"Home\" added", GlobalVars.prefs.getString("logA0", ""));
        assertFalse(visible(R.id.setupFrame5a));
        assertTrue(visible(R.id.layoutMain));
        assertTrue(main.findViewById(R.id.buttonArming).isShown());
        // With one system the selector stays hidden; the next test shows it appearing once there
        // are two.
        assertFalse(main.findViewById(R.id.deviceSpinner).isShown());
    }

    @Test
    public void aSecondSystemFromTheWizardTakesTheNextSlotAndJoinsTheSelector() throws Exception {
        // Per the assertion below, this leaves alarm slot 1 already filled with the name "Alarm
        // 1".
        Phone.store(1, 0);
        // Makes the wizard open again even though a system is already stored.
        GlobalVars.prefs.edit().putBoolean("show_setup", true).commit();
        toPage3(R.id.radioButtonAlarm);
        Phone.type(main, R.id.inputName, "Home");
        Phone.type(main, R.id.inputPhone, "+491701234567");
        Phone.tap(main, R.id.buttonNext3);
        for (int id : new int[] {R.id.inputCommandArming, R.id.inputCommandDisarming,
                R.id.inputCommandPartlyArming, R.id.inputCommandAlertOff, R.id.inputCommandStatus}) {
            Phone.type(main, id, "C");
        }
        Phone.tap(main, R.id.buttonNext4a);
        Phone.wait(300);
        Phone.tap(main, R.id.buttonNext5a);
        Phone.wait(4000);

        // The stored slot keeps its name and the new system takes the next free suffix, alarm2.
        assertEquals("Alarm 1", GlobalVars.prefs.getString("device_name_alarm1", ""));
        assertEquals("Home", GlobalVars.prefs.getString("device_name_alarm2", ""));
        Spinner selector = (Spinner) main.findViewById(R.id.deviceSpinner);
        assertTrue(selector.isShown());
        assertEquals(2, selector.getCount());
        // Selector entries are labelled by type and slot number, not by the user's name, so "Home"
        // shows as "Alarm system 2".
        assertEquals("Alarm system 2", selector.getItemAtPosition(1));
    }

    @Test
    public void deviceSetUpInTheWizardGetsItsOnAndOffButtons() throws Exception {
        toPage3(R.id.radioButtonDevice);
        Phone.type(main, R.id.inputName, "Lamp");
        Phone.type(main, R.id.inputPhone, "+491607654321");
        Phone.tap(main, R.id.buttonNext3);
        Phone.type(main, R.id.inputCommandDeviceOn, "L1");
        Phone.type(main, R.id.inputCommandDeviceOff, "L0");
        Phone.tap(main, R.id.buttonNext4b);
        Phone.wait(300);
        // Cancel on the summary page goes back to page 4b with the entries kept, so Next can be
        // tapped again at once and the summary still shows L0.
        Phone.tap(main, R.id.buttonCancel5b);
        Phone.wait(300);
        Phone.tap(main, R.id.buttonNext4b);
        Phone.wait(300);
        assertEquals("L0", Phone.text(main, R.id.summaryCommandDeviceOff));
        Phone.tap(main, R.id.buttonNext5b);
        Phone.wait(4000);

        assertEquals(1, GlobalVars.prefs.getInt("device_count", 0));
        assertEquals(0, GlobalVars.prefs.getInt("alarm_count", 0));
        assertEquals("L0", GlobalVars.prefs.getString("command_device_off_device1", ""));
        assertEquals("Device 1 \"Lamp\" added", GlobalVars.prefs.getString("logA0", ""));
        assertTrue(main.findViewById(R.id.buttonDevice1Off).isShown());
        // Only buttons for stored devices are shown, so with one device the second stays hidden.
        assertFalse(main.findViewById(R.id.buttonDevice2).isShown());
    }

    @Test
    public void nextStaysDisabledWhileARequiredFieldIsEmpty() throws Exception {
        toPage3(R.id.radioButtonDevice);
        Phone.type(main, R.id.inputName, "Lamp");
        assertFalse(main.findViewById(R.id.buttonNext3).isEnabled());
        Phone.type(main, R.id.inputPhone, "+491607654321");
        Phone.tap(main, R.id.buttonNext3);
        Phone.type(main, R.id.inputCommandDeviceOn, "ON");
        assertFalse(main.findViewById(R.id.buttonNext4b).isEnabled());
        Phone.type(main, R.id.inputCommandDeviceOff, "OFF");
        assertTrue(main.findViewById(R.id.buttonNext4b).isEnabled());
        Phone.tap(main, R.id.buttonCancel4b);
        Phone.wait(300);
        // Back on page 3 the name field still holds its text; clearing it disables Next again, so
        // the check runs on each edit.
        Phone.type(main, R.id.inputName, "");
        assertFalse(main.findViewById(R.id.buttonNext3).isEnabled());
    }

    @Test
    public void backAndCancelStoreNothingAndCancelClosesTheWizardForGood() throws Exception {
        toPage3(R.id.radioButtonAlarm);
        Phone.type(main, R.id.inputName, "Home");
        Phone.type(main, R.id.inputPhone, "+491701234567");
        Phone.tap(main, R.id.buttonCancel3);
        Phone.wait(300);
        Phone.tap(main, R.id.buttonCancel2);
        Phone.wait(300);
        Phone.tap(main, R.id.buttonCancel1);
        Phone.wait(1500);
        assertTrue(visible(R.id.layoutMain));
        assertFalse(visible(R.id.setupFrame1));
        // The default -1 makes this pass only if the key was actually written as 0.
        assertEquals(0, GlobalVars.prefs.getInt("alarm_count", -1));
        // Likewise, the default "x" requires the name key to exist and be empty.
        assertEquals("", GlobalVars.prefs.getString("device_name_alarm1", "x"));
        assertEquals(0, GlobalVars.prefs.getInt("log_count", 0));
        assertTrue(main.findViewById(R.id.titleNoDevices).isShown());

        // A fresh launch proves that cancelling on page 1 was saved, since the wizard stays
        // closed.
        main = Phone.launch();
        Phone.wait(3300);
        assertFalse(visible(R.id.setupFrame1));
    }
}
