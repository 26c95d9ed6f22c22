/*
 * Gathers helpers the SDK's fragments share: resource lookup by name, toasts, one tracked loading
 * dialog, Picasso image loading, AsyncTask cancelling and closing the host screen. Subclasses can
 * register themselves as click listeners and override onClick.
 */
package com.wa.sdk.wa.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the SDK's fragments. It is their click listener and holds one loading dialog.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private LoadingDialog mLoadingDialog;

    /**
     * Empty by default, so a subclass can pass itself as a listener and override this only when it
     * needs to.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Needs an attached activity, because both the resources and the package name come from
     * getActivity().
     */
    protected int getIdentifier(String name, String type) {
        return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
    }

    protected int getResourceColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    protected void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    protected LoadingDialog showLoadingDialog(String msg, boolean cancelable, boolean canceledOnTouchOutside,
                                              DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first means only one loading dialog is ever tracked, and a new call never
        // leaves an older one on screen.
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialog.showLoadingDialog(getActivity(), msg, cancelable, canceledOnTouchOutside, cancelListener);
        return mLoadingDialog;
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts with nothing
        // tracked.
        mLoadingDialog = null;
    }

    protected void loadImageCenterCrop(String url, ImageView imageView, int width, int height, Callback callback) {
        Picasso.with(getActivity()).load(url).resize(width, height).centerCrop().into(imageView, callback);
    }

    protected void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // Skips null and finished tasks; true asks that a running task's thread be
            // interrupted.
            task.cancel(true);
        }
    }

    protected void exit() {
        Activity activity = getActivity();
        // A host that is not a BaseActivity is left open.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        }
    }
}
