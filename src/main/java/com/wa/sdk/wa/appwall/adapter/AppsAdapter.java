/*
 * Backs a list of App items for an AdapterView: callers append or clear pages of data, install and
 * uninstall events flip the installed flag of a matching item, and getView binds each item to a
 * recycled AppsItemView. Button clicks inside a row go from the item view to the one listener set
 * with setOnViewClickListener. That listener is read when the click happens, so it may be set
 * before or after rows exist.
 */
package com.wa.sdk.wa.appwall.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.appwall.bean.App;
import com.wa.sdk.wa.appwall.widget.AppsItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AppsAdapter extends BaseAdapter {
    private Context mContext;
    private List<App> mData = new ArrayList<>();

    /**
     * @param context 上下文对象
     */
    public AppsAdapter(Context context) {
        mContext = context;
    }

    /**
     * 添加应用数据
     *
     * @param items              应用数据
     * @param notifyDataSetChang 是否通知内容更新，
     * @see #notifyDataSetChanged()
     */
    public void addAll(Collection<App> items, boolean notifyDataSetChang) {
        // Null or empty input returns early, so no notification is sent even when
        // notifyDataSetChang is true.
        if (items == null || items.isEmpty()) return;
        mData.addAll(items);
        if (notifyDataSetChang) {
            notifyDataSetChanged();
        }
    }

    /**
     * 清除adapter内的数据
     *
     * @param notifyDataSetChang 是否通知内容更新
     * @see #notifyDataSetChanged()
     */
    public void clear(boolean notifyDataSetChang) {
        mData.clear();
        if (notifyDataSetChang) {
            notifyDataSetChanged();
        }
    }

	/**
	 * Marks only the first item whose package name matches as installed and notifies the list.
	 * With no match, or an empty name, nothing changes and no notification is sent.
	 */
	public void onPackageAdded(String packageName) {
		if (!StringUtil.isEmpty(packageName)) {
			for (App app : mData) {
				if (packageName.equals(app.getPackage_name())) {
					//try it -> open
					app.setInstalled(true);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Mirror of onPackageAdded: clears the installed flag of the first matching item only.
	 */
	public void onPackageRemoved(String packageName) {
		if (!StringUtil.isEmpty(packageName)) {
			for (App app : mData) {
				if (packageName.equals(app.getPackage_name())) {
					//open -> try it
					app.setInstalled(false);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
    private OnViewClickListener mViewClickListener;
    public void setOnViewClickListener(OnViewClickListener listener){
    	mViewClickListener = listener;
    }
    public interface OnViewClickListener{
    	void onOptClicked(View v,int position);
    }

	@Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public App getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id shifts when data is cleared or
        // reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	AppsItemView apview;
    	// A new AppsItemView gets its click relay once; recycled views keep theirs and are only
    	// rebound below.
    	if(null==convertView){
    		apview = new AppsItemView(mContext);
    		apview.setOnViewClickListener(new OnViewClickListener() {
				@Override
				public void onOptClicked(View v, int position) {
		    		// Forwards the position the item view reports, which comes from setData below,
		    		// not the position of the getView call that created the view.
		    		if(null!=mViewClickListener){
		    			mViewClickListener.onOptClicked(v, position);
		    		}
				}
			});
			convertView=apview;
    	}else{
    		apview=(AppsItemView)convertView;
    	}
    	apview.setData(getItem(position), position);

        return convertView;
    }

    protected int getIdentifier(String name, String defType) {
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }

    protected void loadImage(String url, ImageView imageView, int width, int height, int pladeholderResId, int errorResId) {
        Picasso.with(mContext).load(Uri.parse(url)).placeholder(pladeholderResId).error(errorResId).resize(width, height).into(imageView);
    }
}
