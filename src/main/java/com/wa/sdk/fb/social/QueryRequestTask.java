/*
 * Reads the user's received app requests in the background, keeps those matching the requested
 * action type, builds a request record for each with its application and object parsed by the
 * owner, and delivers the result to the manager's query callback. The static query is shared with
 * LoadRequestTask, which passes its own owner and callback.
 */
package com.wa.sdk.fb.social;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queries the game requests the user received, for the manager's query callback.
 */
class QueryRequestTask extends AsyncTask<String, Void, WAFBGameRequestResult> {
    final GameRequestManager owner;

    QueryRequestTask(GameRequestManager owner) {
        this.owner = owner;
    }

    @Override
    protected WAFBGameRequestResult doInBackground(String... actionType) {
        return query(owner, actionType[0]);
    }

    @Override
    protected void onPostExecute(WAFBGameRequestResult result) {
        FbSdkBase.deliver(owner.queryCallback, result);
    }

    /**
     * The received requests of one action type ("send", "askfor"); empty or null gives all.
     */
    static WAFBGameRequestResult query(FbSocialBase owner, String actionType) {
        WAFBGameRequestResult result = new WAFBGameRequestResult();
        try {
            // A response without a data array leaves data null; the length call then throws and
            // the result becomes CODE_ERROR.
            JSONArray data = FbSdkBase.graphList("/me/apprequests", "id,data,message,action_type,application,object").optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                // Example: with "send", an entry whose action_type is "askfor", or absent so that
                // optString gives "", is skipped.
                if (StringUtil.isEmpty(actionType) || actionType.equals(json.optString("action_type"))) {
                    WAFBGameRequestData request = new WAFBGameRequestData();
                    request.setId(json.optString("id"));
                    request.setData(json.optString("data"));
                    request.setMessage(json.optString("message"));
                    request.setApplication(owner.parseApplication(json.optJSONObject("application")));
                    request.setObject(owner.parseGraphObject(json.optJSONObject("object")));
                    result.getRequests().add(request);
                }
            }
            result.setCode(WACallback.CODE_SUCCESS);
            result.setMessage("Query requests success");
        } catch (Exception e) {
            result.setCode(WACallback.CODE_ERROR);
            result.setMessage("Query requests failed: " + e.getMessage());
        }
        return result;
    }
}
