/*
 * Builds the settings screen for up to GlobalVars.MAX_COUNT alarm systems and as many
 * remote-switch devices, each kept as a name, a phone number and a set of command strings in
 * static fields of GlobalVars. onCreate inflates R.xml.preferences, detaches the nested screens
 * beyond ALARM_COUNT and DEVICE_COUNT, and wires every click listener. Values go from GlobalVars
 * into the edit fields when a nested screen opens, from each edited text into its summary through
 * onSharedPreferenceChanged, and from those summaries back into GlobalVars when a save or add
 * button finds them all non-empty. Deleting an entry resets GlobalVars slots, detaches the highest
 * attached screen, lowers the count and calls savePrefState.
 */
package com.obrirex.amgcontroller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Acts as its own OnSharedPreferenceChangeListener so each stored text edit is mirrored into the
 * matching summary. The listener is registered in onCreate and onResume and dropped in onPause and
 * onStop, so summaries only follow edits while the screen is in front.
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Set to this in onCreate and used by the anonymous listeners and dialogs as the Context for
	 * resources, dialogs, toasts and log entries.
	 */
	private Context context;
	private PreferenceScreen rootView;
	private ActionBar actionBar;
	/**
	 * Gives a 10 ms vibration on each save, delete and add button tap.
	 */
	private Vibrator vib;

	public static final String KEY_MAIN_DEVICE_TYPE = "main_device_type";
	/**
	 * Keys of the per-slot alarm fields. Each must equal a key in R.xml.preferences, because
	 * onCreate casts what findPreference returns for it, and onSharedPreferenceChanged receives
	 * them when their text is stored.
	 */
	public static final String KEY_DEVICE_NAME_ALARM1 = "device_name_alarm1";
	public static final String KEY_PHONE_NUMBER_ALARM1 = "phone_number_alarm1";
	public static final String KEY_COMMAND_ARMING_ALARM1 = "command_arming_alarm1";
	public static final String KEY_COMMAND_DISARMING_ALARM1 = "command_disarming_alarm1";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM1 = "command_partly_arming_alarm1";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM1 = "command_alert_off_alarm1";
	public static final String KEY_COMMAND_STATUS_ALARM1 = "command_status_alarm1";
	public static final String KEY_DEVICE_NAME_ALARM2 = "device_name_alarm2";
	public static final String KEY_PHONE_NUMBER_ALARM2 = "phone_number_alarm2";
	public static final String KEY_COMMAND_ARMING_ALARM2 = "command_arming_alarm2";
	public static final String KEY_COMMAND_DISARMING_ALARM2 = "command_disarming_alarm2";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM2 = "command_partly_arming_alarm2";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM2 = "command_alert_off_alarm2";
	public static final String KEY_COMMAND_STATUS_ALARM2 = "command_status_alarm2";
	public static final String KEY_DEVICE_NAME_ALARM3 = "device_name_alarm3";
	public static final String KEY_PHONE_NUMBER_ALARM3 = "phone_number_alarm3";
	public static final String KEY_COMMAND_ARMING_ALARM3 = "command_arming_alarm3";
	public static final String KEY_COMMAND_DISARMING_ALARM3 = "command_disarming_alarm3";
	public static final String KEY_COMMAND_PARTLY_ARMING_ALARM3 = "command_partly_arming_alarm3";
	public static final String KEY_COMMAND_ALERT_OFF_ALARM3 = "command_alert_off_alarm3";
	public static final String KEY_COMMAND_STATUS_ALARM3 = "command_status_alarm3";
	/**
	 * Keys of the per-slot device fields, with the same rule as the alarm keys above; devices
	 * store only a name, a phone number and on and off commands.
	 */
	public static final String KEY_DEVICE_NAME_DEVICE1 = "device_name_device1";
	public static final String KEY_PHONE_NUMBER_DEVICE1 = "phone_number_device1";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE1 = "command_device_on_device1";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE1 = "command_device_off_device1";
	public static final String KEY_DEVICE_NAME_DEVICE2 = "device_name_device2";
	public static final String KEY_PHONE_NUMBER_DEVICE2 = "phone_number_device2";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE2 = "command_device_on_device2";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE2 = "command_device_off_device2";
	public static final String KEY_DEVICE_NAME_DEVICE3 = "device_name_device3";
	public static final String KEY_PHONE_NUMBER_DEVICE3 = "phone_number_device3";
	public static final String KEY_COMMAND_DEVICE_ON_DEVICE3 = "command_device_on_device3";
	public static final String KEY_COMMAND_DEVICE_OFF_DEVICE3 = "command_device_off_device3";

	/**
	 * Parent screens whose child lists hold one nested screen per stored alarm system or device;
	 * the attached children are kept in step with ALARM_COUNT and DEVICE_COUNT.
	 */
	private PreferenceScreen prefMainAlarm;
	private PreferenceScreen prefMainDevice;

	/**
	 * Edit fields of the saved slots. They are loaded from GlobalVars when their nested screen
	 * opens, and their summaries are what the save buttons check and store.
	 */
	private EditTextPreference deviceNameAlarm1;
	private EditTextPreference phoneAlarm1;
	private EditTextPreference commandArmingAlarm1;
	private EditTextPreference commandDisarmingAlarm1;
	private EditTextPreference commandPartlyArmingAlarm1;
	private EditTextPreference commandAlertOffAlarm1;
	private EditTextPreference commandStatusAlarm1;
	private EditTextPreference deviceNameAlarm2;
	private EditTextPreference phoneAlarm2;
	private EditTextPreference commandArmingAlarm2;
	private EditTextPreference commandDisarmingAlarm2;
	private EditTextPreference commandPartlyArmingAlarm2;
	private EditTextPreference commandAlertOffAlarm2;
	private EditTextPreference commandStatusAlarm2;
	private EditTextPreference deviceNameAlarm3;
	private EditTextPreference phoneAlarm3;
	private EditTextPreference commandArmingAlarm3;
	private EditTextPreference commandDisarmingAlarm3;
	private EditTextPreference commandPartlyArmingAlarm3;
	private EditTextPreference commandAlertOffAlarm3;
	private EditTextPreference commandStatusAlarm3;
	private EditTextPreference deviceNameDevice1;
	private EditTextPreference phoneDevice1;
	private EditTextPreference commandDeviceOnDevice1;
	private EditTextPreference commandDeviceOffDevice1;
	private EditTextPreference deviceNameDevice2;
	private EditTextPreference phoneDevice2;
	private EditTextPreference commandDeviceOnDevice2;
	private EditTextPreference commandDeviceOffDevice2;
	private EditTextPreference deviceNameDevice3;
	private EditTextPreference phoneDevice3;
	private EditTextPreference commandDeviceOnDevice3;
	private EditTextPreference commandDeviceOffDevice3;

	/**
	 * Nested screens for slots 1 to 3, attached to or detached from prefMainAlarm and
	 * prefMainDevice as entries are added and removed.
	 */
	private PreferenceScreen prefAlarm1;
	private PreferenceScreen prefAlarm2;
	private PreferenceScreen prefAlarm3;
	private PreferenceScreen prefDevice1;
	private PreferenceScreen prefDevice2;
	private PreferenceScreen prefDevice3;

	/**
	 * Buttons inside each nested screen; save validates and stores the slot, delete asks for
	 * confirmation before removing it.
	 */
	private Preference saveButtonAlarm1;
	private Preference saveButtonAlarm2;
	private Preference saveButtonAlarm3;
	private Preference saveButtonDevice1;
	private Preference saveButtonDevice2;
	private Preference saveButtonDevice3;

	private Preference deleteButtonAlarm1;
	private Preference deleteButtonAlarm2;
	private Preference deleteButtonAlarm3;
	private Preference deleteButtonDevice1;
	private Preference deleteButtonDevice2;
	private Preference deleteButtonDevice3;

	/**
	 * Buttons inside the add screens that validate the add form and create the next slot.
	 */
	private Preference addButtonAlarm;
	private Preference addButtonDevice;

	/**
	 * Fields of the add forms. They use keys of their own, so editing them does not touch the keys
	 * of saved slots.
	 */
	private EditTextPreference addDeviceNameAlarm;
	private EditTextPreference addPhoneAlarm;
	private EditTextPreference addCommandArming;
	private EditTextPreference addCommandDisarming;
	private EditTextPreference addCommandPartlyArming;
	private EditTextPreference addCommandAlertOff;
	private EditTextPreference addCommandStatus;
	private EditTextPreference addDeviceNameDevice;
	private EditTextPreference addPhoneDevice;
	private EditTextPreference addCommandDeviceOn;
	private EditTextPreference addCommandDeviceOff;

	/**
	 * Add screens, enabled while a slot is free and disabled with a greyed icon once the count
	 * reaches MAX_COUNT.
	 */
	private PreferenceScreen prefAddAlarm;
	private PreferenceScreen prefAddDevice;
	
	private Preference clearLog;

	/**
	 * Holds the application object cast to GlobalVars in onCreate.
	 */
	public Application Global;
	/**
	 * Default shared preferences of the app, the same store the preference hierarchy writes to.
	 */
	public SharedPreferences prefs;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Every findPreference below depends on this inflation; a key missing from the XML leaves
		// its field null and the first listener registration on it throws NullPointerException.
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registering here as well as in onResume means edits made right after creation are
		// mirrored into summaries.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		context = this;
		// The cast requires the application class declared for the app to be GlobalVars; any other
		// class throws ClassCastException here.
		Global = (GlobalVars) this.getApplication();

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The portrait_only resource boolean lets a resource qualifier lock this screen to
		// portrait on chosen configurations.
		if(getResources().getBoolean(R.bool.portrait_only)){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// Set title and actionBar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// getActionBar exists from API 11, hence the version check; the home-as-up arrow it
			// enables is handled in onMenuItemSelected.
			actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.pref_settings_title);
		}

		prefMainAlarm = (PreferenceScreen) findPreference("pref_alarm_center");
		prefMainDevice = (PreferenceScreen) findPreference("pref_remote_switch");

		// Whether each of these stays attached to its parent is decided by the counts further
		// down.
		prefAlarm1 = (PreferenceScreen) findPreference("pref_alarm_system1");
		prefAlarm2 = (PreferenceScreen) findPreference("pref_alarm_system2");
		prefAlarm3 = (PreferenceScreen) findPreference("pref_alarm_system3");

		prefDevice1 = (PreferenceScreen) findPreference("pref_device1");
		prefDevice2 = (PreferenceScreen) findPreference("pref_device2");
		prefDevice3 = (PreferenceScreen) findPreference("pref_device3");

		saveButtonAlarm1 = findPreference("save_button_alarm1");
		saveButtonAlarm2 = findPreference("save_button_alarm2");
		saveButtonAlarm3 = findPreference("save_button_alarm3");
		saveButtonDevice1 = findPreference("save_button_device1");
		saveButtonDevice2 = findPreference("save_button_device2");
		saveButtonDevice3 = findPreference("save_button_device3");

		// Delete buttons exist in every nested screen, including slots that are later detached.
		deleteButtonAlarm1 = findPreference("delete_button_alarm1");
		deleteButtonAlarm2 = findPreference("delete_button_alarm2");
		deleteButtonAlarm3 = findPreference("delete_button_alarm3");
		deleteButtonDevice1 = findPreference("delete_button_device1");
		deleteButtonDevice2 = findPreference("delete_button_device2");
		deleteButtonDevice3 = findPreference("delete_button_device3");

		// Each cast assumes the XML declares the key as an EditTextPreference; any other
		// preference type throws ClassCastException during onCreate.
		deviceNameAlarm1 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM1);
		deviceNameAlarm2 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM2);
		deviceNameAlarm3 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_ALARM3);
		phoneAlarm1 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_ALARM1);
		phoneAlarm2 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_ALARM2);
		phoneAlarm3 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_ALARM3);
		commandArmingAlarm1 = (EditTextPreference) findPreference(KEY_COMMAND_ARMING_ALARM1);
		commandArmingAlarm2 = (EditTextPreference) findPreference(KEY_COMMAND_ARMING_ALARM2);
		commandArmingAlarm3 = (EditTextPreference) findPreference(KEY_COMMAND_ARMING_ALARM3);
		commandDisarmingAlarm1 = (EditTextPreference) findPreference(KEY_COMMAND_DISARMING_ALARM1);
		commandDisarmingAlarm2 = (EditTextPreference) findPreference(KEY_COMMAND_DISARMING_ALARM2);
		commandDisarmingAlarm3 = (EditTextPreference) findPreference(KEY_COMMAND_DISARMING_ALARM3);
		commandPartlyArmingAlarm1 = (EditTextPreference) findPreference(KEY_COMMAND_PARTLY_ARMING_ALARM1);
		commandPartlyArmingAlarm2 = (EditTextPreference) findPreference(KEY_COMMAND_PARTLY_ARMING_ALARM2);
		commandPartlyArmingAlarm3 = (EditTextPreference) findPreference(KEY_COMMAND_PARTLY_ARMING_ALARM3);
		commandAlertOffAlarm1 = (EditTextPreference) findPreference(KEY_COMMAND_ALERT_OFF_ALARM1);
		commandAlertOffAlarm2 = (EditTextPreference) findPreference(KEY_COMMAND_ALERT_OFF_ALARM2);
		commandAlertOffAlarm3 = (EditTextPreference) findPreference(KEY_COMMAND_ALERT_OFF_ALARM3);
		commandStatusAlarm1 = (EditTextPreference) findPreference(KEY_COMMAND_STATUS_ALARM1);
		commandStatusAlarm2 = (EditTextPreference) findPreference(KEY_COMMAND_STATUS_ALARM2);
		commandStatusAlarm3 = (EditTextPreference) findPreference(KEY_COMMAND_STATUS_ALARM3);

		deviceNameDevice1 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_DEVICE1);
		deviceNameDevice2 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_DEVICE2);
		deviceNameDevice3 = (EditTextPreference) findPreference(KEY_DEVICE_NAME_DEVICE3);
		phoneDevice1 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_DEVICE1);
		phoneDevice2 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_DEVICE2);
		phoneDevice3 = (EditTextPreference) findPreference(KEY_PHONE_NUMBER_DEVICE3);
		commandDeviceOnDevice1 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_ON_DEVICE1);
		commandDeviceOnDevice2 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_ON_DEVICE2);
		commandDeviceOnDevice3 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_ON_DEVICE3);
		commandDeviceOffDevice1 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_OFF_DEVICE1);
		commandDeviceOffDevice2 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_OFF_DEVICE2);
		commandDeviceOffDevice3 = (EditTextPreference) findPreference(KEY_COMMAND_DEVICE_OFF_DEVICE3);

		// Each add screen opens a form for the next free slot; its enabled state is set by
		// showAddButton or removeAddButton below.
		prefAddAlarm = (PreferenceScreen) findPreference("pref_add_alarm_system");
		prefAddDevice = (PreferenceScreen) findPreference("pref_add_device");
		
		addButtonAlarm = findPreference("add_alarm_system_button");
		addButtonDevice = findPreference("add_device_button");
		
		addDeviceNameAlarm = (EditTextPreference) findPreference("add_device_name_alarm");
		addPhoneAlarm = (EditTextPreference) findPreference("add_phone_number_alarm");
		addCommandArming = (EditTextPreference) findPreference("add_command_arming");
		addCommandDisarming = (EditTextPreference) findPreference("add_command_disarming");
		addCommandPartlyArming = (EditTextPreference) findPreference("add_command_partly_arming");
		addCommandAlertOff = (EditTextPreference) findPreference("add_command_alert_off");
		addCommandStatus = (EditTextPreference) findPreference("add_command_status");
		addDeviceNameDevice = (EditTextPreference) findPreference("add_device_name_device");
		addPhoneDevice = (EditTextPreference) findPreference("add_phone_number_device");
		addCommandDeviceOn = (EditTextPreference) findPreference("add_command_device_on");
		addCommandDeviceOff = (EditTextPreference) findPreference("add_command_device_off");
				
		// A confirmation dialog stands between this click and GlobalVars.clearLog.
		clearLog = findPreference("clear_log");
		clearLog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				showClearLogAlert();

				return true;
			}
		});
		
		// Remove alarm subscreens beyond the number of alarms stored
		if (GlobalVars.ALARM_COUNT < GlobalVars.MAX_COUNT) {
			// remCount is the number of empty slots, removed from the highest down. With MAX_COUNT
			// 3 and ALARM_COUNT 1, remCount is 2: x=0 gives thisCount 3 and detaches prefAlarm3,
			// x=1 gives thisCount 2 and detaches prefAlarm2, leaving prefAlarm1. Any thisCount
			// other than 3 or 2 detaches prefAlarm1.
			int remCount = GlobalVars.MAX_COUNT - GlobalVars.ALARM_COUNT;
			for (int x = 0; x < remCount; x++) {
				int thisCount = GlobalVars.MAX_COUNT - x;
				if(thisCount==3){
					prefMainAlarm.removePreference(prefAlarm3);
				}else if(thisCount==2){
					prefMainAlarm.removePreference(prefAlarm2);
				} else {
					prefMainAlarm.removePreference(prefAlarm1);
				}
			}
			// At least one slot is free here, so the add screen is enabled; otherwise it is
			// disabled and greyed.
			showAddButton("alarm");
		} else {
			removeAddButton("alarm");
		}
		if (GlobalVars.DEVICE_COUNT < GlobalVars.MAX_COUNT) {
			// Same removal for devices, driven by DEVICE_COUNT, again from the highest slot down.
			int remCount = GlobalVars.MAX_COUNT - GlobalVars.DEVICE_COUNT;
			for (int x = 0; x < remCount; x++) {
				int thisCount = GlobalVars.MAX_COUNT - x;
				if(thisCount==3){
					prefMainDevice.removePreference(prefDevice3);
				}else if(thisCount==2){
					prefMainDevice.removePreference(prefDevice2);
				} else {
					prefMainDevice.removePreference(prefDevice1);
				}
			}
			showAddButton("device");
		} else {
			removeAddButton("device");
		}
		
		// Click preference actions
		prefMainAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Re-reads titles and summaries from GlobalVars each time the alarm list opens, so
				// the rows show the names stored there at that moment.
				setTitlesAlarm();

				return true;
			}
		});
		
		// Click preference actions
		prefMainDevice.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Same refresh for the device list rows.
				setTitlesDevice();

				return true;
			}
		});
		
		//Alarm 1
		prefAlarm1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// This runs after the nested screen has opened, because a preference handles its
				// own click before calling its click listener. setText stores each value under its
				// KEY_ constant, which fires onSharedPreferenceChanged. The explicit setSummary
				// calls are still needed because that listener runs only for changed values, and
				// the save buttons read summaries.
				deviceNameAlarm1.setText(GlobalVars.DEVICE_NAME_ALARM1);
				phoneAlarm1.setText(GlobalVars.PHONE_ALARM1);
				commandArmingAlarm1.setText(GlobalVars.COMMAND_ARMING_ALARM1);
				commandDisarmingAlarm1.setText(GlobalVars.COMMAND_DISARMING_ALARM1);
				commandPartlyArmingAlarm1.setText(GlobalVars.COMMAND_PARTLY_ARMING_ALARM1);
				commandAlertOffAlarm1.setText(GlobalVars.COMMAND_ALERT_OFF_ALARM1);
				commandStatusAlarm1.setText(GlobalVars.COMMAND_STATUS_ALARM1);

				deviceNameAlarm1.setSummary(GlobalVars.DEVICE_NAME_ALARM1);
				phoneAlarm1.setSummary(GlobalVars.PHONE_ALARM1);
				commandArmingAlarm1.setSummary(GlobalVars.COMMAND_ARMING_ALARM1);
				commandDisarmingAlarm1.setSummary(GlobalVars.COMMAND_DISARMING_ALARM1);
				commandPartlyArmingAlarm1.setSummary(GlobalVars.COMMAND_PARTLY_ARMING_ALARM1);
				commandAlertOffAlarm1.setSummary(GlobalVars.COMMAND_ALERT_OFF_ALARM1);
				commandStatusAlarm1.setSummary(GlobalVars.COMMAND_STATUS_ALARM1);

				return true;
			}
		});

		//Alarm 2
		prefAlarm2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Same load as for alarm 1, taken from the slot-2 fields of GlobalVars, with
				// summaries set explicitly for the same reason.
				deviceNameAlarm2.setText(GlobalVars.DEVICE_NAME_ALARM2);
				phoneAlarm2.setText(GlobalVars.PHONE_ALARM2);
				commandArmingAlarm2.setText(GlobalVars.COMMAND_ARMING_ALARM2);
				commandDisarmingAlarm2.setText(GlobalVars.COMMAND_DISARMING_ALARM2);
				commandPartlyArmingAlarm2.setText(GlobalVars.COMMAND_PARTLY_ARMING_ALARM2);
				commandAlertOffAlarm2.setText(GlobalVars.COMMAND_ALERT_OFF_ALARM2);
				commandStatusAlarm2.setText(GlobalVars.COMMAND_STATUS_ALARM2);

				deviceNameAlarm2.setSummary(GlobalVars.DEVICE_NAME_ALARM2);
				phoneAlarm2.setSummary(GlobalVars.PHONE_ALARM2);
				commandArmingAlarm2.setSummary(GlobalVars.COMMAND_ARMING_ALARM2);
				commandDisarmingAlarm2.setSummary(GlobalVars.COMMAND_DISARMING_ALARM2);
				commandPartlyArmingAlarm2.setSummary(GlobalVars.COMMAND_PARTLY_ARMING_ALARM2);
				commandAlertOffAlarm2.setSummary(GlobalVars.COMMAND_ALERT_OFF_ALARM2);
				commandStatusAlarm2.setSummary(GlobalVars.COMMAND_STATUS_ALARM2);
				
				return true;
			}
		});

		//Alarm 3
		prefAlarm3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Same load for slot 3.
				deviceNameAlarm3.setText(GlobalVars.DEVICE_NAME_ALARM3);
				phoneAlarm3.setText(GlobalVars.PHONE_ALARM3);
				commandArmingAlarm3.setText(GlobalVars.COMMAND_ARMING_ALARM3);
				commandDisarmingAlarm3.setText(GlobalVars.COMMAND_DISARMING_ALARM3);
				commandPartlyArmingAlarm3.setText(GlobalVars.COMMAND_PARTLY_ARMING_ALARM3);
				commandAlertOffAlarm3.setText(GlobalVars.COMMAND_ALERT_OFF_ALARM3);
				commandStatusAlarm3.setText(GlobalVars.COMMAND_STATUS_ALARM3);

				deviceNameAlarm3.setSummary(GlobalVars.DEVICE_NAME_ALARM3);
				phoneAlarm3.setSummary(GlobalVars.PHONE_ALARM3);
				commandArmingAlarm3.setSummary(GlobalVars.COMMAND_ARMING_ALARM3);
				commandDisarmingAlarm3.setSummary(GlobalVars.COMMAND_DISARMING_ALARM3);
				commandPartlyArmingAlarm3.setSummary(GlobalVars.COMMAND_PARTLY_ARMING_ALARM3);
				commandAlertOffAlarm3.setSummary(GlobalVars.COMMAND_ALERT_OFF_ALARM3);
				commandStatusAlarm3.setSummary(GlobalVars.COMMAND_STATUS_ALARM3);
				
				return true;
			}
		});

		//Device 1
		prefDevice1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Devices load only four values, name, phone and the on and off commands, with
				// text first and summary second as for alarms.
				deviceNameDevice1.setText(GlobalVars.DEVICE_NAME_DEVICE1);
				phoneDevice1.setText(GlobalVars.PHONE_DEVICE1);
				commandDeviceOnDevice1.setText(GlobalVars.COMMAND_DEVICE_ON_DEVICE1);
				commandDeviceOffDevice1.setText(GlobalVars.COMMAND_DEVICE_OFF_DEVICE1);

				deviceNameDevice1.setSummary(GlobalVars.DEVICE_NAME_DEVICE1);
				phoneDevice1.setSummary(GlobalVars.PHONE_DEVICE1);
				commandDeviceOnDevice1.setSummary(GlobalVars.COMMAND_DEVICE_ON_DEVICE1);
				commandDeviceOffDevice1.setSummary(GlobalVars.COMMAND_DEVICE_OFF_DEVICE1);

				return true;
			}
		});

		//Device 2
		prefDevice2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				deviceNameDevice2.setText(GlobalVars.DEVICE_NAME_DEVICE2);
				phoneDevice2.setText(GlobalVars.PHONE_DEVICE2);
				commandDeviceOnDevice2.setText(GlobalVars.COMMAND_DEVICE_ON_DEVICE2);
				commandDeviceOffDevice2.setText(GlobalVars.COMMAND_DEVICE_OFF_DEVICE2);

				deviceNameDevice2.setSummary(GlobalVars.DEVICE_NAME_DEVICE2);
				phoneDevice2.setSummary(GlobalVars.PHONE_DEVICE2);
				commandDeviceOnDevice2.setSummary(GlobalVars.COMMAND_DEVICE_ON_DEVICE2);
				commandDeviceOffDevice2.setSummary(GlobalVars.COMMAND_DEVICE_OFF_DEVICE2);

				return true;
			}
		});

		//Device 3
		prefDevice3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				deviceNameDevice3.setText(GlobalVars.DEVICE_NAME_DEVICE3);
				phoneDevice3.setText(GlobalVars.PHONE_DEVICE3);
				commandDeviceOnDevice3.setText(GlobalVars.COMMAND_DEVICE_ON_DEVICE3);
				commandDeviceOffDevice3.setText(GlobalVars.COMMAND_DEVICE_OFF_DEVICE3);

				deviceNameDevice3.setSummary(GlobalVars.DEVICE_NAME_DEVICE3);
				phoneDevice3.setSummary(GlobalVars.PHONE_DEVICE3);
				commandDeviceOnDevice3.setSummary(GlobalVars.COMMAND_DEVICE_ON_DEVICE3);
				commandDeviceOffDevice3.setSummary(GlobalVars.COMMAND_DEVICE_OFF_DEVICE3);

				return true;
			}
		});

		//Add alarm screen
		prefAddAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// The suggested name follows the next free slot: ALARM_COUNT 0 gives
				// alarm_system1, 1 gives alarm_system2 and 2 gives alarm_system3. Any other count
				// falls back to alarm_system1.
				int alarmId;
				
				switch(GlobalVars.ALARM_COUNT){
					case 0:
						alarmId = R.string.alarm_system1;
						break;
					case 1:
						alarmId = R.string.alarm_system2;
						break;
					case 2:
						alarmId = R.string.alarm_system3;
						break;
					default:
						alarmId = R.string.alarm_system1;
						break;
				}
				
				addDeviceNameAlarm.setText(context.getResources().getString(alarmId));
				// setText("") stores empty strings, but onSharedPreferenceChanged runs only when
				// a stored value changes. The setSummary("") calls below are what clear the
				// previous input; without them the add button would accept the last entry's values.
				addPhoneAlarm.setText("");
				addCommandArming.setText("");
				addCommandDisarming.setText("");
				addCommandPartlyArming.setText("");
				addCommandAlertOff.setText("");
				addCommandStatus.setText("");

				// The name summary gets the default too, so pressing add without editing the name
				// still passes the empty check on that field.
				addDeviceNameAlarm.setSummary(context.getResources().getString(alarmId));
				addPhoneAlarm.setSummary("");
				addCommandArming.setSummary("");
				addCommandDisarming.setSummary("");
				addCommandPartlyArming.setSummary("");
				addCommandAlertOff.setSummary("");
				addCommandStatus.setSummary("");

				return true;
			}
		});

		//Add device screen
		prefAddDevice.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// Same slot-based default name for devices: DEVICE_COUNT 0, 1 and 2 give device1,
				// device2 and device3, any other count device1.
				int deviceId;
				
				switch(GlobalVars.DEVICE_COUNT){
					case 0:
						deviceId = R.string.device1;
						break;
					case 1:
						deviceId = R.string.device2;
						break;
					case 2:
						deviceId = R.string.device3;
						break;
					default:
						deviceId = R.string.device1;
						break;
				}
				
				addDeviceNameDevice.setText(context.getResources().getString(deviceId));
				// Text and summary are both cleared, as in the alarm form, because the device add
				// button also reads only summaries.
				addPhoneDevice.setText("");
				addCommandDeviceOn.setText("");
				addCommandDeviceOff.setText("");

				addDeviceNameDevice.setSummary(context.getResources().getString(deviceId));
				addPhoneDevice.setSummary("");
				addCommandDeviceOn.setSummary("");
				addCommandDeviceOff.setSummary("");

				return true;
			}
		});

		//Actions to perform when opening dialogs for entering preference data
		CursorToEndListener cursorToEndListener = new CursorToEndListener();
		// One shared instance serves every edit field, since the listener keeps no state.
		// setOnPreferenceClickListener replaces any earlier listener, so these fields must not be
		// given another one elsewhere.
		deviceNameAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		phoneAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		commandArmingAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		commandDisarmingAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		commandPartlyArmingAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		commandAlertOffAlarm1.setOnPreferenceClickListener(cursorToEndListener);
		commandStatusAlarm1.setOnPreferenceClickListener(cursorToEndListener);

		deviceNameAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		phoneAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		commandArmingAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		commandDisarmingAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		commandPartlyArmingAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		commandAlertOffAlarm2.setOnPreferenceClickListener(cursorToEndListener);
		commandStatusAlarm2.setOnPreferenceClickListener(cursorToEndListener);

		deviceNameAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		phoneAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		commandArmingAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		commandDisarmingAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		commandPartlyArmingAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		commandAlertOffAlarm3.setOnPreferenceClickListener(cursorToEndListener);
		commandStatusAlarm3.setOnPreferenceClickListener(cursorToEndListener);

		addDeviceNameAlarm.setOnPreferenceClickListener(cursorToEndListener);
		addPhoneAlarm.setOnPreferenceClickListener(cursorToEndListener);
		addCommandArming.setOnPreferenceClickListener(cursorToEndListener);
		addCommandDisarming.setOnPreferenceClickListener(cursorToEndListener);
		addCommandPartlyArming.setOnPreferenceClickListener(cursorToEndListener);
		addCommandAlertOff.setOnPreferenceClickListener(cursorToEndListener);
		addCommandStatus.setOnPreferenceClickListener(cursorToEndListener);

		deviceNameDevice1.setOnPreferenceClickListener(cursorToEndListener);
		phoneDevice1.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOnDevice1.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOffDevice1.setOnPreferenceClickListener(cursorToEndListener);

		deviceNameDevice2.setOnPreferenceClickListener(cursorToEndListener);
		phoneDevice2.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOnDevice2.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOffDevice2.setOnPreferenceClickListener(cursorToEndListener);

		deviceNameDevice3.setOnPreferenceClickListener(cursorToEndListener);
		phoneDevice3.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOnDevice3.setOnPreferenceClickListener(cursorToEndListener);
		commandDeviceOffDevice3.setOnPreferenceClickListener(cursorToEndListener);

		addDeviceNameDevice.setOnPreferenceClickListener(cursorToEndListener);
		addPhoneDevice.setOnPreferenceClickListener(cursorToEndListener);
		addCommandDeviceOn.setOnPreferenceClickListener(cursorToEndListener);
		addCommandDeviceOff.setOnPreferenceClickListener(cursorToEndListener);

		//Save button alarm 1
		saveButtonAlarm1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				// The vibration runs before validation, so it also fires when the input turns out
				// to be incomplete.
				vib.vibrate(10);
				
				// Ends true when input is incomplete and stays false after a successful save; it
				// is returned as the click result.
				Boolean setReturn = false;

				// Prefixing "" turns each CharSequence summary into a String for the equals
				// checks. All seven summaries must be non-empty; a single empty one blocks the
				// save.
				String inputDeviceName = "" + deviceNameAlarm1.getSummary();
				String inputPhoneAlarm = "" + phoneAlarm1.getSummary();
				String inputCommandArming = "" + commandArmingAlarm1.getSummary();
				String inputCommandDisarming = "" + commandDisarmingAlarm1.getSummary();
				String inputCommandPartlyArming = "" + commandPartlyArmingAlarm1.getSummary();
				String inputCommandAlertOff = "" + commandAlertOffAlarm1.getSummary();
				String inputCommandStatus = "" + commandStatusAlarm1.getSummary();
				
				if (inputDeviceName.equals("") || inputPhoneAlarm.equals("") ||
					inputCommandArming.equals("") || inputCommandDisarming.equals("") ||
					inputCommandPartlyArming.equals("") || inputCommandAlertOff.equals("") ||
					inputCommandStatus.equals("")){
					
					// The nested screen stays open so the missing field can be filled in.
					showAlertIncomplete("alarm");
					setReturn = true;
				} else {
					// Detaching and re-adding prefAlarm1 around setSummary puts the entered name
					// into its row on prefMainAlarm.
					prefMainAlarm.removePreference(prefAlarm1);
					prefAlarm1.setSummary(inputDeviceName);
					prefMainAlarm.addPreference(prefAlarm1);
					
					// saveValues reads the same summaries again and writes them into GlobalVars
					// slot 1 before persisting; the dismiss then closes the nested screen's dialog
					// and returns to the list.
					saveValues("alarm", 1);
					showToast("alarm", "changed");
					prefAlarm1.getDialog().dismiss();
				}

				return setReturn;
			}
		});
		
		//Save button alarm 2
		saveButtonAlarm2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = false;

				// Same flow as alarm 1, bound to the slot-2 fields and prefAlarm2.
				String inputDeviceName = "" + deviceNameAlarm2.getSummary();
				String inputPhoneAlarm = "" + phoneAlarm2.getSummary();
				String inputCommandArming = "" + commandArmingAlarm2.getSummary();
				String inputCommandDisarming = "" + commandDisarmingAlarm2.getSummary();
				String inputCommandPartlyArming = "" + commandPartlyArmingAlarm2.getSummary();
				String inputCommandAlertOff = "" + commandAlertOffAlarm2.getSummary();
				String inputCommandStatus = "" + commandStatusAlarm2.getSummary();
				
				if (inputDeviceName.equals("") || inputPhoneAlarm.equals("") ||
					inputCommandArming.equals("") || inputCommandDisarming.equals("") ||
					inputCommandPartlyArming.equals("") || inputCommandAlertOff.equals("") ||
					inputCommandStatus.equals("")){
					
					showAlertIncomplete("alarm");
					setReturn = true;
				} else {
					prefMainAlarm.removePreference(prefAlarm2);
					prefAlarm2.setSummary(inputDeviceName);
					prefMainAlarm.addPreference(prefAlarm2);
					
					saveValues("alarm", 2);
					showToast("alarm", "changed");
					prefAlarm2.getDialog().dismiss();
				}

				return setReturn;
			}
		});

		//Save button alarm 3
		saveButtonAlarm3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = false;

				// Same flow for slot 3 and prefAlarm3.
				String inputDeviceName = "" + deviceNameAlarm3.getSummary();
				String inputPhoneAlarm = "" + phoneAlarm3.getSummary();
				String inputCommandArming = "" + commandArmingAlarm3.getSummary();
				String inputCommandDisarming = "" + commandDisarmingAlarm3.getSummary();
				String inputCommandPartlyArming = "" + commandPartlyArmingAlarm3.getSummary();
				String inputCommandAlertOff = "" + commandAlertOffAlarm3.getSummary();
				String inputCommandStatus = "" + commandStatusAlarm3.getSummary();
				
				if (inputDeviceName.equals("") || inputPhoneAlarm.equals("") ||
					inputCommandArming.equals("") || inputCommandDisarming.equals("") ||
					inputCommandPartlyArming.equals("") || inputCommandAlertOff.equals("") ||
					inputCommandStatus.equals("")){
					
					showAlertIncomplete("alarm");
					setReturn = true;
				} else {
					prefMainAlarm.removePreference(prefAlarm3);
					prefAlarm3.setSummary(inputDeviceName);
					prefMainAlarm.addPreference(prefAlarm3);
					
					saveValues("alarm", 3);
					showToast("alarm", "changed");
					prefAlarm3.getDialog().dismiss();
				}

				return setReturn;
			}
		});

		//Save button device 1
		saveButtonDevice1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = false;

				// A device save needs four non-empty summaries: name, phone, on command and off
				// command.
				String inputDeviceName = "" + deviceNameDevice1.getSummary();
				String inputPhoneDevice = "" + phoneDevice1.getSummary();
				String inputCommandDeviceOn = "" + commandDeviceOnDevice1.getSummary();
				String inputCommandDeviceOff = "" + commandDeviceOffDevice1.getSummary();

				if (inputDeviceName.equals("") || inputPhoneDevice.equals("") ||
					inputCommandDeviceOn.equals("") || inputCommandDeviceOff.equals("")){
					
					showAlertIncomplete("device");
					setReturn = true;
				} else {
					// Same detach, relabel and re-add as for alarms, so the device row shows the
					// new name.
					prefMainDevice.removePreference(prefDevice1);
					prefDevice1.setSummary(inputDeviceName);
					prefMainDevice.addPreference(prefDevice1);
					
					saveValues("device", 1);
					showToast("device", "changed");
					prefDevice1.getDialog().dismiss();
				}
				return setReturn;
			}
		});
		
		//Save button device 2
		saveButtonDevice2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = false;

				// Same flow as device 1, bound to slot 2.
				String inputDeviceName = "" + deviceNameDevice2.getSummary();
				String inputPhoneDevice = "" + phoneDevice2.getSummary();
				String inputCommandDeviceOn = "" + commandDeviceOnDevice2.getSummary();
				String inputCommandDeviceOff = "" + commandDeviceOffDevice2.getSummary();

				if (inputDeviceName.equals("") || inputPhoneDevice.equals("") ||
					inputCommandDeviceOn.equals("") || inputCommandDeviceOff.equals("")){
					
					showAlertIncomplete("device");
					setReturn = true;
				} else {
					prefMainDevice.removePreference(prefDevice2);
					prefDevice2.setSummary(inputDeviceName);
					prefMainDevice.addPreference(prefDevice2);
					
					saveValues("device", 2);
					showToast("device", "changed");
					prefDevice2.getDialog().dismiss();
				}

				return setReturn;
			}
		});

		//Save button device 3
		saveButtonDevice3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = false;

				// Same flow for slot 3.
				String inputDeviceName = "" + deviceNameDevice3.getSummary();
				String inputPhoneDevice = "" + phoneDevice3.getSummary();
				String inputCommandDeviceOn = "" + commandDeviceOnDevice3.getSummary();
				String inputCommandDeviceOff = "" + commandDeviceOffDevice3.getSummary();

				if (inputDeviceName.equals("") || inputPhoneDevice.equals("") ||
					inputCommandDeviceOn.equals("") || inputCommandDeviceOff.equals("")){
					
					showAlertIncomplete("device");
					setReturn = true;
				} else {
					prefMainDevice.removePreference(prefDevice3);
					prefDevice3.setSummary(inputDeviceName);
					prefMainDevice.addPreference(prefDevice3);
					
					saveValues("device", 3);
					showToast("device", "changed");
					prefDevice3.getDialog().dismiss();
				}

				return setReturn;
			}
		});
		
		// Deletion waits for confirmation in showAlertRemove; returning true marks the tap as
		// handled whatever the answer turns out to be.
		deleteButtonAlarm1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("alarm",1);
				
				return setReturn;
			}
		});

		deleteButtonAlarm2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("alarm",2);
				
				return setReturn;
			}
		});

		deleteButtonAlarm3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("alarm",3);
				
				return setReturn;
			}
		});

		// Device deletions go through the same dialog with type "device".
		deleteButtonDevice1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("device",1);
				
				return setReturn;
			}
		});

		deleteButtonDevice2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("device",2);
				
				return setReturn;
			}
		});

		deleteButtonDevice3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
				
				Boolean setReturn = true;

				showAlertRemove("device",3);
				
				return setReturn;
			}
		});

		// Creates the next alarm slot from the add form when every field is filled.
		addButtonAlarm.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
			
				Boolean setReturn = false;

				// These summaries were cleared when the add screen opened, except the prefilled
				// name, so only values entered since then pass the check.
				String inputDeviceName = "" + addDeviceNameAlarm.getSummary();
				String inputPhoneAlarm = "" + addPhoneAlarm.getSummary();
				String inputCommandArming = "" + addCommandArming.getSummary();
				String inputCommandDisarming = "" + addCommandDisarming.getSummary();
				String inputCommandPartlyArming = "" + addCommandPartlyArming.getSummary();
				String inputCommandAlertOff = "" + addCommandAlertOff.getSummary();
				String inputCommandStatus = "" + addCommandStatus.getSummary();
				
				if (inputDeviceName.equals("") || inputPhoneAlarm.equals("") ||
					inputCommandArming.equals("") || inputCommandDisarming.equals("") ||
					inputCommandPartlyArming.equals("") || inputCommandAlertOff.equals("") ||
					inputCommandStatus.equals("")){
					
					showAlertIncomplete("alarm");
					setReturn = true;
				} else {
					// The count is raised first so it names the new slot: going from 1 to 2
					// attaches prefAlarm2 and stores the values as alarm 2. The switch has no
					// default, so a count above 3 attaches no screen.
					GlobalVars.ALARM_COUNT++;
					switch(GlobalVars.ALARM_COUNT){
						case 1:
							prefMainAlarm.addPreference(prefAlarm1);
							break;
						case 2:
							prefMainAlarm.addPreference(prefAlarm2);
							break;
						case 3:
							prefMainAlarm.addPreference(prefAlarm3);
							break;
					}
					// setAlarmValues gets the new count as the slot number, so the values land in
					// the slot whose screen was just attached.
					GlobalVars.setAlarmValues(GlobalVars.ALARM_COUNT, inputDeviceName, inputPhoneAlarm, inputCommandArming,
							inputCommandDisarming, inputCommandPartlyArming, inputCommandAlertOff, inputCommandStatus);
					
					// Refreshes all three alarm rows from GlobalVars, including the one just
					// attached, so it shows the new name.
					setTitlesAlarm();
					
					// Reaching MAX_COUNT disables the add screen, so this button cannot raise the
					// count any further.
					if(GlobalVars.ALARM_COUNT >= GlobalVars.MAX_COUNT){
						removeAddButton("alarm");
					}
					
					// The log line joins the alarm_system_text string, the slot number, the quoted
					// name and the added string; slot 2 named Home gives that text, then 2 "Home",
					// then the added text.
					String typeName = context.getResources().getString(R.string.alarm_system_text) + " " + GlobalVars.ALARM_COUNT;
					String logText = typeName + " \""+ inputDeviceName + "\" " + context.getResources().getString(R.string.added);
					GlobalVars.setLogEntry(context, logText);
					showToast("alarm", "added");

					// The form's dialog closes only on success; with incomplete input it stays
					// open with its values.
					prefAddAlarm.getDialog().dismiss();
				}

				return setReturn;
			}
		});

		addButtonDevice.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@SuppressLint("NewApi")
			public boolean onPreferenceClick(Preference preference) {
				vib.vibrate(10);
			
				Boolean setReturn = false;

				String inputDeviceName = "" + addDeviceNameDevice.getSummary();
				String inputPhoneDevice = "" + addPhoneDevice.getSummary();
				String inputCommandDeviceOn = "" + addCommandDeviceOn.getSummary();
				String inputCommandDeviceOff = "" + addCommandDeviceOff.getSummary();
				
				if (inputDeviceName.equals("") || inputPhoneDevice.equals("") ||
					inputCommandDeviceOn.equals("") || inputCommandDeviceOff.equals("")){
					
					showAlertIncomplete("device");
					setReturn = true;
				} else {
					// Same order as for alarms: raise DEVICE_COUNT, attach the screen for that
					// slot, then store the values under it.
					GlobalVars.DEVICE_COUNT++;
					switch(GlobalVars.DEVICE_COUNT){
						case 1:
							prefMainDevice.addPreference(prefDevice1);
							break;
						case 2:
							prefMainDevice.addPreference(prefDevice2);
							break;
						case 3:
							prefMainDevice.addPreference(prefDevice3);
							break;
					}
					GlobalVars.setDeviceValues(GlobalVars.DEVICE_COUNT, inputDeviceName, inputPhoneDevice,
							inputCommandDeviceOn, inputCommandDeviceOff);

					setTitlesDevice();
					
					// Disables the device add screen once every slot is used.
					if(GlobalVars.DEVICE_COUNT >= GlobalVars.MAX_COUNT){
						removeAddButton("device");
					}
					
					String typeName = context.getResources().getString(R.string.device_text) + " " + GlobalVars.DEVICE_COUNT;
					String logText = typeName + " \""+ inputDeviceName + "\" " + context.getResources().getString(R.string.added);
					GlobalVars.setLogEntry(context, logText);
					showToast("device", "added");

					// Closes the device add form only after the slot is stored and logged.
					prefAddDevice.getDialog().dismiss();
				}

				return setReturn;
			}
		});
	}

	/**
	 * Asks before clearing the log. Only the positive button calls GlobalVars.clearLog and shows
	 * the confirmation toast; the no button or back just closes the dialog.
	 */
	private void showClearLogAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(R.string.clearLogInfoText).setTitle(R.string.clearLogInfoTitle);

		builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GlobalVars.clearLog();
				dialog.cancel();
				Toast.makeText(context, context.getResources().getString(R.string.clearLogConfirm), Toast.LENGTH_SHORT).show();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Shows an OK-only dialog that changes no state; any type other than "alarm" gets the device
	 * text.
	 */
	private void showAlertIncomplete(String type) {
		int alertText;
		int alertTitle;

		alertTitle = R.string.alert_incomplete_title;

		if (type.equals("alarm")) {
			alertText = R.string.alert_incomplete_alarm_text;
		} else {
			alertText = R.string.alert_incomplete_device_text;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(alertText).setTitle(alertTitle);

		builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Builds the delete confirmation for one slot and runs the removal only on the positive
	 * answer.
	 */
	private void showAlertRemove(final String type, final int entry) {
		String typeName;
		int alertText;
		int alertTitle;
		// thisPref and devName are final because the anonymous button listener below captures
		// them.
		final PreferenceScreen thisPref;
		final String devName;
		
		// typeName, thisPref and devName are fixed here, before the dialog opens. removeEntry
		// resets the slot before the log line is built, so reading devName here keeps the name the
		// entry had when the dialog opened.
		if (type.equals("alarm")) {
			typeName = context.getResources().getString(R.string.alarm_system_text) + " " + entry;
			alertText = R.string.alert_remove_alarm_text;
			alertTitle = R.string.alert_remove_alarm_title;
			// An entry outside 1 to 3 falls back to slot 1.
			switch(entry){
				case 1:
					thisPref = prefAlarm1;
					devName = GlobalVars.DEVICE_NAME_ALARM1;
					break;
				case 2:
					thisPref = prefAlarm2;
					devName = GlobalVars.DEVICE_NAME_ALARM2;
					break;
				case 3:
					thisPref = prefAlarm3;
					devName = GlobalVars.DEVICE_NAME_ALARM3;
					break;
				default:
					thisPref = prefAlarm1;
					devName = GlobalVars.DEVICE_NAME_ALARM1;
					break;
			}
		} else {
			typeName = context.getResources().getString(R.string.device_text) + " " + entry;
			alertText = R.string.alert_remove_device_text;
			alertTitle = R.string.alert_remove_device_title;
			switch(entry){
				case 1:
					thisPref = prefDevice1;
					devName = GlobalVars.DEVICE_NAME_DEVICE1;
					break;
				case 2:
					thisPref = prefDevice2;
					devName = GlobalVars.DEVICE_NAME_DEVICE2;
					break;
				case 3:
					thisPref = prefDevice3;
					devName = GlobalVars.DEVICE_NAME_DEVICE3;
					break;
				default:
					thisPref = prefDevice1;
					devName = GlobalVars.DEVICE_NAME_DEVICE1;
					break;
			}
		}
		

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(alertText).setTitle(alertTitle);


		// On yes: removeEntry lowers the count, showAddButton re-enables the add screen since a
		// slot is now free, the log and toast report the removal, and the dismiss closes the
		// deleted slot's nested screen.
		builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				removeEntry(type, entry);
				showAddButton(type);
				
				String logText = typeName + " \""+ devName + "\" " + context.getResources().getString(R.string.deleted);
				GlobalVars.setLogEntry(context, logText);
				showToast(type, "removed");

				thisPref.getDialog().dismiss();
			}
		});

		// No only closes this dialog; the nested screen and its values stay as they were.
		builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();

	}
	
	/**
	 * Comparisons use the count from before the deletion, lowered only after the switch. Deleting
	 * alarm 1 with ALARM_COUNT 3 runs resetAlarm(1), changeEntry(alarm,1), resetAlarm(2),
	 * changeEntry(alarm,2), resetAlarm(3), detaches prefAlarm3, then sets the count to 2. The
	 * screen detached is the highest attached one, not the deleted slot's.
	 */
	@SuppressWarnings("deprecation")
	private void removeEntry(String type, int entry) {

		if (type.equals("alarm")) {
			switch (entry) {
			case 1:
				GlobalVars.resetAlarm(1);
				// Only one alarm stored: nothing follows slot 1, so its own screen is detached.
				if(GlobalVars.ALARM_COUNT > 1){
					GlobalVars.changeEntry(type,1);
					
					GlobalVars.resetAlarm(2);
					if(GlobalVars.ALARM_COUNT > 2){
						GlobalVars.changeEntry(type,2);
						
						GlobalVars.resetAlarm(3);
						prefMainAlarm.removePreference(prefAlarm3);
					}else{
						prefMainAlarm.removePreference(prefAlarm2);
					}
				}else{
					prefMainAlarm.removePreference(prefAlarm1);
				}
				break;
			case 2:
				GlobalVars.resetAlarm(2);
				// With three stored, slot 3 is handled after changeEntry and its screen detached;
				// with two, prefAlarm2 is the highest attached screen.
				if(GlobalVars.ALARM_COUNT > 2){
					GlobalVars.changeEntry(type,2);
					
					GlobalVars.resetAlarm(3);
					prefMainAlarm.removePreference(prefAlarm3);
				}else{
					prefMainAlarm.removePreference(prefAlarm2);
				}
				break;
			// Slot 3 is the last, so no changeEntry call follows it.
			case 3:
				prefMainAlarm.removePreference(prefAlarm3);
				GlobalVars.resetAlarm(3);
				break;
			}
			// Lowered after the switch so the branches above compared against the old count.
			GlobalVars.ALARM_COUNT--;
		} else {
			switch (entry) {
			case 1:
				GlobalVars.resetDevice(1);
				// Device removal follows the same steps as alarms, with resetDevice and
				// DEVICE_COUNT.
				if(GlobalVars.DEVICE_COUNT > 1){
					GlobalVars.changeEntry(type,1);
					
					GlobalVars.resetDevice(2);
					if(GlobalVars.DEVICE_COUNT > 2){
						GlobalVars.changeEntry(type,2);
						
						GlobalVars.resetDevice(3);
						prefMainDevice.removePreference(prefDevice3);
					}else{
						prefMainDevice.removePreference(prefDevice2);
					}
				}else{
					prefMainDevice.removePreference(prefDevice1);
				}
				break;
			case 2:
				GlobalVars.resetDevice(2);
				if(GlobalVars.DEVICE_COUNT > 2){
					GlobalVars.changeEntry(type,2);
					
					GlobalVars.resetDevice(3);
					prefMainDevice.removePreference(prefDevice3);
				}else{
					prefMainDevice.removePreference(prefDevice2);
				}
				break;
			case 3:
				prefMainDevice.removePreference(prefDevice3);
				GlobalVars.resetDevice(3);
				break;
			}
			// Lowered after the switch, matching the alarm branch.
			GlobalVars.DEVICE_COUNT--;
		}
		
		// Persists GlobalVars state, then retitles the rows of both lists from GlobalVars so the
		// remaining screens show their current names.
		GlobalVars.savePrefState();
		
		setTitlesAlarm();
		setTitlesDevice();
		
	}
	
	/**
	 * Sets fixed titles and name summaries on all three alarm screens, attached or not, so a
	 * screen attached later already carries its row text. Prefixing "" makes each summary a
	 * String.
	 */
	private void setTitlesAlarm(){
		prefAlarm1.setTitle(context.getResources().getString(R.string.alarm_system1));
		prefAlarm2.setTitle(context.getResources().getString(R.string.alarm_system2));
		prefAlarm3.setTitle(context.getResources().getString(R.string.alarm_system3));
			
		prefAlarm1.setSummary(""+GlobalVars.DEVICE_NAME_ALARM1);
		prefAlarm2.setSummary(""+GlobalVars.DEVICE_NAME_ALARM2);
		prefAlarm3.setSummary(""+GlobalVars.DEVICE_NAME_ALARM3);
	}
	
	/**
	 * Same for the three device screens, using the device name fields of GlobalVars.
	 */
	private void setTitlesDevice(){
		prefDevice1.setTitle(context.getResources().getString(R.string.device1));
		prefDevice2.setTitle(context.getResources().getString(R.string.device2));
		prefDevice3.setTitle(context.getResources().getString(R.string.device3));
			
		prefDevice1.setSummary(""+GlobalVars.DEVICE_NAME_DEVICE1);
		prefDevice2.setSummary(""+GlobalVars.DEVICE_NAME_DEVICE2);
		prefDevice3.setSummary(""+GlobalVars.DEVICE_NAME_DEVICE3);
	}
	
	/**
	 * Preference.setIcon exists from API 11, hence the guard; on older versions only
	 * setEnabled(false) applies. Any type other than "alarm" acts on the device add screen.
	 */
	@SuppressLint("NewApi")
	private void removeAddButton(String type){
		if(type.equals("alarm")){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefAddAlarm.setIcon(R.drawable.add_icon_disabled);
			}
			prefAddAlarm.setEnabled(false);
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefAddDevice.setIcon(R.drawable.add_icon_disabled);
			}
			prefAddDevice.setEnabled(false);
		}
	}
	
	/**
	 * Reverse of removeAddButton: restores the normal icon on API 11 and later and enables the add
	 * screen.
	 */
	@SuppressLint("NewApi")
	private void showAddButton(String type){
		if(type.equals("alarm")){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefAddAlarm.setIcon(R.drawable.add_icon);
			}
			prefAddAlarm.setEnabled(true);
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				prefAddDevice.setIcon(R.drawable.add_icon);
			}
			prefAddDevice.setEnabled(true);
		}
	}
	
	/**
	 * Persists state and writes appInFront false to GlobalVars.prefs with commit, which blocks
	 * until written. The change listener is dropped so no summaries are updated while hidden;
	 * onResume adds it back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GlobalVars.savePrefState();
		GlobalVars.prefs.edit().putBoolean("appInFront",false).commit();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Runs after onPause, so its save and unregister repeat work already done there.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GlobalVars.savePrefState();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	
	/**
	 * Re-registers the listener dropped in onPause and commits appInFront true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		GlobalVars.prefs.edit().putBoolean("appInFront",true).commit();
	}

	/**
	 * The home-as-up arrow enabled in onCreate leads to goBack; every item is reported handled by
	 * returning true.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch(item.getItemId()){
			case android.R.id.home:
				goBack();
				break;
		}
		
		return true;
	}

	/**
	 * Back runs goBack, which finishes this activity and starts MainActivity; super.onKeyDown
	 * still runs for every key, back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the static MainActivity.SHOW_IMG to 1 before starting MainActivity, so the value is in
	 * place when that activity starts.
	 */
	public void goBack(){
		this.finish();
		Intent refresh = new Intent(this, MainActivity.class);
		MainActivity.SHOW_IMG = 1;
		this.startActivity(refresh);
	}
	
	/**
	 * Android calls this only for configuration changes the manifest declares as handled; here it
	 * adds nothing to the default.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies one slot's field summaries into GlobalVars and persists them. It does no validation
	 * of its own; the save buttons check for empty fields first. An entry outside 1 to 3 reads
	 * slot 1's fields but still passes that entry number on to setAlarmValues or setDeviceValues.
	 */
	private void saveValues(String type, int entry) {
		EditTextPreference deviceName;
		EditTextPreference phone;
		EditTextPreference commandArming;
		EditTextPreference commandDisarming;
		EditTextPreference commandPartlyArming;
		EditTextPreference commandAlertOff;
		EditTextPreference commandStatus;
		EditTextPreference commandDeviceOn;
		EditTextPreference commandDeviceOff;

		if (type.equals("alarm")) {
			switch (entry) {
			case 1:
				deviceName = deviceNameAlarm1;
				phone = phoneAlarm1;
				commandArming = commandArmingAlarm1;
				commandDisarming = commandDisarmingAlarm1;
				commandPartlyArming = commandPartlyArmingAlarm1;
				commandAlertOff = commandAlertOffAlarm1;
				commandStatus = commandStatusAlarm1;
				break;
			case 2:
				deviceName = deviceNameAlarm2;
				phone = phoneAlarm2;
				commandArming = commandArmingAlarm2;
				commandDisarming = commandDisarmingAlarm2;
				commandPartlyArming = commandPartlyArmingAlarm2;
				commandAlertOff = commandAlertOffAlarm2;
				commandStatus = commandStatusAlarm2;
				break;
			case 3:
				deviceName = deviceNameAlarm3;
				phone = phoneAlarm3;
				commandArming = commandArmingAlarm3;
				commandDisarming = commandDisarmingAlarm3;
				commandPartlyArming = commandPartlyArmingAlarm3;
				commandAlertOff = commandAlertOffAlarm3;
				commandStatus = commandStatusAlarm3;
				break;
			default:
				deviceName = deviceNameAlarm1;
				phone = phoneAlarm1;
				commandArming = commandArmingAlarm1;
				commandDisarming = commandDisarmingAlarm1;
				commandPartlyArming = commandPartlyArmingAlarm1;
				commandAlertOff = commandAlertOffAlarm1;
				commandStatus = commandStatusAlarm1;
				break;
			}

			String inputDeviceName = "" + deviceName.getSummary();
			String inputPhoneAlarm = "" + phone.getSummary();
			String inputCommandArming = "" + commandArming.getSummary();
			String inputCommandDisarming = "" + commandDisarming.getSummary();
			String inputCommandPartlyArming = "" + commandPartlyArming.getSummary();
			String inputCommandAlertOff = "" + commandAlertOff.getSummary();
			String inputCommandStatus = "" + commandStatus.getSummary();

			// Stores all seven alarm values under the given slot in one call.
			GlobalVars.setAlarmValues(entry, inputDeviceName, inputPhoneAlarm, inputCommandArming, inputCommandDisarming,
					inputCommandPartlyArming,inputCommandAlertOff,inputCommandStatus);
		} else {
			switch (entry) {
			case 1:
				deviceName = deviceNameDevice1;
				phone = phoneDevice1;
				commandDeviceOn = commandDeviceOnDevice1;
				commandDeviceOff = commandDeviceOffDevice1;
				break;
			case 2:
				deviceName = deviceNameDevice2;
				phone = phoneDevice2;
				commandDeviceOn = commandDeviceOnDevice2;
				commandDeviceOff = commandDeviceOffDevice2;
				break;
			case 3:
				deviceName = deviceNameDevice3;
				phone = phoneDevice3;
				commandDeviceOn = commandDeviceOnDevice3;
				commandDeviceOff = commandDeviceOffDevice3;
				break;
			default:
				deviceName = deviceNameDevice1;
				phone = phoneDevice1;
				commandDeviceOn = commandDeviceOnDevice1;
				commandDeviceOff = commandDeviceOffDevice1;
				break;
			}

			String inputDeviceName = "" + deviceName.getSummary();
			String inputPhoneDevice = "" + phone.getSummary();
			String inputCommandDeviceOn = "" + commandDeviceOn.getSummary();
			String inputCommandDeviceOff = "" + commandDeviceOff.getSummary();

			// Stores the four device values under the given slot.
			GlobalVars.setDeviceValues(entry, inputDeviceName, inputPhoneDevice, inputCommandDeviceOn,
					inputCommandDeviceOff);

		}
		
		// Persists after either branch, so a saved edit survives even if onPause never runs.
		GlobalVars.savePrefState();
	}
	
	/**
	 * Maps type and action to a string. "changed" uses the same string for both types; an action
	 * other than the three leaves the text empty, and the empty toast is still shown.
	 */
	private void showToast(String type, String action){

		String toastText = "";
				
		if(type.equals("alarm")){
			if(action.equals("changed")){
				toastText = context.getResources().getString(R.string.changedSaved);
			}else if(action.equals("added")){
				toastText = context.getResources().getString(R.string.addedSavedAlarm);
			}else if(action.equals("removed")){
				toastText = context.getResources().getString(R.string.removedSavedAlarm);
			}
		} else {
			if(action.equals("changed")){
				toastText = context.getResources().getString(R.string.changedSaved);
			}else if(action.equals("added")){
				toastText = context.getResources().getString(R.string.addedSavedDevice);
			}else if(action.equals("removed")){
				toastText = context.getResources().getString(R.string.removedSavedDevice);
			}
		}
		
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}

	// Moves the cursor to the end of the text when an edit dialog opens
	class CursorToEndListener implements OnPreferenceClickListener {

		/**
		 * Runs once the edit dialog shows the current text, so setSelection puts the cursor after
		 * it, at index 5 for the text "Alarm". Returning true ends the click handling here.
		 */
		@Override
		public boolean onPreferenceClick(Preference pref) {
			EditTextPreference et = (EditTextPreference) pref;
			et.getEditText().setSelection(et.getText().length());
			return true;
		}
	}

	/**
	 * Called for each key written to the preferences while registered. findPreference returns null
	 * for keys with no preference in this hierarchy, which fails both instanceof checks, so such
	 * writes are ignored.
	 */
	@SuppressLint("NewApi")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		Preference pref = findPreference(key);

		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			String newText = etp.getText();
			
			// Only text other than "" or a single space is copied into the summary. An emptied
			// field gets an empty summary, which the save and add buttons report as incomplete,
			// as they validate and store summaries rather than getText().
			if(!newText.equals("") && !newText.equals(" ")){
				// For a name key the list rows are refreshed, but they read GlobalVars names, so
				// an unsaved edit shows in this field's summary and reaches the row only after a
				// save.
				pref.setSummary(newText);
	
				if (key.equals("device_name_alarm1")||key.equals("device_name_alarm2")||key.equals("device_name_alarm3")){
					setTitlesAlarm();
				}else{
					if(key.equals("device_name_device1")||key.equals("device_name_device2")||key.equals("device_name_device3")){
						setTitlesDevice();
					}
				}
			} else {
				// Text that is empty or a single space clears the summary; the stored text itself
				// is left as entered.
				pref.setSummary("");
			}

		} else if (pref instanceof ListPreference) {
			ListPreference lp = (ListPreference) pref;
			// A ListPreference shows the label of the chosen entry, not the stored value.
			pref.setSummary(lp.getEntry());
		}

	}
}
