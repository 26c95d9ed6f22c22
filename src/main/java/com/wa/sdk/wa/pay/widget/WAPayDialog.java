/*
 * Shows a modal grid of payment channels for one product and hands the chosen channel to a pay
 * component. The static payUI entry stores the product id and extra info in static fields, builds
 * a single dialog and shows it. The constructor fills the grid from the product cache, keeping
 * only channels whose pay component is registered. A click locks the grid, opens a shared loading
 * dialog and starts the purchase with mPurchaseCallback, so every result reaches the caller and
 * tears the dialogs down. The static mPayDialog reference is cleared on cancel or dismiss, so a
 * later payUI call can open a new dialog.
 */
package com.wa.sdk.wa.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASdkProduct;
import com.wa.sdk.wa.pay.WASdkIab;
import com.wa.sdk.wa.pay.WAWebPayReporter;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WAPayDialog extends Dialog {

    /**
     * Created in initView and filled by initData, so initView must run first; initData skips all
     * work while this is null.
     */
    private PayChannelAdapter mAdapter;

    /**
     * Set by payUI(callback) only after construction; until then every forward to it is skipped by
     * the null checks.
     */
    private WACallback<WAPurchaseResult> mWACallback;

    /**
     * True while a click is being handled; item clicks are ignored until unlock runs, either from
     * the delayed handler message or from dismissLoadingDialog.
     */
    private boolean mLock = false;
    private final LocalHandler mHandler = new LocalHandler();

    /**
     * Single open instance shared across calls; payUI refuses to open a second one while it is
     * showing, and cancel, dismissDialog and dismissPayDialog reset it.
     */
    private static WAPayDialog mPayDialog;
    /**
     * Static so that dismissPayDialog and later dialogs see the same loading dialog;
     * showLoadingDialog keeps at most one showing.
     */
    private static LoadingDialog mLoadingDialog;
    /**
     * Static copies of the arguments of the last payUI call; the item click reads these, not the
     * constructor argument.
     */
    private static String waProductId;
    private static String extInfo;

    private String mPayChannelName = null;
    private boolean mCanceled = false;

    /**
     * Read inside the constructor's super call to pick the theme, so payUI must set it before
     * creating the dialog; initView also uses it to adjust the header.
     */
    private static boolean isCN = false;

    public WAPayDialog(Context context, String waProductId) {
        super(context, getIdentifier(context, isCN ? "WASdkUserManagerDialogTheme" : "WASdkPayDialogTheme", "style"));
        initialize(context, waProductId);
    }

    /**
     * If a dialog is already showing, this returns at once and the callback passed here is never
     * called. Otherwise it records the arguments in static fields, then builds and shows a new
     * dialog, replacing any stale instance reference.
     */
    public static void payUI(final Activity activity, final String waProductId, final String extInfo, final WACallback<WAPurchaseResult> callback){
        if(mPayDialog!=null && mPayDialog.isShowing() ){
            return;
        }
        // SDK type 1 is the CN variant
        isCN = WASdkProperties.getInstance().getSDKType() == WAConstants.WA_SDK_TYPE_CN;
        WAPayDialog.waProductId = waProductId;
        WAPayDialog.extInfo = extInfo;
        mPayDialog = new WAPayDialog(activity, waProductId);
        mPayDialog.payUI(callback);
    }

    /**
     * Acts on the static instance, not necessarily this one, and clears the reference even when
     * nothing was showing. It closes with dismiss, so the cancel listener does not fire and the
     * caller is not told of a cancel.
     */
    private void dismissDialog() {

        if (mPayDialog != null && mPayDialog.isShowing()){
            mPayDialog.dismiss();
        }
        mPayDialog = null;
    }

    /**
     * The callback is stored before show so that any outcome after display can be forwarded;
     * touches outside do not cancel, only the back button or back key do.
     */
    public void payUI(WACallback<WAPurchaseResult> callback){

        mWACallback = callback;

        setCanceledOnTouchOutside(false);

        show();
    }

    /**
     * The order matters: the layout must exist before initView looks up views, and initView
     * creates the adapter that initData fills.
     */
    private void initialize(Context context, String waProductId) {
        setContentView(getIdentifier(context, "wa_sdk_layout_pay_form", "layout"));

        // Sizes the window to its content and centres it, overriding the theme's layout.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        initView(context);
        initData(waProductId);

        // Runs on the back button or back key; it clears the static instance so payUI can open a
        // new dialog, then reports a cancel to the caller.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPayDialog = null;
                if (mWACallback != null) {
                    mWACallback.onCancel();
                }
            }
        });
    }

    /**
     * Debounces clicks: sets the lock and queues one unlock message 1000 ms later, without
     * stacking a second message while one is pending. Failure paths may unlock sooner through
     * dismissLoadingDialog.
     */
    private void lock() {
        mLock = true;
        if (!mHandler.hasMessages(LocalHandler.MSG_UNLOCK)) {
            mHandler.sendEmptyMessageDelayed(LocalHandler.MSG_UNLOCK, 1000);
        }
    }

    private void unlock() {
        mLock = false;
    }

    private void initView(final Context context){

        findViewById(getIdentifier(context,"wa_sdk_web_pay_back","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ImageView ivLogo = (ImageView) findViewById(getIdentifier(context,"wa_sdk_pay_logo","id"));
        TextView tvRecharge = (TextView) findViewById(getIdentifier(context,"wa_sdk_recharge","id"));

        GridView gridView = (GridView) findViewById(getIdentifier(context, "wa_sdk_gv_pay_form", "id"));
        mAdapter = new PayChannelAdapter(getContext());
        gridView.setAdapter(mAdapter);
        // Each click, unless locked, starts one purchase attempt; every failure branch here ends
        // in dismissLoadingDialog, so the grid unlocks and the loading dialog closes.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mLock) {
                    lock();
                    showLoadingDialog();
                    mCanceled = false;
                    WASdkPayChannel payChannel = mAdapter.getItem(position);
                    if(payChannel != null) {



                        switch (payChannel.getPayMethod()) {
                            // A native channel's name selects its component, which must be
                            // registered for PAY and also created by the factory; otherwise the
                            // caller gets CODE_API_NOT_SUPPORTED.
                            case WAConstants.PAY_METHOD_NATIVE: {
                                String payChannelName = payChannel.getChannelName();
                                mPayChannelName = payChannelName;
                                if (WASdkProperties.getInstance().isComponentSupported(payChannelName, "PAY")) {
                                    WAIPay payComponent = WAComponentFactory.createComponent(payChannelName, "PAY");
                                    if (payComponent != null) {
                                        // Passes the static waProductId and extInfo from payUI;
                                        // only the WECHAT channel is also reported after the pay
                                        // call.
                                        payComponent.pay(getActivity(), waProductId, extInfo, mPurchaseCallback);
                                        if ("WECHAT".equals(payChannelName)){
                                            //上报弹框支付类型
                                            WAWebPayReporter.getInstance().doReportActionAndDelay();
                                        }
                                    } else {
                                        if (mPurchaseCallback != null) {
                                            mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for " + payChannelName + " platform", null, null);
                                        }
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    if (mPurchaseCallback != null) {
                                        mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for " + payChannelName + " platform", null, null);
                                    }
                                    dismissLoadingDialog();
                                }
                            }
                            break;
                            // All web channels go through the single WEBPAY component, which
                            // receives the channel object with extInfo attached instead of the
                            // product id.
                            case WAConstants.PAY_METHOD_WEBVIEW: {
                                if (WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY")) {
                                    WAIPay payComponent = WAComponentFactory.createComponent("WEBPAY", "PAY");
                                    if (payComponent != null) {
                                        payChannel.setExtInfo(extInfo);
                                        payComponent.payUI(getActivity(),payChannel, mPurchaseCallback);
                                        // 上报弹框支付类型
                                        WAWebPayReporter.getInstance().doReportActionAndDelay();
                                    } else {
                                        if (mPurchaseCallback != null) {
                                            mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "WebPay is not supported", null, null);
                                        }
                                        dismissLoadingDialog();
                                    }

                                } else {
                                    if (mPurchaseCallback != null) {
                                        mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "WebPay is not supported", null, null);
                                    }
                                    dismissLoadingDialog();
                                }
                            }
                            break;
                            // Any other pay method fails with CODE_ERROR; initData already leaves
                            // such channels out of the grid.
                            default: {
                                if (mPurchaseCallback != null) {
                                    mPurchaseCallback.onError(WACallback.CODE_ERROR, "Unknown pay method", null, null);
                                }
                                dismissLoadingDialog();
                            }
                            break;
                        }

                    }

                }
            }
        });

        // In the CN variant the logo is hidden; setTextSize(float) takes scaled pixels, so the
        // title becomes 23sp.
        if (isCN){
            //中文
            ivLogo.setVisibility(View.GONE);
            tvRecharge.setTextSize(23);
        }
    }

    /**
     * Fills the grid from the product cache, and nothing is shown unless the id is non-empty, the
     * cache has entries and the product has at least one channel. Native channels are kept when
     * their name is registered, web channels when WEBPAY is, and other methods never. Example:
     * native channel A, one web channel and one of unknown method, with only A and WEBPAY
     * registered, gives two grid items.
     */
    private void initData(String waProductId){

        if (mAdapter != null && !StringUtil.isEmpty(waProductId) && !WASdkIab.getInstance().waProductCacheIsEmpty()){
            WASdkProduct waProduct = WASdkIab.getInstance().getProductFromCache(waProductId);
            if (waProduct != null && !waProduct.getWaSdkPayChannelList().isEmpty()){
                mAdapter.clear(true);

                List<WASdkPayChannel> waSdkPayChannelList = waProduct.getWaSdkPayChannelList();

                // Keyed by component name; the checks below test registration only, and the click
                // handler checks again that the factory can create the component.
                Map<String, WAComponent> supportedComponent = WASdkProperties.getInstance().getComponentsByModule("PAY");

                for (WASdkPayChannel waSdkPayChannel : waSdkPayChannelList){

                    switch (waSdkPayChannel.getPayMethod()){

                        case WAConstants.PAY_METHOD_NATIVE:{

                            if (supportedComponent.containsKey(waSdkPayChannel.getChannelName())){

                                mAdapter.add(waSdkPayChannel, true);
                            }
                            break;
                        }

                        case WAConstants.PAY_METHOD_WEBVIEW:{

                            if (supportedComponent.containsKey("WEBPAY")){

                                mAdapter.add(waSdkPayChannel, true);
                            }
                            break;
                        }

                        default:{

                            break;
                        }


                    }
                }
            }
        }

    }

    /**
     * Pay components need an Activity; the dialog context is either the Activity or one
     * ContextWrapper layer around it, such as a themed wrapper. Anything deeper throws.
     */
    private Activity getActivity(){
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * Opens a loading dialog only when none is showing, so repeated calls reuse it. Cancelling it
     * closes the pay dialog through dismissDialog.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null|| !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Unlocks the grid first so another channel can be chosen. The reference is cleared only if
     * the dialog was showing, so a second call is harmless.
     */
    private void dismissLoadingDialog() {
        unlock();
        if (mLoadingDialog != null  && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mCanceled = true;
    }

    /**
     * Resolves resources by name in the host app's package; getIdentifier returns 0 when the name
     * is missing.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Static hook that tears down both dialogs; it does nothing if no pay dialog exists.
     */
    public static void dismissPayDialog(){
        if(mPayDialog != null){
            mPayDialog.dismissLoadingDialog();
            mPayDialog.dismissDialog();
        }
    }

    /**
     * Backs the grid with a plain list of channels; each caller decides whether a change refreshes
     * the view.
     */
    private class PayChannelAdapter extends BaseAdapter {
        private List<WASdkPayChannel> mmPayChannels = new ArrayList<WASdkPayChannel>();

        private Context mmContext;

        public PayChannelAdapter(Context context) {
            mmContext = context;
        }

        /**
         * Null channels are dropped without notice.
         */
        public void add(WASdkPayChannel payChannel, boolean notifyDataSetChanged) {
            if (payChannel != null) {
                mmPayChannels.add(payChannel);
                if (notifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }

        public void clear(boolean notifyDataSetChanged){
            mmPayChannels.clear();
            if(notifyDataSetChanged){
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isEmpty() {
            return mmPayChannels.isEmpty();
        }

        @Override
        public int getCount() {
            return mmPayChannels.size();
        }

        @Override
        public WASdkPayChannel getItem(int position) {
            return mmPayChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is cleared and refilled.
            return position;
        }

        /**
         * Reuses recycled views through the ViewHolder kept in the tag. The logo is first fetched
         * into Picasso's cache; on success the spinner hides and the cached image is loaded into
         * the view. If the fetch fails, the spinner stays visible and no image is set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           final ViewHolder viewHolder;

            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(mmContext, getIdentifier(mmContext, "wa_sdk_item_pay_form", "layout"), null);
                viewHolder.imageView = (ImageView) convertView.findViewById(getIdentifier(mmContext,"wa_web_pay_logo","id"));
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(getIdentifier(mmContext,"wa_web_pay_progress_bar","id"));
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final WASdkPayChannel waSdkPayChannel = getItem(position);
            Picasso.with(mmContext).load(waSdkPayChannel.getLogoUrl()).fetch(new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    Picasso.with(mmContext).load(waSdkPayChannel.getLogoUrl()).into(viewHolder.imageView);
                }

                @Override
                public void onError() {

                }
            });

            return convertView;
        }
    }

    private class ViewHolder{
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Bound to the main looper, so the delayed unlock runs on the UI thread, where clicks read
     * mLock.
     */
    private class LocalHandler extends Handler {
        public static final int MSG_UNLOCK = 0;

        public LocalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNLOCK:
                    unlock();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Wraps the caller's callback. Every outcome is forwarded first, then the loading dialog is
     * closed and the grid unlocked. Success and cancel then close the pay dialog; an error leaves
     * it open, so another channel can be chosen.
     */
    private WACallback<WAPurchaseResult> mPurchaseCallback = new WACallback<WAPurchaseResult>() {

        @Override
        public void onSuccess(int resultCode, String resultMsg, WAPurchaseResult result) {
            if (mWACallback != null){
                mWACallback.onSuccess(resultCode, resultMsg, result);
            }
            dismissLoadingDialog();
            dismissDialog();
        }

        @Override
        public void onCancel() {
            if (mWACallback != null){
                mWACallback.onCancel();
            }
            dismissLoadingDialog();
            // dismissDialog uses dismiss rather than cancel, so the dialog's own cancel listener
            // does not report the cancel a second time.
            dismissDialog();
        }

        @Override
        public void onError(int errorCode, String errorMsg, WAPurchaseResult result, Throwable e) {
            if (mWACallback != null){
                mWACallback.onError(errorCode, errorMsg, result, e);
            }
            dismissLoadingDialog();
        }
    };

}
