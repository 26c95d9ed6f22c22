/*
 * Shows either the log stream or the event stream from WALogcat, chosen by the "type" argument,
 * together with an auto-scroll toggle and a clear button. The observer is registered in onCreate
 * and removed in onDestroy, so it spans view recreation; its callbacks refresh the adapter and
 * jump to the end when that type's auto-scroll flag is on. The auto-scroll flags and the data live
 * in the WALogcat singleton, so they outlast this fragment. Each type has its own flag.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.adapter.LogAdapter;
import com.wa.sdk.wa.common.logcat.observer.LogObserver;

public class LogFragment extends BaseFragment {

    public static final int TYPE_LOG = 1;
    public static final int TYPE_EVENT = 2;

    private int mType = TYPE_LOG;

    private Button mBtnClear;
    private ToggleButton mTBtnAuto;
    private ListView mLvLogs;

    private LogAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            // A missing key or missing arguments leave the type as TYPE_LOG.
            mType = data.getInt("type", TYPE_LOG);
        }

        // Registration happens before any view exists, which is why the callbacks check mAdapter
        // for null.
        WALogcat.getInstance().registerLogObserver(mLogObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getIdentifier("wa_sdk_fragment_log", "layout");
        View contentView = inflater.inflate(layoutId, container, false);

        initView(contentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        WALogcat.getInstance().unregisterLogObserver(mLogObserver);
    }

    /**
     * The field initializer runs when the fragment is constructed, so this observer is already
     * non-null when onCreate registers it. Each instance receives both kinds of change and ignores
     * the payload, acting only on the kind that matches mType.
     */
    private LogObserver mLogObserver = new LogObserver() {

        @Override
        public void onLogChanged(CharSequence logData) {
            if (TYPE_LOG == mType) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();

                    if (WALogcat.getInstance().isLogAutoScroll()) {
                        // Passes the item count, one past the last index, to move the list to its
                        // end.
                        mLvLogs.setSelection(mAdapter.getCount());
                    }
                }
            }
        }

        @Override
        public void onEventChanged(CharSequence eventData) {
            if (TYPE_EVENT == mType) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();

                    if (WALogcat.getInstance().isEventAutoScroll()) {
                        mLvLogs.setSelection(mAdapter.getCount());
                    }
                }
            }
        }
    };

    private void initView(View contentView) {
        int lvId = getIdentifier("wa_sdk_lv_log", "id");
        mLvLogs = (ListView) contentView.findViewById(lvId);

        // The adapter is kept across view recreation and attached to each new ListView.
        if (mAdapter == null) {
            mAdapter = new LogAdapter(getActivity(), mType);
        }

        mLvLogs.setAdapter(mAdapter);

        int autoId = getIdentifier("wa_sdk_tbtn_log_auto_scroll", "id");
        mTBtnAuto = (ToggleButton) contentView.findViewById(autoId);

        int clearId = getIdentifier("wa_sdk_btn_log_clear", "id");
        mBtnClear = (Button) contentView.findViewById(clearId);

        // The toggle is set from the stored flag before its listener is attached below, so this
        // initial setChecked does not write the flag back or trigger an extra scroll.
        switch (mType) {
            case TYPE_LOG:
                mTBtnAuto.setChecked(WALogcat.getInstance().isLogAutoScroll());

                if (WALogcat.getInstance().isLogAutoScroll()) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }

                mLvLogs.setDividerHeight(1);
                break;
            case TYPE_EVENT:
                mTBtnAuto.setChecked(WALogcat.getInstance().isEventAutoScroll());

                if (WALogcat.getInstance().isEventAutoScroll()) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }

                mLvLogs.setDividerHeight(1);
                break;
        }

        mTBtnAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored in the singleton, so the choice survives recreation of the
                // fragment.
                switch (mType) {
                    case TYPE_LOG:
                        WALogcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case TYPE_EVENT:
                        WALogcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                }

                // Switching on jumps to the end right away; switching off leaves the list where it
                // is.
                if (isChecked) {
                    mLvLogs.setSelection(mAdapter.getCount());
                }
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is cleared first and the adapter is then refreshed, so the list
                // redraws with the new, empty count.
                switch (mType) {
                    case TYPE_LOG:
                        WALogcat.getInstance().clearLog();
                        break;
                    case TYPE_EVENT:
                        WALogcat.getInstance().clearEvent();
                        break;
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
