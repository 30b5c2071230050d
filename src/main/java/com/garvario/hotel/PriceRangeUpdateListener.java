/*
 * Turns slider changes into a price label, stores the range on the adapter and in GarvarioApp, and
 * shows the label in the given header view. If that view is null, nothing is stored or shown.
 */
package com.garvario.hotel;

import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.PriceRangeBar;

class PriceRangeUpdateListener implements com.garvario.util.PriceRangeBar.PriceRangeListener {
    private final TextView priceLabel;
    final HotelFilterAdapter2 adapter;

    PriceRangeUpdateListener(HotelFilterAdapter2 adapter, TextView priceLabel) {
        this.adapter = adapter;
        this.priceLabel = priceLabel;
    }

    @Override
    public void onPriceRangeChanged(PriceRangeBar priceRangeBar, Object minValue, Object maxValue) {
        if (priceLabel != null) {
            this.adapter.minPrice = AppUtils.getInstance().toInt(minValue);
            this.adapter.maxPrice = AppUtils.getInstance().toInt(maxValue);
            // 1000 is the slider's top and means no upper limit. For example, 0–1000 gives the
            // no-limit text, 200–1000 gives "￥200---" plus that text, 0–300 gives "￥300及以下", and
            // 200–500 gives "￥200---￥500".
            if (this.adapter.maxPrice == 1000) {
                if (this.adapter.minPrice == 0) {
                    this.adapter.priceLabel = "价格不限";
                } else {
                    this.adapter.priceLabel = "￥" + minValue + "---" + "价格不限";
                }
            } else if (this.adapter.minPrice == 0) {
                this.adapter.priceLabel = "￥" + maxValue + "及以下";
            } else {
                this.adapter.priceLabel = "￥" + minValue + "---" + "￥" + maxValue;
            }
            // Kept in GarvarioApp so the header and slider show this range when rows are rebuilt.
            GarvarioApp.priceRange = this.adapter.priceLabel;
            GarvarioApp.minPrice = this.adapter.minPrice;
            GarvarioApp.maxPrice = this.adapter.maxPrice;
            priceLabel.setText(this.adapter.priceLabel);
        }
    }
}
