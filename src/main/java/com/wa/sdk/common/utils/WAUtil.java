/*
 * Static Android helpers that read manifest meta-data and declared permissions, collect device
 * identifiers and network addresses, hash strings, files and signing certificates, convert prices
 * between micro-units and decimal units, parse an APK file through reflection, and measure views
 * before layout. The methods share no state; each call queries the Context, a system service, the
 * running platform or the file it is given. getMD5Hex and getFileMD5 render their digests through
 * convertByteToHex, and getSignSHAWithMD5 chains a SHA digest, Base64 and getMD5Hex. Many methods
 * catch their own failures and return "", null or false instead of throwing.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WAUtil {

	private static final String TAG = "WAUtil";

	/**
	 * Get META-DATA string value for developer conveniently.
	 * 
	 * <br/>
	 * Place the key-value between &lt;application&gt; tag.<br/>
	 * <code>
		&lt;application&gt;
            &lt;meta-data
                android:name="KEY"
                android:value="VALUE" /&gt;
        &lt;/application&gt;
    </code>
	 * 
	 * @param context
	 * @param key
	 *            the key or the name of the value
	 * @return the value as a string, or "" if it is not present
	 */
	public static String getMataDataFromManifest(Context context, String key) {
		// Stays "" when the package lookup fails, the manifest has no meta-data bundle, or the key
		// is absent.
		String resultData = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				if (applicationInfo.metaData.containsKey(key)) {
					// String.valueOf turns any stored type, such as an integer or boolean declared
					// in the manifest, into text, and a null value into "null".
					resultData = String.valueOf(applicationInfo.metaData.get(key));
				}
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG,  "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}

		return resultData;
	}
	
	/**
	 * Returns the whole meta-data Bundle, or null when the package lookup fails or the manifest
	 * declares no meta-data.
	 */
	public static Bundle getMataDatasFromManifest(Context context) {
		Bundle bundle = null;
		try {
			ApplicationInfo applicationInfo = context
					.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			bundle = applicationInfo.metaData;
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		}
		return bundle;
	}

	/**
	 * Below API 23 the no-argument getter is used; from 23 the id for the current phone type is
	 * requested, falling back to the no-argument form if that overload is missing at run time. Any
	 * exception, including a SecurityException thrown by the platform when the phone-state
	 * permission is absent, is swallowed, and a null id is returned as "".
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (android.os.Build.VERSION.SDK_INT < 23) {
				deviceId = telephonyMgr.getDeviceId();
			} else {
				try {
					deviceId = telephonyMgr.getDeviceId(telephonyMgr
							.getPhoneType());
				} catch (NoSuchMethodError e) {
					deviceId = telephonyMgr.getDeviceId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceId == null ? "" : deviceId;
	}

	public static String getDeviceType() {

		// Brand and model joined by a single space.
		return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}
	
	@SuppressLint("NewApi")
	public static String getDeviceDisplayName() {
		String deviceName = "";
		try {
			// getDefaultAdapter returns null on devices without Bluetooth, so the resulting
			// NullPointerException is logged and "" is returned.
			deviceName = BluetoothAdapter.getDefaultAdapter().getName();
		} catch (Exception e) {
			LogUtil.e("WA_INTERFACE_3.6.1", LogUtil.getStackTrace(e));
		}
		return deviceName;
	}

	public static Long getCurrentTimestamp() {
		// Whole seconds, truncated rather than rounded: 12999 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	public static String getMD5Hex(String inputString)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so non-ASCII text hashes by those bytes; the
		// result is 32 lowercase hex characters, and null input throws NullPointerException.
		md.update(inputString.getBytes());
		byte byteData[] = md.digest();
		return convertByteToHex(byteData);
	}
	
	public static String getFileMD5(String file) throws IOException, NoSuchAlgorithmException {
		File f = new File(file);
		// A missing path yields null instead of an exception; read errors still propagate, and the
		// finally block closes the stream on both paths.
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			// Reading in 16 KB chunks keeps memory use fixed whatever the file size.
			byte[] buf = new byte[16384];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int len;
			while ((len = fis.read(buf)) !=-1) {
				// Only the len bytes actually read are hashed, since the final chunk usually fills
				// the buffer only partly.
				md5.update(buf, 0, len);
			}
			return convertByteToHex(md5.digest());
		} finally {
			if(fis != null) {
				fis.close();
			}
		}
	}

	public static String getSHAWithBase64(String str) {
		String sha = "";
		if (str == null) {
			return "";
		}
		try {
			// "SHA" is the standard name for SHA-1, so the 20-byte digest becomes 28 Base64
			// characters; Base64.DEFAULT also appends a trailing newline to the result.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(str.getBytes());
			sha = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sha;
	}

	public static String getSignSHAWithMD5(Signature signature) {
		String sign = "";

		if (signature != null) {
			try {
				// SHA-1 of the certificate bytes, Base64-encoded with flag 2 (NO_WRAP, so no
				// newline), then MD5 of that 28-character text as 32 hex characters; a null
				// signature gives "".
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sha = Base64.encodeToString(md.digest(), 2);
				sign = getMD5Hex(sha);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		return sign;
	}
	
	/**
	 * convert price, micros to dollar.
	 * 
	 * @param microsPrice
	 * @return
	 */
	public static float microsToDollar(long microsPrice) {
		float dollarrice = 0;
		try {
			BigDecimal bd = new BigDecimal(microsPrice);
			// Moving the point six places divides exactly by a million: 1990000 becomes 1.99
			// before narrowing to float.
			bd = bd.movePointLeft(6);
			dollarrice = bd.floatValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			dollarrice = microsPrice / 1000000.0f;
		}
		
		return dollarrice;
	}
	
	/**
	 * convert price, doller to micros.
	 * 
	 * @param doller
	 * @return
	 */
	public static long dollerToMicros(float doller) {
		long microsprice = 0;
		try {
			// Building from the float's decimal text, e.g. "1.99", avoids the long binary
			// expansion that the float itself would give; movePointRight(6) then yields 1990000,
			// and longValue drops any digits beyond six places.
			BigDecimal bd = new BigDecimal(String.valueOf(doller));
			bd = bd.movePointRight(6);
			microsprice = bd.longValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			microsprice = (long) (doller) * 1000000l;
		}
		return microsprice;
	}

	public static String getTimeZone() {
		// Pattern "Z" prints the default zone's offset as sign plus four digits, e.g. "+0800",
		// taken at the current instant so daylight-saving shifts are included.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z",
				Locale.getDefault());
		Date date = new Date(System.currentTimeMillis());
		return simpleDateFormat.format(date);
	}

	public static String getIPAddress(boolean useIPv4) {
		StringBuilder ipStringBuilder = new StringBuilder();
		try {
			// Walks every interface and keeps only site-local addresses that are neither loopback
			// nor link-local; a SocketException ends the walk and returns whatever has been
			// collected, possibly "".
			for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
					.getNetworkInterfaces(); networkInterfaces.hasMoreElements();) {
				NetworkInterface networkInterface = networkInterfaces
						.nextElement();
				for (Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses(); inetAddresses.hasMoreElements();) {
					InetAddress inetAddress = inetAddresses.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()
							&& inetAddress.isSiteLocalAddress()) {
						String ipAddress = inetAddress.getHostAddress();
						// With useIPv4 true the first qualifying address ends the search;
						// otherwise every qualifying address is appended, each followed by "\n".
						if (ipAddress != null && useIPv4) {
							return ipAddress;
						} else {
							ipStringBuilder.append(inetAddress.getHostAddress()
									+ "\n");
						}
					}
				}
			}
		} catch (SocketException ex) {
		}
		return ipStringBuilder.toString();
	}
	
	/**
	 * get the device mac
	 * 
	 * @param ctx
	 *            Context
	 * @return mac of the device
	 */
	public static String getMac(Context ctx) {
		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		// No Wi-Fi service or no connection info gives ""; otherwise the platform's reported MAC
		// string is returned as is.
		if (wm == null) {
			return "";
		}
		WifiInfo wi = wm.getConnectionInfo();
		if (wi == null) {
			return "";
		}
		// MAC Address
		return wi.getMacAddress();
	}

	private static String convertByteToHex(byte byteData[]) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: 0x0A
			// gives 266, "10a", then "0a"; byte -1 masked to 255 gives 511, "1ff", then "ff".
			sb.append(Integer
					.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

	/**
	 * check if granted permissions, include permissions that was requested in AndroidManifest.xml
	 * 
	 * @param context Context
	 * @param permisions permissions to be checked
	 * @return true if granted
	 */
	public static boolean checkPermissions(Context context, Collection<String> permisions) {
		// A null or empty request counts as satisfied.
		if (permisions == null || permisions.isEmpty()) {
			return true;
		}
		
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		// A TreeSet drops duplicate entries and gives logarithmic lookups for containsAll.
		Set<String> permissionSet = new TreeSet<String>();
		
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null) {
				for (String permission : requestedPermissions) {
					permissionSet.add(permission);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Checks only that each permission is requested in the manifest, not whether it is granted
		// at run time; if the lookup fails the set stays empty, so any non-empty request returns
		// false.
		return permissionSet.containsAll(permisions);
	}

	/**
	 * get apk information such as signatures, package name and version
	 * 
	 * @param apkPath
	 * @return
	 */
	@SuppressLint("NewApi") 
	public static WAApkInfo getAPKInfo(String apkPath) {
		try {
			String PARSE_CLASS_NAME = "android.content.pm.PackageParser";
			// The parser class is loaded by name because it is not part of the public SDK; if it
			// or any reflective step fails, the outer catch prints the trace and returns null.
			Class<?> pkgParserCls = Class.forName(PARSE_CLASS_NAME);
			Constructor<?>[] constructors = pkgParserCls.getDeclaredConstructors();
			if (constructors == null || constructors.length < 1) {
				return null;
			}
			
			// Only the first declared constructor is tried: no parameters creates it directly, one
			// parameter passes the APK path, and any other count returns null.
			Constructor<?> constructor = constructors[0];
			Class<?>[] parameterTypes = constructor.getParameterTypes();
			Object packageParser = null;
			if (parameterTypes == null || parameterTypes.length < 1) {
				packageParser = constructor.newInstance();
			} else {
				if (parameterTypes.length != 1) {
					return null;
				}
				
				Object[] parameterValues = new Object[] {apkPath};
		        packageParser = constructor.newInstance(parameterValues);
			}
			
	        // The default metrics are used only when parsePackage takes four parameters.
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        displayMetrics.setToDefaults();
	        
	        Method methods[] = pkgParserCls.getDeclaredMethods(); 
	        
	        Method parsePackageMethod = null;
	        // The first public declared method named parsePackage is taken; reflection does not
	        // specify the order of declared methods.
	        for (Method method : methods) {
            	if (Modifier.isPublic(method.getModifiers()) 
	            		&& "parsePackage".equals(method.getName())) {
            		// 找到了
            		LogUtil.e("WA_INTERFACE_3.6.1", "Find parsePackage method success");
            		parsePackageMethod = method;
            		break;
	            }
			}
	        
	        if (parsePackageMethod == null) {
	        	LogUtil.e("WA_INTERFACE_3.6.1", "Find parsePackage method failed");
	        	return null;
	        }
	        
	        Class<?>[] parsePackageParameterTypes = parsePackageMethod.getParameterTypes(); 
	        
	        // Arguments go into fixed slots by type: the two-parameter form gets the APK File and
	        // GET_SIGNATURES, the four-parameter form also gets the path string and display
	        // metrics, and any other count is passed all nulls. Because the slots are fixed, this
	        // depends on the parameters being declared in that order.
	        Object[] parsePackageParameters = new Object[parsePackageParameterTypes.length];
	        if (parsePackageParameters.length == 2) {
	        	for (Class<?> clazz : parsePackageParameterTypes) {
	        		if (File.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[0] = new File(apkPath);
	        		} else if (int.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[1] = PackageManager.GET_SIGNATURES;
	        		}
	        	}
	        }
	        else if (parsePackageParameters.length == 4) {
	        	for (Class<?> clazz : parsePackageParameterTypes) {
	        		if (File.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[0] = new File(apkPath);
	        		} else if (String.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[1] = apkPath;
	        		} else if (DisplayMetrics.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[2] = displayMetrics;
	        		} else if (int.class.getName().equals(clazz.getName())) {
	        			parsePackageParameters[3] = PackageManager.GET_SIGNATURES;
	        		}
	        	}
	        }
	        
	        // 获取解析后的包
	        Object packageObject = parsePackageMethod.invoke(packageParser, parsePackageParameters);
	        
            // 解析包信息
	        if (packageObject == null) {
				return null;
	        }
	        
	        LogUtil.e("WA_INTERFACE_3.6.1", packageObject.getClass().getName());
	        
	        // The search reuses the PackageParser methods found earlier, since collectCertificates
	        // is invoked on the same parser instance.
	        Method collectCertificatesMethod = null;
	        for (Method method : methods) {
            	if (Modifier.isPublic(method.getModifiers()) 
	            		&& "collectCertificates".equals(method.getName())) {
            		// 找到 collectCertificates 方法
            		LogUtil.e("WA_INTERFACE_3.6.1", "Find collectCertificates method success");
            		collectCertificatesMethod = method;
            		break;
	            }
			}
	        
	        if (collectCertificatesMethod == null) {
	        	LogUtil.e("WA_INTERFACE_3.6.1", "Find collectCertificates method failed");
            	return null;
	        }
	        
	        Class<?>[] collectCertificatesParameterTypes = collectCertificatesMethod.getParameterTypes();
	        
	        Object[] collectCertificatesParameters = new Object[collectCertificatesParameterTypes.length];
	        // Only the two-parameter form receives the parsed package and GET_SIGNATURES; any
	        // other count is invoked with nulls.
	        if (collectCertificatesParameters.length == 2) {
	        	collectCertificatesParameters[0] = packageObject;
	        	collectCertificatesParameters[1] = PackageManager.GET_SIGNATURES;
	        }
	        Class<?> collectCertificatesMethodReturnType = collectCertificatesMethod.getReturnType();
	        
	        Object collectCertificatesMethodResult = collectCertificatesMethod.invoke(
	        		packageParser, collectCertificatesParameters);
	        
	        // When the method returns boolean, false means the certificates could not be
	        // collected, so null is returned; other return types are not checked.
	        if (boolean.class.getName().equals(collectCertificatesMethodReturnType.getName())) {
            	if (!((Boolean) collectCertificatesMethodResult)) {
					return null;
				}
            }

	        WAApkInfo apkInfo = new WAApkInfo();
            // Values are copied by field name from the parsed package object; any of the four
            // names not found leaves that WAApkInfo property unset.
            Field fields[] = packageObject.getClass().getDeclaredFields();  
            
            for (Field field : fields) {
            	if ("mSignatures".equals(field.getName())) {
            		apkInfo.setSignatures((android.content.pm.Signature[]) field.get(packageObject));
            	} else if ("packageName".equals(field.getName())) {
            		apkInfo.setPackageName((String) field.get(packageObject));
            	} else if ("mVersionCode".equals(field.getName())) {
            		// The cast boxes the int field value into an Integer for the setter.
            		apkInfo.setVersionCode((Integer) field.get(packageObject));
            	} else if ("mVersionName".equals(field.getName())) {
            		apkInfo.setVersionName((String) field.get(packageObject));
            	}
            }
            return apkInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String getInstalledAppSignatures(Context context , String packageName) {
		String appSignatures = null;
		// Scans every installed package with signatures requested; the first signature of the
		// matching package is returned in char form, or null when the package is absent or has no
		// signatures. A null packageName throws NullPointerException.
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
		    PackageInfo packageinfo = iter.next();
		    if (packageName.equals(packageinfo.packageName)) {
		    	if (packageinfo.signatures != null && packageinfo.signatures.length >= 1) {
		    		appSignatures = packageinfo.signatures[0].toCharsString();
				} else {
					LogUtil.e("WA_INTERFACE_3.6.1", "No signature info");
				}
		    	break;
			}
		    
		}
		return appSignatures;
	}
	
	public static String getCurrentLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Returns the language code of the configuration locale, such as "en", or "" when no
		// locale is set.
		return locale == null ? "" : locale.getLanguage();
	}
	
	/**
		Returns Settings.Secure.ANDROID_ID as a string.
	*/
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void measureView(View child) {

		// Missing layout params are treated as match-parent width and wrap-content height, so the
		// view can be measured before it is attached.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means UNSPECIFIED with size 0, so a positive lp.width becomes EXACTLY
		// that width, while MATCH_PARENT or WRAP_CONTENT stay UNSPECIFIED.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// A positive height is enforced exactly; 0, MATCH_PARENT and WRAP_CONTENT all fall to
		// UNSPECIFIED so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * get the channel, if none channel info, return ""
	 * 
	 * @param context
	 * @param channelPrefix
	 * @return
	 */
	public static String getChannelFromMetaInf(Context context, String channelPrefix) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// The first APK entry whose name starts with "META-INF/" plus the prefix, ignoring case,
		// is chosen; the channel is the text between its first and second underscores. With prefix
		// "channel", "META-INF/channel_store1" gives "store1" and "META-INF/channel_a_b" gives
		// "a".
		String key = "META-INF/" + channelPrefix;
		String ret = "";// channel info
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			String targetName = null;
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String name = entry.getName();
				if (name.toUpperCase().startsWith(key.toUpperCase())) {
					targetName = name;
					break;
				}
			}
			// No matching entry, or a name without an underscore, leaves the result "", as does
			// any error opening the APK.
			if(!StringUtil.isEmpty(targetName)) {
				String[] split = targetName.split("_");
				if(split.length > 1) {
					ret = split[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(zipfile != null) {
				try {
					zipfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
    }
	
	/**
	 * A null or empty package name returns false without a lookup; otherwise the package counts as
	 * installed when PackageManager returns its info, and NameNotFoundException means false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled = false;
		if(!StringUtil.isEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if (pi == null) {
					isInstalled = false;
				} else {
					isInstalled = true;
				}
			} catch (NameNotFoundException e) {
				isInstalled = false;
			}
		}
		return isInstalled;
	}
	
	/**
	 * To determine if it is a tablet device
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context) {
		// The size bits of screenLayout are isolated by the mask, so both the large and xlarge
		// size classes count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
