/*
 * Tests the contents list and its round trip through DetailActivity. tapPart and openPart are also
 * used by the other test classes to open a part the way a user would. Robolectric records started
 * activities and results instead of delivering them, so the tests take intents from the shadows
 * and feed results back by hand.
 */
package com.mibetor.diamondcuttersutra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps a row of the contents and returns the intent that it starts. */
    static Intent tapPart(MainActivity main, int row) {
        ListView list = main.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The tap calls startActivityForResult, and the shadow records that intent instead of
        // launching DetailActivity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens a part as the contents open it. */
    static DetailActivity openPart(int row) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Building DetailActivity from the recorded intent gives it the same extras as a real
        // launch.
        return Robolectric.buildActivity(DetailActivity.class, tapPart(main, row)).setup().get();
    }

    @Test
    public void contentsListThePartsAndOpenOne() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.getListView();
        // The English test file has three parts.
        assertEquals(3, list.getCount());
        assertEquals("Part 1: The Gathering", list.getItemAtPosition(0));
        assertEquals("Part 3: The Form", list.getItemAtPosition(2));

        Intent intent = tapPart(main, 1);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("ChapterIndex", 0));
        // Row 1 is the second part of chapter 1. All three parts are in chapter 1, so TotalPartNum
        // is 3.
        assertEquals(2, intent.getIntExtra("PartIndex", 0));
        assertEquals(3, intent.getIntExtra("TotalPartNum", 0));
        assertEquals("en", intent.getStringExtra("DefaultLanguage"));
    }

    @Test
    public void titleButtonReturnsPartAndLanguageToTheContents() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent opened = tapPart(main, 1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened).setup().get();
        // The chooser's answer, as SelectLanguageActivity gives it.
        detail.findViewById(R.id.lang_btn).performClick();
        // The chooser's reply switches the open part to Korean before it is closed.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("MainLanguage", "ko"));

        detail.findViewById(R.id.main_btnChapter).performClick();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(2, result.getIntExtra("PartIndex", 0));
        assertEquals("ko", result.getStringExtra("DefaultLanguage"));

        // Feeding the result to MainActivity rebuilds the list from the Korean file and selects
        // row 1, which is chapter 1, part 2.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals("제1부 모임", main.getListView().getItemAtPosition(0));
        assertEquals(1, main.getSelectedItemPosition());
    }
}
