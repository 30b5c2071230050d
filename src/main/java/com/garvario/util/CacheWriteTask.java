package com.garvario.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class CacheWriteTask implements Runnable
{
	final TaskManager owner;
	private final HashMap data;
	private final String key;
	private final Handler handler;

	CacheWriteTask(TaskManager taskManager, HashMap map,
			String cacheKey, Handler resultHandler) {
		owner = taskManager;
		data = map;
		key = cacheKey;
		handler = resultHandler;
	}

	/**
	 * Saves the map under the key, then sends an empty message so the handler's thread knows the
	 * write is done. Each run replaces owner.lastMessage.
	 */
	@Override
	public synchronized void run() {
		GarvarioApp.dataStore.saveMap(data, key);
		
		owner.lastMessage = Message.obtain();
		handler.sendMessage(owner.lastMessage);
	}
}
