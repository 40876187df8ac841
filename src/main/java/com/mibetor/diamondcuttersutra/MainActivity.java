/*
 * Lists the parts of the saved language's text file and reopens the list at the part last read.
 * onCreate takes the language, chapter and part from shared preferences, and ShowPartList scans
 * the raw file, filling the adapter rows and arrlistPartPos side by side. A tap sends the row's
 * chapter, part, the number of parts in that chapter and the language to DetailActivity. When
 * DetailActivity returns RESULT_OK, its language replaces the current one and the list is rebuilt
 * at the returned part.
 */
package com.mibetor.diamondcuttersutra;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The contents: one row per part of the text file of the saved language. A row opens that part in
 * DetailActivity, which hands back the part and language it was closed on.
 */
public class MainActivity extends ListActivity
{
	// Chapter and part (both 1-based, the part within its chapter) of each row
	ArrayList<int[]> arrlistPartPos = new ArrayList<int[]>();

	/**
	 * Language code of the listed file, taken from preferences and then from DetailActivity's
	 * result.
	 */
	String m_strMainLanguage;

	int m_iCurrentChapterIdx = 1;								// Chapter of the part last opened

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPref = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// With nothing saved this is "en", which GetSutraFile maps to the English file.
		m_strMainLanguage = sharedPref.getString(Constants.SUTRA_MAIN_LANGUAGE, new Locale("en").getLanguage());
		m_iCurrentChapterIdx = sharedPref.getInt(Constants.POSITION_CHAPTER, 1);
		ShowPartList(sharedPref.getInt(Constants.POSITION_PART, 1));
	}

	/**
	 * Lists the <CN> headers of the language's file, counting <CM> headers for the chapter as
	 * DetailActivity.ReadVerseFromFile does, and scrolls to the given part of the current chapter.
	 */
	private void ShowPartList(int iPartIdx)
	{
		ArrayList<String> arrlistPart = new ArrayList<String>();
		// Cleared so that index i here always matches adapter row i, which onListItemClick relies
		// on.
		arrlistPartPos.clear();

		// The chapter starts at 0, so any <CN> line seen before the first <CM> line is put in
		// chapter 0.
		int iCurrChapter = 0;
		int iCurrPart = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(GetSutraFile(m_strMainLanguage)), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				// Headers are matched after trimming, by how the line ends. A <CM> line starts a
				// new chapter and restarts the part count, so part numbers are counted within a
				// chapter.
				if( line.endsWith("<CM>") ) {
					iCurrChapter++;
					iCurrPart = 0;
				} else if( line.endsWith("<CN>") ) {
					iCurrPart++;
					arrlistPart.add(line.replaceAll("<CN>", ""));
					arrlistPartPos.add(new int[] { iCurrChapter, iCurrPart });
				}
			}
		} catch (IOException e) {
			// On a read failure the rows read so far are still shown.
			e.printStackTrace();
		}

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrlistPart));

		// Chapter and part together are unique, so at most one row matches. If none does, the list
		// keeps its default scroll position.
		for (int i = 0; i < arrlistPartPos.size(); i++) {
			if( arrlistPartPos.get(i)[0] == m_iCurrentChapterIdx && arrlistPartPos.get(i)[1] == iPartIdx )
				setSelection(i);
		}
	}

	/** The same choice as DetailActivity.ResetEntireVerseList: other codes read the English file. */
	static int GetSutraFile(String strLanguage)
	{
		// Any other code, such as "fr", reads the English file.
		switch (strLanguage) {
			case "zh": return R.raw.diamond_sutra_cn;
			case "ko": return R.raw.diamond_sutra_kr;
			case "es": return R.raw.diamond_sutra_es;
			default: return R.raw.diamond_sutra_en;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		m_iCurrentChapterIdx = arrlistPartPos.get(position)[0];

		// Counts the rows of the tapped chapter. With the test file's three parts all in chapter
		// 1, this gives 3.
		int iTotalPartNum = 0;
		for (int[] partPos : arrlistPartPos) {
			if( partPos[0] == m_iCurrentChapterIdx )	iTotalPartNum++;
		}

		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("ChapterIndex", m_iCurrentChapterIdx);
		intent.putExtra("PartIndex", arrlistPartPos.get(position)[1]);
		intent.putExtra("TotalPartNum", iTotalPartNum);
		intent.putExtra("DefaultLanguage", m_strMainLanguage);
		startActivityForResult(intent, 0);
	}

	/** DetailActivity.finish returns the part and language it closed on. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code leaves the list and the language as they were.
		if( resultCode == RESULT_OK ) {
			m_strMainLanguage = data.getStringExtra("DefaultLanguage");
			// m_iCurrentChapterIdx keeps the tapped row's chapter, so the returned part is looked
			// up in that chapter.
			ShowPartList(data.getIntExtra("PartIndex", 1));
		}
	}
}
