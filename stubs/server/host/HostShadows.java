/*
 * Stand-in for the Android host's tab machinery under Robolectric (not app code).
 * Robolectric's own shadows of TabActivity, TabHost and TabHost.TabSpec are fakes, so these
 * replace them with shadows that override nothing and let the framework's real code run; the
 * LocalActivityManager shadow starts a tab's activity through Robolectric's activity controller,
 * as the host would, hands back its window, and moves the tab activities through pause, resume,
 * stop and destroy with their group. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<ActivityController<? extends Activity>, Integer>();
		private ActivityController<? extends Activity> current;
		private int state = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> record = activities.get(id);
			// One activity of the group is resumed at a time.
			if (current != null && current != record && state == RESUMED) {
				moveTo(current, STARTED);
			}
			if (record == null) {
				try {
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					record = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				activities.put(id, record);
				// A new activity is launched started, and resumed too when the group is.
				states.put(record, STARTED);
				if (state == RESUMED) {
					moveTo(record, RESUMED);
				}
			} else {
				moveTo(record, state);
			}
			current = record;
			return record.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> record = activities.get(id);
			return record == null ? null : record.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			if (current != null) {
				moveTo(current, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			if (current != null) {
				moveTo(current, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			for (ActivityController<? extends Activity> record : activities.values()) {
				moveTo(record, CREATED);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> record : activities.values()) {
				moveTo(record, CREATED);
				record.destroy();
			}
			activities.clear();
			current = null;
		}

		/** Moves a tab's activity to the group's state, as the framework's manager does. */
		private void moveTo(ActivityController<? extends Activity> record, int target) {
			int from = states.get(record);
			if (from == target) {
				return;
			}
			if (from == RESUMED) {
				record.pause();
			} else if (from == CREATED) {
				record.restart();
			}
			if (target == RESUMED) {
				record.resume();
			} else if (target == CREATED) {
				record.stop();
			}
			states.put(record, target);
		}
	}
}
