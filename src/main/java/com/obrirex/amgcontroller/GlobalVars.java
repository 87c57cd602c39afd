/*
 * Keeps the configuration of up to three alarm modules and three switch modules in public static
 * fields, mirrored to the default SharedPreferences under lowercase keys named after each field.
 * onCreate binds prefs and fills every field through getPrefState, and the methods that touch
 * prefs depend on that having happened first. setAlarmValues and setDeviceValues overwrite one
 * numbered slot in memory and then persist every slot at once. resetAlarm, resetDevice and
 * changeEntry only change the fields, so their effect reaches storage only when savePrefState runs
 * afterwards. A separate log of sent messages lives in the same preferences under indexed keys,
 * with its own counter.
 */
package com.obrirex.amgcontroller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Variables and shared preferences used application wide
 * Preference values are stored/loaded via this class
 */
public class GlobalVars extends Application {
    // Maximum number of entries per type
    public static int MAX_COUNT = 3;
    // Number of saved modules (alarms)
    public static int ALARM_COUNT;
    // Number of saved modules (switches)
    public static int DEVICE_COUNT;
    // Used to store the last view
    public static int LAST_VIEW;
    // SharedPreferences object
    public static SharedPreferences prefs;

    // Variables used to store module alarm 1 configuration
    public static String DEVICE_NAME_ALARM1;
    /**
     * Each slot n is reached only through the case n branches of the switch statements below, so
     * adding a fourth slot means new fields plus a new case in every method and new keys in both
     * load and save.
     */
    public static String PHONE_ALARM1;
    public static String COMMAND_ARMING_ALARM1;
    public static String COMMAND_DISARMING_ALARM1;
    public static String COMMAND_PARTLY_ARMING_ALARM1;
    public static String COMMAND_ALERT_OFF_ALARM1;
    public static String COMMAND_STATUS_ALARM1;
    // Variables used to store module alarm 2 configuration
    public static String DEVICE_NAME_ALARM2;
    public static String PHONE_ALARM2;
    public static String COMMAND_ARMING_ALARM2;
    public static String COMMAND_DISARMING_ALARM2;
    public static String COMMAND_PARTLY_ARMING_ALARM2;
    public static String COMMAND_ALERT_OFF_ALARM2;
    public static String COMMAND_STATUS_ALARM2;
    // Variables used to store module alarm 3 configuration
    public static String DEVICE_NAME_ALARM3;
    public static String PHONE_ALARM3;
    public static String COMMAND_ARMING_ALARM3;
    public static String COMMAND_DISARMING_ALARM3;
    public static String COMMAND_PARTLY_ARMING_ALARM3;
    public static String COMMAND_ALERT_OFF_ALARM3;
    public static String COMMAND_STATUS_ALARM3;

    // Variables used to store module device 1 configuration
    public static String DEVICE_NAME_DEVICE1;
    /**
     * A switch module keeps four fields per slot, against seven for an alarm module: name, phone
     * number, and the on and off commands.
     */
    public static String PHONE_DEVICE1;
    public static String COMMAND_DEVICE_ON_DEVICE1;
    public static String COMMAND_DEVICE_OFF_DEVICE1;
    // Variables used to store module device 2 configuration
    public static String DEVICE_NAME_DEVICE2;
    public static String PHONE_DEVICE2;
    public static String COMMAND_DEVICE_ON_DEVICE2;
    public static String COMMAND_DEVICE_OFF_DEVICE2;
    // Variables used to store module device 3 configuration
    public static String DEVICE_NAME_DEVICE3;
    public static String PHONE_DEVICE3;
    public static String COMMAND_DEVICE_ON_DEVICE3;
    public static String COMMAND_DEVICE_OFF_DEVICE3;

    /**
     * Loads the stored state when the process starts, so that SMSReceiver knows the alarm
     * systems' numbers even when no activity has run yet
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // prefs must be set before getPrefState runs, since getPrefState and every other method
        // that reads or writes storage dereference this static field and would throw
        // NullPointerException while it is still null.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getPrefState();
    }

    /**
     * Get current shared preferences
     */
    public static void getPrefState() {
        // On a fresh install every key is missing, so the counts and last view read as 0, meaning
        // no saved modules.
        ALARM_COUNT = prefs.getInt("alarm_count", 0);
        DEVICE_COUNT = prefs.getInt("device_count", 0);
        LAST_VIEW = prefs.getInt("last_view", 0);

        // Missing string keys fall back to "" rather than null, so a slot that was never saved
        // reads as empty text.
        DEVICE_NAME_ALARM1 = prefs.getString("device_name_alarm1", "");
        DEVICE_NAME_ALARM2 = prefs.getString("device_name_alarm2", "");
        DEVICE_NAME_ALARM3 = prefs.getString("device_name_alarm3", "");
        PHONE_ALARM1 = prefs.getString("phone_alarm1", "");
        PHONE_ALARM2 = prefs.getString("phone_alarm2", "");
        PHONE_ALARM3 = prefs.getString("phone_alarm3", "");
        COMMAND_ARMING_ALARM1 = prefs.getString("command_arming_alarm1", "");
        COMMAND_ARMING_ALARM2 = prefs.getString("command_arming_alarm2", "");
        COMMAND_ARMING_ALARM3 = prefs.getString("command_arming_alarm3", "");
        COMMAND_DISARMING_ALARM1 = prefs.getString("command_disarming_alarm1", "");
        COMMAND_DISARMING_ALARM2 = prefs.getString("command_disarming_alarm2", "");
        COMMAND_DISARMING_ALARM3 = prefs.getString("command_disarming_alarm3", "");
        COMMAND_PARTLY_ARMING_ALARM1 = prefs.getString("command_partly_arming_alarm1", "");
        COMMAND_PARTLY_ARMING_ALARM2 = prefs.getString("command_partly_arming_alarm2", "");
        COMMAND_PARTLY_ARMING_ALARM3 = prefs.getString("command_partly_arming_alarm3", "");
        COMMAND_ALERT_OFF_ALARM1 = prefs.getString("command_alert_off_alarm1", "");
        COMMAND_ALERT_OFF_ALARM2 = prefs.getString("command_alert_off_alarm2", "");
        COMMAND_ALERT_OFF_ALARM3 = prefs.getString("command_alert_off_alarm3", "");
        COMMAND_STATUS_ALARM1 = prefs.getString("command_status_alarm1", "");
        COMMAND_STATUS_ALARM2 = prefs.getString("command_status_alarm2", "");
        COMMAND_STATUS_ALARM3 = prefs.getString("command_status_alarm3", "");

        DEVICE_NAME_DEVICE1 = prefs.getString("device_name_device1", "");
        DEVICE_NAME_DEVICE2 = prefs.getString("device_name_device2", "");
        DEVICE_NAME_DEVICE3 = prefs.getString("device_name_device3", "");
        PHONE_DEVICE1 = prefs.getString("phone_device1", "");
        PHONE_DEVICE2 = prefs.getString("phone_device2", "");
        PHONE_DEVICE3 = prefs.getString("phone_device3", "");
        COMMAND_DEVICE_ON_DEVICE1 = prefs.getString("command_device_on_device1", "");
        COMMAND_DEVICE_ON_DEVICE2 = prefs.getString("command_device_on_device2", "");
        COMMAND_DEVICE_ON_DEVICE3 = prefs.getString("command_device_on_device3", "");
        COMMAND_DEVICE_OFF_DEVICE1 = prefs.getString("command_device_off_device1", "");
        COMMAND_DEVICE_OFF_DEVICE2 = prefs.getString("command_device_off_device2", "");
        COMMAND_DEVICE_OFF_DEVICE3 = prefs.getString("command_device_off_device3", "");
    }

    /**
     * Store the shared preference state
     */
    public static void savePrefState() {
        // Each put opens its own editor and commits synchronously on the calling thread, so one
        // save performs 36 separate writes: three ints and 33 strings.
        prefs.edit().putInt("alarm_count", ALARM_COUNT).commit();
        prefs.edit().putInt("device_count", DEVICE_COUNT).commit();
        prefs.edit().putInt("last_view", LAST_VIEW).commit();

        // Each key here must match the key read in getPrefState exactly; a mismatch would store a
        // value that is never loaded back.
        prefs.edit().putString("device_name_alarm1", DEVICE_NAME_ALARM1).commit();
        prefs.edit().putString("device_name_alarm2", DEVICE_NAME_ALARM2).commit();
        prefs.edit().putString("device_name_alarm3", DEVICE_NAME_ALARM3).commit();
        prefs.edit().putString("phone_alarm1", PHONE_ALARM1).commit();
        prefs.edit().putString("phone_alarm2", PHONE_ALARM2).commit();
        prefs.edit().putString("phone_alarm3", PHONE_ALARM3).commit();
        prefs.edit().putString("command_arming_alarm1", COMMAND_ARMING_ALARM1).commit();
        prefs.edit().putString("command_arming_alarm2", COMMAND_ARMING_ALARM2).commit();
        prefs.edit().putString("command_arming_alarm3", COMMAND_ARMING_ALARM3).commit();
        prefs.edit().putString("command_disarming_alarm1", COMMAND_DISARMING_ALARM1).commit();
        prefs.edit().putString("command_disarming_alarm2", COMMAND_DISARMING_ALARM2).commit();
        prefs.edit().putString("command_disarming_alarm3", COMMAND_DISARMING_ALARM3).commit();
        prefs.edit().putString("command_partly_arming_alarm1", COMMAND_PARTLY_ARMING_ALARM1).commit();
        prefs.edit().putString("command_partly_arming_alarm2", COMMAND_PARTLY_ARMING_ALARM2).commit();
        prefs.edit().putString("command_partly_arming_alarm3", COMMAND_PARTLY_ARMING_ALARM3).commit();
        prefs.edit().putString("command_alert_off_alarm1", COMMAND_ALERT_OFF_ALARM1).commit();
        prefs.edit().putString("command_alert_off_alarm2", COMMAND_ALERT_OFF_ALARM2).commit();
        prefs.edit().putString("command_alert_off_alarm3", COMMAND_ALERT_OFF_ALARM3).commit();
        prefs.edit().putString("command_status_alarm1", COMMAND_STATUS_ALARM1).commit();
        prefs.edit().putString("command_status_alarm2", COMMAND_STATUS_ALARM2).commit();
        prefs.edit().putString("command_status_alarm3", COMMAND_STATUS_ALARM3).commit();

        prefs.edit().putString("device_name_device1", DEVICE_NAME_DEVICE1).commit();
        prefs.edit().putString("device_name_device2", DEVICE_NAME_DEVICE2).commit();
        prefs.edit().putString("device_name_device3", DEVICE_NAME_DEVICE3).commit();
        prefs.edit().putString("phone_device1", PHONE_DEVICE1).commit();
        prefs.edit().putString("phone_device2", PHONE_DEVICE2).commit();
        prefs.edit().putString("phone_device3", PHONE_DEVICE3).commit();
        prefs.edit().putString("command_device_on_device1", COMMAND_DEVICE_ON_DEVICE1).commit();
        prefs.edit().putString("command_device_on_device2", COMMAND_DEVICE_ON_DEVICE2).commit();
        prefs.edit().putString("command_device_on_device3", COMMAND_DEVICE_ON_DEVICE3).commit();
        prefs.edit().putString("command_device_off_device1", COMMAND_DEVICE_OFF_DEVICE1).commit();
        prefs.edit().putString("command_device_off_device2", COMMAND_DEVICE_OFF_DEVICE2).commit();
        prefs.edit().putString("command_device_off_device3", COMMAND_DEVICE_OFF_DEVICE3).commit();
    }

    /**
     * Sets preference variables for alarm corresponding to alarmid
     *
     * @param alarmid            id to identify the alarm
     * @param deviceName         device name string
     * @param phone              device phone string
     * @param commandArming      arming command string
     * @param commandDisarming   disarming command string
     * @param commandPartlyArming part arming command string
     * @param commandAlertOff    alert off command string
     * @param commandStatus      status command string
     */
    public static void setAlarmValues(int alarmid, String deviceName, String phone, String commandArming, String commandDisarming, String commandPartlyArming, String commandAlertOff, String commandStatus) {
        // An alarmid outside 1 to 3 matches no case, so no field changes, but the unchanged state
        // is still saved.
        switch(alarmid) {
            case 1:
                DEVICE_NAME_ALARM1 = deviceName;
                PHONE_ALARM1 = phone;
                COMMAND_ARMING_ALARM1 = commandArming;
                COMMAND_DISARMING_ALARM1 = commandDisarming;
                COMMAND_PARTLY_ARMING_ALARM1 = commandPartlyArming;
                COMMAND_ALERT_OFF_ALARM1 = commandAlertOff;
                COMMAND_STATUS_ALARM1 = commandStatus;
                break;
            case 2:
                DEVICE_NAME_ALARM2 = deviceName;
                PHONE_ALARM2 = phone;
                COMMAND_ARMING_ALARM2 = commandArming;
                COMMAND_DISARMING_ALARM2 = commandDisarming;
                COMMAND_PARTLY_ARMING_ALARM2 = commandPartlyArming;
                COMMAND_ALERT_OFF_ALARM2 = commandAlertOff;
                COMMAND_STATUS_ALARM2 = commandStatus;
                break;
            case 3:
                DEVICE_NAME_ALARM3 = deviceName;
                PHONE_ALARM3 = phone;
                COMMAND_ARMING_ALARM3 = commandArming;
                COMMAND_DISARMING_ALARM3 = commandDisarming;
                COMMAND_PARTLY_ARMING_ALARM3 = commandPartlyArming;
                COMMAND_ALERT_OFF_ALARM3 = commandAlertOff;
                COMMAND_STATUS_ALARM3 = commandStatus;
                break;
        }
        // Persists all slots together with the counts and last view; ALARM_COUNT is written as it
        // currently stands, since this method never changes it.
        savePrefState();
    }
    /**
     * Sets preference variables for device corresponding to deviceid
     *
     * @param deviceid        id to identify the device
     * @param deviceName      device name string
     * @param phone           device phone string
     * @param commandSwitchOn command for switching on
     * @param commandSwitchOff command for switching off
     */
    public static void setDeviceValues(int deviceid, String deviceName, String phone, String commandSwitchOn, String commandSwitchOff) {
        // As with alarms, an id outside 1 to 3 changes nothing, and DEVICE_COUNT is left to be set
        // elsewhere.
        switch(deviceid) {
            case 1:
                DEVICE_NAME_DEVICE1 = deviceName;
                PHONE_DEVICE1 = phone;
                COMMAND_DEVICE_ON_DEVICE1 = commandSwitchOn;
                COMMAND_DEVICE_OFF_DEVICE1 = commandSwitchOff;
                break;
            case 2:
                DEVICE_NAME_DEVICE2 = deviceName;
                PHONE_DEVICE2 = phone;
                COMMAND_DEVICE_ON_DEVICE2 = commandSwitchOn;
                COMMAND_DEVICE_OFF_DEVICE2 = commandSwitchOff;
                break;
            case 3:
                DEVICE_NAME_DEVICE3 = deviceName;
                PHONE_DEVICE3 = phone;
                COMMAND_DEVICE_ON_DEVICE3 = commandSwitchOn;
                COMMAND_DEVICE_OFF_DEVICE3 = commandSwitchOff;
                break;
        }
        savePrefState();
    }
    /**
     * Set all variables for alarm no. entry to empty strings
     * Does not store, storing must be done after rearranging
     *
     * @param entry the no. of the alarm entry
     */
    public static void resetAlarm(int entry) {
        // Blanks the seven fields of one slot in memory only; the stored keys keep their old text
        // until savePrefState runs, and a getPrefState call before then would bring the old values
        // back.
        switch(entry) {
            case 1:
                DEVICE_NAME_ALARM1 = "";
                PHONE_ALARM1 = "";
                COMMAND_ARMING_ALARM1 = "";
                COMMAND_DISARMING_ALARM1 = "";
                COMMAND_PARTLY_ARMING_ALARM1 = "";
                COMMAND_ALERT_OFF_ALARM1 = "";
                COMMAND_STATUS_ALARM1 = "";
                break;
            case 2:
                DEVICE_NAME_ALARM2 = "";
                PHONE_ALARM2 = "";
                COMMAND_ARMING_ALARM2 = "";
                COMMAND_DISARMING_ALARM2 = "";
                COMMAND_PARTLY_ARMING_ALARM2 = "";
                COMMAND_ALERT_OFF_ALARM2 = "";
                COMMAND_STATUS_ALARM2 = "";
                break;
            case 3:
                DEVICE_NAME_ALARM3 = "";
                PHONE_ALARM3 = "";
                COMMAND_ARMING_ALARM3 = "";
                COMMAND_DISARMING_ALARM3 = "";
                COMMAND_PARTLY_ARMING_ALARM3 = "";
                COMMAND_ALERT_OFF_ALARM3 = "";
                COMMAND_STATUS_ALARM3 = "";
                break;
        }
    }
    /**
     * Set all variables for device no. entry to empty strings
     * Does not store, storing must be done after rearranging
     *
     * @param entry the no. of the device entry
     */
    public static void resetDevice(int entry) {
        // Same as resetAlarm for the four device fields; an entry outside 1 to 3 changes nothing.
        switch(entry) {
            case 1:
                DEVICE_NAME_DEVICE1 = "";
                PHONE_DEVICE1 = "";
                COMMAND_DEVICE_ON_DEVICE1 = "";
                COMMAND_DEVICE_OFF_DEVICE1 = "";
                break;
            case 2:
                DEVICE_NAME_DEVICE2 = "";
                PHONE_DEVICE2 = "";
                COMMAND_DEVICE_ON_DEVICE2 = "";
                COMMAND_DEVICE_OFF_DEVICE2 = "";
                break;
            case 3:
                DEVICE_NAME_DEVICE3 = "";
                PHONE_DEVICE3 = "";
                COMMAND_DEVICE_ON_DEVICE3 = "";
                COMMAND_DEVICE_OFF_DEVICE3 = "";
                break;
        }
    }
    /**
     * Changes entries if an entry has been deleted
     * The entry to be deleted had its configuration set to empty strings
     * The configuration of the following entry is used instead
     *
     * @param type  alarm or device
     * @param entry the number of the entry deleted
     */
    public static void changeEntry(String type, int entry) {
        // Any type other than exactly "alarm" takes the device branch; a null type throws
        // NullPointerException from equals.
        if(type.equals("alarm")) {
            // Copies slot entry+1 down into slot entry and leaves slot entry+1 as it was, so the
            // higher slot now holds a duplicate. With alarms A, B, C and entry 1 deleted, reset
            // gives empty, B, C and this call gives B, B, C. Reaching B, C, empty also takes
            // changeEntry with entry 2 and resetAlarm(3). Entry 3 has no case because no slot
            // follows it.
            switch(entry) {
                case 1:
                    DEVICE_NAME_ALARM1 = DEVICE_NAME_ALARM2;
                    PHONE_ALARM1 = PHONE_ALARM2;
                    COMMAND_ARMING_ALARM1 = COMMAND_ARMING_ALARM2;
                    COMMAND_DISARMING_ALARM1 = COMMAND_DISARMING_ALARM2;
                    COMMAND_PARTLY_ARMING_ALARM1 = COMMAND_PARTLY_ARMING_ALARM2;
                    COMMAND_ALERT_OFF_ALARM1 = COMMAND_ALERT_OFF_ALARM2;
                    COMMAND_STATUS_ALARM1 = COMMAND_STATUS_ALARM2;
                    break;
                case 2:
                    DEVICE_NAME_ALARM2 = DEVICE_NAME_ALARM3;
                    PHONE_ALARM2 = PHONE_ALARM3;
                    COMMAND_ARMING_ALARM2 = COMMAND_ARMING_ALARM3;
                    COMMAND_DISARMING_ALARM2 = COMMAND_DISARMING_ALARM3;
                    COMMAND_PARTLY_ARMING_ALARM2 = COMMAND_PARTLY_ARMING_ALARM3;
                    COMMAND_ALERT_OFF_ALARM2 = COMMAND_ALERT_OFF_ALARM3;
                    COMMAND_STATUS_ALARM2 = COMMAND_STATUS_ALARM3;
                    break;
            }
        } else {
            // Device slots shift the same way: deleting 2 from X, Y, Z gives X, Z, Z after this
            // call, and the third slot stays filled until it is reset.
            switch(entry) {
                case 1:
                    DEVICE_NAME_DEVICE1 = DEVICE_NAME_DEVICE2;
                    PHONE_DEVICE1 = PHONE_DEVICE2;
                    COMMAND_DEVICE_ON_DEVICE1 = COMMAND_DEVICE_ON_DEVICE2;
                    COMMAND_DEVICE_OFF_DEVICE1 = COMMAND_DEVICE_OFF_DEVICE2;
                    break;
                case 2:
                    DEVICE_NAME_DEVICE2 = DEVICE_NAME_DEVICE3;
                    PHONE_DEVICE2 = PHONE_DEVICE3;
                    COMMAND_DEVICE_ON_DEVICE2 = COMMAND_DEVICE_ON_DEVICE3;
                    COMMAND_DEVICE_OFF_DEVICE2 = COMMAND_DEVICE_OFF_DEVICE3;
                    break;
            }
        }
    }
    /**
     * Set log entry
     *
     * @param mContext the context for accessing resources etc
     * @param message the sent message to be logged
     */
    public static void setLogEntry(Context mContext, String message) {
        // log_count is the index the next entry is written to, so entries 0 to logCount-1 each
        // hold three keys. Example: the first message goes to logD0, logT0 and logA0, and the
        // count becomes 1.
        int logCount = prefs.getInt("log_count", 0);
        // The date pattern is read from the string resource dateFormat, while the time pattern is
        // fixed at 24-hour HH:mm.
        SimpleDateFormat dateDf = new SimpleDateFormat(mContext.getResources().getString(R.string.dateFormat));
        SimpleDateFormat timeDf = new SimpleDateFormat("HH:mm");
        String logDate = dateDf.format(new Date());
        String logTime = timeDf.format(new Date());

        // The index is appended to the prefix with no separator, so entry 12 is stored under
        // logD12, logT12 and logA12.
        prefs.edit().putString("logD"+logCount, logDate).commit();
        prefs.edit().putString("logT"+logCount, logTime).commit();
        prefs.edit().putString("logA"+logCount, message).commit();
        // The counter is written after the entry's three keys and grows by one per call with no
        // upper limit.
        prefs.edit().putInt("log_count", (logCount+1)).commit();
    }
    /**
     * Clears existing log
     */
    public static void clearLog() {
        // With a count of 0 the method writes nothing at all.
        int logCount = prefs.getInt("log_count", 0);
        if(logCount > 0) {
            for(int i = 0; i < logCount; i++) {
                String dateString = "logD" + i;
                String timeString = "logT" + i;
                String actionString = "logA" + i;
                // Keys are overwritten with "" rather than removed, so they stay in the
                // preferences file; since the count then drops to 0, the next setLogEntry reuses
                // index 0 and writes over them.
                prefs.edit().putString(dateString, "").commit();
                prefs.edit().putString(timeString, "").commit();
                prefs.edit().putString(actionString, "").commit();
            }
            prefs.edit().putInt("log_count", 0).commit();
        }
    }
}
