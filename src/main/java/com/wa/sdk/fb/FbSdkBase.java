package com.wa.sdk.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.user.FbLoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Base of the Facebook managers: the session check, the progress indicator and the Graph calls.
 */
public abstract class FbSdkBase {
    /**
     * One for every manager: each registers a Facebook code once, so a dialog's result reaches it
     * whichever manager registered last for that code.
     */
    public static final CallbackManager callbackManager = CallbackManager.Factory.create();

    private ProgressDialog progress;

    /**
     * Checks the Facebook session: success, or -207 (not logged in), -211 (another account than
     * the WA login's) or -204 (a permission missing).
     */
    public void execute(Collection<String> permissions, WACallback callback) {
        FbLoginManager.getInstance().requestAccount(permissions, callback);
    }

    public void requestPermissions(Collection<String> permissions, WACallback callback) {
        execute(permissions, callback);
    }

    public void checkPermissions(Collection<String> permissions, WACallback callback) {
        execute(permissions, callback);
    }

    /**
     * Shows the progress that hideProgress closes; it stays up while a login may follow.
     */
    public void showProgress(Activity activity, String title, String message) {
        hideProgress();
        progress = ProgressDialog.show(activity, title, message, true);
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * A Graph call with the current token; throws unless it answers 200 with a body.
     */
    public static JSONObject graph(String path, Bundle params, HttpMethod method) throws Exception {
        GraphRequest request = new GraphRequest();
        request.setAccessToken(AccessToken.getCurrentAccessToken());
        request.setGraphPath(path);
        request.setHttpMethod(method);
        request.setParameters(params);
        GraphResponse response = request.executeAndWait();
        if (FbLoginManager.getInstance().getResponseCode(response) != 200 || response.getJSONObject() == null) {
            throw new Exception(response.getError() == null ? "return data is null" : response.getError().toString());
        }
        return response.getJSONObject();
    }

    /**
     * Every page of a Graph list: "data" holds all items, "paging" is the last page's.
     */
    public static JSONObject graphList(String path, String fields) throws Exception {
        Bundle params = new Bundle();
        params.putString("fields", fields);
        JSONArray all = new JSONArray();
        JSONObject page;
        JSONObject paging;
        do {
            page = graph(path, params, HttpMethod.GET);
            JSONArray data = page.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                all.put(data.get(i));
            }
            paging = page.optJSONObject("paging");
            if (paging != null && paging.optJSONObject("cursors") != null) {
                params.putString("after", paging.optJSONObject("cursors").optString("after"));
            }
        } while (paging != null && paging.optString("next").length() > 0);
        return page.put("data", all);
    }

    /**
     * Code 200 is a success with the result; any other code an error without it.
     */
    public static void deliver(WACallback callback, WAResult result) {
        if (callback == null) {
            return;
        }
        if (result.getCode() == WACallback.CODE_SUCCESS) {
            callback.onSuccess(WACallback.CODE_SUCCESS, result.getMessage(), result);
        } else {
            callback.onError(result.getCode(), result.getMessage(), null, null);
        }
    }
}
