/*
 * Collects device details into a string map and returns them as one JSON object string.
 * getMobileInfo fills the map through three helpers in turn: brand, model, OS version and device
 * ID, then screen metrics, then CPU type and frequency read from /proc/cpuinfo. The keys match the
 * MobileInfo field names. The first two helpers read from UnityPlayer.currentActivity, so an
 * activity must be current when this runs.
 */
package com.melnevio.mobile;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileMgr {
	private static MobileMgr mInstance = null;
    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static MobileMgr Instance()
	{
		if (null == mInstance)
		{
			mInstance = new MobileMgr();
		}
		return mInstance;
	}
    public String getMobileInfo()
    {
		Map<String, String> info = new HashMap<>();
		getMobileModel(info);
		getResolution(info);
		getCpuInfo(info);
		// Every value in the map is a string, so numbers such as the screen width appear quoted in
		// the JSON.
		JSONObject jo = new JSONObject(info);
		String MobileJson = jo.toString();
		if (MobileJson == "" || MobileJson == null) {
			Log.d("mobile info", "");
		}
		Log.d("mobile info", MobileJson);
	    return MobileJson;	
    }

    //获取设备型号
    private void getMobileModel(Map<String, String> info){
		String phoneBrand = Build.BRAND;
		String phoneModel = Build.MODEL;
		String osVerdion = Build.VERSION.RELEASE;
		info.put("MobileBrand", phoneBrand);
		info.put("MobileModel", phoneModel);
		info.put("OSVesion", osVerdion);
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = tm.getDeviceId();
		info.put("UUID", szImei);
	}
    //手机分辨率
	private void getResolution(Map<String, String> info) {
		WindowManager wm = UnityPlayer.currentActivity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// density is the display scale factor, not dpi; width and height are whole pixels stored
		// as floats, so 1080 becomes "1080.0".
		info.put("ScreenDpi", Float.toString(dm.density));
		info.put("ScreenW", Float.toString(dm.widthPixels));
		info.put("ScreenH", Float.toString(dm.heightPixels));
	}
	//获取CPU信息
	private void getCpuInfo(Map<String, String> info) {
		String cpuInfoPath = "/proc/cpuinfo";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		String[] arrayOfString;
		try {
			FileReader fileReader = new FileReader(cpuInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// Tokens after the first two are kept, each followed by a space: "Processor : ARMv7
			// rev 1" gives "ARMv7 rev 1 ", trailing space included.
			arrayOfString = bufferedReader.readLine().split("\\s+"); // 读取cpu信息的第一行
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = (cpuInfo[0] + arrayOfString[i] + " ");
			}
			// Only the third token of the second line is taken; for "BogoMIPS : 38.40" that is
			// "38.40".
			arrayOfString = bufferedReader.readLine().split("\\s+"); // 读取cpu信息的第二行
			cpuInfo[1] += arrayOfString[2];
			bufferedReader.close();
		} catch (IOException e) {
			// On a read error the values keep whatever was gathered so far, empty strings if
			// nothing was read, and both keys are still put.
			Log.d("cpu info", "");
		}
		Log.i("Unity", "cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);
		info.put("CpuType", cpuInfo[0]);
		info.put("CpuFrequency", cpuInfo[1]);
	}	
}
