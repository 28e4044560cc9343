package com.evrenia.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenia.R;

import java.util.List;

/**
 * Rows of the navigation drawer: each MenuItem's icon and title in the given row layout, which
 * holds an ImageView R.id.icon and a TextView R.id.title.
 */
public class NavDrawerAdapter extends ArrayAdapter<MenuItem> {

    private final int layoutResId;

    public NavDrawerAdapter(Context context, int layoutResId, List<MenuItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        MenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        return row;
    }
}
