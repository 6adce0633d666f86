/*
 * Boots the app under Robolectric with the local printer simulator running, opens whatever
 * activity the manifest marks as launcher, and writes the visible text of its view tree to
 * standard output. The simulator is started first and stopped in a finally block, so its ports are
 * released even when resolving or building the activity throws. Host.wifiConnected runs on the
 * application before the activity is built, so that call has already happened when the screen is
 * created.
 */
package com.neusoft.quickprint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.stub.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

/**
 * The start, run by the README's command and left out of the plain test run: the host's part only.
 * It starts the stand-in printer, launches the manifest's launcher activity with MyApplication and
 * prints the text the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPrintStart {

    @Test
    public void start() throws Exception {
        Properties settings = new Properties();
        // Received jobs go under target/received, inside the build output, instead of the default
        // folder received.
        settings.setProperty("folder", "target/received");
        StandInPrinter printer = new StandInPrinter(settings);
        printer.start();
        try {
            Host.wifiConnected(RuntimeEnvironment.getApplication());
            // The launcher is found through the package manager rather than named here, so the run
            // follows whichever activity the manifest declares; if nothing matches,
            // resolveActivity gives null and reading info.activityInfo throws.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            // setup() takes the activity through create, start, resume and visible, so its layout
            // is inflated and attached before the tree is read.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            System.out.println("Started " + info.activityInfo.name + " in " + RuntimeEnvironment.getApplication().getClass().getName());
            print(screen.getWindow().getDecorView());
        } finally {
            printer.stop();
        }
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, indented by two spaces, whose
     * own visibility is VISIBLE; a hidden parent is not checked, so its text still prints. The
     * ListView test comes first because a ListView is also a ViewGroup. Its rows are built from
     * the adapter instead of being read as attached children, so rows that are not laid out on
     * screen are printed too. Buttons are TextViews and print as well.
     */
    private static void print(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
