package com.wa.sdk.fb.user;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class FetchAccountTask extends AsyncTask {

    public FetchAccountTask(FbLoginManager owner, WACallback wacallback) {
        this.callback = null;
        this.outer = owner;
        this.callback = wacallback;
    }

    // Requests id, name and picture of the current user from the Graph API.
    protected AccountInfoResult fetchAccountInfo(String as[]) {
        AccountInfoResult accountinforesult = new AccountInfoResult(this.outer);

        JSONObject accountObject = null;
        GraphRequest request = new GraphRequest();
        // Uses whatever access token is current when the task runs.
        request.setAccessToken(AccessToken.getCurrentAccessToken());
        request.setGraphPath("/me");
        request.setHttpMethod(HttpMethod.GET);

        Bundle args = new Bundle();
        // Asking for picture{url} yields picture.data.url, which parseUser reads.
        args.putString("fields", "id,name,picture{url}");
        request.setParameters(args);

        // executeAndWait blocks, so this must run off the main thread, as it does from
        // doInBackground.
        GraphResponse response = request.executeAndWait();
        int httpStatus = this.outer.getResponseCode(response);
        // Only HTTP 200 can succeed; any other status gives code 400 with the Graph error text, or
        // the null-data message when there is none.
        if (httpStatus == 200) {
            accountObject = response.getJSONObject();
            // Without a parsed object, the raw body is parsed; a JSON parse failure counts as no
            // data.
            if (accountObject == null && response.getRawResponse() != null) {
                try {
                    accountObject = new JSONObject(response.getRawResponse());
                } catch (JSONException e) {
                    accountObject = null;
                }
            }

            if (accountObject == null) {
                accountinforesult.setCode(400);
                FacebookRequestError err = response.getError();
                if (err == null) {
                    accountinforesult.setMessage("Get account info failed: return data is null");
                } else {
                    accountinforesult.setMessage((new StringBuilder()).append("Get account info failed with exception:")
                                    .append(err.toString())
                                    .toString()
                    );
                }
            } else {
                accountinforesult.setCode(200);
                accountinforesult.setMessage("Get account info success!");
                accountinforesult.setUser(parseUser(accountObject));
            }
        } else {
            accountinforesult.setCode(400);
            FacebookRequestError err = response.getError();
            if (err == null) {
                accountinforesult.setMessage("Get account info failed: return data is null");
            } else {
                accountinforesult.setMessage((new StringBuilder()).append("Get account info failed with exception:")
                                .append(err.toString())
                                .toString()
                );
            }
        }

        return accountinforesult;
    }

    @Override
    protected Object doInBackground(Object[] aarg) {
        return this.fetchAccountInfo((String[]) aarg);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports onCancel instead of a result.
        super.onCancelled();
        if (this.callback != null) {
            this.callback.onCancel();
        } else {
            return;
        }
    }

    protected void deliverResult(AccountInfoResult accountinforesult) {
        super.onPostExecute(accountinforesult);
        // Delivery is skipped once cancelled, so a cancelled task never reports a result.
        if (!this.isCancelled()) {
            if (this.callback != null) {
                // Only code 200 is success and carries the parsed WAUser; every other code reaches
                // onError without result.
                switch (accountinforesult.getCode()) {
                    case 200:
                        this.callback.onSuccess(accountinforesult.getCode(), accountinforesult.getMessage(),
                                accountinforesult.getUser());
                        break;

                    default:
                        this.callback.onError(accountinforesult.getCode(), accountinforesult.getMessage(),
                                null, null);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        this.deliverResult((AccountInfoResult) obj);
    }

    private WAUser parseUser(JSONObject jsonobj) {
        WAUser wauser;
        // optString turns a missing id or name into an empty string; picture stays unset unless
        // picture.data exists.
        if (jsonobj == null) {
            wauser = null;
        } else {
            wauser = new WAUser();
            wauser.setPlatform("FACEBOOK");
            wauser.setId(jsonobj.optString("id"));
            wauser.setName(jsonobj.optString("name"));
            JSONObject jsonobject1 = jsonobj.optJSONObject("picture");
            if (jsonobject1 != null) {
                JSONObject jsonobject2 = jsonobject1.optJSONObject("data");
                if (jsonobject2 != null) {
                    wauser.setPicture(jsonobject2.optString("url"));
                }
            }
        }
        return wauser;
    }

    final FbLoginManager outer;
    private WACallback callback = null;

}
