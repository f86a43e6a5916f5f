/*
 * Shows a cancellable, centered alert dialog whose content is a layout holding a list, filled by
 * DialogListAdapter with the given strings. The layout, the background and the list id are all
 * resolved at run time by name through getResourceId, so the host app must ship resources with
 * exactly those names. show must run before setOnItemClickListener or dismiss, because both use
 * fields that only show assigns.
 */
package com.adsdk.lib.core.ad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adsdk.lib.core.ad.dialog.adapter.DialogListAdapter;

import java.util.ArrayList;

/**
 * Dialog showing a list of text items.
 */
public class PhotoPagerDialog {
    private AlertDialog dialog;
    private ListView listView;

    /**
     * Creates and shows the dialog with the given items.
     */
    public void show(Context context, ArrayList<String> items) {

        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The layout is inflated with no parent, so the root element's layout params are not
        // applied here.
        View layout = LayoutInflater.from(context).inflate(PhotoPagerDialog.getResourceId(context, "dialog_photo_pager", "layout"), null);

        // The dialog is shown first, and its window content is replaced with the inflated layout
        // right after.
        dialog.show();
        dialog.setContentView(layout);

        dialog.getWindow().setGravity(Gravity.CENTER);
        
        dialog.getWindow().setBackgroundDrawableResource(getResourceId(context, "bg_dialog", "drawable"));

        listView = (ListView) layout.findViewById(getResourceId(context, "dialog_lv", "id"));
        DialogListAdapter adapter = new DialogListAdapter(context, items);
        listView.setAdapter(adapter);
    }

    /**
     * This works only after show, since listView stays null until then.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Dismiss dialog
     */
    public void dismiss() {
        // This works only after show, since dialog stays null until then.
        dialog.dismiss();
    }

    /**
     * Looks up a resource id by name and type; returns 0 if the lookup fails.
     */
    public static int getResourceId(Context context, String resourceName, String type) {
        // 0 is returned when the lookup throws; getIdentifier itself also returns 0 for a name it
        // does not find.
        int id = 0;
        try {
            id = context.getApplicationContext().getResources().getIdentifier(resourceName, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
