/*
 * Models one response: a status code and message, one page of apps in the nested AppData, and a
 * banner list. The code, the page and the banners can be read back; msg is write-only here.
 */
package com.wa.sdk.wa.appwall.bean;

import java.util.List;

/**
 * The answer of /v1/app_wall.do: one page of apps and the banners.
 */
public class AppsResp {

	private int code;
	private String msg;
	private AppData appList;
	/**
	 * Stays null when never set, so check it before iterating.
	 */
	private List<Banner> barner;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public AppData getAppList() {
		return appList;
	}

	public void setAppList(AppData appList) {
		this.appList = appList;
	}

	public List<Banner> getBarner() {
		return barner;
	}

	public void setBarner(List<Banner> barner) {
		this.barner = barner;
	}

	/**
	 * A page of the app list.
	 */
	public static class AppData {
		/**
		 * Paging counters are stored as given. hasNext and empty are separate flags, not computed
		 * from pageNo, totalPageNum or pageData, so they can disagree with the counts.
		 */
		private int pageNo;
		private int pageSize;
		private int totalNum;
		private int totalPageNum;
		private boolean hasNext;
		private boolean empty;
		/**
		 * The apps of this page, held by reference and null until set.
		 */
		private List<App> pageData;

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setTotalNum(int totalNum) {
			this.totalNum = totalNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		public boolean isHasNext() {
			return hasNext;
		}

		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}

		public void setEmpty(boolean empty) {
			this.empty = empty;
		}

		public List<App> getPageData() {
			return pageData;
		}

		public void setPageData(List<App> pageData) {
			this.pageData = pageData;
		}
	}
}
