/*
 * Result callback that extracts titles from a response and saves them in the data store under the
 * request key. A null or empty title list saves nothing.
 */
package com.garvario.util;

import com.garvario.service.LifeDataSource;

import java.util.List;

class SearchCallbackImpl implements TaskManager.ResultCallback {
    final GarvarioApp app;

    SearchCallbackImpl(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    @Override
    public void onResult(String key, String result) {
        List titles = LifeDataSource.getInstance().getTitles(result);
        if (titles != null && titles.size() > 0) {
            GarvarioApp.dataStore.saveList(titles, key);
        }
    }
}
