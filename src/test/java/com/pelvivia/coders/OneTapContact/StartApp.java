/*
 * Renders the launched app's screens to image files for inspection by eye. Nothing is asserted, so
 * it passes whenever both screens can be built, drawn and written.
 */
package com.pelvivia.coders.OneTapContact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as a launcher would, with the contacts stand-in registered, and
 * writes the first screen to target/first-screen.png (the intro on a first launch) and the main
 * screen to target/main-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // When MainActivity starts nothing, the main screen is the first screen and both files
        // show it.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Onboarding is built from the very intent MainActivity started, as the system would
        // launch it.
        Activity first = next == null ? main : Robolectric.buildActivity(Onboarding.class, next).setup().get();
        screenshot(first, "target/first-screen.png");
        screenshot(main, "target/main-screen.png");
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the write fails if the target folder
        // is missing.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: wrote " + new File(path).getAbsolutePath());
    }
}
