/*
 * Shows one part of a chapter of the sutra as pages of up to twenty verses, reads the verses aloud
 * with text-to-speech and remembers the reading position. On creation it takes chapter, part and
 * language from the launching intent and loads the saved position. It then parses the whole part
 * from the chosen language's raw text into arrlistEntireVerse and copies one page into
 * arrlistVerse for the list view. Prev and Next move by page, then across parts. Playback speaks
 * one verse at a time, and the completion callback advances to the next verse, so navigation is
 * blocked while it runs; a language change comes back through onActivityResult, which reloads the
 * part.
 */
package com.mibetor.diamondcuttersutra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DetailActivity extends Activity implements
		View.OnClickListener, 
		AdapterView.OnItemClickListener, 
		TextToSpeech.OnUtteranceCompletedListener
{	
	
	ImageButton m_btnPrev, m_btnNext, m_btnLanguage;
	/**
	 * A text view showing the part title and page that also acts as a button: clicking it closes
	 * the activity.
	 */
	TextView m_btnPart;
		
	/**
	 * Its checked state, read on click, turns verse playback on or off; it is unchecked again when
	 * playback reaches the last verse of the part.
	 */
	ToggleButton m_btnPlay;
	
	SutraVerseAdapter 		adapterVerse;
	/**
	 * Adapter for the parallel list view, whose visibility is set only by ApplyParallel.
	 */
	SutraVerseAdapter 		adapterParallel;
	
	final int MAX_LIST_NUM     = 20;														// Max Count of Verse per page
	
	ArrayList<String> arrlistEntireParallel = new ArrayList<String>();			// All list of sutra
	/**
	 * Every verse of the current part, with verse n at index n-1; ResetEntireVerseList refills it,
	 * and PlayTTS and the page math index it.
	 */
	ArrayList<String> arrlistEntireVerse 	= new ArrayList<String>();
	
	ArrayList<SutraVerse> arrlistParallel 	= new ArrayList<SutraVerse>();				// Current Page List
	/**
	 * Items of the current page only, refilled in place by UpdateMainVerseList and followed by
	 * notifyDataSetChanged on adapterVerse.
	 */
	ArrayList<SutraVerse> arrlistVerse 		= new ArrayList<SutraVerse>();
	
	ListView m_listviewVerse;
	ListView m_listviewParallel;
	
	/**
	 * Saved preference that allows the parallel list to be shown; onPause writes it back.
	 */
	boolean m_bIsParallel = true;
	
	TextToSpeech m_tts;												// TTS
	
	/**
	 * True while playback runs; onClick then lets through only the play, title and language
	 * buttons, and row taps only show a toast.
	 */
	boolean m_bPlayOn = false;
		
	int		m_iCurrentChapterIdx = 1;
	/**
	 * 1-based page within the current part, reset to 1 whenever a part is loaded.
	 */
	int		m_iCurrentPageIdx = 1;
	int		m_iCurrentPartIdx = 1;
	/**
	 * 1-based verse number across the whole part, not the page; UpdateMainVerseList resets it to
	 * the first verse of the page it shows.
	 */
	int		m_iCurrentVerseIdx = 1;
	
	/**
	 * Saved position; the verse is restored only when the opened chapter and part equal the saved
	 * ones.
	 */
	int		m_iLastChapterIdx = 1;
	int		m_iLastPartIdx = 1;
	int		m_iLastVerseIdx = 1;
	
	/**
	 * Page count of the current part, ceil(verses / 20), and 0 when the part has no verses.
	 */
	int		m_iTotalPage = 1;
	int		m_iTotalPartNum = 1;								// Total Part Number in this Chapter
	
	String m_strCurrentPart = "";								// Title of the current part
	
	String		m_strMainLanguage;
	
	String strKeyWord = null;
	
	/**
	 * Missing keys fall back to chapter 1, part 1, verse 1 and the parallel list shown.
	 */
	private void ReadPreference() {
		// Fills only the m_iLast fields and the parallel flag, so the chapter and part taken from
		// the intent stay current.
		SharedPreferences sharedPref = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);

		m_iLastChapterIdx = sharedPref.getInt(Constants.POSITION_CHAPTER, 1);
		m_iLastPartIdx = sharedPref.getInt(Constants.POSITION_PART, 1);
		m_iLastVerseIdx = sharedPref.getInt(Constants.POSITION_VERSE, 1);
		m_bIsParallel = sharedPref.getBoolean(Constants.PARALLEL, true);
	}

	FrameLayout adContainerView;
	private AdView adView;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail);

		adContainerView = findViewById(R.id.ad_view_container);

		// The ad view is built in code and added to the container before loadBanner sizes it from
		// the screen width.
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
		adContainerView.addView(adView);

		loadBanner();

		m_btnPrev = findViewById(R.id.main_btnPrev);
		m_btnNext = findViewById(R.id.main_btnNext);
		m_btnPart = findViewById(R.id.main_btnChapter);
		m_btnPart.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AlegreyaSC-Regular.ttf"));
		m_btnPrev.setOnClickListener(this);
		m_btnNext.setOnClickListener(this);
		m_btnPart.setOnClickListener(this);
		
		m_btnPlay = findViewById(R.id.main_btnPlay);
		
		m_btnPlay.setOnClickListener(this);

		m_btnLanguage = findViewById(R.id.lang_btn);
		m_btnLanguage.setOnClickListener(this);

		// The engine is not ready until onInit reports SUCCESS; a missing or unsupported language
		// of the text only shows a toast and keeps the engine.
		m_tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() 
		{
			@Override
			public void onInit(int status) 
			{
				if (status == TextToSpeech.SUCCESS) 
				{
			         // Uses the language held when the engine finishes initializing;
			         // onActivityResult sets the language again after the user picks another one.
			         int result = m_tts.setLanguage(new Locale(m_strMainLanguage));
			         
			         if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) 
			         {
			             //Language data is missing or the language is not supported.
		                Toast.makeText(getApplicationContext(), R.string.tts_init_err, Toast.LENGTH_LONG).show();	
			         }
				} 
				else 
				{
			       Log.e("DetailActivity OnCreate", "TTS Initialization failed!");
				}
			}
		});
		
		// Completion callbacks for utterances that carry an id drive the verse-by-verse playback
		// in onUtteranceCompleted.
		m_tts.setOnUtteranceCompletedListener(this); 
		
		m_listviewVerse = findViewById(R.id.main_listviewVerse);
		adapterVerse = new SutraVerseAdapter(this, R.layout.adapter_verse, arrlistVerse);
		m_listviewVerse.setAdapter(adapterVerse);
		m_listviewVerse.setOnItemClickListener(this);
		m_listviewVerse.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True only while the user drags or flings the verse list, so scroll events caused by
			// setSelection calls are not mirrored to the other list.
			boolean bScroll = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				bScroll =
						scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING;

			}
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(m_bIsParallel && bScroll) {
					// Posted to the UI queue so that the parallel list scrolls to the same first
					// visible row as the verse list, e.g. row 7 in both.
					m_listviewParallel.post(new Runnable() {
						@Override
						public void run() {
							m_listviewParallel.setSelection(firstVisibleItem);
							m_listviewParallel.setSelected(false);
						}
					});
				}
			}
		});
		
		m_listviewParallel = findViewById(R.id.main_listviewParallel);
		adapterParallel = new SutraVerseAdapter(this, R.layout.adapter_verse, arrlistParallel);
		m_listviewParallel.setAdapter(adapterParallel);
		m_listviewParallel.setOnItemClickListener(this);
		m_iCurrentChapterIdx = getIntent().getIntExtra("ChapterIndex", 0);
		m_iCurrentPartIdx = getIntent().getIntExtra("PartIndex", 1);
		m_iTotalPartNum = getIntent().getIntExtra("TotalPartNum", 1);
		m_strMainLanguage = getIntent().getStringExtra("DefaultLanguage");
		
		// Runs after the intent reads, so the saved position is only compared with the current
		// chapter and part below.
		ReadPreference();

		try {
			// Builds the page list only when the part yielded at least one complete verse.
			if(ResetEntireVerseList(m_iCurrentPartIdx)) {
				// If the sizes differ, the parallel list is hidden even when the saved flag asks
				// for it.
				if (arrlistEntireVerse.size() == arrlistEntireParallel.size() && m_bIsParallel) {
					ApplyParallel(true);
				} else {
					Log.e("DetailActivity OnCreate", "Error! Main Verse size is different with Sub Verse size!");
					ApplyParallel(false);
				}
				// m_iCurrentPageIdx is 1 here because ResetEntireVerseList has just reset it.
				UpdateVerseList(m_iCurrentPageIdx);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// FollowVerseList moves to the saved verse's page, e.g. verse 45 switches to page 3.
		// A saved verse beyond this part's verses is ignored there, and the current verse stays 1.
		if( m_iCurrentChapterIdx == m_iLastChapterIdx && m_iCurrentPartIdx == m_iLastPartIdx ) {
			FollowVerseList(m_iLastVerseIdx);
		}
	}

	private void loadBanner() {
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device, e.g.,
		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
		AdRequest adRequest =
				new AdRequest.Builder()
						.addTestDevice("YOUR_TEST_DEVICE_ID").build();

		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/** Determine the adaptive ad size based on width of screen. */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Determine the screen width to use for the ad width.
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Width in density-independent pixels, e.g. 1080 px at density 3.0 gives a banner 360 dp
		// wide.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Rejects part numbers outside 1..m_iTotalPartNum before it changes any state, which is how
	 * Prev and Next detect the first and last part. Otherwise it makes the part current, goes back
	 * to page 1 and reparses the raw file of the current language.
	 */
	public boolean ResetEntireVerseList(int iPartIdx) throws IOException {
		//Reset Entire List from the file of the selected language
		boolean bResult = false;
		if( iPartIdx < 1 || iPartIdx > m_iTotalPartNum )	return bResult;

		m_iCurrentPartIdx = iPartIdx;
		m_iCurrentPageIdx = 1;

		// Language codes compared with m_strMainLanguage; any other value, English included, reads
		// the English file.
		final String fileCN =  new Locale("zh").getLanguage();
		final String fileKR =  new Locale("ko").getLanguage();
		final String fileES =  new Locale("es").getLanguage();

		//Check Selected Language
		if(m_strMainLanguage.equals(fileES)) {
			bResult = ReadVerseFromFile(R.raw.diamond_sutra_es, m_iCurrentChapterIdx, m_iCurrentPartIdx, arrlistEntireVerse, true);
		} else if(m_strMainLanguage.equals(fileCN)) {
			bResult = ReadVerseFromFile(R.raw.diamond_sutra_cn, m_iCurrentChapterIdx, m_iCurrentPartIdx, arrlistEntireVerse, true);
		} else if(m_strMainLanguage.equals(fileKR)) {
			bResult = ReadVerseFromFile(R.raw.diamond_sutra_kr, m_iCurrentChapterIdx, m_iCurrentPartIdx, arrlistEntireVerse, true);
		} else {
			bResult = ReadVerseFromFile(R.raw.diamond_sutra_en, m_iCurrentChapterIdx, m_iCurrentPartIdx, arrlistEntireVerse, true);
		}

		return bResult;
	}
	
	/**
	 * Scans the raw text line by line. A line ending in <CM> starts the next chapter, one ending
	 * in <CN> starts the next part of the requested chapter, and one ending in <CL> closes a verse
	 * that may span several lines. The list is cleared first, so a part that cannot be found
	 * leaves it empty and returns false.
	 */
	public boolean ReadVerseFromFile(int fileID, int iChapterIdx, int iPartIdx, ArrayList<String> arrListVerse, boolean bSetPart) throws IOException {
		arrListVerse.clear();
		
	    boolean bExistVerse = false;
	    InputStream inputStream = getResources().openRawResource(fileID);
	   
	    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8192);
        String line = "";
	    StringBuilder stringbuilder = new StringBuilder();
	    int iCurrChapter = 0;
	    int iCurrPart = 0;
	    try 
        {
	        while ((line = reader.readLine()) != null) 
	        {
	        	line = line.trim();
	              
	        	// Lines are trimmed first, so a blank line is skipped and never joins a verse.
	        	if( line.length() == 0 )	continue;
	        	if( line.endsWith("<CM>") )	
	        	{
	        		// Chapters are counted from 1 by their marker lines; with bSetPart the title
	        		// starts as the chapter heading and is replaced by the part heading once a
	        		// matching part is found.
	        		iCurrChapter++;
	        		if( iCurrChapter == iChapterIdx && bSetPart ) {
	        			m_strCurrentPart = line.replaceAll("<CM>", "");
	        		}
	        		continue;
	        	}
	        	
	        	// Lines of other chapters, their part markers included, are skipped here, so
	        	// iCurrPart counts only the parts inside the requested chapter.
	        	if( iCurrChapter != iChapterIdx )	 	continue;
	        		
	        	if( line.endsWith("<CN>") )	
	        	{
	        		iCurrPart++;
	        		if( iCurrPart == iPartIdx && bSetPart ) {
	        			m_strCurrentPart = line.replaceAll("<CN>", "");
	        		}
	        		continue;
	        	}
	        	
		        if( iCurrPart == iPartIdx )
		        {
		        	// Each line keeps a trailing newline so that a verse of several lines keeps
		        	// its line breaks.
		        	line += "\n";
		        	stringbuilder.append(line);
		        	if( line.endsWith("<CL>\n") )
		        	{
		        		bExistVerse = true;
						// Removes the closing marker and its newline, e.g. the lines A and B<CL>
						// become one verse: A, a newline, then B.
						line = stringbuilder.toString().replaceAll("<CL>\n", "");
		        		arrListVerse.add(line);
		        		stringbuilder = new StringBuilder();
		        	}
		        }
		        else if( iCurrPart > iPartIdx ) 	break;
	        }
       } catch (IOException e) {
           e.printStackTrace();
       }

        // Reached even after a read error, because the catch above swallows the exception.
        reader.close();
        inputStream.close();
        
		return bExistVerse;
	}
	
	public void SetCurrentVerse(int iVerseIdx) {
		m_iCurrentVerseIdx = iVerseIdx;
	}

	/**
	 * Recomputes the page count and returns false for pages outside 1..count. Otherwise it refills
	 * arrlistVerse with that page's verses, numbered across the whole part, scrolls to the top and
	 * writes the title, adding a (page/total) suffix when there is more than one page.
	 */
	public boolean UpdateMainVerseList(int iPageIdx) {
		//Update Current Main Verse List
		// Assoc each item with up to 20 entries from the entire verse list.

		double size = arrlistEntireVerse.size();
        
        // Page count is the ceiling of size / 20: 45 verses give 2.25, which truncates to 2, and
        // the nonzero fraction adds a third page.
        double dividend = size/MAX_LIST_NUM;
        double remainder = dividend % 1;
        
        int nTotalpage = (int) dividend;
        
        if( remainder != 0 ) 
            nTotalpage++;
        
        // Stored before the range check, so an empty part leaves 0 pages and every page request
        // fails.
        m_iTotalPage = nTotalpage;

		if( iPageIdx < 1 || iPageIdx > nTotalpage )		return false;
		
		m_iCurrentPageIdx = iPageIdx;

		arrlistVerse.clear();

        // Page 3 covers indexes 40 to 59; with 45 verses the loop stops after index 44 and adds
        // verses 41 to 45.
        int nStartNum = (m_iCurrentPageIdx-1)*MAX_LIST_NUM;
        int nEndNum = nStartNum + MAX_LIST_NUM;
       
        int nCurrentNum = nStartNum + 1;
        
        // Playback and row mapping restart from the page's first verse, e.g. verse 41 on page 3.
        SetCurrentVerse(nCurrentNum);
        
		for (int i = nStartNum; i < nEndNum; i++)
        {
      	  if( i >= arrlistEntireVerse.size() )  break;

      	  String strVerse = arrlistEntireVerse.get(i);

          SutraVerse verseItem = new SutraVerse(i+1, strVerse);
			arrlistVerse.add(verseItem);
        }
        
        //Update Main VerseList
        adapterVerse.notifyDataSetChanged();
        m_listviewVerse.setSelection(0);

		String strCurrent = "";

		// A single page shows the bare part title without a (1/1) suffix.
		if(m_iTotalPage != 1) {
			String strPage = "(" + m_iCurrentPageIdx + "/" + m_iTotalPage + ")";
			strCurrent = String.format("%s%s", m_strCurrentPart, strPage);
		} else {
			strCurrent = String.format("%s", m_strCurrentPart);
		}

		m_btnPart.setText(strCurrent);

		return true;
	}

	/**
	 * Navigation, onCreate, FollowVerseList and onActivityResult all go through this wrapper.
	 */
	public boolean UpdateVerseList(int iPageIdx) {
		return UpdateMainVerseList(iPageIdx);
	}
	
	/**
	 * Moves the view to a 1-based verse of the part: it switches to that verse's page when needed,
	 * makes the verse current and scrolls both lists to its row.
	 */
	public void FollowVerseList(int iVerseIdx) {
		// Verse numbers past the end of the part are ignored, leaving the page and the current
		// verse unchanged.
		if( iVerseIdx > arrlistEntireVerse.size() )		return;
		
		//카운트 숫자는 1부터
        double dividend = (double)iVerseIdx/MAX_LIST_NUM;
        double remainder = dividend % 1;
        
        int nPageIdx = (int) dividend;
        
        if( remainder != 0 ) 	nPageIdx++;
		
        if( m_iCurrentPageIdx != nPageIdx ) {
			//Current Page List Get Ready
			UpdateVerseList(nPageIdx);
        }
        
        // Set after the page switch, because UpdateVerseList resets the current verse to the first
        // verse of the page.
        SetCurrentVerse(iVerseIdx);
        
        // 0-based row within the page: verse 45 on page 3 gives 45 - 40 - 1 = 4.
        int iChoiceIdx = m_iCurrentVerseIdx - (m_iCurrentPageIdx-1)*MAX_LIST_NUM - 1;
				
	
        
		//Tell the ListView which line is choiced.
        if( !m_bPlayOn || iChoiceIdx % 3 == 0 )
        {
			// During playback the lists are repositioned only when the row is a multiple of three
			// (0, 3, 6, ...); otherwise every call scrolls them.
			m_listviewVerse.setSelection(iChoiceIdx);
			m_listviewParallel.setSelection(iChoiceIdx);
        }
	}

	@Override
	public void onClick(View v) 
	{
		int nBtnID = v.getId();
		
		// While playback runs, any button other than play, title or language only shows a toast,
		// so the page cannot change under the verse being spoken.
		if( m_bPlayOn ) {
			if(nBtnID != R.id.main_btnPlay && nBtnID != R.id.main_btnChapter && nBtnID != R.id.lang_btn) {
				Toast.makeText(getApplicationContext(), getString(R.string.tts_play_msg), Toast.LENGTH_SHORT).show();				
				return;
			}
		}

		switch(nBtnID)
		{
			case R.id.main_btnChapter:
			{
				// Leaves through the overridden finish, which returns the current part and
				// language.
				finish();
				break;
			} 

			case R.id.main_btnPrev:
			{
				// Tries the previous page first. On page 1 it loads the previous part, which opens
				// at its first page because ResetEntireVerseList resets the page; at part 1 it
				// shows the beginning message instead.
				boolean bRes = UpdateVerseList(m_iCurrentPageIdx - 1);

				if( !bRes ) {
					try {
						bRes = ResetEntireVerseList( m_iCurrentPartIdx - 1 );
						
						if( bRes )
							UpdateVerseList(m_iCurrentPageIdx);
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.msg_part_begin), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}						
				}
				break;
			}

			case R.id.main_btnNext:
			{
				// Tries the next page first. Past the last page it loads the next part at page 1,
				// and past the last part it shows the end message.
				boolean bRes = UpdateVerseList(m_iCurrentPageIdx + 1);

				if( !bRes ) {
					try {
						bRes = ResetEntireVerseList( m_iCurrentPartIdx + 1 );
						
						if( bRes ) {
							UpdateVerseList(m_iCurrentPageIdx);
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.msg_part_end), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}						
				}
				
				break;
			}
			case R.id.main_btnPlay: 
			{
				// The toggle has already flipped when the click arrives, so its checked state is
				// the new play state.
				m_bPlayOn = m_btnPlay.isChecked();
				
				PlayTTS(m_bPlayOn, m_iCurrentVerseIdx);

				if(m_bPlayOn) {
					// Highlights the verse about to be spoken, e.g. verse 25 on page 2 is row 4.
					int iChoiceIdx = m_iCurrentVerseIdx - (m_iCurrentPageIdx-1)*MAX_LIST_NUM - 1;

					m_listviewVerse.setItemChecked(iChoiceIdx, true);
					m_listviewParallel.setItemChecked(iChoiceIdx, true);

					m_listviewVerse.setSelection(iChoiceIdx);
					m_listviewParallel.setSelection(iChoiceIdx);
				}
				break;
			}
		}
		
		// The language button has no case in the switch above; request code 1 routes the chosen
		// language to onActivityResult.
		if(nBtnID == R.id.lang_btn)
			startActivityForResult(new Intent(this, SelectLanguageActivity.class), 1);
	}


	/**
	 * Speaks the given 1-based verse of the whole part or stops the engine; the verse has to exist
	 * in arrlistEntireVerse.
	 */
	public void PlayTTS(boolean bPlay, int iCurrentVerseIdx)
	{
		if(bPlay)
		{
			HashMap<String, String> hashParams = new HashMap<String, String>();
			
			// The id lets onUtteranceCompleted recognize a finished verse, and the completion
			// callback is only sent for utterances that carry an id.
			hashParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VerseEnd");
			
			String strCurrentVerse = arrlistEntireVerse.get(iCurrentVerseIdx - 1);

			// The English text carries Chinese characters that the TTS engine should skip
			if(m_strMainLanguage.equals(new Locale("en").getLanguage())) {
				strCurrentVerse = strCurrentVerse.replaceAll("[\u4e00-\u9fff]","");
			}
			// Then strips punctuation in this character class, such as apostrophes, parentheses
			// and periods, before speaking.
			strCurrentVerse = strCurrentVerse.replaceAll("['('')''['']'.]","");

			// QUEUE_FLUSH drops anything still queued, so only one verse is ever pending.
			m_tts.speak(strCurrentVerse, TextToSpeech.QUEUE_FLUSH, hashParams); 										 
		}
		else
		{
			m_tts.stop();
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//play 상태가 아니면 return
				if( !m_bPlayOn )	return;
				//playing 완료한 vers가 아니면 return
				if(!utteranceId.equals("VerseEnd")) {
					return;
				}
				if(m_iCurrentVerseIdx < arrlistEntireVerse.size() ) {
					m_iCurrentVerseIdx = m_iCurrentVerseIdx + 1;
					FollowVerseList(m_iCurrentVerseIdx);
					PlayTTS(m_bPlayOn, m_iCurrentVerseIdx);
				} else {
					// Playback ends at the part's last verse and does not continue into the next
					// part; the toggle is unchecked to match.
					m_tts.stop();
					m_bPlayOn =false;
					m_btnPlay.setChecked(m_bPlayOn);
					Toast.makeText(getApplicationContext(), getString(R.string.msg_part_end), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Results are handled only when the child activity returned RESULT_OK.
    	if(resultCode == RESULT_OK)
    	{
    		switch(requestCode)
    		{
	    		case 0:
	    		{
		    		m_iCurrentPartIdx = data.getIntExtra("iPartIdx", 1);
		    		m_iCurrentVerseIdx = data.getIntExtra("iVerseIdx", 1);
		    		strKeyWord = data.getStringExtra("strKey");
		    		break;
	    		}
	    		case 1:
	    		{
	    			// The chosen language switches the engine's voice at once and is saved right
	    			// away, not only in onPause.
	    			m_strMainLanguage = data.getStringExtra("MainLanguage");
	    			m_tts.setLanguage(new Locale(m_strMainLanguage));
					SharedPreferences sharedPref = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(Constants.SUTRA_MAIN_LANGUAGE, m_strMainLanguage);
					editor.apply();
	    		}
    		}
    	
    		// Saved before reloading, because ResetEntireVerseList and UpdateVerseList reset the
    		// page and the current verse; FollowVerseList then returns to it, e.g. verse 25
    		// reopens page 2 in the new language.
    		int iVerseIdx = m_iCurrentVerseIdx;
    		try {
				ResetEntireVerseList(m_iCurrentPartIdx);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		UpdateVerseList(m_iCurrentPageIdx);
    		FollowVerseList(iVerseIdx);
    	}

    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int idx, long position) {
		if(m_bPlayOn) {
			Toast.makeText(getApplicationContext(), getString(R.string.tts_play_msg), Toast.LENGTH_SHORT).show();
		} else {
			// Maps the tapped row to a part-wide verse number, where the next playback starts: row
			// 4 on page 2 gives 20 + 4 + 1 = 25.
			SetCurrentVerse((m_iCurrentPageIdx-1)*MAX_LIST_NUM + idx + 1);
		}
	}

	/**
	 * Changes only the visibility of the parallel list, not its contents.
	 */
	private void ApplyParallel(boolean bApply) {
		ListView listViewParallel = findViewById(R.id.main_listviewParallel);
		if(bApply) {
			listViewParallel.setVisibility(View.VISIBLE);
		} else {
			listViewParallel.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// Returns the current part and language to the caller, so the result reflects any part
		// change made with Prev and Next.
		Intent data = new Intent(getApplicationContext(), MainActivity.class);
		data.putExtra("PartIndex", m_iCurrentPartIdx);
		data.putExtra("DefaultLanguage", m_strMainLanguage);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position on every pause; ReadPreference and SelectLanguageActivity read these
		// keys back.
		SharedPreferences sharedPref = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(Constants.SUTRA_MAIN_LANGUAGE, m_strMainLanguage);
		editor.putInt(Constants.POSITION_CHAPTER, m_iCurrentChapterIdx);
		editor.putInt(Constants.POSITION_PART, m_iCurrentPartIdx);
		editor.putInt(Constants.POSITION_VERSE, m_iCurrentVerseIdx);
		editor.putBoolean(Constants.PARALLEL, m_bIsParallel);
		editor.apply();

		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping and then shutting down releases the speech engine, and m_tts cannot be used
		// afterwards.
		m_tts.stop();
		m_tts.shutdown();
		m_tts = null;

		if (adView != null) {
			adView.destroy();
		}

        super.onDestroy();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onBackPressed() {
		// Stops speech before the default back handling, which ends the activity through the
		// overridden finish.
		m_tts.stop();
		super.onBackPressed();
	}
	
}
