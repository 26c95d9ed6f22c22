// Stand-in for the Facebook SDK's callback manager implementation
// (com.facebook.internal.CallbackManagerImpl): callbacks by request code, and Facebook's own request
// codes (offset 0xface, apart from the SDK's 0xfb32 codes).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public enum RequestCodeOffset {
		Login(0), GameRequest(4), AppInvite(7);

		private final int offset;

		RequestCodeOffset(int offset) {
			this.offset = offset;
		}

		public int toRequestCode() {
			return 0xface + offset;
		}
	}

	private final Map<Integer, Callback> callbacks = new HashMap<>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
