package com.tools.garvario;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.valradex.packet.ClientComms;
import com.valradex.packet.MqttCallback;
import com.valradex.packet.MqttException;

/**
 * Keeps an MQTT connection to the push broker and shows each message it is sent as a
 * notification. The broker's host and port are settings; NetworkChangeReceiver drops the
 * connection when the network goes and reconnects when it comes back.
 */
public class PushService extends Service implements MqttCallback {
	/** Settings file and keys of the broker address and the topic the service listens on. */
	public static final String PREFS = "setting";
	public static final String KEY_HOST = "pushHost";
	public static final String KEY_PORT = "pushPort";
	public static final String KEY_TOPIC = "pushTopic";
	private static final String TAG = "PushService";
	private static final String CHANNEL = "push";
	private static final int KEEP_ALIVE = 60;

	volatile ClientComms connection;
	private NetworkChangeReceiver networkReceiver;
	private Handler handler;
	// Connects and disconnects one at a time, off the main thread.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	// Each message's own notification id (the packet id is 0 at QoS 0 and restarts each session).
	private int notificationId = (int) System.currentTimeMillis();

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		reconnect();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		worker.execute(() -> {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		});
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void reconnect() {
		worker.execute(this::connect);
	}

	private void connect() {
		if (connection != null && connection.isConnected()) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		// MQTT 3.1 allows client ids of up to 23 characters.
		String clientId = "garvario" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ClientComms comms = new ClientComms(this);
		try {
			comms.connect(prefs.getString(KEY_HOST, "127.0.0.1"), prefs.getInt(KEY_PORT, 1883),
					clientId.substring(0, Math.min(23, clientId.length())), KEEP_ALIVE);
			comms.subscribe(prefs.getString(KEY_TOPIC, "garvario/push"), 1);
			connection = comms;
		} catch (MqttException e) {
			Log.w(TAG, "Push connect failed", e);
			if (comms.isConnected()) {
				comms.disconnect();
			}
		}
	}

	@Override
	public void onConnectionLost() {
		Log.i(TAG, "Push connection lost");
	}

	@Override
	public void onMessage(final int messageId, byte[] payload) {
		final String text = new String(payload, StandardCharsets.UTF_8);
		handler.post(() -> {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(PushService.this, CHANNEL);
			} else {
				builder = new Notification.Builder(PushService.this);
			}
			manager.notify(notificationId++, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(getString(R.string.app_name)).setContentText(text).build());
		});
	}

	@Override
	public void onAck(int messageId) {
	}

	@Override
	public void onComplete(int messageId) {
	}
}
