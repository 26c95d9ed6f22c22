/*
 * Turns the Facebook Sharer outcome into the SDK callback. Success becomes a WAShareResult with
 * CODE_SUCCESS, cancel becomes onCancel, and a FacebookException becomes CODE_EXCEPTION carrying
 * the exception. Each path logs and calls flow.finish() before notifying.
 */
package com.wa.sdk.fb.social.sharing;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.fb.SdkTag;
import com.wa.sdk.social.model.WAShareResult;

class ShareCallback implements FacebookCallback<Sharer.Result>{

    final ShareFlow flow;

    ShareCallback(ShareFlow flow){
        this.flow = flow;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        onShareSuccess(result);
    }

    @Override
    public void onCancel() {
        LogUtil.d(SdkTag.tag, "WAFBShare--Share to facebook canceled");
        flow.finish();
        if(flow.callback != null){
            flow.callback.onCancel();
        }
    }

    @Override
    public void onError(FacebookException error) {
        LogUtil.d(SdkTag.tag, String.format("WAFBShare--Share to facebook error: %s", error.toString()));
        flow.finish();
        if(flow.callback != null){
            // The exception's message is the error text, and the exception itself is passed as the
            // throwable.
            flow.callback.onError(WACallback.CODE_EXCEPTION, error.getMessage(), null, error);
        }
    }

    public void onShareSuccess(Sharer.Result result) {
        Log.d(SdkTag.tag, "WAFBShare--Share to facebook success!");
        flow.finish();
        // With no callback set, no result object is built.
        if(flow.callback != null){

            WAShareResult shareResult = new WAShareResult(WACallback.CODE_SUCCESS, "Share to facebook success!");

            // The post id is joined by string concatenation, so a null id gives the text "Post id:
            // null".
            shareResult.setExtra("Post id: " + result.getPostId());
            flow.callback.onSuccess(WACallback.CODE_SUCCESS, "Share to facebook success!", shareResult);
        }
    }

}
