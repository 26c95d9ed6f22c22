/*
 * Shows a pageable, pull-to-refresh list of promoted apps with a banner header, fetched page by
 * page from the SDK's app wall endpoint. Refresh and load-more listeners start an AppsTask, which
 * signs and posts the request on a worker thread, parses apps and banners, and records the page
 * number. onPostExecute then fills the adapter and banner view and ends the list's loading state.
 * An observer registered from onCreate to onDestroy keeps each row's installed flag in step with
 * package installs and removals, and a row button either launches the app or opens its store page.
 */
package com.wa.sdk.wa.appwall.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.appwall.WAAppManager;
import com.wa.sdk.wa.appwall.adapter.AppsAdapter;
import com.wa.sdk.wa.appwall.bean.App;
import com.wa.sdk.wa.appwall.bean.AppsResp;
import com.wa.sdk.wa.appwall.bean.Banner;
import com.wa.sdk.wa.appwall.observer.WAAppsObserver;
import com.wa.sdk.wa.appwall.utils.AppUtil;
import com.wa.sdk.wa.appwall.widget.BannerView;
import com.wa.sdk.wa.core.WACampaignHelper;
import com.wa.sdk.wa.widget.pullview.OnLoadMoreListener;
import com.wa.sdk.wa.widget.pullview.OnRefreshListener;
import com.wa.sdk.wa.widget.pullview.PullListView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFragment extends WAApwFragment {

    /**
     * Sent as pageSize and used as the default when the response omits pageSize.
     */
    private static final int LIST_PAGE_SIZE = 20;
    public static final float BANNER_HORIZONTAL_RATE = 0.33333334F;
    public static final float BANNER_VERTICAL_RATE = 0.6666667F;

    private PullListView mLvApps;
    private BannerView mBannerView;
    private AppsAdapter mAppsAdapter;

    /**
     * Last page number the server reported; load-more requests mPage + 1, so after page 2 arrives
     * the next request is for page 3. If a response has no appList, it stays unchanged.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before any view exists, which is why the observer checks for a null
        // adapter.
        WAAppManager.getInstance().registerObserver(mAppsObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = getIdentifier("wa_sdk_fragment_apw_apps", "layout");
        View contentView = inflater.inflate(resId, container, false);
        initView(contentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the task held in mAppsTask is passed on; loadData replaces that reference on every
        // call.
        cancelTask(mAppsTask);
        WAAppManager.getInstance().unregisterObserver(mAppsObserver);
    }

    private void initView(View contentView) {
        int resId = getIdentifier("wa_sdk_lv_apw_apps", "id");
        mLvApps = contentView.findViewById(resId);
        mLvApps.setOnRefreshListener(mRefreshListener);
        mLvApps.setOnLoadMoreListener(mLoadMoreListener);
        mLvApps.setOnItemClickListener(mItemClickListener);

        // Must run on each new list view, since a recreated view brings a new PullListView.
        initHeaderView();
        /**
         * mAppsAdapter为null，说明是初次加载。
         * 当方向改变时mLvApps会重绘一次，
         * 此时mAppsAdapter不为null，只需要执行setAdapter即可，
         * 而不需要在重新获取数据。
         * **/
        if (null == mAppsAdapter) {
            mAppsAdapter = new AppsAdapter(getActivity());
            mLvApps.setAdapter(mAppsAdapter);
            // Puts the footer into its loading state before the first page is requested.
            mLvApps.onFootLoading();
            loadData(1);
        } else {
        	mLvApps.setAdapter(mAppsAdapter);
        }
        mAppsAdapter.setOnViewClickListener(mViewClickListener);
    }

    private void initHeaderView() {
        // The banner view is kept across view recreation along with its data; it is added as a
        // non-selectable header with no extra data.
        if (null == mBannerView) {
            mBannerView = new BannerView(getActivity());
        }
        mLvApps.addHeaderView(mBannerView, null, false);
    }

    private void loadData(int page) {
        // Each call makes a new AsyncTask, since one instance can execute only once; mAppsTask
        // then refers only to the newest.
        mAppsTask = new AppsTask();
        mAppsTask.execute(page);
    }

    private OnRefreshListener mRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh always restarts at page 1; onPostExecute clears old rows when the list
            // reports it is refreshing.
            loadData(1);
        }
    };

    private OnLoadMoreListener mLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData(mPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private AppsAdapter.OnViewClickListener mViewClickListener = new AppsAdapter.OnViewClickListener() {
		@Override
		public void onOptClicked(View v, int position) {
        	// The position comes from AppsItemView.setData and indexes the adapter's data
        	// directly, with no header offset.
        	App app = mAppsAdapter.getItem(position);
        	// Installed apps are launched; others open their store page. The install is tracked
        	// only if that call did not throw, since both calls share one try block.
        	if (app.isInstalled()) {
        		try {
        			//install -> open
					AppUtil.launchApp(getActivity(),app.getPackage_name());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
        	}else{
        		//try it -> install
        		try {
					AppUtil.installFromMarket(getActivity(), app.getPackage_name());
					WACampaignHelper.getInstance().appWallTracking(getActivity(), app.getApp_id(), "");
				} catch (ActivityNotFoundException e) {
					LogUtil.e("WA_SDK", LogUtil.getStackTrace(e));
				}
        	}
		}
	};


    private WAAppsObserver mAppsObserver = new WAAppsObserver() {
		@Override
		public void onPackageChanged(boolean isInstall,String packageName) {
			// The observer can fire before onCreateView builds the adapter, and such events are
			// dropped; rows parsed later read the installed state at parse time.
			if (null!=mAppsAdapter) {
				if (isInstall) {
					//adapter可显示install，并开启open。
					mAppsAdapter.onPackageAdded(packageName);
				} else {
					//adapter可显示open,并开启try it。
					mAppsAdapter.onPackageRemoved(packageName);
				}
			}
		}
	};

    /**
     * 获取应用墙数据异步任务
     */
    class AppsTask extends AsyncTask<Integer, Integer, AppsResp> {
        // Taken when the task is made, on the main thread: the fragment may be detached by the time
        // doInBackground runs.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected AppsResp doInBackground(Integer... params) {
            // All failures are reported as code 400 with a message; only a body code of 200 under
            // HTTP 200 yields code 200.
            AppsResp resultData = new AppsResp();
            // A missing page argument returns 400 without any network call.
            if (null == params || 0 >= params.length) {
                resultData.setCode(400);
                resultData.setMsg("Parameters error");
                LogUtil.e(WASdkConstants.TAG, "AppWall--Parameters error");
                return resultData;
            }
            int page = params[0];
            StringBuilder request_param = new StringBuilder();
            // Falls back to 1 if the package lookup fails.
            int versionCode = 1;
			PackageManager packageManager = mContext.getPackageManager();
			try {
				PackageInfo info = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            String deviceType = WAUtil.isTablet(mContext) ? "pad" : "phone";
            // The sign input is these values joined with no separators in this fixed order,
            // including the app key, which is not itself among the posted parameters. Page and
            // page size come last, so page 2 ends the string with 220.
            request_param.append(WASdkVersion.SDK_VER)
                    .append("com.wa.sdk")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(WASdkProperties.getInstance().getOS())
                    .append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(versionCode)
                    .append(WASdkProperties.getInstance().getUserId())
                    .append(WASdkProperties.getInstance().getChannel())
                    .append(deviceType)
                    .append(page)
                    .append(LIST_PAGE_SIZE);

            // If MD5 is unavailable, osign stays null and the request is still sent with that null
            // value.
            String osign = null;
			try {
				osign = WAUtil.getMD5Hex(request_param.toString());
			} catch (NoSuchAlgorithmException e) {
				LogUtil.e(WASdkConstants.TAG,"AppsWall--Get sign string failed: "+LogUtil.getStackTrace(e));
			}
			LogUtil.d(WASdkConstants.TAG,"AppsWall--sign:"+osign);

		    // A TreeMap keeps the keys in sorted order.
		    SortedMap<String, Object> params_http = new TreeMap<String, Object>();
			params_http.put("sdkVer", WASdkVersion.SDK_VER);
                params_http.put("sdkId", "com.wa.sdk");
                params_http.put("os", WASdkProperties.getInstance().getOS());
                params_http.put("clientId", WASdkProperties.getInstance().getClientId());
                params_http.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params_http.put("appVersion", versionCode);
                params_http.put("userId", WASdkProperties.getInstance().getUserId());
                params_http.put("publishChannel", WASdkProperties.getInstance().getChannel());
                params_http.put("deviceType", deviceType);
                params_http.put("pageNo", page);
                params_http.put("pageSize", LIST_PAGE_SIZE);
                params_http.put("osign", osign);
                try {
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                            WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/app_wall.do", params_http);
                    String httpResultStr = httpResult.getResponseData();
                    LogUtil.d(WASdkConstants.TAG, "AppsWall--response data:" + httpResultStr);
                    // Any HTTP status other than 200 goes to the else branch below, which still
                    // parses the body as JSON.
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject json = new JSONObject(httpResultStr);
                        int httpCode = json.optInt("code");
                        String httpMsg = json.optString("msg");
                        // The body's own code decides success. Any value other than 200, including
                        // a missing code read as 0, becomes 400 with the server message or a
                        // default text.
                        switch (httpCode) {
                            case 200:
                                resultData.setCode(200);
                                resultData.setMsg(httpMsg);

                                // Both parts are parsed here on the worker thread; parseAppData
                                // also updates mPage.
                                JSONObject appDataJSObj = json.optJSONObject("appList");
                                resultData.setAppList(parseAppData(appDataJSObj));
                                JSONArray bannerDataJSObj = json.optJSONArray("banner");
                                resultData.setBarner(parseBannerData(bannerDataJSObj));
                                break;
                            default:
                                resultData.setCode(400);
                                resultData.setMsg(StringUtil.isEmpty(httpMsg)?"Http request error":httpMsg);
                                break;
                        }
                    } else {
                        // A body that is not JSON throws here and is caught as a JSONException
                        // below. With an empty msg and code 503, the message becomes "request
                        // error: 503--".
                        JSONObject json = new JSONObject(httpResultStr);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        resultData.setCode(400);
                        resultData.setMsg(StringUtil.isEmpty(msg) ? "request error: " + code+"--"+msg: msg);
                    }
                } catch (IOException e) {
                    // Network and parse errors keep the 400 code and use the exception text as the
                    // message.
                    resultData.setCode(400);
                    resultData.setMsg(e.toString());
                    LogUtil.e(WASdkConstants.TAG, "AppsWall--error: "+LogUtil.getStackTrace(e));
                } catch (JSONException e) {
                    resultData.setCode(400);
                    resultData.setMsg(e.toString());
                    LogUtil.e(WASdkConstants.TAG, "AppsWall--error: "+LogUtil.getStackTrace(e));
                }

            return resultData;
        }

        @Override
        protected void onPostExecute(AppsResp result) {
            super.onPostExecute(result);
            // An older task that onDestroy did not cancel still ends here after the fragment is gone.
            if (isCancelled() || null == getActivity()) {
                mLvApps.refreshCompleted();
                mLvApps.loadMoreCompleted(true);
            } else {
            	// Passed to loadMoreCompleted; it holds the page's hasNext value and stays false
            	// on any failure.
            	boolean isLoadComplete = false;
                switch (result.getCode()) {
                    case 200:
                        // Old rows and banners are dropped without notifying, and only on refresh;
                        // addAll below then sends the single notification.
                        if (mLvApps.isRefreshing()) {
                            mAppsAdapter.clear(false);
                            mBannerView.clear(false);
                        }
                        AppsResp.AppData appData = result.getAppList();
                        boolean shouldFillBanner = false;
                        if (appData != null) {
                            mAppsAdapter.addAll(appData.getPageData(), true);
                            isLoadComplete = appData.isHasNext();
                            shouldFillBanner = appData.getPageNo() ==1;
                        }
                        List<Banner> banners = result.getBarner();
                        if (null!=banners&&!banners.isEmpty()) {
                            // Banners are loaded into the pager only for page 1; on later pages
                            // they only decide visibility. When appList is missing, banners are
                            // never filled.
                            if (shouldFillBanner) {
                                mBannerView.addData(getChildFragmentManager(), banners, true);
                                mBannerView.setCurrentItem(0, false);
                            }
                            // Visibility follows the latest response, so a later page with no
                            // banners hides a header filled earlier.
                            mBannerView.setVisibility(View.VISIBLE);
                        }else{
                        	mBannerView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                    	break;
                }

                // Called for every result code, including failures.
                mLvApps.refreshCompleted();
                mLvApps.loadMoreCompleted(isLoadComplete);
            }
        }

        private AppsResp.AppData parseAppData(JSONObject jsonObject) {
            AppsResp.AppData appData = null;
            if (null == jsonObject) {
                return null;
            }
            appData = new AppsResp.AppData();
            // Missing paging fields fall back to page 1, the local page size, zero totals and no
            // next page.
            appData.setPageNo(jsonObject.optInt("pageNo", 1));
            appData.setPageSize(jsonObject.optInt("pageSize", LIST_PAGE_SIZE));
            appData.setTotalNum(jsonObject.optInt("totalNum", 0));
            appData.setTotalPageNum(jsonObject.optInt("totalPageNum", 0));
            appData.setHasNext(jsonObject.optBoolean("hasNext", false));
            appData.setEmpty(jsonObject.optBoolean("empty", false));
            JSONArray jsonArray = jsonObject.optJSONArray("pageData");
            if (null != jsonArray) {
				List<App> data = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.optJSONObject(i);
                    // Non-object entries are skipped; each app's installed flag is read from
                    // WAAppManager at parse time.
                    if (null != itemObj) {
                        App app = new App();
                        app.setApp_id(itemObj.optString("app_id"));
                        app.setApp_name(itemObj.optString("app_name"));
                        app.setApp_icon(itemObj.optString("app_icon"));
                        app.setDownload_link(itemObj.optString("download_link"));
                        app.setRemark(itemObj.optString("remark"));
                        app.setSchema(itemObj.optString("schema"));
                        app.setPackage_name(itemObj.optString("package_name"));
                        app.setUts(itemObj.optLong("uts"));
						app.setInstalled(WAAppManager.getInstance().isPackageInstalled(app.getPackage_name()));
						data.add(app);
                    }
                }
				appData.setPageData(data);
            }
			//更新页码以记录加载到什么地方来了。
			mPage = appData.getPageNo();
            return appData;
        }

        private List<Banner> parseBannerData(JSONArray jsonArray) {
            // Never returns null: the list is empty when the array is missing or empty.
            List<Banner> results = new ArrayList<>();
            if (null == jsonArray || 0 >= jsonArray.length()) {
                return results;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (null != obj) {
                    // Fields mirror those in parseAppData plus the two banner strings; non-object
                    // entries are skipped.
                    Banner banner = new Banner();
                    banner.setApp_id(obj.optString("app_id"));
                    banner.setApp_name(obj.optString("app_name"));
                    banner.setApp_icon(obj.optString("app_icon"));
                    banner.setDownload_link(obj.optString("download_link"));
                    banner.setRemark(obj.optString("remark"));
                    banner.setSchema(obj.optString("schema"));
                    banner.setPackage_name(obj.optString("package_name"));
                    banner.setUts(obj.optLong("uts"));
					banner.setInstalled(WAAppManager.getInstance().isPackageInstalled(banner.getPackage_name()));
                    banner.setBanner_horizon(obj.optString("banner_horizon"));
                    banner.setBanner_vertical(obj.optString("banner_vertical"));
                    results.add(banner);
                }
            }
            return results;
        }
    }

    /**
     * Holds the latest task so onDestroy can cancel it; set by loadData.
     */
    private AppsTask mAppsTask;
}
