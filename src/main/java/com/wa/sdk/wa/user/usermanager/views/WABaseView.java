/*
 * Base for the pages shown inside a WAUserDialog. It looks up layout, view and string resources by
 * name through the dialog's activity and binds the shared header (back button, logo, title). It
 * also offers loading-dialog and toast helpers. Subclasses call super.initViews to wire the
 * header, override onClick, and report their outcome through a WAViewResultLisenter set with
 * setLisenter. By default a back tap removes the page from the dialog.
 */
package com.wa.sdk.wa.user.usermanager.views;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;
import com.wa.sdk.wa.widget.LoadingDialog;

public class WABaseView implements View.OnClickListener {

    private WAUserDialog mDialog = null;
    private int mLayoutResId = 0;
    private View contentView = null;
    private LoadingDialog mLoadingDialog = null;

    protected ImageButton ibtnBack = null;
    protected ImageView ivLogo = null;
    protected TextView tvTitle = null;
    protected WAViewResultLisenter viewLisenter = null;

    public WABaseView(WAUserDialog dialog, String layoutResName) {
        mDialog = dialog;
        // Resolved once, by name; Resources.getIdentifier returns 0 when the activity's package
        // has no layout of that name.
        mLayoutResId = getIdentifier(layoutResName, "layout");
    }

    public void initViews() {
        ibtnBack = (ImageButton) findViewById(getIdentifier("wa_sdk_web_ibtn_back", "id"));
        ibtnBack.setOnClickListener(this);
        ivLogo = (ImageView) findViewById(getIdentifier("wa_sdk_iv_logo", "id"));
        tvTitle = (TextView) findViewById(getIdentifier("wa_sdk_tv_title", "id"));
        // Fixed to false, so the logo is always hidden and the title is always shown.
        boolean isShowLogo = false;
        ivLogo.setVisibility(isShowLogo ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(isShowLogo ? View.GONE : View.VISIBLE);
    }

    public void start() {
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public WAUserDialog getDialog() {
        return mDialog;
    }

    public View findViewById(int resId) {
        // Lookups go through the dialog, so they find views only once this page's layout is part
        // of the dialog's content.
        return getDialog().findViewById(resId);
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnBack) {
            // A subclass that overrides onClick without calling super loses this removal on back.
            getDialog().removeContentView(WABaseView.this);
        }
    }

    public void setLisenter(WAViewResultLisenter lisenter) {
        viewLisenter = lisenter;
    }

    /**
     * 显示加载提示框
     *
     * @param msg                  提示内容
     * @param cancelable           是否关闭
     * @param canceledOnTouchOutse 是否点其它地方取消
     * @param cancelListener       取消事件
     */
    public LoadingDialog showLoadingDialog(String msg, boolean cancelable, boolean canceledOnTouchOutse, DialogInterface.OnCancelListener cancelListener) {
        // A dialog that is already showing is reused. A second call while it is up ignores the new
        // message and flags and returns the existing dialog.
        if (null == mLoadingDialog || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(mDialog.getActivity(), msg, cancelable, canceledOnTouchOutse, cancelListener);
        }
        return mLoadingDialog;
    }

    /**
     * 显示加载提示框
     *
     * @param msg            提示内容
     * @param cancelListener 取消事件
     */
    public LoadingDialog showLoadingDialog(String msg, DialogInterface.OnCancelListener cancelListener) {
        return showLoadingDialog(msg, true, false, cancelListener);
    }

    /**
     * 移除加载提示框并调用cancel方法,执行onCancel()
     */
    public void cancelLoadingDialog() {
        // Dialog.cancel runs the OnCancelListener given when the dialog was shown; dismiss does
        // not. The reference is cleared either way, so the next show creates a fresh dialog.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
        mLoadingDialog = null;
    }

    /**
     * 移除加载提示框
     */
    public void dismissLoadingDialog() {
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    /**
     * 短提示框，短时间显示后消失
     *
     * @param text 提示消息
     */
    protected void showShortToast(CharSequence text) {
        Toast toast = Toast.makeText(mDialog.getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        toast.show();
    }

    /**
     * 短提示框，短时间显示后消失
     *
     * @param resId 提示消息
     */
    protected void showShortToast(int resId) {
        Toast toast = Toast.makeText(mDialog.getActivity(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        toast.show();
    }

    /**
     * 长提示框，长时间显示后消失
     *
     * @param text 提示消息
     */
    protected void showLongToast(CharSequence text) {
        Toast toast = Toast.makeText(mDialog.getActivity(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        toast.show();
    }

    /**
     * 长提示框，长时间显示后消失
     *
     * @param resId 提示消息
     */
    protected void showLongToast(int resId) {
        Toast toast = Toast.makeText(mDialog.getActivity(), resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        toast.show();
    }


    /**
     * 加载指定资源
     *
     * @param rName
     * @param rType
     * @return 获得R.rType.rName的int值
     */
    protected int getIdentifier(String rName, String rType) {
        // Looks names up in the host activity's package, so the resources must be packaged with
        // the app; 0 means not found.
        return mDialog.getActivity().getResources().getIdentifier(rName, rType, mDialog.getActivity().getPackageName());
    }

    protected int getStringResId(String rName) {
        return getIdentifier(rName, "string");
    }

    protected String getString(String rName) {
        // Resources.getString throws NotFoundException if the name resolves to 0.
        return getDialog().getActivity().getResources().getString(getIdentifier(rName, "string"));
    }


    /**
     * Callback through which a page hands its outcome, possibly null, to the page that opened it.
     */
    public interface WAViewResultLisenter {
        public void onViewResult(WABaseView baseView, WALoginResult loginResult);
    }
}
