/*
 * Fetches the app's Graph objects of the type given to execute on a background thread, turns each
 * entry of the response's data array into a graph object through the parser, and hands the result
 * to the callback from onPostExecute via FbSdkBase.deliver.
 */
package com.wa.sdk.fb.social;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.social.model.WAFBGraphObjectResult;

import org.json.JSONArray;

/**
 * Queries the app's Graph objects of one type, every page.
 */
class GraphObjectsTask extends AsyncTask<String, Void, WAFBGraphObjectResult> {
    final FbSocialBase parser;
    final WACallback callback;

    GraphObjectsTask(FbSocialBase parser, WACallback callback) {
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    protected WAFBGraphObjectResult doInBackground(String... objectType) {
        WAFBGraphObjectResult result = new WAFBGraphObjectResult();
        try {
            // Only objectType[0] is read, so execute needs one argument; a response without a data
            // array makes data null and the length call throws, which ends as CODE_ERROR below.
            JSONArray data = FbSdkBase.graphList("/app/objects/" + objectType[0], "id,title,is_scraped,created_time,image,description,data").optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                result.getObjects().add(parser.parseGraphObject(data.getJSONObject(i)));
            }
            result.setCode(WACallback.CODE_SUCCESS);
            result.setMessage("Query graph objects success");
        } catch (Exception e) {
            result.setCode(WACallback.CODE_ERROR);
            result.setMessage("Query graph objects failed: " + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(WAFBGraphObjectResult result) {
        FbSdkBase.deliver(callback, result);
    }
}
