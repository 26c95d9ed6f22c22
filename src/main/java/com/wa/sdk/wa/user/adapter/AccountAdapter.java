/*
 * Backs a list of login options, one row per login type, where each row shows either a remote logo
 * or the platform name as text. Items are added or cleared through add, addAll and clear, and each
 * call refreshes the list only when its notify flag is true. getView reuses rows through a tagged
 * ViewHolder. It shows a spinner, then lets the Picasso load callback choose between the logo and
 * the name. Layout and view ids are looked up by name at run time, and a missing resource throws.
 */
package com.wa.sdk.wa.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

    private Context                 mContext;
    /**
     * Row positions index straight into this list, which keeps insertion order and is only changed
     * by add, addAll and clear.
     */
    private List<WASdkLoginType>    mData = new ArrayList<>();

    public AccountAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null item is ignored. Passing false for notify lets callers batch several adds
     * and refresh once.
     */
    public void add(final WASdkLoginType item, final boolean notify) {
        if(item != null) {
            mData.add(item);
            if(notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void addAll(final List<WASdkLoginType> items, final boolean notify) {
        if(items != null && !items.isEmpty()) {
            mData.addAll(items);
            if(notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void clear(final boolean notify) {
        mData.clear();
        if(notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WASdkLoginType getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable once items are added or cleared.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once and cached in the tag, and
        // a recycled row reuses that holder.
        if(convertView == null) {
            convertView = View.inflate(mContext, getIdentifier("wa_sdk_item_login_form", "layout"), null);
            holder = new ViewHolder();
            holder.icon  = ((ImageView) convertView.findViewById(getIdentifier("wa_sdk_iv_item_login_form_icon", "id")));
            holder.name  = ((TextView) convertView.findViewById(getIdentifier("wa_sdk_tv_item_login_form_name", "id")));
            holder.progress = ((ProgressBar) convertView.findViewById(getIdentifier("wa_sdk_pb_item_login_form_progress", "id")));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WASdkLoginType loginType = getItem(i);

        // The spinner is shown on every bind, and each branch below, including both Picasso
        // callbacks, hides it again.
        holder.progress.setVisibility(View.VISIBLE);
        if(StringUtil.isEmpty(loginType.getLogoUrl())) {
            // A logo still loading for the row's previous item must not land on this one.
            Picasso.with(mContext).cancelRequest(holder.icon);
            holder.icon.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            final String platform = loginType.getPlatform();
            // The platform value "WINGA" is shown as "GUEST" and any other value is shown as is,
            // so with no logo URL a row reads as its platform.
            holder.name.setText("WINGA".equals(platform) ? "GUEST" : platform);
            holder.progress.setVisibility(View.GONE);
        } else {
            // The anonymous Callback can only capture a final local, so the holder is copied here.
            final ViewHolder h = holder;
            // The load is asynchronous. The icon keeps whatever visibility the recycled row had
            // until onSuccess or onError decides what to show.
            Picasso.with(mContext)
                    .load(loginType.getLogoUrl())
                    .into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            h.icon.setVisibility(View.VISIBLE);
                            h.name.setVisibility(View.GONE);
                            h.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // If the logo fails to load, the row falls back to the platform name
                            // as text.
                            h.icon.setVisibility(View.GONE);
                            h.name.setVisibility(View.VISIBLE);
                            h.name.setText(loginType.getPlatform());
                            h.progress.setVisibility(View.GONE);
                        }
                    });
        }

        return convertView;
    }

    private int getIdentifier(final String name, final String defType) {
        int identifier = mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // app package, so this fails fast instead of using id 0.
        if(identifier == 0) {
            throw new IllegalStateException("'" + name + "'" + defType + " resource dismissed, please put it to res/layout folder");
        }
        return identifier;
    }

    private class ViewHolder {
        ImageView   icon;
        TextView    name;
        ProgressBar progress;
    }

}
