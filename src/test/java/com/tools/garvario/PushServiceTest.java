package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.valradex.packet.ClientComms;
import com.valradex.packet.MqttCallback;
import com.valradex.packet.MqttPublish;

/**
 * PushService against the mosquitto broker on this machine (.ci/run starts it on 127.0.0.1:1883).
 * The service uses nothing of the app's Application class, so a plain one stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushServiceTest {
	/**
	 * create() runs only onCreate; the service is never started with an intent here.
	 */
	private ServiceController<PushService> controller;
	private PushService service;
	// Test runs of other worktrees share the broker: each run has its own device id and topic.
	private final String id = Long.toHexString(new Random().nextLong());
	private final String topic = "garvario/test/" + id;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The device id comes from ANDROID_ID, which is set before the service is created.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
		app.getSharedPreferences(PushService.PREFS, Context.MODE_PRIVATE).edit().putString(PushService.KEY_HOST, "127.0.0.1")
				.putInt(PushService.KEY_PORT, 1883).putString(PushService.KEY_TOPIC, topic).commit();
		// The preferences are committed first, so the service reads this run's host, port and
		// topic when it is created.
		controller = Robolectric.buildService(PushService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		// An empty retained payload removes the retained message from the broker's topic.
		publish(new byte[0], 1); // clears the retained message
	}

	// A retained message reaches the service whether its subscription lands before or after it.
	private void publish(byte[] payload, int qos) throws Exception {
		final CountDownLatch complete = new CountDownLatch(1);
		// Only onComplete does anything: it releases the latch that the QoS 2 path waits on.
		ClientComms publisher = new ClientComms(new MqttCallback() {
			public void onConnectionLost() { }
			public void onAck(int id) { }
			public void onMessage(int id, byte[] message) { }
			public void onComplete(int id) { complete.countDown(); }
		});
		// The publisher's client id is "pub" plus this run's id.
		publisher.connect("127.0.0.1", 1883, "pub" + id, 10);
		MqttPublish publish = new MqttPublish();
		publish.topic = topic;
		publish.setQos(qos);
		publish.setRetain(true);
		// Message id 1 is reused for every publish, each on a new connection.
		publish.setMessageId(1);
		publish.setPayload(payload);
		publisher.send(publish);
		// At QoS 2 the broker passes the message on once the publisher's PUBREL completes the flow.
		if (qos == 2) {
			assertTrue(complete.await(5, TimeUnit.SECONDS));
		}
		// At QoS 0 and 1 nothing is awaited before disconnecting.
		publisher.disconnect();
	}

	private String awaitNotification(String text) throws InterruptedException {
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so posted
		// notifications exist before they are read.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					return text;
				}
			}
			Thread.sleep(50);
		}
		// Returns null on timeout, so the caller's assertEquals fails and shows the expected text.
		return null;
	}

	private ClientComms awaitConnection() throws InterruptedException {
		// Also polls for about ten seconds. The field is returned whatever its state, so callers
		// assert on it.
		for (int i = 0; i < 200 && (service.connection == null || !service.connection.isConnected()); i++) {
			Thread.sleep(50);
		}
		return service.connection;
	}

	private void sendConnectivity(NetworkInfo.State state, NetworkInfo.DetailedState detailed) {
		// Builds a Wi-Fi network that is available and in the given state; the same info is made
		// active and sent in the broadcast.
		NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// Idling lets the service's receiver handle the broadcast before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectsSubscribesAndShowsMessage() throws Exception {
		assertTrue(awaitConnection().isConnected());
		publish("你好 push".getBytes(StandardCharsets.UTF_8), 1);
		assertEquals("你好 push", awaitNotification("你好 push"));
	}

	@Test
	public void qos2MessageShows() throws Exception {
		assertTrue(awaitConnection().isConnected());
		publish("只此一次".getBytes(StandardCharsets.UTF_8), 2);
		assertEquals("只此一次", awaitNotification("只此一次"));
	}

	/** QoS-0 messages carry no packet id: each still gets its own notification. */
	@Test
	public void twoMessagesShowAsTwoNotifications() throws Exception {
		assertTrue(awaitConnection().isConnected());
		publish("第一条".getBytes(StandardCharsets.UTF_8), 0);
		assertEquals("第一条", awaitNotification("第一条"));
		publish("第二条".getBytes(StandardCharsets.UTF_8), 0);
		assertEquals("第二条", awaitNotification("第二条"));
		// Two notifications show that the second did not replace the first, even though neither
		// had a packet id.
		assertEquals(2, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void networkLossDisconnectsAndReturnReconnects() throws Exception {
		ClientComms first = awaitConnection();
		assertTrue(first.isConnected());

		sendConnectivity(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
		// After the loss, the service clears its connection field and closes the old client.
		assertNull(service.connection);
		assertFalse(first.isConnected());

		sendConnectivity(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
		ClientComms second = awaitConnection();
		// A new client object connects, not the old one reconnected.
		assertTrue(second != null && second != first && second.isConnected());
		publish("back".getBytes(StandardCharsets.UTF_8), 1);
		assertEquals("back", awaitNotification("back"));
	}
}
