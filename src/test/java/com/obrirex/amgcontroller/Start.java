package com.obrirex.amgcontroller;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in Robolectric as a phone would (mvn -q test -Dtest=Start): the launcher entry
 * opens, the start image passes, and a picture of the screen is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = Phone.launch();
        Phone.wait(4000);
        File picture = Phone.picture(activity, "screen");
        System.out.println("Screen: " + picture.getAbsolutePath());
    }
}
