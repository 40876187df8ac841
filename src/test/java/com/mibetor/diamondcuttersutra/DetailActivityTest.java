/*
 * Robolectric tests of DetailActivity, each opened through a tap on a contents row (openPart) on
 * the English test file. In that file, part 1 of chapter 1 has 23 verses shown on pages of 20 and
 * 3, and is followed by parts 2 and 3. The static helpers read the title button, the verse list
 * and the shadow of the activity's TextToSpeech, and the other test classes reuse them. Each toast
 * check resets ShadowToast, so a later check sees only new toasts.
 */
package com.mibetor.diamondcuttersutra;

import static com.mibetor.diamondcuttersutra.MainActivityTest.openPart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    static String title(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.main_btnChapter)).getText().toString();
    }

    static ListView verses(DetailActivity detail) {
        return detail.findViewById(R.id.main_listviewVerse);
    }

    static String row(DetailActivity detail, int row) {
        // Rows of the verse list are SutraVerse items, and getVerse gives their text.
        return ((SutraVerse) verses(detail).getItemAtPosition(row)).getVerse();
    }

    static void tapRow(DetailActivity detail, int row) {
        ListView list = verses(detail);
        // Clicking with the adapter's own view runs the list's item-click handling as a real tap
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static void click(DetailActivity detail, int id) {
        detail.findViewById(id).performClick();
    }

    static void assertToast(DetailActivity detail, int id) {
        assertEquals(detail.getString(id), ShadowToast.getTextOfLatestToast());
        // ShadowToast keeps the latest toast, so without the reset a later check could pass on an
        // old one.
        ShadowToast.reset();
    }

    static ShadowTextToSpeech speech(DetailActivity detail) {
        // m_tts is read straight from the activity. The shadow records the spoken text, the
        // language and stop calls.
        return shadowOf(detail.m_tts);
    }

    @Test
    public void partOpensOnItsFirstPageWithTheAd() {
        DetailActivity detail = openPart(0);
        assertEquals("Part 1: The Gathering(1/2)", title(detail));
        // The first page of the 23-verse part holds 20 rows.
        assertEquals(20, verses(detail).getCount());
        assertEquals("This is what was heard.", row(detail, 0));
        FrameLayout ads = detail.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void nextAndPrevTurnPagesThenParts() {
        DetailActivity detail = openPart(0);
        click(detail, R.id.main_btnPrev);
        // Prev on the first page of the first part only shows a toast.
        assertToast(detail, R.string.msg_part_begin);

        click(detail, R.id.main_btnNext);
        assertEquals("Part 1: The Gathering(2/2)", title(detail));
        // Page 2 holds the 3 remaining verses: 23 - 20 = 3.
        assertEquals(3, verses(detail).getCount());
        assertEquals("The grove was still.", row(detail, 0));

        click(detail, R.id.main_btnNext);
        // Next on a part's last page moves to the next part.
        assertEquals("Part 2: The Answer", title(detail));
        click(detail, R.id.main_btnNext);
        assertEquals("Part 3: The Form", title(detail));
        click(detail, R.id.main_btnNext);
        // Next on the last part only shows a toast, and the title stays the same.
        assertToast(detail, R.string.msg_part_end);
        assertEquals("Part 3: The Form", title(detail));

        click(detail, R.id.main_btnPrev);
        assertEquals("Part 2: The Answer", title(detail));
    }

    @Test
    public void tappedVerseIsReadAndPlaybackLocksTheList() {
        DetailActivity detail = openPart(0);
        tapRow(detail, 2);
        click(detail, R.id.main_btnPlay);
        // The spoken text lacks the row's final period, as row 0 shows further down.
        assertEquals("Many monks stayed there with him", speech(detail).getLastSpokenText());
        assertEquals(2, verses(detail).getCheckedItemPosition());

        tapRow(detail, 5);
        // While playing, row taps and Next are refused with a toast.
        assertToast(detail, R.string.tts_play_msg);
        click(detail, R.id.main_btnNext);
        assertToast(detail, R.string.tts_play_msg);
        // m_iCurrentVerseIdx is 1-based across the whole part: row 2 on page 1 is verse 3.
        assertEquals(3, detail.m_iCurrentVerseIdx);
        assertEquals("Part 1: The Gathering(1/2)", title(detail));

        // The language button still opens the chooser during playback.
        click(detail, R.id.lang_btn);
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playReadsToTheEndOfThePartAndStops() {
        DetailActivity detail = openPart(0);
        click(detail, R.id.main_btnPlay);
        assertEquals("This is what was heard", speech(detail).getLastSpokenText());

        // Calling the completion callback with "VerseEnd" stands in for the engine finishing a
        // verse, so verse 2 is spoken next.
        detail.onUtteranceCompleted("VerseEnd");
        // The Chinese characters and the period are not spoken.
        assertEquals("The teacher  stayed in a quiet grove", speech(detail).getLastSpokenText());
        assertEquals(2, detail.m_iCurrentVerseIdx);

        // Idling the main looper runs the queued steps. Reading goes on to verse 23 and turns to
        // page 2, then stops at the part's end with play off and a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, detail.m_iCurrentVerseIdx);
        assertEquals("Part 1: The Gathering(2/2)", title(detail));
        assertFalse(((ToggleButton) detail.findViewById(R.id.main_btnPlay)).isChecked());
        assertToast(detail, R.string.msg_part_end);
    }

    @Test
    public void playOffStopsSpeech() {
        DetailActivity detail = openPart(0);
        click(detail, R.id.main_btnPlay);
        click(detail, R.id.main_btnPlay);
        assertTrue(speech(detail).isStopped());
        assertFalse(detail.m_bPlayOn);
    }

    @Test
    public void reopeningAPartShowsTheSavedVersePage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ActivityController<DetailActivity> controller =
                Robolectric.buildActivity(DetailActivity.class, MainActivityTest.tapPart(main, 0)).setup();
        DetailActivity detail = controller.get();
        click(detail, R.id.main_btnNext);
        tapRow(detail, 1);
        controller.pause().stop().destroy();

        // Page 2 starts at verse 21, so row 1 is verse 22. That value is saved when the activity
        // stops.
        assertEquals(22, detail.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getInt(Constants.POSITION_VERSE, 0));
        // openPart builds a new MainActivity, which reads the saved positions again.
        DetailActivity reopened = openPart(0);
        assertEquals("Part 1: The Gathering(2/2)", title(reopened));
        assertEquals(22, reopened.m_iCurrentVerseIdx);

        // A saved verse of another chapter, or past this part's end, is not restored.
        SelectLanguageActivityTest.preferences().edit().putInt(Constants.POSITION_CHAPTER, 2).commit();
        // The saved chapter 2 is not the opened part's chapter 1, so reading starts at verse 1.
        assertEquals(1, openPart(0).m_iCurrentVerseIdx);
        SelectLanguageActivityTest.preferences().edit().putInt(Constants.POSITION_CHAPTER, 1)
                .putInt(Constants.POSITION_VERSE, 30).commit();
        // Verse 30 is past the part's 23 verses, so playback starts from verse 1.
        DetailActivity beyond = openPart(0);
        click(beyond, R.id.main_btnPlay);
        assertEquals("This is what was heard", speech(beyond).getLastSpokenText());
    }

    @Test
    public void readVerseFromFileFollowsTheFormat() throws Exception {
        DetailActivity detail = openPart(0);
        ArrayList<String> list = new ArrayList<String>();

        // Chapter 1, part 1 gives 23 entries. One entry can span several lines, joined with a
        // newline.
        assertTrue(detail.ReadVerseFromFile(R.raw.diamond_sutra_en, 1, 1, list, false));
        assertEquals(23, list.size());
        assertEquals("He took his bowl (鉢)\nand walked into the town.", list.get(4));

        // Blank lines before the header are skipped, and the part is found by counting headers.
        assertTrue(detail.ReadVerseFromFile(R.raw.diamond_sutra_en, 1, 3, list, true));
        assertEquals(3, list.size());
        assertEquals("\"Can the teacher be known by his form?\"", list.get(0));
        // After the call with true, m_strCurrentPart holds that part's title.
        assertEquals("Part 3: The Form", detail.m_strCurrentPart);

        assertFalse(detail.ReadVerseFromFile(R.raw.diamond_sutra_en, 1, 4, list, false));
        // A missing part or chapter returns false and leaves the list empty, even after an earlier
        // call had filled it.
        assertTrue(list.isEmpty());
        assertFalse(detail.ReadVerseFromFile(R.raw.diamond_sutra_en, 2, 1, list, false));
        assertTrue(list.isEmpty());
    }

    @Test
    public void pagesAndFilesFollowTheRules() throws Exception {
        DetailActivity detail = openPart(0);
        // Pages are 1-based, so 0 and 3 are out of range for this two-page part.
        assertFalse(detail.UpdateMainVerseList(0));
        assertFalse(detail.UpdateMainVerseList(3));
        assertEquals(2, detail.m_iTotalPage);
        assertTrue(detail.UpdateMainVerseList(2));
        // Page 2 starts at verse (2 - 1) * 20 + 1 = 21.
        assertEquals(21, detail.m_iCurrentVerseIdx);

        assertFalse(detail.ResetEntireVerseList(4));
        detail.m_strMainLanguage = "fr";
        // An unknown code such as "fr" falls back to the English file.
        assertTrue(detail.ResetEntireVerseList(1));
        assertEquals("This is what was heard.", detail.arrlistEntireVerse.get(0));
    }
}
