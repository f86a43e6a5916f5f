/*
 * Supplies one text row per string for the dialog's ListView. It inflates a row layout looked up
 * by name and caches that row's label in a ViewHolder stored as the view tag, so recycled rows
 * skip findViewById. Each row gets a background chosen by its position: a top variant for the
 * first row, a bottom variant for the last, and a middle one for the rest. Item ids are simply
 * positions.
 */
package com.adsdk.lib.core.ad.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.adsdk.lib.core.ad.dialog.PhotoPagerDialog;

import java.util.ArrayList;

/**
 * Adapter for the dialog's list, reusing rows through a view holder.
 */
public class DialogListAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, not copied, so getCount and getView always read its
     * current contents.
     */
    private ArrayList<String> items;
    private Context context;

    public DialogListAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no recycled row, so a new row is inflated and its holder is
        // attached as the tag; recycled rows reuse that holder.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(PhotoPagerDialog.getResourceId(context, "item_dialog", "layout"), null);
            holder.label = (TextView) view.findViewById(PhotoPagerDialog.getResourceId(context, "tv_dialog", "id"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position 0 is checked before the last-row test, so a one-item list gets the top
        // background. With 3 items, rows 0, 1 and 2 get the top, middle and bottom backgrounds.
        // The background is set on every bind because a recycled row still carries the drawable of
        // its previous position.
        if (position == 0) {
            holder.label.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector_top", "drawable"));
        } else if (position == getCount() - 1) {
            holder.label.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector_bottom", "drawable"));
        } else {
            holder.label.setBackgroundResource(PhotoPagerDialog.getResourceId(context, "dialog_selector", "drawable"));
        }
        holder.label.setText(this.items.get(position));
        return view;
    }

}
