/*
 * The start command's body (stubs/start runs it; CI's test run leaves it out): launches the app
 * under Robolectric from the manifest's launcher intent, with the backend stand-in running, waits
 * for the home screen's weather, and saves target/start.png.
 */
package host;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		Activity main = App.launch();
		Activity home = ((android.app.ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		View weather = home.findViewById(com.tools.garvario.R.id.wlay);
		System.out.println(App.waitFor(() -> weather.getVisibility() == View.VISIBLE, 30000)
				? "The home screen shows the weather." : "The weather did not arrive.");
		android.widget.ImageView background = (android.widget.ImageView) home.findViewById(com.tools.garvario.R.id.imgcontent);
		App.waitFor(() -> background.getDrawable() instanceof android.graphics.drawable.TransitionDrawable, 10000);
		// The first draw starts the background's fade-in; the second shows it at its end.
		App.screenshot(main, new File("target/start.png"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		App.screenshot(main, new File("target/start.png"));
		System.out.println("Saved target/start.png");
	}
}
