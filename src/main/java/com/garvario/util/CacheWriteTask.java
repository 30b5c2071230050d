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
	 * write is done. Each run sends its own message and records it in owner.lastMessage.
	 */
	@Override
	public synchronized void run() {
		GarvarioApp.dataStore.saveMap(data, key);
		
		Message message = Message.obtain();
		owner.lastMessage = message;
		handler.sendMessage(message);
	}
}
