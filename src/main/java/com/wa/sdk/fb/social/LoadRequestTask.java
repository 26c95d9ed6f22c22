/*
 * Runs the shared game request query for the loader in the background and delivers the result to
 * the loader's callback; the Activity given to the constructor is not kept.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.os.AsyncTask;

import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.social.model.WAFBGameRequestResult;

/**
 * Loads the received game requests for the loader's callback, without session checks.
 */
class LoadRequestTask extends AsyncTask<String, Void, WAFBGameRequestResult> {
    final GameRequestLoader loader;

    LoadRequestTask(GameRequestLoader loader, Activity activity) {
        this.loader = loader;
    }

    @Override
    protected WAFBGameRequestResult doInBackground(String... actionType) {
        // An empty or null action type keeps requests of every type.
        return QueryRequestTask.query(loader, actionType[0]);
    }

    @Override
    protected void onPostExecute(WAFBGameRequestResult result) {
        FbSdkBase.deliver(loader.callback, result);
    }
}
