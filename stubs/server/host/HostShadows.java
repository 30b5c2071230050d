/*
 * Stand-in for the Android host's tab machinery under Robolectric (not app code).
 * Robolectric's own shadows of TabActivity, TabHost and TabHost.TabSpec are fakes, so these
 * replace them with shadows that override nothing and let the framework's real code run; the
 * LocalActivityManager shadow starts a tab's activity through Robolectric's activity controller,
 * as the host would, and hands back its window. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Activity activity = activities.get(id);
			if (activity == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().postResume().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				activities.put(id, activity);
			}
			current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
