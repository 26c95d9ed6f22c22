/*
 * Payment adapter that forwards its calls to the shared WAGoogleIab singleton, covering billing
 * availability, setup, purchase, activity results, product lookup and teardown. Each method
 * fetches the same instance, so state set by initialize is what pay and onActivityResult later
 * see.
 */
package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;

public class WAGGPay extends WAIPay {

	@Override
	public boolean isPayServiceAvailable(Context context) {
		WAGoogleIab iab = WAGoogleIab.getInstance();
		return iab.isBillingServiceAvailable(context);
	}

	@Override
	public void initialize(Context context, WACallback<WAResult> callback) {
		WAGoogleIab iab = WAGoogleIab.getInstance();
		iab.initialize(context, callback);
	}

	@Override
	public void queryInventory(WACallback<WASkuResult> callback) {

	}

	@Override
	public void pay(Activity activity, String waProductId, String extInfo, WACallback<WAPurchaseResult> callback) {
		WAGoogleIab iab = WAGoogleIab.getInstance();
		iab.pay(activity, waProductId, extInfo, callback);
	}

	/**
	 * Teardown acts on the shared singleton, so it affects every holder of WAGoogleIab, not only
	 * this adapter.
	 */
	@Override
	public void onDestroy() {
		WAGoogleIab.getInstance().onDestroy();
	}

	/**
	 * The boolean comes straight from WAGoogleIab; the host activity must forward its results here
	 * for the purchase flow to see them.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		WAGoogleIab iab = WAGoogleIab.getInstance();
		return iab.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The map is handed to the helper unchanged, and its boolean answer is returned as is.
	 */
	@Override
	public boolean fetchProductInformationForIds(Map<String, String> skuProductIdMap) {
		WAGoogleIab iab = WAGoogleIab.getInstance();
		return iab.doFetchProductInformationForIds(skuProductIdMap);
	}
}
