/*
 * Listens for incoming SMS broadcasts and checks whether the sender matches one of three
 * alarm-system numbers held in GlobalVars. On a match it stops the broadcast from going further
 * and reports the text. If the app is in front, it restarts MainActivity. If not, it posts a
 * status notification. onReceive saves the context and intent in fields and sets notificationID,
 * which the later notification methods read. The combined message text is re-broadcast inside the
 * app package for every SMS, matched or not.
 */
package com.obrirex.amgcontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver
{
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private Context mContext;
    private Context appContext;
    private Intent mIntent;
    int notificationID;

	@Override
	public void onReceive(Context context, Intent intent)
	{
        mContext = context;
		appContext = context.getApplicationContext();
		mIntent = intent;
		String ACTION = intent.getAction();
		if (ACTION.equals(ACTION_SMS_RECEIVED))
		{
			// The notification ID is the time of day as HHmmss, so 14:05:09 gives 140509 and
			// 00:01:02 gives 102. Two matches in the same second reuse one ID, and the later
			// notification replaces the earlier one.
			SimpleDateFormat s = new SimpleDateFormat("HHmmss");
			String currentDT = s.format(new Date());
			notificationID = Integer.valueOf(currentDT);

			TelephonyManager tMgr =(TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
	        String mPhoneNumber = tMgr.getLine1Number(); 
	        String diffMPhoneNumber = "error";
	        // Numbers are compared by a seven-character tail that leaves out the last character.
	        // For "+491701234567" (13 chars), substring(5, 12) gives "0123456", so differing
	        // country-prefix formats still compare equal.
	        if (mPhoneNumber != null && mPhoneNumber.length() >= 8) diffMPhoneNumber = mPhoneNumber.substring(mPhoneNumber.length()-8,mPhoneNumber.length()-1);

	        String msg = "";
	        int fromWhom = -1;
	        boolean myPhone = false;
	        String device = "";
	        String alarm1Text = mContext.getResources().getString(R.string.alarm_system1_inside_text);
	        String alarm2Text = mContext.getResources().getString(R.string.alarm_system2_inside_text);
	        String alarm3Text = mContext.getResources().getString(R.string.alarm_system3_inside_text);
	        // "none" is shorter than 8 characters, so an unset alarm number leaves its tail as "".
	        String ALARM1 = "none";
		    String ALARM2 = "none";
		    String ALARM3 = "none";

		    if (GlobalVars.PHONE_ALARM1 != null && GlobalVars.PHONE_ALARM1.length() >= 8)
		    {
		    	ALARM1 = GlobalVars.PHONE_ALARM1;
		    }

		    if (GlobalVars.PHONE_ALARM2 != null && GlobalVars.PHONE_ALARM2.length() >= 8)
		    {
		    	ALARM2 = GlobalVars.PHONE_ALARM2;
		    }

		    if (GlobalVars.PHONE_ALARM3 != null && GlobalVars.PHONE_ALARM3.length() >= 8)
		    {
		    	ALARM3 = GlobalVars.PHONE_ALARM3;
		    }

		    String diffAlarm1 = "";
		    String diffAlarm2 = "";
		    String diffAlarm3 = "";

		    if (ALARM1.length() >= 8) diffAlarm1 = ALARM1.substring(ALARM1.length()-8,ALARM1.length()-1);
		    if (ALARM2.length() >= 8) diffAlarm2 = ALARM2.substring(ALARM2.length()-8,ALARM2.length()-1);
		    if (ALARM3.length() >= 8) diffAlarm3 = ALARM3.substring(ALARM3.length()-8,ALARM3.length()-1);
            
	        SmsMessage[] msgs = getMessagesFromIntent(mIntent);
	        if (msgs != null)
	        {
	    	  for (int i=0; i<msgs.length; i++)
	    	  {
	    	    String number = msgs[i].getOriginatingAddress();
	    	    // Senders shorter than 8 characters keep "none", which equals none of the empty or
	    	    // seven-character alarm tails.
	    	    String diffNumber = "none";
	    	    if (number.length() >= 8) diffNumber = number.substring(number.length()-8,number.length()-1);
	    	    // myPhone marks a message sent from this device's own number, which later delays
	    	    // the activity restart.
	    	    if (diffNumber.equals(diffMPhoneNumber)) myPhone = true;  
				// Alarm 1 is checked before 2 and 3, and each part can overwrite device, so the
				// last matching part decides the device label.
				if(diffNumber.equals(diffAlarm1))
				{
					fromWhom = 1;
					device = alarm1Text;
				}
				else if(diffNumber.equals(diffAlarm2))
				{
					fromWhom = 1;
					device = alarm2Text;
				}
				else if(diffNumber.equals(diffAlarm3))
				{
					fromWhom = 1;
					device = alarm3Text;
				}
				
	    	    // Bodies of all parts are joined in order, which rebuilds a multi-part SMS into
	    	    // one string.
	    	    msg += msgs[i].getMessageBody();
	    	  }
	        }

	        if(fromWhom != -1)
	        {
	        	// Aborting an ordered broadcast stops lower-priority receivers, such as the
	        	// default SMS app, from getting this message.
	        	this.abortBroadcast();
		        setNotification(msg, device, myPhone);
	        }

	        Intent intentN = new Intent();
	    	intentN.setAction("SMS_RECEIVED_ACTION");
	    	// Setting the package limits delivery to receivers inside this app.
	    	intentN.setPackage(context.getPackageName());
	    	intentN.putExtra("sms", msg);
	    	context.sendBroadcast(intentN);
		}
	}

	// Get SMS messages
    public static SmsMessage[] getMessagesFromIntent(Intent intent)
    {
        // Each element of the "pdus" extra is one raw PDU byte array, and each is parsed into one
        // SmsMessage in the same order.
        Object[] pduObjects = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pdus = new byte[pduObjects.length][];
        for (int i = 0; i < pduObjects.length; i++)
        {
        	pdus[i] = (byte[]) pduObjects[i];
        }
        SmsMessage retMsgs[] = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; ++i)
        {
          retMsgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }

    	return retMsgs;
    }

    /**
     * Saves the dialog flag, title and text to shared preferences, writes a log entry, then picks
     * a path based on the "appInFront" preference.
     */
    protected void setNotification(String statusMessage, String device, boolean myPhone)
    {
        String dialogTitle = mContext.getResources().getString(R.string.statusMessage);
        String statusContent = mContext.getResources().getString(R.string.statusMessageContent) + " " + device + ":\n" + statusMessage;
        String statusTitle = mContext.getResources().getString(R.string.status_text) + " " + device;
        // Each value uses its own editor and commit, so each write is done synchronously before
        // the next.
        GlobalVars.prefs.edit().putBoolean("statusDialog", true).commit();
        GlobalVars.prefs.edit().putString("statusDialogTitle", dialogTitle).commit();
        GlobalVars.prefs.edit().putString("statusDialogText", statusContent).commit();

        // Log entry
        String LOG_TEXT = mContext.getResources().getString(R.string.statusMessageLogContent1) + " " + device + mContext.getResources().getString(R.string.statusMessageLogContent2) + ": " + statusMessage;
        GlobalVars.setLogEntry(mContext, LOG_TEXT);

        if(GlobalVars.prefs.getBoolean("appInFront", false)) // App in Front
        {
    		int delay = 0;
    		if(myPhone == true) delay = 3500;
			final Intent mainActivityIntent = new Intent(appContext, MainActivity.class);
			// NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
			// removes the activities already in the task first.
			mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			MainActivity.SHOW_IMG = 1;
	        // The Handler is bound to the looper of the thread running onReceive. For this
	        // receiver that is the main thread, so the start runs there after delay milliseconds.
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	        		appContext.startActivity(mainActivityIntent);
		        }
	    	}, delay);
        }
        else // App in Background
        {
        	showNotification(statusTitle, statusMessage); // show status in Notification bar
        }
    }

    private void showNotification(String title, String contentText)
    {
        Bitmap notificationIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_notify_big);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.logo_notify_small)
        .setTicker(title + "\n" + contentText)
        .setLargeIcon(notificationIcon)
        .setContentTitle(title)
        .setContentText(contentText)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(new Date().getTime());
        Intent notificationIntent = new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and creates a
        // new one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        // The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 250 ms.
        builder.setVibrate(new long[] { 100, 250, 100, 250});
        // The LED uses ARGB colour 0xFF3A4D8F, on for 500 ms and off for 2000 ms.
        builder.setLights(0xFF3A4D8F, 500, 2000);
        NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(notificationID, builder.build());
    }

    @SuppressWarnings("unused")
    private void removeNotification()
    {
        NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification whose ID was last stored in this receiver instance is cancelled.
        nManager.cancel(notificationID);
    }

}
