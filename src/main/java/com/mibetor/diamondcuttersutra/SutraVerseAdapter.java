/*
 * Shows a list of SutraVerse items in a list view, one row per position: getView reuses a recycled
 * row or inflates the verse row layout, then puts the verse's text into its text view.
 */
package com.mibetor.diamondcuttersutra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class handles sutra verses, and displays them in a list.
 */
class SutraVerseAdapter extends ArrayAdapter<SutraVerse> {

    private Context context;
    private ArrayList<SutraVerse> verseList;

    SutraVerseAdapter(Context context, int layoutResourceId, ArrayList<SutraVerse> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        // The same list object the base adapter holds, read by position in getView.
        this.verseList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_verse, null);
        }
        SutraVerse verse = verseList.get(position);
        // A null entry leaves a recycled row showing its old text.
        if (verse != null) {
            TextView verseText = convertView.findViewById(R.id.verse_Text);
            verseText.setText(verse.getVerse());
        }
        return convertView;
    }
}
