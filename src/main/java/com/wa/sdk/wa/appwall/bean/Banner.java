/*
 * Extends App with two banner strings, vertical and horizontal, and keeps them through Parcel
 * round trips and clone.
 */
package com.wa.sdk.wa.appwall.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Banner数据实体类
 *
 * @see App
 */
public class Banner extends App {

	/**
	 * {@link #getBanner_vertical()}
	 * {@link #setBanner_vertical(String)}
	 */
	private String banner_vertical;

	/**
	 * {@link #getBanner_horizon()}
	 * {@link #setBanner_horizon(String)}
	 */
	private String banner_horizon;

	public Banner() {
	}

	/**
	 * Reads the App fields via super first, then vertical and horizon, matching the order
	 * writeToParcel writes them; a change to one order must be made to the other.
	 */
	public Banner(Parcel parcel) {
		super(parcel);
		banner_vertical = parcel.readString();
		banner_horizon = parcel.readString();
	}

	/**
	 * Used by Android to rebuild Banner objects from a Parcel; both methods return Banner types.
	 */
	public static Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
		@Override
		public Banner createFromParcel(Parcel source) {
			return new Banner(source);
		}

		@Override
		public Banner[] newArray(int size) {
			return new Banner[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(banner_vertical);
		dest.writeString(banner_horizon);
	}

	public String getBanner_vertical() {
		return banner_vertical;
	}

	public void setBanner_vertical(String banner_vertical) {
		this.banner_vertical = banner_vertical;
	}

	public String getBanner_horizon() {
		return banner_horizon;
	}

	public void setBanner_horizon(String banner_horizon) {
		this.banner_horizon = banner_horizon;
	}

	/**
	 * Builds a fresh Banner through setters instead of Object.clone, copying the App fields listed
	 * here plus both banner strings.
	 */
	@Override
	public Banner clone(){
		Banner banner = new Banner();
		banner.setApp_name(getApp_name());
		banner.setApp_icon(getApp_icon());
		banner.setDownload_link(getDownload_link());
		banner.setRemark(getRemark());
		banner.setSchema(getSchema());
		banner.setPackage_name(getPackage_name());
		banner.setUts(getUts());
		banner.setInstalled(isInstalled());
		banner.setBanner_horizon(getBanner_horizon());
		banner.setBanner_vertical(getBanner_vertical());
		return banner;
	}

	@Override
	public String toString() {
		return "Banner{" +
				"banner_vertical='" + banner_vertical + '\'' +
				", banner_horizon='" + banner_horizon + '\'' +
				"} " + super.toString();
	}
}
