/*
 * Runs a Graph DELETE for one game request on a background thread. It turns the outcome into a
 * WAResult, then hands it on the main thread to the owning manager's delete callback through
 * FbSdkBase.deliver.
 */
package com.wa.sdk.fb.social;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.FbSdkBase;

/**
 * Deletes a game request, for the manager's delete callback.
 */
class DeleteRequestTask extends AsyncTask<String, Void, WAResult> {
    /**
     * deleteCallback is read only when the task finishes, so whichever callback the owner holds at
     * that moment receives the result.
     */
    final GameRequestManager owner;

    DeleteRequestTask(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    protected WAResult doInBackground(String... requestId) {
        try {
            // Only the first argument is used, as the Graph path of the request. graph throws
            // unless Facebook answers 200 with a body.
            FbSdkBase.graph("/" + requestId[0], new Bundle(), HttpMethod.DELETE);
            // CODE_SUCCESS makes deliver call onSuccess with this result.
            return new WAResult(WACallback.CODE_SUCCESS, "Delete request success");
        } catch (Exception e) {
            // Any other code makes deliver call onError with this message and no result.
            return new WAResult(WACallback.CODE_ERROR, "Delete request failed: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(WAResult result) {
        FbSdkBase.deliver(owner.deleteCallback, result);
    }
}
