/*
 * Describes one app-wall entry and can be written to a Parcel. The protected constructor reads
 * fields in exactly the order writeToParcel writes them: seven strings, then the long, then the
 * installed flag as an int. Field names keep snake_case, and each getter and setter pair mirrors
 * one field.
 */
package com.wa.sdk.wa.appwall.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the app wall, as the server lists it, and whether it is installed here.
 */
public class App implements Parcelable {

	private String app_id;
	private String app_name;
	private String app_icon;
	private String download_link;
	private String remark;
	private String schema;
	private String package_name;
	/**
	 * Defaults to 0 when unset. It is parceled with writeLong and readLong, so its full range is
	 * kept.
	 */
	private long uts;
	/**
	 * Defaults to false until setInstalled is called, and is parceled as 1 or 0.
	 */
	private boolean installed;

	public App() {
	}

	/**
	 * The read order here must match writeToParcel, or values land in the wrong fields. For
	 * example, reading package_name before schema would give each field the other's value.
	 */
	protected App(Parcel parcel) {
		app_id = parcel.readString();
		app_name = parcel.readString();
		app_icon = parcel.readString();
		download_link = parcel.readString();
		remark = parcel.readString();
		schema = parcel.readString();
		package_name = parcel.readString();
		uts = parcel.readLong();
		// Only 1 reads back as true, matching the 1 or 0 that writeToParcel stores.
		installed = parcel.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(app_id);
		dest.writeString(app_name);
		dest.writeString(app_icon);
		dest.writeString(download_link);
		dest.writeString(remark);
		dest.writeString(schema);
		dest.writeString(package_name);
		dest.writeLong(uts);
		dest.writeInt(installed ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getDownload_link() {
		return download_link;
	}

	public void setDownload_link(String download_link) {
		this.download_link = download_link;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public long getUts() {
		return uts;
	}

	public void setUts(long uts) {
		this.uts = uts;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
