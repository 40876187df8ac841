/*
 * Lets the user pick the sutra's main language from a four-entry spinner and returns the matching
 * language code to the caller. onCreate fills the spinner, then preselects the saved language from
 * preferences. The OK button maps the spinner position to a code and finishes with it as the
 * MainLanguage extra, which DetailActivity reads under request code 1.
 */
package com.mibetor.diamondcuttersutra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Locale;

public class SelectLanguageActivity extends Activity implements View.OnClickListener
{
	 Spinner m_spnMainLanguage;
	 Button   m_btnOK;
	 
	 ArrayAdapter<String> adapterSutras;
	 String    m_strMainLan;
	
	 /**
	  * Maps the saved language code to a spinner position, so positions must follow the order of
	  * MainLanList in onCreate: English, Chinese, Korean, Spanish. A missing key or an unknown
	  * code selects English at position 0.
	  */
	 private void SyncPreference() {
		 SharedPreferences sharedPref = getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);

		 final String fileEN =  new Locale("en").getLanguage();
		 final String fileCN =  new Locale("zh").getLanguage();
		 final String fileKR =  new Locale("ko").getLanguage();
		 final String fileES =  new Locale("es").getLanguage();

		 String strMainLanguage = sharedPref.getString(Constants.SUTRA_MAIN_LANGUAGE, fileEN);

		 int selIndex = 0;
		 if(strMainLanguage != null) {
			 if(strMainLanguage.equals(fileES)) {
				 selIndex = 3;
			 } else if(strMainLanguage.equals(fileCN)) {
				 selIndex = 1;
			 } else if(strMainLanguage.equals(fileKR)) {
				 selIndex = 2;
			 }
		 }
		 m_spnMainLanguage.setSelection(selIndex);
	 }

     @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_select_language);
         
         m_spnMainLanguage = findViewById(R.id.spn_main_language);
         
         m_btnOK = findViewById(R.id.btn_select_language);
         m_btnOK.setOnClickListener(this);

		 String[] MainLanList = new String[] {
				 getString(R.string.language_ver_english),
				 getString(R.string.language_ver_china),
				 getString(R.string.language_ver_korea),
				 getString(R.string.language_ver_spain)
		 };
         adapterSutras = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MainLanList);
         adapterSutras.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         m_spnMainLanguage.setAdapter(adapterSutras);

		 // Runs after setAdapter, since the selection needs the adapter's items to be present.
		 SyncPreference();
     }

	@Override
	public void onClick(View v) {
		int nBtnID = v.getId();

		switch(nBtnID) {
			case R.id.btn_select_language: {

				// Maps the position back to a language code, the reverse of SyncPreference, e.g.
				// position 2 yields ko; this activity only returns the code, and DetailActivity
				// writes it to preferences.
				int iMainLanSel = m_spnMainLanguage.getSelectedItemPosition();
				switch (iMainLanSel) {
					case 0: m_strMainLan = new Locale("en").getLanguage();
						break;
					case 1: m_strMainLan = new Locale("zh").getLanguage();
						break;
					case 2: m_strMainLan = new Locale("ko").getLanguage();
						break;
					case 3: m_strMainLan = new Locale("es").getLanguage();
						break;
				}
				Intent data = new Intent(getApplicationContext(), DetailActivity.class);
				data.putExtra("MainLanguage", m_strMainLan);
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
}
