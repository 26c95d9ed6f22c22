/*
 * Fetches the current Facebook user's id, name and picture URL and reports them as a WAUser to a
 * WACallback. doInBackground makes a blocking Graph API GET on /me with the current access token
 * and builds an AccountInfoResult holding either a success code or an error code. onPostExecute
 * then runs on the main thread and sends that result to onSuccess or onError, unless the task was
 * cancelled. A cancelled task is reported through onCancel instead. The owner FbLoginManager
 * supplies the HTTP status of the response.
 */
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

    public FetchAccountTask(FbLoginManager owner, WACallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    // Requests id, name and picture of the current user from the Graph API.
    protected AccountInfoResult fetchAccountInfo(String params[]) {
        AccountInfoResult result = new AccountInfoResult(this.owner);

        JSONObject accountObject = null;
        GraphRequest request = new GraphRequest();
        request.setAccessToken(AccessToken.getCurrentAccessToken());
        request.setGraphPath("/me");
        request.setHttpMethod(HttpMethod.GET);

        Bundle args = new Bundle();
        args.putString("fields", "id,name,picture{url}");
        request.setParameters(args);

        // executeAndWait blocks until the response arrives, which is why this runs in
        // doInBackground rather than on the main thread.
        GraphResponse response = request.executeAndWait();
        int httpStatus = this.owner.getResponseCode(response);
        // Any status other than 200 is treated as an error, even if a body arrived.
        if (httpStatus == 200) {
            accountObject = response.getJSONObject();
            // When the SDK gave no JSON object but a raw body exists, the body is parsed here; a
            // malformed body leaves accountObject null and leads to the error branch.
            if (accountObject == null && response.getRawResponse() != null) {
                try {
                    accountObject = new JSONObject(response.getRawResponse());
                } catch (JSONException e) {
                    accountObject = null;
                }
            }

            if (accountObject == null) {
                result.setCode(WACallback.CODE_ERROR);
                FacebookRequestError err = response.getError();
                // With no FacebookRequestError the message says the data is null; otherwise the
                // error's toString is appended to the message.
                if (err == null) {
                    result.setMessage("Get account info failed: return data is null");
                } else {
                    result.setMessage((new StringBuilder()).append("Get account info failed with exception:")
                                    .append(err.toString())
                                    .toString()
                    );
                }
            } else {
                result.setCode(WACallback.CODE_SUCCESS);
                result.setMessage("Get account info success!");
                result.setUser(parseUser(accountObject));
            }
        } else {
            result.setCode(WACallback.CODE_ERROR);
            FacebookRequestError err = response.getError();
            if (err == null) {
                result.setMessage("Get account info failed: return data is null");
            } else {
                result.setMessage((new StringBuilder()).append("Get account info failed with exception:")
                                .append(err.toString())
                                .toString()
                );
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Callers pass new String[0] to execute, so the array's runtime type is String[] and the
        // cast holds; fetchAccountInfo never reads it.
        return this.fetchAccountInfo((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.callback != null) {
            this.callback.onCancel();
        } else {
            return;
        }
    }

    /**
     * A cancelled task reports nothing here, because onCancelled has already called onCancel.
     * CODE_SUCCESS passes the WAUser as the result, and every other code calls onError with a null
     * result and throwable.
     */
    protected void deliverResult(AccountInfoResult result) {
        super.onPostExecute(result);
        if (!this.isCancelled()) {
            if (this.callback != null) {
                switch (result.getCode()) {
                    case WACallback.CODE_SUCCESS:
                        this.callback.onSuccess(result.getCode(), result.getMessage(),
                                result.getUser());
                        break;

                    default:
                        this.callback.onError(result.getCode(), result.getMessage(),
                                null, null);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((AccountInfoResult) result);
    }

    /**
     * For example {"id":"1","name":"A","picture":{"data":{"url":"u"}}} gives platform FACEBOOK, id
     * 1, name A and picture u. If picture or data is missing, the picture stays unset; a missing
     * id or name becomes an empty string through optString.
     */
    private WAUser parseUser(JSONObject json) {
        WAUser user;
        if (json == null) {
            user = null;
        } else {
            user = new WAUser();
            user.setPlatform("FACEBOOK");
            user.setId(json.optString("id"));
            user.setName(json.optString("name"));
            JSONObject picture = json.optJSONObject("picture");
            if (picture != null) {
                JSONObject pictureData = picture.optJSONObject("data");
                if (pictureData != null) {
                    user.setPicture(pictureData.optString("url"));
                }
            }
        }
        return user;
    }

    final FbLoginManager owner;
    /**
     * May be null, and every dispatch checks it first.
     */
    private WACallback callback = null;

}
