/*
 * Shared base for the Facebook social singletons: it holds the activity, request state and
 * game-request dialog that subclasses set, and it turns Graph API JSON into paging, graph-object
 * and application models. Construction hooks game-request activity results into the shared
 * callback manager. resultCallback, built over this object, is the callback handed to the Facebook
 * login, and the abstract login hooks let each subclass react according to its requestState.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.GameRequestDialog;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.fb.FbSdkBase;
import com.wa.sdk.fb.social.friends.Paging;
import com.wa.sdk.social.model.WAFBApplication;
import com.wa.sdk.social.model.WAFBGraphObject;
import com.wa.sdk.user.model.WALoginResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FbSocialBase extends FbSdkBase {
    protected static WASharedPrefHelper sharedPrefs = null;

    protected GameRequestDialog gameRequestDialog;

    public Activity activity;

    /**
     * Starts at NONE; subclasses set it before a permission check so that later login and cancel
     * hooks know which pending operation to answer.
     */
    protected RequestState requestState = RequestState.NONE;

    /**
     * Runs once per instance, so each singleton subclass registers its own GameRequestCallbackImpl
     * for the game-request request code.
     */
    public FbSocialBase() {
        WACallbackManager.getInstance().registerCallbackImpl(
                CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(),
                new GameRequestCallbackImpl(this));
    }

    /**
     * Never returns null. previous and next become empty strings when absent, because optString
     * defaults to an empty string; before and after are only set when a cursors object exists.
     */
    protected Paging parseCursors(JSONObject rawJsonObj) {
        Paging paging = new Paging();
        if (null != rawJsonObj) {
            JSONObject cursorsObj = rawJsonObj.optJSONObject("cursors");
            if (cursorsObj != null) {
                paging.setBefore(cursorsObj.optString("before"));//before
                paging.setAfter(cursorsObj.optString("after"));//after
            }
            paging.setPrevious(rawJsonObj.optString("previous"));
            paging.setNext(rawJsonObj.optString("next"));
        }
        return paging;
    }

    protected WAFBGraphObject parseGraphObject(JSONObject rawObject) {
        if (null == rawObject) {
            return null;
        }
        WAFBGraphObject wafbGraphObject = new WAFBGraphObject();
        wafbGraphObject.setId(rawObject.optString("id"));
        wafbGraphObject.setTitle(rawObject.optString("title"));
        wafbGraphObject.setIsScraped(rawObject.optBoolean("is_scraped"));
        wafbGraphObject.setCreatedTime(rawObject.optString("created_time"));
        // Only the first image entry is read. A malformed first entry is logged and skipped, so
        // the rest of the object still parses.
        JSONArray imageArr = rawObject.optJSONArray("image");
        if (imageArr != null && imageArr.length() > 0) {
            try {
                JSONObject imageObj = imageArr.getJSONObject(0);
                if (null != imageObj) {
                    wafbGraphObject.setImageUrl(imageObj.optString("url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        wafbGraphObject.setDescription(rawObject.optString("description"));

        // Values keep their org.json types, so nested objects or arrays stay as JSONObject or
        // JSONArray; the map stays unset when data is absent.
        JSONObject dataJsonObj = rawObject.optJSONObject("data");
        if (null != dataJsonObj) {
            Iterator<String> iterator = dataJsonObj.keys();
            Map<String, Object> dataMap = new HashMap<String, Object>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                dataMap.put(key, dataJsonObj.opt(key));
            }
            wafbGraphObject.setData(dataMap);
        }
        return wafbGraphObject;
    }

    /**
     * Returns null for null input; otherwise missing fields become empty strings through
     * optString.
     */
    protected WAFBApplication parseApplication(JSONObject applicationObj) {
        if (null == applicationObj) {
            return null;
        }
        WAFBApplication application = new WAFBApplication();
        application.setId(applicationObj.optString("id"));
        application.setName(applicationObj.optString("name"));
        application.setCategory(applicationObj.optString("category"));
        application.setNamespace(applicationObj.optString("namespace"));
        application.setLink(applicationObj.optString("link"));
        return application;
    }

    /**
     * GameRequestManager resumes a pending query here, while GameRequestLoader ignores it.
     */
    protected abstract void onLoginSuccess(int code, String message, WALoginResult result);

    protected abstract void onLoginError(int code, String message, WALoginResult result, Throwable ex);

    protected abstract void cancelCallbacks();

    public final WACallback resultCallback = new LoginResultCallback(this);
}
