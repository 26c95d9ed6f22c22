/*
 * Plain data holder for device details: brand, model, OS version, an identifier, screen density
 * and size, and CPU type and frequency.
 */
package com.melnevio.mobile;

public class MobileInfo {
	public String MobileBrand;				// 手机品牌
	public String MobileModel;					// 手机型号
	public String OSVesion;					// 操作系统版本
	public String UUID;
	public float	ScreenDpi;
	public float     ScreenW;					
	public float	ScreenH;
	public String		CpuType;					// CPU型号
	public String		CpuFrequency;				// CPU 频率
	
}
