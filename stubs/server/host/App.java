/*
 * Stand-in for the Android host's start of the app (not app code): as the launcher does, it takes
 * the launcher intent from the manifest and starts that activity; it also gives the device location
 * fixes, waits for the replies of background work by running the main looper, and saves a screenshot.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class App {

	/** Starts the backend stand-in and the activity that the manifest's launcher intent names. */
	public static Activity launch() throws Exception {
		return launcher().get();
	}

	/** The same start, handing back the controller through which the host pauses and resumes the activity. */
	public static ActivityController<? extends Activity> launcher() throws Exception {
		backend.StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper until the condition holds or the time runs out; says whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Gives the device a location fix through Android's LocationManager, from the network provider
	 * (the one the app listens to), and runs the main looper until the app's own location chain has
	 * stored this position and a located city; says whether it did.
	 */
	public static boolean locate(double latitude, double longitude) {
		Context context = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The app starts listening 100 ms after its start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return waitFor(() -> stored("gxpos", latitude) && stored("gypos", longitude)
				&& !com.garvario.util.AppUtils.getInstance().getPrefString("gcity", "").isEmpty(), 20000);
	}

	private static boolean stored(String pref, double degrees) {
		try {
			return Math.abs(Double.parseDouble(com.garvario.util.AppUtils.getInstance().getPrefString(pref, "")) - degrees) < 1E-4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether the app's cached-list loader (RequestExecutor) has no request in flight. */
	public static boolean requestsIdle() {
		try {
			java.lang.reflect.Field active = com.garvario.util.RequestExecutor.class.getDeclaredField("activeUrls");
			active.setAccessible(true);
			return ((java.util.Collection) active.get(com.garvario.util.RequestExecutor.getInstance())).isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
