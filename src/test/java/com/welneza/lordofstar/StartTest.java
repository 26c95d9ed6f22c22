/*
 * Checks what the game's SDK answers right after the game starts: the init message sent to the
 * game, the device and CPU info, and the session values before any login. start() clears the SDK's
 * init flag, its login info and the game messages before launching, so each test sees a fresh
 * start.
 */
package com.welneza.lordofstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.melnevio.sdk.GameSDK;
import com.melnevio.sdk.sdkMgr;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void start() throws Exception {
		sdkMgr.Instance().isInit = false;
		GameSDK.loginInfo = null;
		UnityPlayer.messages.clear();
		GameExample.startGame();
	}

	@Test
	public void initSdkAnswersYesOnceTheStartInitialisedTheSdk() {
		GameSDK.initSDK();
		assertEquals("[InitSDK&_&_&YES]", UnityPlayer.messages.toString());
	}

	@Test
	public void mobileInfoCarriesDeviceAndCpu() throws Exception {
		JSONObject info = new JSONObject(GameSDK.getMobileInfo());
		List<String> cpu = Files.readAllLines(Paths.get("/proc/cpuinfo"));
		assertEquals(Build.BRAND, info.getString("MobileBrand"));
		assertEquals("358240051111110", info.getString("UUID"));
		// The first two lines of the host's /proc/cpuinfo supply the expected values, and CpuType
		// carries a trailing space.
		assertEquals(cpu.get(0).split(":", 2)[1].trim() + " ", info.getString("CpuType"));
		assertEquals(cpu.get(1).split(":", 2)[1].trim(), info.getString("CpuFrequency"));
	}

	@Test
	public void sessionQueriesAnswerBeforeAnyLogin() {
		assertEquals(4, GameSDK.getChannelType());
		assertFalse(GameSDK.isLogin());
		// No one has logged in yet, so the session id and the uid are empty strings.
		assertEquals("", GameSDK.getSid());
		assertEquals("", GameSDK.getSDKuid());
	}
}
