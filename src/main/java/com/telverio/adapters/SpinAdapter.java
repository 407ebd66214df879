/*
 * Array adapter for a Spinner that shows the selected item in bold in the drop-down list. The
 * constructor installs itself as the spinner's selection listener, so each selection stores the
 * index and refreshes the list; setSelection can also be called directly.
 */
package com.telverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

public class SpinAdapter extends ArrayAdapter<CharSequence> {

    /**
     * -1 means nothing selected yet, so every row renders normal until the first selection.
     */
    private int mSelectedIndex = -1;

    public SpinAdapter(Context context, int textViewResourceId, CharSequence[] objects, Spinner spinner) {
        super(context, textViewResourceId, objects);
        // Replaces any listener already on the spinner; a listener set later stops the bold row
        // from following the selection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    public void setSelection(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast assumes the drop-down layout's root is a CheckedTextView. Rows are recycled, so
        // the typeface is set on both branches to clear bold left from another position.
        View v = super.getDropDownView(position, convertView, parent);
        if (position == mSelectedIndex)
            ((CheckedTextView) v).setTypeface(null, Typeface.BOLD);
        else if (position != mSelectedIndex)
            ((CheckedTextView) v).setTypeface(null, Typeface.NORMAL);
        return v;
    }
}
