/*
 * Backs a crash-file list with an in-memory list of files, where each row shows one file's name in
 * a TextView. Files can be added one at a time or in bulk, and only entries that exist and are not
 * directories are kept. Every change and read locks the list, and each change calls
 * notifyDataSetChanged so the attached ListView redraws.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CrashAdapter extends BaseAdapter {

    private Context mContext;

    private final List<File> mCrashFiles = new ArrayList<>();

    public CrashAdapter(Context context) {
        // Keeps only the application context, so the adapter does not hold the Activity passed in;
        // row views are built from this context.
        this.mContext = context.getApplicationContext();
    }

    public void addCrashFile(File crashFile) {
        synchronized (mCrashFiles) {
            if (crashFile != null) {
                // A single file that is missing or is a directory is dropped without notifying, so
                // the list view is not redrawn.
                if (crashFile.exists() && !crashFile.isDirectory()) {
                    mCrashFiles.add(crashFile);

                    notifyDataSetChanged();
                }
            }
        }
    }

    public void addCrashFiles(Collection<File> crashFiles) {
        synchronized (mCrashFiles) {
            // Null entries, missing files and directories are skipped silently. Notification still
            // fires once for any non-empty collection, even when nothing was added; for example, a
            // collection of two directories adds nothing but still triggers a redraw.
            if (crashFiles != null && !crashFiles.isEmpty()) {
                for (File file : crashFiles) {
                    if (file != null) {
                        if (file.exists() && !file.isDirectory()) {
                            mCrashFiles.add(file);
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        synchronized (mCrashFiles) {
            mCrashFiles.clear();

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        synchronized (mCrashFiles) {
            return mCrashFiles.size();
        }
    }

    @Override
    public File getItem(int position) {
        synchronized (mCrashFiles) {
            // Positions outside 0 to size-1 throw IndexOutOfBoundsException from ArrayList.
            return mCrashFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (mCrashFiles) {
            // The id is just the position, so ids shift after clear() or when files are inserted.
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        // Styling is applied only when a view is created; a recycled convertView is assumed to be
        // a TextView made here and keeps its earlier styling.
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setPadding(8, 12, 8, 12);

            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }

        // Only the file name is shown, not the full path.
        textView.setText(getItem(position).getName());
        return convertView;
    }
}
