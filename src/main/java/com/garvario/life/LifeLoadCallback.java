/*
 * Request listener that treats each returned response as a fresh first page. It caches and stores
 * the raw text, parses it, rebinds the adapter with the parsed shops, starts the shop-info fetch
 * and ends the list's refresh state.
 */
package com.garvario.life;

import com.garvario.util.AppUtils;
import com.garvario.util.RequestExecutor;

class LifeLoadCallback implements RequestExecutor.RequestListener {
	final LifeItemActivity activity;

	LifeLoadCallback(LifeItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String type, String result) {
		activity.isFirstPage = true;
		activity.page = 1;
		activity.savePref(activity.cacheKey, result);
		activity.response = result;
		// Saves page + 1, which is 2 after the reset above, so the next load asks for the page
		// after the one just shown.
		AppUtils.getInstance().putPrefInt("page", activity.page + 1);
		activity.parseResponse();
		activity.adapter.setData(activity.shopList, activity.promoteMap,
				activity.cacheKey, activity.adapterCache, false);
		activity.fetchShopInfo();
		activity.listView.refreshComplete(false, "updtimeLife");
	}

	@Override
	public void onFinished() {
		activity.listView.refreshComplete(true, "updtimeLife");
	}
}
