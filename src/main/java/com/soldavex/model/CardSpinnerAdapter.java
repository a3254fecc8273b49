/*
 * Shows CardItem entries in a spinner, using one text layout both for the closed view and for each
 * drop-down row, each displaying the item's value. The list given to the constructor is kept here
 * and sizes the spinner through getCount.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardSpinnerAdapter extends ArrayAdapter {
    private Activity activity;

    /**
     * The empty list is only a default; the constructor replaces it with the caller's list.
     */
    private ArrayList cards = new ArrayList();
    public CardSpinnerAdapter(Activity activity, ArrayList cards) {
        super(activity, SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), cards);
        this.activity = activity;

        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list gives zero entries instead of failing.
        if (cards != null) {
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        row = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), null);

        TextView cardItem = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_text"));
        // Entries must be CardItem objects, or the cast throws.
        cardItem.setText(((CardItem)cards.get(position)).getValue());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        row = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), null);

        TextView cardItem = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_text"));
        // Built the same way as getView, so the open list matches the closed spinner.
        cardItem.setText(((CardItem)cards.get(position)).getValue());

        return row;
    }
}
