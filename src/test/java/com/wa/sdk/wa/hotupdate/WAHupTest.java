/*
 * Checks that the hot-update component, created by name after the game starts, refuses both the
 * update check and the update start with -401 "Device not supported" under the test runtime. A
 * generic helper records every callback answer as a string into one list, so the final assertion
 * checks both answers and their order.
 */
package com.wa.sdk.wa.hotupdate;

import static org.junit.Assert.assertEquals;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.hotupdate.WAIHup;
import com.wa.sdk.hotupdate.model.WAUpdateInfo;
import com.welneza.lordofstar.GameExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WAHupTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * Success and error both record "code message", so the assertion reads the same form whichever
     * path answered.
     */
    private <T> WACallback<T> record() {
        return new WACallback<T>() {
            public void onSuccess(int code, String msg, T data) { answers.add(code + " " + msg); }
            public void onCancel() { answers.add("cancel"); }
            public void onError(int code, String msg, T data, Throwable t) { answers.add(code + " " + msg); }
        };
    }

    /** The code patches only on API 15-19 with its native library; Robolectric runs API 35. */
    @Test
    public void deviceGateAnswersNotSupported() throws Exception {
        GameExample.startGame();
        WAIHup hup = WAComponentFactory.createComponent("WINGA", "HUP");
        WAUpdateInfo info = new WAUpdateInfo();
        info.setHasUpdate(true);
        hup.checkUpdate(this.<WAUpdateInfo>record());
        hup.startUpdate(info, this.<String>record());
        // No settling step runs before this check, so both answers must already have been
        // delivered during the two calls, in call order.
        assertEquals("[-401 Device not supported, -401 Device not supported]", answers.toString());
    }
}
