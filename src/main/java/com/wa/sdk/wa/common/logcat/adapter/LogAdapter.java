/*
 * Serves rows straight from the WALogcat singleton instead of keeping its own copy. The type
 * passed to the constructor selects the log store or the event store. getCount and getItem both
 * switch on that type, so any other value gives a count of 0 and null items. Callers must call
 * notifyDataSetChanged whenever the store changes.
 */
package com.wa.sdk.wa.common.logcat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogFragment;

public class LogAdapter extends BaseAdapter {

    /**
     * The constructor always overwrites this default.
     */
    private int mType = LogFragment.TYPE_LOG;

    private Context mContext;

    public LogAdapter(Context context, int type) {
        this.mContext = context;
        this.mType = type;
    }

    @Override
    public int getCount() {
        int count = 0;

        switch (mType) {
            // Each lookup goes to the singleton, so the count reflects the store at the moment the
            // list asks for it.
            case LogFragment.TYPE_LOG:
                count = WALogcat.getInstance().getLogSize();
                break;
            case LogFragment.TYPE_EVENT:
                count = WALogcat.getInstance().getEventSize();
                break;
        }

        return count;
    }

    @Override
    public CharSequence getItem(int position) {
        CharSequence logData = null;

        switch (mType) {
            case LogFragment.TYPE_LOG:
                logData = WALogcat.getInstance().getLog(position);
                break;
            case LogFragment.TYPE_EVENT:
                logData = WALogcat.getInstance().getEvent(position);
                break;
        }

        return logData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        // A recycled view keeps the black text, 5-pixel padding and 14sp size set when it was
        // created.
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }

        textView.setText(getItem(position));
        return convertView;
    }
}
