/*
 * Runs the app's main screen, which sends configured SMS commands to up to three alarm systems and
 * up to three switchable devices. On start it may show a splash image, then reads alarm_count,
 * device_count, last_view and show_setup from the shared preferences held in GlobalVars.prefs and
 * decides which panel, spinners and titles to show, or overlays a multi-step setup wizard. Each
 * command button asks for confirmation, looks up the phone number and command text cached in
 * GlobalVars, writes a log entry, shows a short progress dialog and sends the SMS. Wizard steps
 * slide frames in and out with animations and use delayed Handler posts to hide the outgoing
 * frame; the last step stores the new entry through GlobalVars, switches show_setup off and
 * rebuilds the layout. GlobalVars.prefs must be assigned in onCreate before setLayout or any click
 * handler reads it.
 */
package com.obrirex.amgcontroller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Also listens to the main spinner, where position 0 shows the alarm panel and position 1 shows
 * the device panel.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity
		implements AdapterView.OnItemSelectedListener {

	/**
	 * Set to the current instance in onCreate; the static sendSMS and the delayed toasts and log
	 * writes use it as their Context.
	 */
	private static Context context;
	/**
	 * Action names wrapped in the "sent" and "delivered" PendingIntents that sendSMS passes to
	 * SmsManager.
	 */
	private static String SENT = "SMS_SENT";
	private static String DELIVERED = "SMS_DELIVERED";
	
	/**
	 * With 0, checkShowImg plays the splash image; any other value skips the splash once and is
	 * reset to 0. It is public and static, so it can be set before this activity is created.
	 */
	public static int SHOW_IMG = 0;

	/**
	 * Copied from the "firstrun" preference, which defaults to true, so a fresh install starts
	 * with the wizard and the preference reset block at the end of onCreate.
	 */
	public boolean ISFIRSTRUN;
	/**
	 * Loaded once in onCreate and reused for every wizard slide, the splash exit and the fade-in
	 * of the main layout.
	 */
	Animation animationHide;
	Animation animationPushBottomOut;
	Animation animationPushLeftIn;
	Animation animationPushLeftOut;
	Animation animationPushRightIn;
	Animation animationPushRightOut;
	Animation animationPushTopIn;
	Animation animationShow;
	private Spinner mainSpinner;
	private RelativeLayout mainSpinnerFrame;
	private ArrayAdapter<CharSequence> mainAdapter;
	private Spinner deviceSpinner;
	private ArrayAdapter<String> deviceAdapter;
	private RelativeLayout deviceSpinnerFrame;
	private RelativeLayout layoutMain;
	private LinearLayout layoutAlarm;
	private LinearLayout layoutDevice;
	private FrameLayout setupFrame1;
	private FrameLayout setupFrame2;
	private FrameLayout setupFrame3;
	private FrameLayout setupFrame4a;
	private FrameLayout setupFrame4b;
	private FrameLayout setupFrame5a;
	private FrameLayout setupFrame5b;
	private ScrollView setupScroll1;
	private ScrollView setupScroll2;
	private ScrollView setupScroll3;
	private ScrollView setupScroll4a;
	private ScrollView setupScroll4b;
	private ScrollView setupScroll5a;
	private ScrollView setupScroll5b;
	private Button setupBack1;
	private Button setupBack2;
	private Button setupBack3;
	private Button setupBack4a;
	private Button setupBack4b;
	private Button setupBack5a;
	private Button setupBack5b;
	private Button setupNext1;
	private Button setupNext2;
	private Button setupNext3;
	private Button setupNext4a;
	private Button setupNext4b;
	private Button setupNext5a;
	private Button setupNext5b;
	private EditText inputDeviceName;
	private EditText inputPhone;
	private EditText inputCommandArming;
	private EditText inputCommandDisarming;
	private EditText inputCommandPartlyArming;
	private EditText inputCommandAlertOff;
	private EditText inputCommandStatus;
	private EditText inputCommandDeviceOn;
	private EditText inputCommandDeviceOff;
	private LinearLayout colDevice1;
	private LinearLayout colDevice2;
	private LinearLayout colDevice3;
	private LinearLayout rowAlarm1;
	private LinearLayout rowAlarm2;
	private TextView borderCol1;
	private TextView borderCol2;
	private TextView titleMainAlarm;
	private TextView titleMainDevice;
	private TextView alarmPlaceholder;
	private TextView titleNoDevices;
	private TextView setupDesc3;
	private TextView summaryDeviceNameAlarm;
	private TextView summaryPhoneAlarm;
	private TextView summaryCommandArming;
	private TextView summaryCommandDisarming;
	private TextView summaryCommandPartlyArming;
	private TextView summaryCommandAlertOff;
	private TextView summaryCommandStatus;
	private TextView summaryDeviceNameDevice;
	private TextView summaryPhoneDevice;
	private TextView summaryCommandDeviceOn;
	private TextView summaryCommandDeviceOff;
	private RadioButton radioAlarm;
	private RadioButton radioDevice;
	protected Dialog mSplashDialog;
	private InputMethodManager imm;
	private Vibrator vib;
	private ActionBar actionBar;
	TelephonyManager telMgr;
	private ProgressDialog progressDialog;
	private Button buttonArming;
	private Button buttonDisarming;
	private Button buttonPartArming;
	private Button buttonAlertOff;
	private Button buttonStatus;
	private Button buttonSettingsAlarm;
	private Button buttonLogAlarm;
	private Button buttonDevice1;
	private Button buttonDevice1Off;
	private Button buttonDevice2;
	private Button buttonDevice2Off;
	private Button buttonDevice3;
	private Button buttonDevice3Off;
	private Button buttonSettingsDevice;
	private Button buttonLogDevice;
	private TextView buttonArmingText;
	private TextView buttonDisarmingText;
	private TextView buttonPartArmingText;
	private TextView buttonAlertText;
	private TextView buttonStatusText;
	private TextView buttonSettingsAlarmText;
	private TextView buttonLogAlarmText;
	private TextView buttonDevice1Text;
	private TextView buttonDevice1OffText;
	private TextView buttonDevice2Text;
	private TextView buttonDevice2OffText;
	private TextView buttonDevice3Text;
	private TextView buttonDevice3OffText;
	private TextView buttonSettingsDeviceText;
	private TextView buttonLogDeviceText;
	/**
	 * Parallel lists rebuilt by openLog on each call; index i of each list holds the date, time
	 * and action stored under logD i, logT i and logA i.
	 */
	ArrayList<String> logDate = new ArrayList<String>();
	ArrayList<String> logTime = new ArrayList<String>();
	ArrayList<String> logAction = new ArrayList<String>();
	private ImageView startImage;
	private View activityRootView;
	/**
	 * Height of the root view with no keyboard, used as the baseline for keyboard detection; stays
	 * 0 until measured after the splash or set in onConfigurationChanged.
	 */
	private int rootHeight = 0;
	/**
	 * Written by the global layout listener and read by hideKeyboard, so the keyboard is only
	 * toggled when it appears to be open.
	 */
	private boolean keyboardShown = false;
	/**
	 * 1 for landscape and 0 for portrait, set in onCreate and onConfigurationChanged.
	 */
	private int orient = 0;
	/**
	 * Starts false and is only set by checkSIM, which runs after the splash delay. Until then
	 * every command button shows the no-SIM dialog.
	 */
	private boolean simAvailable;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Wires the whole screen in one pass: it loads preferences, queues the splash, finds and
		// hides every panel, attaches the listeners, fills the spinners and then calls setLayout.
		super.onCreate(savedInstanceState);
		
		// A boolean resource can lock the screen to portrait, for example on layouts that only fit
		// that way.
		if (getResources().getBoolean(R.bool.portrait_only)) {
	        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		
		setContentView(R.layout.activity_main);
		
		// Assigned before any listener or delayed post can use the static context.
		context = this;
		
		// The action bar only exists from Honeycomb on; on older releases actionBar stays null and
		// checkShowImg guards every use with the same version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
		}
		startImage = (ImageView)findViewById(R.id.startImage);

		vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Must run before checkShowImg, setLayout and every handler, since all of them read
		// GlobalVars.prefs; setDefaultValues with false applies the XML defaults only if they were
		// never applied before.
		GlobalVars.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// The runnables this queues read activityRootView and the animations, which are assigned
		// further down; they run on the main looper only after onCreate has returned, so those
		// fields are set by then.
		checkShowImg();
		
		// Only landscape and portrait change orient; any other value leaves it at its initial 0.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orient = 1;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			orient = 0;
		}
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		activityRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		// Compares the remembered full height with the current root height. For example rootHeight
		// 1800 and a root view of 1100 gives 700, above 250, so the keyboard counts as shown.
		// While rootHeight is still 0 the difference is negative and the flag stays false.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A root view noticeably shorter than the screen means the soft keyboard is open
				int heightDiff = rootHeight - activityRootView.getHeight();

				if (heightDiff > 250) {
					keyboardShown = true;
				} else {
					keyboardShown = false;
				}
			}
		});

		animationHide = AnimationUtils.loadAnimation(this, R.layout.animation_hide);
		animationShow = AnimationUtils.loadAnimation(this, R.layout.animation_show);
		animationPushLeftIn = AnimationUtils.loadAnimation(this, R.layout.push_left_in);
		animationPushLeftOut = AnimationUtils.loadAnimation(this, R.layout.push_left_out);
		animationPushRightIn = AnimationUtils.loadAnimation(this, R.layout.push_right_in);
		animationPushRightOut = AnimationUtils.loadAnimation(this, R.layout.push_right_out);
		animationPushTopIn = AnimationUtils.loadAnimation(this, R.layout.push_top_in);
		animationPushBottomOut = AnimationUtils.loadAnimation(this, R.layout.push_bottom_out);
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		layoutAlarm = (LinearLayout) findViewById(R.id.layoutAlarm);
		layoutDevice = (LinearLayout) findViewById(R.id.layoutDevice);
		// Every panel, frame and title starts hidden so that setLayout alone decides what becomes
		// visible.
		layoutAlarm.setVisibility(View.GONE);
		layoutDevice.setVisibility(View.GONE);
		setupFrame1 = (FrameLayout) findViewById(R.id.setupFrame1);
		setupFrame2 = (FrameLayout) findViewById(R.id.setupFrame2);
		setupFrame3 = (FrameLayout) findViewById(R.id.setupFrame3);
		setupFrame4a = (FrameLayout) findViewById(R.id.setupFrame4a);
		setupFrame4b = (FrameLayout) findViewById(R.id.setupFrame4b);
		setupFrame5a = (FrameLayout) findViewById(R.id.setupFrame5a);
		setupFrame5b = (FrameLayout) findViewById(R.id.setupFrame5b);
		setupFrame1.setVisibility(View.GONE);
		setupFrame2.setVisibility(View.GONE);
		setupFrame3.setVisibility(View.GONE);
		setupFrame4a.setVisibility(View.GONE);
		setupFrame4b.setVisibility(View.GONE);
		setupFrame5a.setVisibility(View.GONE);
		setupFrame5b.setVisibility(View.GONE);
		setupBack1 = (Button) findViewById(R.id.buttonCancel1);
		setupBack2 = (Button) findViewById(R.id.buttonCancel2);
		setupBack3 = (Button) findViewById(R.id.buttonCancel3);
		setupBack4a = (Button) findViewById(R.id.buttonCancel4a);
		setupBack4b = (Button) findViewById(R.id.buttonCancel4b);
		setupBack5a = (Button) findViewById(R.id.buttonCancel5a);
		setupBack5b = (Button) findViewById(R.id.buttonCancel5b);
		setupNext1 = (Button) findViewById(R.id.buttonNext1);
		setupNext2 = (Button) findViewById(R.id.buttonNext2);
		setupNext3 = (Button) findViewById(R.id.buttonNext3);
		setupNext4a = (Button) findViewById(R.id.buttonNext4a);
		setupNext4b = (Button) findViewById(R.id.buttonNext4b);
		setupNext5a = (Button) findViewById(R.id.buttonNext5a);
		setupNext5b = (Button) findViewById(R.id.buttonNext5b);
		setupDesc3 = (TextView) findViewById(R.id.setupDesc3);
		summaryDeviceNameAlarm = (TextView) findViewById(R.id.summaryDeviceNameAlarm);
		summaryDeviceNameDevice = (TextView) findViewById(R.id.summaryDeviceNameDevice);
		summaryPhoneAlarm = (TextView) findViewById(R.id.summaryPhoneNumberAlarm);
		summaryPhoneDevice = (TextView) findViewById(R.id.summaryPhoneNumberDevice);
		summaryCommandArming = (TextView) findViewById(R.id.summaryCommandArming);
		summaryCommandDisarming = (TextView) findViewById(R.id.summaryCommandDisarming);
		summaryCommandPartlyArming = (TextView) findViewById(R.id.summaryCommandPartlyArming);
		summaryCommandAlertOff = (TextView) findViewById(R.id.summaryCommandAlertOff);
		summaryCommandStatus = (TextView) findViewById(R.id.summaryCommandStatus);
		summaryCommandDeviceOn = (TextView) findViewById(R.id.summaryCommandDeviceOn);
		summaryCommandDeviceOff = (TextView) findViewById(R.id.summaryCommandDeviceOff);
		radioAlarm = (RadioButton) findViewById(R.id.radioButtonAlarm);
		radioDevice = (RadioButton) findViewById(R.id.radioButtonDevice);
		setupScroll1 = (ScrollView) findViewById(R.id.setupScroll1);
		setupScroll2 = (ScrollView) findViewById(R.id.setupScroll2);
		setupScroll3 = (ScrollView) findViewById(R.id.setupScroll3);
		setupScroll4a = (ScrollView) findViewById(R.id.setupScroll4a);
		setupScroll4b = (ScrollView) findViewById(R.id.setupScroll4b);
		setupScroll5a = (ScrollView) findViewById(R.id.setupScroll5a);
		setupScroll5b = (ScrollView) findViewById(R.id.setupScroll5b);
		inputDeviceName = (EditText) findViewById(R.id.inputName);
		inputPhone = (EditText) findViewById(R.id.inputPhone);
		inputCommandArming = (EditText) findViewById(R.id.inputCommandArming);
		inputCommandDisarming = (EditText) findViewById(R.id.inputCommandDisarming);
		inputCommandPartlyArming = (EditText) findViewById(R.id.inputCommandPartlyArming);
		inputCommandAlertOff = (EditText) findViewById(R.id.inputCommandAlertOff);
		inputCommandStatus = (EditText) findViewById(R.id.inputCommandStatus);
		inputCommandDeviceOn = (EditText) findViewById(R.id.inputCommandDeviceOn);
		inputCommandDeviceOff = (EditText) findViewById(R.id.inputCommandDeviceOff);
		// Next on step 1 always works, step 2 waits for a radio choice, steps 3 and 4 wait for
		// their fields, and both summary steps can always be confirmed.
		setupNext1.setEnabled(true);
		setupNext2.setEnabled(false);
		setupNext3.setEnabled(false);
		setupNext4a.setEnabled(false);
		setupNext4b.setEnabled(false);
		setupNext5a.setEnabled(true);
		setupNext5b.setEnabled(true);
		radioAlarm.setChecked(false);
		radioDevice.setChecked(false);

		// Every edit re-runs the step 3 check, so Next is enabled only while both the name and the
		// phone field are non-empty.
		inputDeviceName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(3);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(3);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// All seven command fields run the step 4 check, which tests the alarm fields or the
		// device fields depending on the radio choice.
		inputCommandArming.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandDisarming.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandPartlyArming.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandAlertOff.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandStatus.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandDeviceOn.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputCommandDeviceOff.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setupCheckNext(4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each back button passes its step number; the a and b variants of steps 4 and 5 share a
		// number because setupBack picks the frame from the radio state.
		setupBack1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(1);
			}
		});

		setupBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(2);
			}
		});

		setupBack3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(3);
			}
		});

		setupBack4a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(4);
			}
		});

		setupBack4b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(4);
			}
		});

		setupBack5a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(5);
			}
		});

		setupBack5b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupBack(5);
			}
		});

		// The next buttons mirror the back buttons: setupNext also chooses between the a and b
		// frames from the radio state.
		setupNext1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(1);
			}
		});

		setupNext2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(2);
			}
		});

		setupNext3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(3);
			}
		});

		setupNext4a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(4);
			}
		});

		setupNext4b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(4);
			}
		});

		setupNext5a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(5);
			}
		});

		setupNext5b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupNext(5);
			}
		});

		// Both radios go through setupRadio, which unchecks the other one and enables Next on step
		// 2.
		radioAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupRadio("alarm");
			}
		});

		radioDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				setupRadio("device");
			}
		});

		mainSpinner = (Spinner) findViewById(R.id.mainSpinner);
		// The order of R.array.spinner_array must match onItemSelected, where position 0 is the
		// alarm panel and 1 is the device panel.
		mainAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_array,
				R.layout.spinner_item);
		mainAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mainSpinner.setAdapter(mainAdapter);
		mainSpinner.setOnItemSelectedListener(this);

		// The alarm list is built only here from alarm_count. A count of 0 gives one placeholder
		// entry, and a count above 3 matches no case and leaves the list empty. Position k maps to
		// alarm k+1 in doAction, and the wizard's final step adds new alarms to this adapter while
		// the screen is open.
		ArrayList<String> arrayDevices = new ArrayList<String>();

		switch (GlobalVars.prefs.getInt("alarm_count", 0)) {
			case 0:
				arrayDevices.add(getResources().getString(R.string.noDevicesFound));
				break;
			case 1:
				arrayDevices.add(getResources().getString(R.string.alarm_system1));
				break;
			case 2:
				arrayDevices.add(getResources().getString(R.string.alarm_system1));
				arrayDevices.add(getResources().getString(R.string.alarm_system2));
				break;
			case 3:
				arrayDevices.add(getResources().getString(R.string.alarm_system1));
				arrayDevices.add(getResources().getString(R.string.alarm_system2));
				arrayDevices.add(getResources().getString(R.string.alarm_system3));
				break;
		}
		deviceSpinner = (Spinner) findViewById(R.id.deviceSpinner);
		deviceAdapter = new ArrayAdapter<String>(this, 
				R.layout.spinner_small_item,
				arrayDevices);
		deviceAdapter.setDropDownViewResource(R.layout.spinner_small_dropdown_item);
		deviceSpinner.setAdapter(deviceAdapter);

		mainSpinnerFrame = (RelativeLayout) findViewById(R.id.mainSpinnerFrame);
		deviceSpinnerFrame = (RelativeLayout) findViewById(R.id.deviceSpinnerFrame);
		titleMainAlarm = (TextView) findViewById(R.id.titleMainAlarm);
		titleMainDevice = (TextView) findViewById(R.id.titleMainDevice);
		alarmPlaceholder = (TextView) findViewById(R.id.alarmPlaceholder);
		titleNoDevices = (TextView) findViewById(R.id.titleNoDevices);
		rowAlarm1 = (LinearLayout) findViewById(R.id.rowAlarm1);
		rowAlarm2 = (LinearLayout) findViewById(R.id.rowAlarm2);
		mainSpinnerFrame.setVisibility(View.GONE);
		deviceSpinnerFrame.setVisibility(View.GONE);
		titleMainAlarm.setVisibility(View.GONE);
		titleMainDevice.setVisibility(View.GONE);
		alarmPlaceholder.setVisibility(View.GONE);
		titleNoDevices.setVisibility(View.GONE);
		rowAlarm1.setVisibility(View.GONE);
		rowAlarm2.setVisibility(View.GONE);
		colDevice1 = (LinearLayout) findViewById(R.id.colDevice1);
		colDevice2 = (LinearLayout) findViewById(R.id.colDevice2);
		colDevice3 = (LinearLayout) findViewById(R.id.colDevice3);
		borderCol1 = (TextView) findViewById(R.id.borderCol1);
		borderCol2 = (TextView) findViewById(R.id.borderCol2);
		colDevice1.setVisibility(View.GONE);
		colDevice2.setVisibility(View.GONE);
		colDevice3.setVisibility(View.GONE);
		borderCol1.setVisibility(View.GONE);
		borderCol2.setVisibility(View.GONE);

		buttonSettingsAlarm = (Button) findViewById(R.id.buttonSettingsAlarm);
		buttonLogAlarm = (Button) findViewById(R.id.buttonLogAlarm);
		buttonSettingsDevice = (Button) findViewById(R.id.buttonSettingsDevice);
		buttonLogDevice = (Button) findViewById(R.id.buttonLogDevice);
		buttonSettingsAlarmText = (TextView) findViewById(R.id.buttonSettingsAlarmText);
		buttonLogAlarmText = (TextView) findViewById(R.id.buttonLogAlarmText);
		buttonSettingsDeviceText = (TextView) findViewById(R.id.buttonSettingsDeviceText);
		buttonLogDeviceText = (TextView) findViewById(R.id.buttonLogDeviceText);

		buttonArming = (Button) findViewById(R.id.buttonArming);
		buttonDisarming = (Button) findViewById(R.id.buttonDisarming);
		buttonPartArming = (Button) findViewById(R.id.buttonPartArming);
		buttonAlertOff = (Button) findViewById(R.id.buttonAlertOff);
		buttonStatus = (Button) findViewById(R.id.buttonStatus);
		buttonDevice1 = (Button) findViewById(R.id.buttonDevice1);
		buttonDevice1Off = (Button) findViewById(R.id.buttonDevice1Off);
		buttonDevice2 = (Button) findViewById(R.id.buttonDevice2);
		buttonDevice2Off = (Button) findViewById(R.id.buttonDevice2Off);
		buttonDevice3 = (Button) findViewById(R.id.buttonDevice3);
		buttonDevice3Off = (Button) findViewById(R.id.buttonDevice3Off);
		buttonArmingText = (TextView) findViewById(R.id.buttonArmingText);
		buttonDisarmingText = (TextView) findViewById(R.id.buttonDisarmingText);
		buttonPartArmingText = (TextView) findViewById(R.id.buttonPartArmingText);
		buttonAlertText = (TextView) findViewById(R.id.buttonAlertText);
		buttonStatusText = (TextView) findViewById(R.id.buttonStatusText);
		buttonDevice1Text = (TextView) findViewById(R.id.buttonDevice1Text);
		buttonDevice1OffText = (TextView) findViewById(R.id.buttonDevice1OffText);
		buttonDevice2Text = (TextView) findViewById(R.id.buttonDevice2Text);
		buttonDevice2OffText = (TextView) findViewById(R.id.buttonDevice2OffText);
		buttonDevice3Text = (TextView) findViewById(R.id.buttonDevice3Text);
		buttonDevice3OffText = (TextView) findViewById(R.id.buttonDevice3OffText);

		// Setting show_setup here makes setLayout open the wizard on the first launch.
		ISFIRSTRUN = GlobalVars.prefs.getBoolean("firstrun", true);

		if (ISFIRSTRUN == true) {
			GlobalVars.prefs.edit().putBoolean("show_setup", true).commit();
		}
		
		// Runs before the first-run block below writes its defaults, so on a first launch every
		// count read inside it falls back to 0 and the no-devices layout plus the wizard are
		// shown.
		setLayout();

		buttonSettingsAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				openSettings();
			}
		});

		buttonLogAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				openLog();
			}
		});

		buttonSettingsDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				openSettings();
			}
		});

		buttonLogDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				openLog();
			}
		});

		// Alarm buttons use the in-memory GlobalVars.ALARM_COUNT and do nothing but vibrate while
		// no alarm is configured. With an alarm present they ask for confirmation only if a SIM
		// was found.
		buttonArming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(GlobalVars.ALARM_COUNT > 0) {
					if(simAvailable) {
						alertAsk("arming");
					} else {
						showNoSIMDialog();
					}
				}
			}
		});

		buttonDisarming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(GlobalVars.ALARM_COUNT > 0) {
					if(simAvailable) {
						alertAsk("disarming");
					} else {
						showNoSIMDialog();
					}
				}
			}
		});

		buttonPartArming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(GlobalVars.ALARM_COUNT > 0) {
					if(simAvailable) {
						alertAsk("partly_arming");
					} else {
						showNoSIMDialog();
					}
				}
			}
		});

		buttonAlertOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(GlobalVars.ALARM_COUNT > 0) {
					if(simAvailable) {
						alertAsk("alert_off");
					} else {
						showNoSIMDialog();
					}
				}
			}
		});

		buttonStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(GlobalVars.ALARM_COUNT > 0) {
					if(simAvailable) {
						alertAsk("status");
					} else {
						showNoSIMDialog();
					}
				}
			}
		});

		// Device buttons do not check a count, because their columns are only made visible by
		// setDevices when enough devices exist.
		buttonDevice1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device1");
				} else {
					showNoSIMDialog();
				}
			}
		});

		buttonDevice1Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device1_off");
				} else {
					showNoSIMDialog();
				}
			}
		});

		buttonDevice2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device2");
				} else {
					showNoSIMDialog();
				}
			}
		});

		buttonDevice2Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device2_off");
				} else {
					showNoSIMDialog();
				}
			}
		});

		buttonDevice3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device3");
				} else {
					showNoSIMDialog();
				}
			}
		});

		buttonDevice3Off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vib.vibrate(10);
				if(simAvailable) {
					alertAsk("device3_off");
				} else {
					showNoSIMDialog();
				}
			}
		});
		
		// Resets every stored alarm and device slot, the counts and last_view, each in its own
		// commit, and marks the app as being in front. firstrun is set to false first, so this
		// runs only once per installation.
		if (ISFIRSTRUN == true) {
			GlobalVars.prefs.edit().putBoolean("firstrun", false).commit();
			GlobalVars.prefs.edit().putInt("alarm_count", 0).commit();
			GlobalVars.prefs.edit().putInt("device_count", 0).commit();
			GlobalVars.prefs.edit().putInt("last_view", 0).commit();
			GlobalVars.prefs.edit().putString("device_name_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("device_name_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("device_name_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("phone_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("phone_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("phone_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("command_arming_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("command_arming_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("command_arming_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("command_disarming_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("command_disarming_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("command_disarming_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("command_partly_arming_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("command_partly_arming_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("command_partly_arming_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("command_alert_off_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("command_alert_off_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("command_alert_off_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("command_status_alarm1", "").commit();
			GlobalVars.prefs.edit().putString("command_status_alarm2", "").commit();
			GlobalVars.prefs.edit().putString("command_status_alarm3", "").commit();
			GlobalVars.prefs.edit().putString("device_name_device1", "").commit();
			GlobalVars.prefs.edit().putString("device_name_device2", "").commit();
			GlobalVars.prefs.edit().putString("device_name_device3", "").commit();
			GlobalVars.prefs.edit().putString("phone_device1", "").commit();
			GlobalVars.prefs.edit().putString("phone_device2", "").commit();
			GlobalVars.prefs.edit().putString("phone_device3", "").commit();
			GlobalVars.prefs.edit().putString("command_device_on_device1", "").commit();
			GlobalVars.prefs.edit().putString("command_device_on_device2", "").commit();
			GlobalVars.prefs.edit().putString("command_device_on_device3", "").commit();
			GlobalVars.prefs.edit().putString("command_device_off_device1", "").commit();
			GlobalVars.prefs.edit().putString("command_device_off_device2", "").commit();
			GlobalVars.prefs.edit().putString("command_device_off_device3", "").commit();
			GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();
		}
	}

	/**
	 * Reloads the values cached in GlobalVars from preferences before anything uses them, then
	 * marks the app as in front and shows any status dialog left pending in preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GlobalVars.getPrefState();
		GlobalVars.prefs.edit().putBoolean("appInFront", true).commit();
		checkStatus();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the flag is already false by the time the activity
		// leaves the foreground.
		GlobalVars.prefs.edit().putBoolean("appInFront", false).commit();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the activity declares it handles
		// itself; otherwise the activity is recreated and onCreate runs again.
		int orientation = getResources().getConfiguration().orientation;
		Point size = new Point();
		
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(size);
		
		// Takes the full display size as the new baseline, picking the shorter side in landscape
		// and the longer side in portrait. For example, a 1920x1080 display gives rootHeight 1080
		// in landscape and 1920 in portrait, whichever way round getSize reports the sides.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orient = 1;
			if (size.x > size.y) {
				rootHeight = size.y;
			} else {
				rootHeight = size.x;
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			orient = 0;
			if (size.x > size.y) {
				rootHeight = size.x;
			} else {
				rootHeight = size.y;
			}
		}
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Maps a button key to the confirmation dialog title. The three devices share the same on and
	 * off titles, and any unknown key gets the generic information title.
	 */
	private String getInfoTitle(String button) {
		String iTitle;
		if (button.equals("arming")) {
			iTitle = getResources().getString(R.string.arming_text);
		} else if (button.equals("disarming")) {
			iTitle = getResources().getString(R.string.disarming_text);
		} else if (button.equals("partly_arming")) {
			iTitle = getResources().getString(R.string.partly_arming_text);
		} else if (button.equals("alert_off")) {
			iTitle = getResources().getString(R.string.alert_off_text);
		} else if (button.equals("status")) {
			iTitle = getResources().getString(R.string.status_text);
		} else if (button.equals("device1")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
		} else if (button.equals("device1_off")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
		} else if (button.equals("device2")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
		} else if (button.equals("device2_off")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
		} else if (button.equals("device3")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
		} else if (button.equals("device3_off")) {
			iTitle = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
		} else {
			iTitle = getResources().getString(R.string.information);
		}

		return iTitle;
	}

	/**
	 * Builds the confirmation message. Device keys add the stored device name in quotes, so
	 * "device2" gives the device2 label, then the quoted name from GlobalVars.DEVICE_NAME_DEVICE2,
	 * then the "turn on" text. Unknown keys get the generic information text.
	 */
	private String getInfoText(String button) {
		String iText;
		if (button.equals("arming")) {
			iText = getResources().getString(R.string.info_text_arming);
		} else if (button.equals("disarming")) {
			iText = getResources().getString(R.string.info_text_disarming);
		} else if (button.equals("partly_arming")) {
			iText = getResources().getString(R.string.info_text_partly_arming);
		} else if (button.equals("alert_off")) {
			iText = getResources().getString(R.string.info_text_alert_off);
		} else if (button.equals("status")) {
			iText = getResources().getString(R.string.info_text_status);
		} else if (button.equals("device1")) {
			iText = getResources().getString(R.string.device1)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE1
					+ "\" "
					+ getResources().getString(R.string.info_text_device_on);
		} else if (button.equals("device1_off")) {
			iText = getResources().getString(R.string.device1)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE1
					+ "\" "
					+ getResources().getString(R.string.info_text_device_off);
		} else if (button.equals("device2")) {
			iText = getResources().getString(R.string.device2)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE2
					+ "\" "
					+ getResources().getString(R.string.info_text_device_on);
		} else if (button.equals("device2_off")) {
			iText = getResources().getString(R.string.device2)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE2
					+ "\" "
					+ getResources().getString(R.string.info_text_device_off);
		} else if (button.equals("device3")) {
			iText = getResources().getString(R.string.device3)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE3
					+ "\" "
					+ getResources().getString(R.string.info_text_device_on);
		} else if (button.equals("device3_off")) {
			iText = getResources().getString(R.string.device3)
					+ " \"" + GlobalVars.DEVICE_NAME_DEVICE3
					+ "\" "
					+ getResources().getString(R.string.info_text_device_off);
		} else {
			iText = getResources().getString(R.string.information_text);
		}

		return iText;
	}

	/**
	 * Shows a modal yes/no dialog that cannot be dismissed with back or an outside tap, so the
	 * command is sent only when Yes is pressed.
	 */
	private void alertAsk(String button) {
		String infoTitle = getInfoTitle(button);
		String infoText = getInfoText(button);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(infoText)
				.setTitle(infoTitle);
		builder.setNegativeButton(R.string.no_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.yes_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The dialog is closed before doAction starts, so the progress dialog that
						// doAction opens is the only dialog on screen.
						doAction(button);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Resolves the key into a phone number, command text, device type and slot. Alarm keys take
	 * the slot from the alarm spinner, and device keys have a fixed slot. A key that matches no
	 * branch leaves both strings empty and the slot at 0.
	 */
	private void doAction(String button) {
		String phoneNumber = "";
		String textMessage = "";
		String devType = "";
		int devNo = 0;
		int curAlarm;

		if (button.equals("arming")) {
			devType = "alarm";
			// Position 0, 1 or 2 selects alarm 1, 2 or 3. Any other position, such as -1 when
			// nothing is selected, matches no case and leaves phone and message empty.
			curAlarm = deviceSpinner.getSelectedItemPosition();
			switch (curAlarm) {
			case 0:
				devNo = 1;
				phoneNumber = GlobalVars.PHONE_ALARM1;
				textMessage = GlobalVars.COMMAND_ARMING_ALARM1;
				break;
			case 1:
				devNo = 2;
				phoneNumber = GlobalVars.PHONE_ALARM2;
				textMessage = GlobalVars.COMMAND_ARMING_ALARM2;
				break;
			case 2:
				devNo = 3;
				phoneNumber = GlobalVars.PHONE_ALARM3;
				textMessage = GlobalVars.COMMAND_ARMING_ALARM3;
				break;
			}
		} else if (button.equals("disarming")) {
			devType = "alarm";
			curAlarm = deviceSpinner.getSelectedItemPosition();
			switch (curAlarm) {
			case 0:
				devNo = 1;
				phoneNumber = GlobalVars.PHONE_ALARM1;
				textMessage = GlobalVars.COMMAND_DISARMING_ALARM1;
				break;
			case 1:
				devNo = 2;
				phoneNumber = GlobalVars.PHONE_ALARM2;
				textMessage = GlobalVars.COMMAND_DISARMING_ALARM2;
				break;
			case 2:
				devNo = 3;
				phoneNumber = GlobalVars.PHONE_ALARM3;
				textMessage = GlobalVars.COMMAND_DISARMING_ALARM3;
				break;
			}
		} else if (button.equals("partly_arming")) {
			devType = "alarm";
			curAlarm = deviceSpinner.getSelectedItemPosition();
			switch (curAlarm) {
			case 0:
				devNo = 1;
				phoneNumber = GlobalVars.PHONE_ALARM1;
				textMessage = GlobalVars.COMMAND_PARTLY_ARMING_ALARM1;
				break;
			case 1:
				devNo = 2;
				phoneNumber = GlobalVars.PHONE_ALARM2;
				textMessage = GlobalVars.COMMAND_PARTLY_ARMING_ALARM2;
				break;
			case 2:
				devNo = 3;
				phoneNumber = GlobalVars.PHONE_ALARM3;
				textMessage = GlobalVars.COMMAND_PARTLY_ARMING_ALARM3;
				break;
			}
		} else if (button.equals("alert_off")) {
			devType = "alarm";
			curAlarm = deviceSpinner.getSelectedItemPosition();
			switch (curAlarm) {
			case 0:
				devNo = 1;
				phoneNumber = GlobalVars.PHONE_ALARM1;
				textMessage = GlobalVars.COMMAND_ALERT_OFF_ALARM1;
				break;
			case 1:
				devNo = 2;
				phoneNumber = GlobalVars.PHONE_ALARM2;
				textMessage = GlobalVars.COMMAND_ALERT_OFF_ALARM2;
				break;
			case 2:
				devNo = 3;
				phoneNumber = GlobalVars.PHONE_ALARM3;
				textMessage = GlobalVars.COMMAND_ALERT_OFF_ALARM3;
				break;
			}
		} else if (button.equals("status")) {
			devType = "alarm";
			curAlarm = deviceSpinner.getSelectedItemPosition();
			switch (curAlarm) {
			case 0:
				devNo = 1;
				phoneNumber = GlobalVars.PHONE_ALARM1;
				textMessage = GlobalVars.COMMAND_STATUS_ALARM1;
				break;
			case 1:
				devNo = 2;
				phoneNumber = GlobalVars.PHONE_ALARM2;
				textMessage = GlobalVars.COMMAND_STATUS_ALARM2;
				break;
			case 2:
				devNo = 3;
				phoneNumber = GlobalVars.PHONE_ALARM3;
				textMessage = GlobalVars.COMMAND_STATUS_ALARM3;
				break;
			}
		} else if (button.equals("device1")) {
			devType = "device";
			devNo = 1;
			phoneNumber = GlobalVars.PHONE_DEVICE1;
			textMessage = GlobalVars.COMMAND_DEVICE_ON_DEVICE1;
		} else if (button.equals("device1_off")) {
			devType = "device";
			devNo = 1;
			phoneNumber = GlobalVars.PHONE_DEVICE1;
			textMessage = GlobalVars.COMMAND_DEVICE_OFF_DEVICE1;
		} else if (button.equals("device2")) {
			devType = "device";
			devNo = 2;
			phoneNumber = GlobalVars.PHONE_DEVICE2;
			textMessage = GlobalVars.COMMAND_DEVICE_ON_DEVICE2;
		} else if (button.equals("device2_off")) {
			devType = "device";
			devNo = 2;
			phoneNumber = GlobalVars.PHONE_DEVICE2;
			textMessage = GlobalVars.COMMAND_DEVICE_OFF_DEVICE2;
		} else if (button.equals("device3")) {
			devType = "device";
			devNo = 3;
			phoneNumber = GlobalVars.PHONE_DEVICE3;
			textMessage = GlobalVars.COMMAND_DEVICE_ON_DEVICE3;
		} else if (button.equals("device3_off")) {
			devType = "device";
			devNo = 3;
			phoneNumber = GlobalVars.PHONE_DEVICE3;
			textMessage = GlobalVars.COMMAND_DEVICE_OFF_DEVICE3;
		}

		// Logging and the progress dialog happen before the SMS is handed to SmsManager. The
		// dialog is timed independently and does not wait for the send result.
		makeProgress("sending", button, devType, devNo);

		sendSMS(phoneNumber, textMessage);
	}

	/**
	 * Finishing first takes this activity off the back stack, so the settings screen opens without
	 * this instance behind it.
	 */
	public void openSettings() {
		finish();
		Intent showActivity = new Intent(this, SettingsActivity.class);
		startActivity(showActivity);
	}

	/**
	 * Rebuilds the log dialog from preferences on every call. With log_count 3 it reads keys logD0
	 * to logD2 (and the matching T and A keys), then adds rows for index 2, 1 and 0. A missing key
	 * shows as an empty cell.
	 */
	public void openLog() {
		
		// The three lists always grow together, so checking one of them is enough before clearing
		// all three.
		if(logDate.size() > 0) {
			logDate.clear();
			logTime.clear();
			logAction.clear();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		View myView = inflater.inflate(R.layout.logview, null);   

		builder.setView(myView);

		LinearLayout lvMain = (LinearLayout)myView.findViewById(R.id.listViewMain);
		LinearLayout lvRowTop = (LinearLayout)myView.findViewById(R.id.listViewRowTop);

		int logCount = GlobalVars.prefs.getInt("log_count", 0);

		if (logCount > 0) {
			for (int i=0; i<logCount; i++) {
				String prefLogDate, prefLogTime, prefLogAction;
				prefLogDate = "logD" + i;
				prefLogTime = "logT" + i;
				prefLogAction = "logA" + i;
				logDate.add(GlobalVars.prefs.getString(prefLogDate, ""));
				logTime.add(GlobalVars.prefs.getString(prefLogTime, ""));
				logAction.add(GlobalVars.prefs.getString(prefLogAction, ""));
			}

			// Newest entries first
			for (int count = logCount-1; count >= 0; count--) {
				String entryDate, entryTime, entryAction;
				entryDate = logDate.get(count);
				entryTime = logTime.get(count);
				entryAction = logAction.get(count);

				View vThisRow = inflater.inflate(R.layout.log_row, null);

				TextView dateText = (TextView) vThisRow.findViewById(R.id.text1);
				TextView timeText = (TextView) vThisRow.findViewById(R.id.text2);
				TextView actionText = (TextView) vThisRow.findViewById(R.id.text3);

				dateText.setText(entryDate);
				timeText.setText(entryTime);
				actionText.setText(entryAction);

				lvMain.addView(vThisRow);
			}
		} else {
			// With no entries, the header row is hidden and a single placeholder row is shown
			// instead.
			lvRowTop.setVisibility(View.GONE);
			View vThisRow = inflater.inflate(R.layout.log_row_empty, null);
			lvMain.addView(vThisRow);
		}
		
		builder.setPositiveButton(R.string.close_text,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}
	
	private void buttonsEnDisable(Boolean state) {
		if (!state) {
		}
	}

	/**
	 * Sets the device columns first, then chooses the visible panel, spinners and titles from the
	 * stored counts and last_view, and finally overlays the wizard if show_setup is set. It is
	 * called at startup and again after the wizard saves an entry.
	 */
	private void setLayout() {
		setDevices();

		// Nothing is configured: the alarm panel is shown with the "no devices" title and both
		// spinners are disabled and hidden.
		if (GlobalVars.prefs.getInt("alarm_count", 0) == 0 && GlobalVars.prefs.getInt("device_count", 0) == 0) {
			showLayout("alarm");
			mainSpinner.setSelection(0);
			mainSpinner.setEnabled(false);
			deviceSpinner.setEnabled(false);
			buttonsEnDisable(false);
			deviceSpinnerFrame.setVisibility(View.GONE);
			mainSpinnerFrame.setVisibility(View.GONE);
			titleMainAlarm.setText(R.string.noDevicesFound);
			titleMainAlarm.setVisibility(View.VISIBLE);
			titleMainDevice.setVisibility(View.GONE);
			alarmPlaceholder.setVisibility(View.VISIBLE);
			titleNoDevices.setVisibility(View.VISIBLE);
			rowAlarm1.setVisibility(View.GONE);
			rowAlarm2.setVisibility(View.GONE);
		} else {
			titleMainAlarm.setText(R.string.titleMainSwitch);
			titleNoDevices.setVisibility(View.GONE);
			rowAlarm1.setVisibility(View.VISIBLE);
			rowAlarm2.setVisibility(View.VISIBLE);

			// last_view picks the panel to restore. If the remembered type has no entries, the
			// other type is shown instead. A value other than 0 or 1 matches no case and leaves
			// only the common settings above.
			switch (GlobalVars.prefs.getInt("last_view", 0)) {
			case 0:
				// Within this branch at least one count is non-zero, so alarm_count 0 means only
				// devices exist and the device panel is shown with its title instead of the
				// spinner.
				if(GlobalVars.prefs.getInt("alarm_count", 0) == 0) {
					if(GlobalVars.prefs.getInt("device_count", 0) == 0) {
						showLayout("alarm");
						mainSpinner.setSelection(0);
						mainSpinnerFrame.setVisibility(View.GONE);
						titleMainAlarm.setVisibility(View.VISIBLE);
						titleMainDevice.setVisibility(View.GONE);
					} else {
						showLayout("device");
						mainSpinner.setSelection(1);
						mainSpinnerFrame.setVisibility(View.GONE);
						titleMainAlarm.setVisibility(View.GONE);
						titleMainDevice.setVisibility(View.VISIBLE);
					}
					mainSpinner.setEnabled(false);
					deviceSpinner.setEnabled(false);
					buttonsEnDisable(false);
					deviceSpinnerFrame.setVisibility(View.GONE);
					alarmPlaceholder.setVisibility(View.VISIBLE);
				} else {
					// For example, alarm_count 2 and device_count 0 show the alarm panel with the
					// main spinner hidden and the alarm title shown, plus the alarm spinner
					// because more than one alarm exists.
					showLayout("alarm");
					mainSpinner.setSelection(0);
					buttonsEnDisable(true);
					if (GlobalVars.prefs.getInt("device_count", 0) == 0) {
						mainSpinner.setEnabled(false);
						mainSpinnerFrame.setVisibility(View.GONE);
						titleMainAlarm.setVisibility(View.VISIBLE);
						titleMainDevice.setVisibility(View.GONE);
					} else {
						mainSpinner.setEnabled(true);
						mainSpinnerFrame.setVisibility(View.VISIBLE);
						titleMainAlarm.setVisibility(View.GONE);
						titleMainDevice.setVisibility(View.GONE);
					}
					// The alarm selector is only shown for two or more alarms; with one, the
					// placeholder fills its place and doAction reads position 0.
					if (GlobalVars.prefs.getInt("alarm_count", 0) > 1) {
						deviceSpinner.setEnabled(true);
						deviceSpinnerFrame.setVisibility(View.VISIBLE);
						alarmPlaceholder.setVisibility(View.GONE);
					} else {
						deviceSpinner.setEnabled(false);
						deviceSpinnerFrame.setVisibility(View.GONE);
						alarmPlaceholder.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 1:
				// The device view was remembered but no devices exist, so the alarm panel is
				// shown; this branch is reached only when alarm_count is non-zero.
				if (GlobalVars.prefs.getInt("device_count", 0) == 0) {
					showLayout("alarm");
					mainSpinner.setSelection(0);
					mainSpinner.setEnabled(false);
					mainSpinnerFrame.setVisibility(View.GONE);
					titleMainAlarm.setVisibility(View.VISIBLE);
					titleMainDevice.setVisibility(View.GONE);
					if (GlobalVars.prefs.getInt("alarm_count", 0) > 0) {
						buttonsEnDisable(true);
						if (GlobalVars.prefs.getInt("alarm_count", 0) > 1) {
							deviceSpinner.setEnabled(true);
							deviceSpinnerFrame.setVisibility(View.VISIBLE);
							alarmPlaceholder.setVisibility(View.GONE);
						} else {
							deviceSpinner.setEnabled(false);
							deviceSpinnerFrame.setVisibility(View.GONE);
							alarmPlaceholder.setVisibility(View.VISIBLE);
						}
					} else {
						deviceSpinner.setEnabled(false);
						buttonsEnDisable(false);
						deviceSpinnerFrame.setVisibility(View.GONE);
						alarmPlaceholder.setVisibility(View.VISIBLE);
					}
				} else {
					showLayout("device");
					mainSpinner.setSelection(1);
					if (GlobalVars.prefs.getInt("alarm_count", 0) == 0) {
						mainSpinner.setEnabled(false);
						deviceSpinner.setEnabled(false);
						buttonsEnDisable(false);
						mainSpinnerFrame.setVisibility(View.GONE);
						titleMainAlarm.setVisibility(View.GONE);
						titleMainDevice.setVisibility(View.VISIBLE);
						deviceSpinnerFrame.setVisibility(View.GONE);
						alarmPlaceholder.setVisibility(View.VISIBLE);
					} else {
						mainSpinner.setEnabled(true);
						buttonsEnDisable(true);
						mainSpinnerFrame.setVisibility(View.VISIBLE);
						titleMainAlarm.setVisibility(View.GONE);
						titleMainDevice.setVisibility(View.GONE);
						if (GlobalVars.prefs.getInt("alarm_count", 0) > 1) {
							deviceSpinner.setEnabled(true);
							deviceSpinnerFrame.setVisibility(View.VISIBLE);
							alarmPlaceholder.setVisibility(View.GONE);
						} else {
							deviceSpinner.setEnabled(false);
							deviceSpinnerFrame.setVisibility(View.GONE);
							alarmPlaceholder.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}

		}
		// Checked after the panel setup, so the main layout is already prepared underneath when
		// the wizard frame slides in over it.
		if (GlobalVars.prefs.getBoolean("show_setup", true)) {
			layoutMain.setVisibility(View.GONE);
			setupFrame1.setVisibility(View.VISIBLE);
			setupFrame1.startAnimation(animationPushLeftIn);
		}
	}

	/**
	 * Enables the Next button for one wizard step. Step 2 needs only a radio choice, step 3 needs
	 * a non-empty name and phone, and step 4 needs all five alarm commands or both device
	 * commands.
	 */
	private void setupCheckNext(int pos) {
		switch (pos) {
		case 2:
			setupNext2.setEnabled(true);
			break;
		case 3:
			String inpDeviceName = inputDeviceName.getText().toString();
			String inpPhone = inputPhone.getText().toString();
			if (!inpDeviceName.isEmpty() && !inpPhone.isEmpty()) {
				setupNext3.setEnabled(true);
			} else {
				setupNext3.setEnabled(false);
			}
			break;
		case 4:
			String inpArming = inputCommandArming.getText().toString();
			String inpDisarming = inputCommandDisarming.getText().toString();
			String inpPartlyArming = inputCommandPartlyArming.getText().toString();
			String inpAlertOff = inputCommandAlertOff.getText().toString();
			String inpStatus = inputCommandStatus.getText().toString();
			String inpDeviceOn = inputCommandDeviceOn.getText().toString();
			String inpDeviceOff = inputCommandDeviceOff.getText().toString();
			// Step 4 is reached only after a radio was picked, so an unchecked alarm radio here
			// means the device fields are the ones being edited.
			if (radioAlarm.isChecked()) {
				if (!inpArming.isEmpty()
						&& !inpDisarming.isEmpty()
						&& !inpPartlyArming.isEmpty()
						&& !inpAlertOff.isEmpty()
						&& !inpStatus.isEmpty()) {
					setupNext4a.setEnabled(true);
				} else {
					setupNext4a.setEnabled(false);
				}
			} else {
				if (!inpDeviceOn.isEmpty()
						&& !inpDeviceOff.isEmpty()) {
					setupNext4b.setEnabled(true);
				} else {
					setupNext4b.setEnabled(false);
				}
			}
			break;
		}
	}

	/**
	 * Moves the wizard forward one step and slides the next frame in. The outgoing frame is set to
	 * GONE 300 ms later, after its slide-out has begun. Step 5 saves the entry instead of showing
	 * a new frame.
	 */
	private void setupNext(int pos) {
		switch (pos) {
		case 1:
			setupFrame2.setVisibility(View.VISIBLE);
			setupFrame1.startAnimation(animationPushLeftOut);
			setupFrame2.startAnimation(animationPushLeftIn);
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				public void run() {
					setupFrame1.setVisibility(View.GONE);
				}
			}, 300);
			// Each newly shown step starts scrolled to the top, whatever position it had on an
			// earlier visit.
			setupScroll2.scrollTo(0, 0);
			break;
		case 2:
			setupFrame3.setVisibility(View.VISIBLE);
			setupFrame2.startAnimation(animationPushLeftOut);
			setupFrame3.startAnimation(animationPushLeftIn);
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				public void run() {
					setupFrame2.setVisibility(View.GONE);
				}
			}, 300);
			setupScroll3.scrollTo(0, 0);
			// The step 3 description joins a shared text with a part chosen by the radio, so it is
			// rebuilt on every forward pass through step 2.
			String descText = getResources().getString(R.string.setupDescText3);
			if (radioAlarm.isChecked()) {
				descText += " " + getResources().getString(R.string.setupDescText3a);
			} else {
				descText += " " + getResources().getString(R.string.setupDescText3b);
			}
			setupDesc3.setText(descText);

			break;
		case 3:
			if (radioAlarm.isChecked()) {
				setupFrame4a.setVisibility(View.VISIBLE);
				setupFrame4a.startAnimation(animationPushLeftIn);
				setupScroll4a.scrollTo(0, 0);
			} else {
				setupFrame4b.setVisibility(View.VISIBLE);
				setupFrame4b.startAnimation(animationPushLeftIn);
				setupScroll4b.scrollTo(0, 0);
			}
			setupFrame3.startAnimation(animationPushLeftOut);
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				public void run() {
					setupFrame3.setVisibility(View.GONE);
				}
			}, 300);
			break;
		case 4:
			// The summary fields are filled from the current inputs each time step 4 is left, so
			// edits made after going back show up on the next pass.
			if (radioAlarm.isChecked()) {
				summaryDeviceNameAlarm.setText(inputDeviceName.getText());
				summaryPhoneAlarm.setText(inputPhone.getText());
				summaryCommandArming.setText(inputCommandArming.getText());
				summaryCommandDisarming.setText(inputCommandDisarming.getText());
				summaryCommandPartlyArming.setText(inputCommandPartlyArming.getText());
				summaryCommandAlertOff.setText(inputCommandAlertOff.getText());
				summaryCommandStatus.setText(inputCommandStatus.getText());
				setupFrame5a.setVisibility(View.VISIBLE);
				setupFrame4a.startAnimation(animationPushLeftOut);
				setupFrame5a.startAnimation(animationPushLeftIn);
				setupScroll5a.scrollTo(0, 0);
				Handler handler4a = new Handler();
				handler4a.postDelayed(new Runnable() {
					public void run() {
						setupFrame4a.setVisibility(View.GONE);
					}
				}, 300);
			} else {
				summaryDeviceNameDevice.setText(inputDeviceName.getText());
				summaryPhoneDevice.setText(inputPhone.getText());
				summaryCommandDeviceOn.setText(inputCommandDeviceOn.getText());
				summaryCommandDeviceOff.setText(inputCommandDeviceOff.getText());
				setupFrame5b.setVisibility(View.VISIBLE);
				setupFrame4b.startAnimation(animationPushLeftOut);
				setupFrame5b.startAnimation(animationPushLeftIn);
				setupScroll5b.scrollTo(0, 0);
				Handler handler4b = new Handler();
				handler4b.postDelayed(new Runnable() {
					public void run() {
						setupFrame4b.setVisibility(View.GONE);
					}
				}, 300);
			}

			break;
		case 5:
			// All inputs are read whichever type is being added; only the fields for the chosen
			// type are stored.
			String deviceName = inputDeviceName.getText().toString();
			String phone = inputPhone.getText().toString();
			String commandArming = inputCommandArming.getText().toString();
			String commandDisarming = inputCommandDisarming.getText().toString();
			String commandPartlyArming = inputCommandPartlyArming.getText().toString();
			String commandAlertOff = inputCommandAlertOff.getText().toString();
			String commandStatus = inputCommandStatus.getText().toString();
			String commandDeviceOn = inputCommandDeviceOn.getText().toString();
			String commandDeviceOff = inputCommandDeviceOff.getText().toString();
			String logText = "";
			String progType = "";
			String toastText = "";
			if (radioAlarm.isChecked()) {
				// The count is raised first and then used as the slot number, so with one alarm
				// configured the new one is stored as alarm 2 and listed as "alarm system 2".
				GlobalVars.ALARM_COUNT++;
				GlobalVars.setAlarmValues(GlobalVars.ALARM_COUNT, deviceName, phone, commandArming,
						commandDisarming, commandPartlyArming, commandAlertOff, commandStatus);
				String typeName = getResources().getString(R.string.alarm_system_text)
						+ " " + GlobalVars.ALARM_COUNT;
				// The alarm selector was built at start: the new system replaces its
				// no-devices entry or joins the list.
				deviceAdapter.remove(getResources().getString(R.string.noDevicesFound));
				deviceAdapter.add(typeName);
				logText = typeName
						+ " \"" + deviceName + "\" "
						+ getResources().getString(R.string.added);
				toastText = getResources().getString(R.string.addedSavedAlarm);
				progType = "addingAlarm";
			} else {
				GlobalVars.DEVICE_COUNT++;
				GlobalVars.setDeviceValues(GlobalVars.DEVICE_COUNT, deviceName, phone, commandDeviceOn,
						commandDeviceOff);
				String typeName = getResources().getString(R.string.device_text)
						+ " " + GlobalVars.DEVICE_COUNT;
				logText = typeName
						+ " \"" + deviceName + "\" "
						+ getResources().getString(R.string.added);
				toastText = getResources().getString(R.string.addedSavedDevice);
				progType = "addingDevice";
			}

			// Written before setLayout below, so rebuilding the layout does not open the wizard
			// again.
			GlobalVars.prefs.edit().putBoolean("show_setup", false).commit();

			GlobalVars.setLogEntry(context, logText);
			
			// Shows the "adding" progress dialog, which the timeline below dismisses.
			showProgress(progType);
			
			// Refreshes panels, spinners and device columns for the new counts while the wizard
			// frame still covers the screen.
			setLayout();

			// Timeline from this point: at 1000 ms the summary frame slides out, at 1300 ms it is
			// hidden, at 2000 ms the progress dialog closes, at 2500 ms the main layout fades in,
			// and at 3500 ms the toast appears. The toast text is copied into a final local so the
			// inner runnable can use it.
			Handler handlerFinish = new Handler();
			final String s1 = toastText;
			handlerFinish.postDelayed(new Runnable() {
				public void run() {
					if (radioAlarm.isChecked()) {
						setupFrame5a.startAnimation(animationPushLeftOut);
					} else {
						setupFrame5b.startAnimation(animationPushLeftOut);
					}
					Handler handler0 = new Handler();
					handler0.postDelayed(new Runnable() {
						public void run() {
							if (radioAlarm.isChecked()) {
								setupFrame5a.setVisibility(View.GONE);
							} else {
								setupFrame5b.setVisibility(View.GONE);
							}
						}
					}, 300);
					Handler handler1 = new Handler();
					handler1.postDelayed(new Runnable() {
						public void run() {
							hideProgress();
						}
					}, 1000);
					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
						public void run() {
							layoutMain.setVisibility(View.VISIBLE);
							layoutMain.startAnimation(animationShow);
						}
					}, 1500);
					Handler handler3 = new Handler();
					handler3.postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(context, s1,
									Toast.LENGTH_SHORT).show();
						}
					}, 2500);
				}
			}, 1000);
			
			break;
		}
		// Runs after every forward step, including the final save, and only toggles the keyboard
		// if it appears to be open.
		hideKeyboard();
	}

	/**
	 * Moves the wizard back one step; the frame on the right slides out and the previous one
	 * slides back in. Going back from step 1 leaves the wizard and turns show_setup off.
	 */
	private void setupBack(int pos) {
		switch (pos) {
		case 1:
			// Turning show_setup off means later calls to setLayout show the main screen instead
			// of the wizard.
			GlobalVars.prefs.edit().putBoolean("show_setup", false).commit();
			setupFrame1.setAnimation(animationPushRightOut);
			Handler handler0 = new Handler();
			handler0.postDelayed(new Runnable() {
				public void run() {
					setupFrame1.setVisibility(View.GONE);
				}
			}, 300);
			// The main layout appears 1000 ms after leaving, while the first frame is hidden after
			// 300 ms.
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				public void run() {
					layoutMain.setVisibility(View.VISIBLE);
					layoutMain.startAnimation(animationShow);
				}
			}, 1000);
			break;
		case 2:
			setupFrame1.setVisibility(View.VISIBLE);
			setupFrame2.startAnimation(animationPushRightOut);
			setupFrame1.startAnimation(animationPushRightIn);
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				public void run() {
					setupFrame2.setVisibility(View.GONE);
				}
			}, 300);
			setupScroll1.scrollTo(0, 0);
			break;
		case 3:
			setupFrame2.setVisibility(View.VISIBLE);
			setupFrame3.startAnimation(animationPushRightOut);
			setupFrame2.startAnimation(animationPushRightIn);
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				public void run() {
					setupFrame3.setVisibility(View.GONE);
				}
			}, 300);
			setupScroll2.scrollTo(0, 0);
			break;
		case 4:
			// Step 4 has two variants, and the radio state tells which one is currently visible
			// before step 3 slides back in.
			if (radioAlarm.isChecked()) {
				setupFrame4a.startAnimation(animationPushRightOut);
				Handler handler3a = new Handler();
				handler3a.postDelayed(new Runnable() {
					public void run() {
						setupFrame4a.setVisibility(View.GONE);
					}
				}, 300);
			} else {
				setupFrame4b.startAnimation(animationPushRightOut);
				Handler handler3b = new Handler();
				handler3b.postDelayed(new Runnable() {
					public void run() {
						setupFrame4b.setVisibility(View.GONE);
					}
				}, 300);
			}
			setupFrame3.setVisibility(View.VISIBLE);
			setupFrame3.startAnimation(animationPushRightIn);
			setupScroll3.scrollTo(0, 0);
			break;
		case 5:
			if (radioAlarm.isChecked()) {
				setupFrame4a.setVisibility(View.VISIBLE);
				setupFrame5a.startAnimation(animationPushRightOut);
				setupFrame4a.startAnimation(animationPushRightIn);
				Handler handler4a = new Handler();
				handler4a.postDelayed(new Runnable() {
					public void run() {
						setupFrame5a.setVisibility(View.GONE);
					}
				}, 300);
				setupScroll4a.scrollTo(0, 0);
			} else {
				setupFrame4b.setVisibility(View.VISIBLE);
				setupFrame5b.startAnimation(animationPushRightOut);
				setupFrame4b.startAnimation(animationPushRightIn);
				Handler handler4b = new Handler();
				handler4b.postDelayed(new Runnable() {
					public void run() {
						setupFrame5b.setVisibility(View.GONE);
					}
				}, 300);
				setupScroll4b.scrollTo(0, 0);
			}
			break;
		}
		hideKeyboard();
	}

	/**
	 * The two radios are kept mutually exclusive by hand here, and then Next on step 2 is enabled.
	 */
	private void setupRadio(String type) {
		if (type.equals("alarm")) {
			radioAlarm.setChecked(true);
			radioDevice.setChecked(false);
		} else {
			radioAlarm.setChecked(false);
			radioDevice.setChecked(true);
		}
		setupCheckNext(2);
	}

	/**
	 * Shows one panel and stores the choice both in GlobalVars.LAST_VIEW and in the last_view
	 * preference, so setLayout restores it on the next start. The alarm spinner is hidden with the
	 * device panel because it only selects alarms.
	 */
	private void showLayout(String type) {
		if (type.equals("alarm")) {
			layoutAlarm.setVisibility(View.VISIBLE);
			layoutDevice.setVisibility(View.GONE);
			GlobalVars.LAST_VIEW = 0;
			deviceSpinner.setVisibility(View.VISIBLE);
		} else {
			layoutAlarm.setVisibility(View.GONE);
			layoutDevice.setVisibility(View.VISIBLE);
			GlobalVars.LAST_VIEW = 1;
			deviceSpinner.setVisibility(View.GONE);
		}
		GlobalVars.prefs.edit().putInt("last_view", GlobalVars.LAST_VIEW).commit();
	}

	/**
	 * Shows as many device columns as device_count says, with a border between each pair. For
	 * example, 2 shows columns 1 and 2 and the first border. A count above 3 matches no case and
	 * leaves the columns as they were.
	 */
	private void setDevices() {
		if (GlobalVars.prefs.getInt("device_count", 0) > 0) {
			switch (GlobalVars.prefs.getInt("device_count", 0)) {
			case 1:
				colDevice1.setVisibility(View.VISIBLE);
				colDevice2.setVisibility(View.GONE);
				colDevice3.setVisibility(View.GONE);
				borderCol1.setVisibility(View.GONE);
				borderCol2.setVisibility(View.GONE);
				break;
			case 2:
				colDevice1.setVisibility(View.VISIBLE);
				colDevice2.setVisibility(View.VISIBLE);
				colDevice3.setVisibility(View.GONE);
				borderCol1.setVisibility(View.VISIBLE);
				borderCol2.setVisibility(View.GONE);
				break;
			case 3:
				colDevice1.setVisibility(View.VISIBLE);
				colDevice2.setVisibility(View.VISIBLE);
				colDevice3.setVisibility(View.VISIBLE);
				borderCol1.setVisibility(View.VISIBLE);
				borderCol2.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			colDevice1.setVisibility(View.GONE);
			colDevice2.setVisibility(View.GONE);
			colDevice3.setVisibility(View.GONE);
			borderCol1.setVisibility(View.GONE);
			borderCol2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Each selection also persists last_view through showLayout; any position other than 0 or
		// 1 is ignored.
		switch (position) {
		case 0:
			showLayout("alarm");
			break;
		case 1:
			showLayout("device");
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Static so it can be called without an instance; it relies on the context set in onCreate.
	 * Both PendingIntents use request code 0 and no flags, and nothing in this method waits for
	 * the send or delivery result.
	 */
	public static void sendSMS(String phoneNumber, String message)
	{        
		PendingIntent piSent=PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
		PendingIntent piDelivered=PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);        
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phoneNumber, null, message, piSent, piDelivered);
	} 

	/**
	 * Any type other than "sending" or "addingAlarm" gets the device text. Each call replaces
	 * progressDialog, so hideProgress closes only the most recent dialog.
	 */
	public void showProgress(String type) {
		String progText;
		if (type.equals("sending")) {
			progText = getResources().getString(R.string.sendingText);
		} else if (type.equals("addingAlarm")) {
			progText = getResources().getString(R.string.addingAlarmText);
		} else {
			progText = getResources().getString(R.string.addingDeviceText);
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(progText);
		progressDialog.show();
	}

	public void hideProgress() {
		progressDialog.dismiss();
	}

	/**
	 * Only the "sending" type does anything: it builds a log line from the command label and the
	 * slot's name, logs it, shows progress for 2000 ms and shows the same text as a toast at 2500
	 * ms. For example, "arming" on alarm 2 gives smsCommand, the quoted arming label,
	 * sentInfoPart1, the alarm_system2 label and sentInfoPart2. Slot 0 leaves the name empty.
	 */
	private void makeProgress(String sendType, String command, String type, int devNo)
	{
		String devName = "";
		if(type.equals("alarm")) {
			switch(devNo) {
			case 1:
				devName = getResources().getString(R.string.alarm_system1);
				break;
			case 2:
				devName = getResources().getString(R.string.alarm_system2);
				break;
			case 3:
				devName = getResources().getString(R.string.alarm_system3);
				break;
			}
		} else {
			switch(devNo) {
			case 1:
				devName = getResources().getString(R.string.device1);
				break;
			case 2:
				devName = getResources().getString(R.string.device2);
				break;
			case 3:
				devName = getResources().getString(R.string.device3);
				break;
			}
		}
		if (sendType.equals("sending")) {
			
			String actionText = "";
			
			if (command.equals("arming")) {
				actionText = getResources().getString(R.string.arming_text);
			} else if (command.equals("disarming")) {
				actionText = getResources().getString(R.string.disarming_text);
			} else if (command.equals("partly_arming")) {
				actionText = getResources().getString(R.string.partly_arming_text);
			} else if (command.equals("alert_off")) {
				actionText = getResources().getString(R.string.alert_off_text);
			} else if (command.equals("status")) {
				actionText = getResources().getString(R.string.status_text);
			} else if (command.equals("device1")
					|| command.equals("device2")
					|| command.equals("device3")) {
				actionText = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOn);
			} else if (command.equals("device1_off")
					|| command.equals("device2_off")
					|| command.equals("device3_off")) {
				actionText = getResources().getString(R.string.device_text) + " " + getResources().getString(R.string.textOff);
			}
			
			String infoText = getResources().getString(R.string.smsCommand)
					+ " \"" + actionText + "\" "
					+ getResources().getString(R.string.sentInfoPart1)
					+ " " + devName + " "
					+ getResources().getString(R.string.sentInfoPart2);
			
			GlobalVars.setLogEntry(context, infoText);
			
			showProgress("sending");

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					hideProgress();
				}
			}, 2000);
			
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				public void run() {
					Toast.makeText(context, infoText,
							Toast.LENGTH_LONG).show();
				}
			}, 2500);
		}
	}
	
	/**
	 * Shows a dialog that other code left in preferences. The flag, title and text are cleared
	 * before showing, so each request appears once. While the splash image is up, the wait is 3500
	 * ms, which comes after the splash path's 2800 + 400 = 3200 ms hide; otherwise the wait is 500
	 * ms.
	 */
	private void checkStatus() {
		if(GlobalVars.prefs.getBoolean("statusDialog", false) == true) {
			final String statusTitle = GlobalVars.prefs.getString("statusDialogTitle", "");
			final String statusText = GlobalVars.prefs.getString("statusDialogText", "");
			GlobalVars.prefs.edit().putBoolean("statusDialog", false).commit();
			GlobalVars.prefs.edit().putString("statusDialogTitle", "").commit();
			GlobalVars.prefs.edit().putString("statusDialogText", "").commit();
			if(startImage.getVisibility() == View.GONE) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showStatusDialog(statusTitle, statusText);
					}
				}, 500);
			} else {
				// Wait until the start image has been hidden
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showStatusDialog(statusTitle, statusText);
					}
				}, 3500);
			}
		}
	}
	
	/**
	 * Unlike the command dialogs, this one can be dismissed with back or an outside tap.
	 */
	public void showStatusDialog(String infoTitle, String infoText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(infoText)
				.setTitle(infoTitle);
		builder.setPositiveButton(R.string.ok_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Only an unknown or absent SIM counts as unavailable. Any other state, such as ready or PIN
	 * required, lets the command buttons continue to the confirmation dialog.
	 */
	public void checkSIM() {
		int simState = telMgr.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simAvailable = false;
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			simAvailable = false;
			break;
		default:
			simAvailable = true;
		}
	}
	
	public void showNoSIMDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.noSIMInfo)
				.setTitle(R.string.noSIMTitle);
		builder.setPositiveButton(R.string.ok_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * toggleSoftInput flips the keyboard state, so it is only called when the layout listener
	 * reports the keyboard as open; otherwise it could open the keyboard.
	 */
	public void hideKeyboard() {
		if(keyboardShown == true) {
			imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
	}
	
	/**
	 * Plays the splash: the action bar is hidden, the image is brought to the front, and at 2800
	 * ms the image slides out, the action bar returns and the SIM is checked. The image is hidden
	 * at 3200 ms and rootHeight is measured at 3800 ms. Without the splash, the SIM is checked at
	 * once and rootHeight is measured after 1000 ms.
	 */
	public void checkShowImg() {
		if(SHOW_IMG == 0) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				actionBar.hide();
			}
			startImage.setVisibility(View.VISIBLE);
			startImage.bringToFront();
			Handler handler = new Handler();  
			handler.postDelayed(new Runnable() {  
				@SuppressLint("NewApi") 
				public void run() {
					if (startImage.getVisibility() == View.VISIBLE) {
						startImage.setAnimation(animationPushBottomOut);
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						actionBar.show();
					}
					Handler handler = new Handler();  
					handler.postDelayed(new Runnable() {  
						public void run() {
							startImage.setVisibility(View.GONE);
						}  
					}, 400); 
					Handler handler2 = new Handler();  
					handler2.postDelayed(new Runnable() {  
						public void run() { 
							// Measured once the splash is gone and before the user can have opened
							// the keyboard, so this height becomes the no-keyboard baseline for
							// the layout listener.
							rootHeight = activityRootView.getHeight();
						}
					}, 1000);
					checkSIM();
				}  
			}, 2800); 
		} else {
			startImage.setVisibility(View.GONE);
			// The skip applies to this start only; the next creation plays the splash again unless
			// something sets SHOW_IMG again.
			SHOW_IMG = 0;
			Handler handler2 = new Handler();  
			handler2.postDelayed(new Runnable() {  
				@SuppressLint("NewApi")
				@Override
				public void run() {
					rootHeight = activityRootView.getHeight();
				}
			}, 1000);
			checkSIM();
		}
	}

}
