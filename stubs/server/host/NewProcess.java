/*
 * Stand-in for the host's process start (not app code): on a device each start of the app is a
 * new process with fresh static state. Robolectric runs every test in one JVM, so before each test
 * this plugin (registered in src/test/resources/META-INF/services) clears the app's singletons.
 */
package host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class NewProcess implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			for (Class<?> type : new Class<?>[] { com.garvario.util.AppUtils.class, com.garvario.util.TaskManager.class,
					com.garvario.util.RequestExecutor.class, com.garvario.util.EventManager.class,
					com.garvario.model.SocialManager.class }) {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
