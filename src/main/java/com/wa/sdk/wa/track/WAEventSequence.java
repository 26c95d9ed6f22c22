/*
 * Hands out two independent rolling sequence labels from a process-wide singleton: "n" for events
 * and "h" for heartbeats. initialized loads both counters from the "wa_sdk_config" shared
 * preferences once. Each later call returns the current number, advances it and saves the next
 * value, so numbering continues across restarts. Before initialized runs, both getters return
 * number 1 without counting.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

public class WAEventSequence {

    private static final String SP_KEY_EVENT_SEQUENCE_NUM = "wa_event_sequence_num";
    private static final String SP_KEY_HEARTBEAT_SEQUENCE_NUM = "wa_heartbeat_sequence_num";
    /**
     * Highest number handed out; values run from 1 to 1,000,000 and then wrap.
     */
    private static final long MAX_SEQUENCE_NUM = 1000000L; // 1,000,000

    private boolean mInitialized = false;
    private long mEventSeqNum = 1L;
    private long mHeartBeatSeqNum = 1L;
    private static WAEventSequence mInstance = null;
    private WASharedPrefHelper mSharedPrefHelper;

    private WAEventSequence() {}

    public static WAEventSequence getInstance() {
        synchronized(WAEventSequence.class) {
            if (mInstance == null) {
                mInstance = new WAEventSequence();
            }

            return mInstance;
        }
    }

    public void initialized(Context context) {
        if (!mInitialized) {
            mSharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
            mEventSeqNum = mSharedPrefHelper.getLong(SP_KEY_EVENT_SEQUENCE_NUM, 1L);
            mHeartBeatSeqNum = mSharedPrefHelper.getLong(SP_KEY_HEARTBEAT_SEQUENCE_NUM, 1L);
            mInitialized = true;
        }
    }

    public synchronized String getEventSequence() {
        String seqNum;

        if (mInitialized) {
            seqNum = "n" + mEventSeqNum++;
            if (mEventSeqNum > MAX_SEQUENCE_NUM) {
                mEventSeqNum = 1;
            }
            // The stored value is the next number to give out. Example: at 1000000 this returns
            // "n1000000", and the counter becomes 1000001, exceeds the limit, and is reset and
            // saved as 1.
            mSharedPrefHelper.saveLong(SP_KEY_EVENT_SEQUENCE_NUM, mEventSeqNum);
        } else {
            seqNum = "n" + "1";
        }

        return seqNum;
    }

    public synchronized String getHeartBeatSequence() {
        String seqNum;

        if (mInitialized) {
            seqNum = "h" + mHeartBeatSeqNum++;
            if (mHeartBeatSeqNum > MAX_SEQUENCE_NUM) {
                mHeartBeatSeqNum = 1;
            }
            mSharedPrefHelper.saveLong(SP_KEY_HEARTBEAT_SEQUENCE_NUM, mHeartBeatSeqNum);
        } else {
            seqNum = "h" + "1";
        }

        return seqNum;
    }
}
