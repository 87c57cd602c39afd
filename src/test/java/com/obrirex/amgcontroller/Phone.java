package com.obrirex.amgcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * What the tests do as a user of the phone: start the app from its launcher entry, let time
 * pass, take a picture of the screen.
 */
final class Phone {
    private Phone() {
    }

    /** Starts the activity that the manifest names for the launcher, as the home screen does. */
    static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Puts alarm systems and devices on the phone as the app stores them, so that the next start
     * finds them: system n is "Alarm n" at +4917012n4567 with the commands ARMn, DISARMn, PARTn,
     * OFFn and STATUSn; device n is "Device n" at +4916076n5432 with ONn and OFFn.
     */
    static void store(int alarms, int devices) {
        GlobalVars.prefs.edit().putBoolean("firstrun", false).putBoolean("show_setup", false).commit();
        GlobalVars.ALARM_COUNT = alarms;
        GlobalVars.DEVICE_COUNT = devices;
        for (int n = 1; n <= alarms; n++) {
            GlobalVars.setAlarmValues(n, "Alarm " + n, "+4917012" + n + "4567", "ARM" + n, "DISARM" + n, "PART" + n,
                    "OFF" + n, "STATUS" + n);
        }
        for (int n = 1; n <= devices; n++) {
            GlobalVars.setDeviceValues(n, "Device " + n, "+4916076" + n + "5432", "ON" + n, "OFF" + n);
        }
        GlobalVars.savePrefState();
    }

    /** A finger on a view: it must be on screen and enabled to be tapped. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the dialog on top with its button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("dialog shown", dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last, as the system would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the activity's window into a PNG under target/ and returns the file. */
    static File picture(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
