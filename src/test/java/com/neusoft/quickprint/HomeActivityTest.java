/*
 * Tests the home screen under Robolectric: its five rows and the screen each one starts, the
 * options menu, the about screen's version text, and the help manual chosen by locale.
 * DataManager's path list is shared static state, so the rotation check empties it afterwards.
 */
package com.neusoft.quickprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.quickprint.activity.AboutActivity;
import com.neusoft.quickprint.activity.ClipBoardActivity;
import com.neusoft.quickprint.activity.DocumentBrowseActivity;
import com.neusoft.quickprint.activity.HelpActivity;
import com.neusoft.quickprint.activity.HomeActivity;
import com.neusoft.quickprint.activity.HomeSettingActivity;
import com.neusoft.quickprint.activity.PhotoSelectActivity;
import com.neusoft.quickprint.activity.PrinterActivity;
import com.neusoft.quickprint.util.DataManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeListsFiveRowsThatOpenTheirScreens() {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ListView list = home.findViewById(R.id.home_list_view);
        Class<?>[] screens = {PhotoSelectActivity.class, DocumentBrowseActivity.class, ClipBoardActivity.class,
                HomeSettingActivity.class, PrinterActivity.class};
        String[] titles = {"Photo", "Document", "Clipboard", "Print settings", "Printers"};
        // Exactly five rows, in the order of the titles and screens above.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.home_list_title)).getText().toString());
            list.performItemClick(row, i, i);
            // Each call takes the latest started intent off the queue, so every row is checked on
            // its own.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // A rotation keeps the photos chosen so far.
        DataManager.getInstance().getPathList().add("/sdcard/a.jpg");
        controller.recreate();
        // List.of compares by contents, so only the one path may remain.
        assertEquals(List.of("/sdcard/a.jpg"), DataManager.getInstance().getPathList());
        // Clearing keeps the path from leaking into other tests.
        DataManager.getInstance().clearPathList();
    }

    @Test
    public void menuOpensAboutAndHelp() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // RoboMenuItem carries only the id of the chosen menu entry.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version_value)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_support)).getText().length() > 0);
    }

    @Test
    public void helpLoadsTheEnglishManual() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        // The manual is loaded from the app's assets through the android_asset file URL.
        assertEquals("file:///android_asset/Manual_en.html",
                shadowOf((WebView) help.findViewById(R.id.helpWeb)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "ja")
    public void helpLoadsTheJapaneseManualForJapanese() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        assertEquals("file:///android_asset/Manual_ja.html",
                shadowOf((WebView) help.findViewById(R.id.helpWeb)).getLastLoadedUrl());
    }
}
