/*
 * Lets layout subclasses find resources by name in the host app's package and load remote images
 * through Picasso.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A LinearLayout with the SDK's resource lookup and image loading.
 */
public class ALinearLayout extends LinearLayout {

    public ALinearLayout(Context context) {
        super(context);
    }

    public ALinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout has this constructor only from API level 21.
     */
    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected int getIdentifier(String name, String type) {
        // Returns 0 when no resource with that name and type exists.
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    protected void loadImageCenterCrop(String url, ImageView imageView, int width, int height, Callback callback) {
        // Scales the image to exactly width by height pixels and crops the overflow around the
        // center; the callback hears of success or error.
        Picasso.with(getContext()).load(url).resize(width, height).centerCrop().into(imageView, callback);
    }
}
