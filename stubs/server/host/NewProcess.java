/*
 * Stand-in for the host's process start (not app code): on a device each start of the app is a
 * new process with fresh static state and no threads left from before. Robolectric runs every test
 * in one JVM, so before each test this plugin (registered in src/test/resources/META-INF/services)
 * lets the last test's background work end and clears the app's singletons.
 */
package host;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class NewProcess implements TestEnvironmentLifecyclePlugin {

	private static final Class<?>[] SINGLETONS = { com.garvario.util.AppUtils.class,
			com.garvario.util.TaskManager.class, com.garvario.util.RequestExecutor.class,
			com.garvario.util.EventManager.class, com.garvario.model.SocialManager.class,
			com.garvario.util.ImageLoader.class };

	@Override
	public void onSetupApplicationState() {
		try {
			quiet(field(com.garvario.model.BackgroundTask.class, "EXECUTOR").get(null));
			quiet(field(com.garvario.imagecache.ImageLoader.class, "WORKERS").get(null));
			// The pools' work reads the preferences through AppUtils: it ends before any singleton is
			// cleared, so that it can't bind the next test's AppUtils to this test's application.
			for (Class<?> type : SINGLETONS) {
				Object old = field(type, "instance").get(null);
				if (old != null && (type == com.garvario.util.TaskManager.class
						|| type == com.garvario.util.RequestExecutor.class || type == com.garvario.util.ImageLoader.class)) {
					quiet(field(type, "executor").get(old));
				}
			}
			for (Class<?> type : SINGLETONS) {
				field(type, "instance").set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Waits a little for a pool's running and queued work to end. */
	private static void quiet(Object executor) {
		if (!(executor instanceof ThreadPoolExecutor))
			return;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		long end = System.currentTimeMillis() + 3000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
