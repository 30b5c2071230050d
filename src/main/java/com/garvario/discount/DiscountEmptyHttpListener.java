/*
 * Callback given to TaskManager for GrouponHdrAdapter fetches; onResult receives the URL and the
 * content but takes no action on either.
 */
package com.garvario.discount;

import com.garvario.util.TaskManager;

class DiscountEmptyHttpListener implements TaskManager.ResultCallback {
    final GrouponHdrAdapter host;

	DiscountEmptyHttpListener(GrouponHdrAdapter host) {
        this.host = host;
	}

	@Override
	public void onResult(String url, String content) {	
		
	}
}
