/*
 * Tests the language chooser. Its spinner is preset from the saved language, and its reply, fed
 * back into DetailActivity, reloads the open part in that language at the same verse. The reply
 * also saves the language and switches speech to it. Both tests share the app's preferences file
 * through preferences().
 */
package com.mibetor.diamondcuttersutra;

import static com.mibetor.diamondcuttersutra.DetailActivityTest.click;
import static com.mibetor.diamondcuttersutra.DetailActivityTest.row;
import static com.mibetor.diamondcuttersutra.DetailActivityTest.speech;
import static com.mibetor.diamondcuttersutra.DetailActivityTest.tapRow;
import static com.mibetor.diamondcuttersutra.DetailActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    static SharedPreferences preferences() {
        // This is the file the activities read, so tests can seed saved values and check them.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void choosingKoreanReloadsThePartAtTheSameVerse() {
        DetailActivity detail = MainActivityTest.openPart(0);
        click(detail, R.id.main_btnNext);
        tapRow(detail, 1);
        click(detail, R.id.lang_btn);

        Intent chooserIntent = shadowOf(detail).getNextStartedActivity();
        SelectLanguageActivity chooser =
                Robolectric.buildActivity(SelectLanguageActivity.class, chooserIntent).setup().get();
        ((Spinner) chooser.findViewById(R.id.spn_main_language)).setSelection(2);
        chooser.findViewById(R.id.btn_select_language).performClick();
        assertEquals("ko", shadowOf(chooser).getResultIntent().getStringExtra("MainLanguage"));

        // The chooser's result code and intent are passed by hand, because Robolectric does not
        // deliver them.
        shadowOf(detail).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals("제1부 모임(2/2)", title(detail));
        assertEquals("숲은 고요했다.", row(detail, 0));
        // The page and verse are kept across the switch: page 2, verse 22.
        assertEquals(22, detail.m_iCurrentVerseIdx);
        // The saved code makes the next MainActivity list the Korean file.
        assertEquals("ko", preferences().getString(Constants.SUTRA_MAIN_LANGUAGE, null));
        assertEquals("ko", speech(detail).getCurrentLanguage().getLanguage());

        // Speech takes the saved language of the text, not the device's.
        DetailActivity reopened = MainActivityTest.openPart(0);
        // The init callback is run by hand with SUCCESS, so the language chosen at that point can
        // be checked.
        speech(reopened).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("ko", speech(reopened).getCurrentLanguage().getLanguage());
    }

    @Test
    public void spinnerIsPresetFromTheSavedLanguage() {
        String[] saved = { null, "zh", "ko", "es", "fr" };
        // A missing value (null) and an unknown code such as "fr" both preset position 0.
        int[] preset = { 0, 1, 2, 3, 0 };
        for (int i = 0; i < saved.length; i++) {
            // Putting null removes the key, so the first case tests having no saved language at
            // all.
            preferences().edit().putString(Constants.SUTRA_MAIN_LANGUAGE, saved[i]).commit();
            SelectLanguageActivity chooser = Robolectric.setupActivity(SelectLanguageActivity.class);
            Spinner spinner = chooser.findViewById(R.id.spn_main_language);
            // The saved value is the failure message, naming the case that failed.
            assertEquals(saved[i], preset[i], spinner.getSelectedItemPosition());
            assertEquals(4, spinner.getCount());
        }
    }
}
