/** The host's part: starts embedded activities (TabActivity / ActivityGroup content) under Robolectric, where the platform path fails on SDK 35. */
package com.melriNor.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private Activity current;
	/** Every embedded activity still alive, so that none outlives its test (HomeView's banner timer, say). */
	private static final java.util.List<ActivityController<? extends Activity>> alive = new java.util.ArrayList<>();

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> c = started.get(id);
		// As the platform does: the same id with another intent, or with CLEAR_TOP, replaces the activity.
		if (c != null && (!c.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			end(c);
			c = null;
		}
		if (c == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent);
			Shadows.shadowOf(c.get()).setParent(parent);
			c.create().start().postCreate(null).resume();
			started.put(id, c);
			alive.add(c);
		}
		current = c.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected String getCurrentId() {
		for (Map.Entry<String, ActivityController<? extends Activity>> e : started.entrySet())
			if (e.getValue().get() == current) return e.getKey();
		return null;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		return c == null ? null : c.get();
	}

	@Implementation protected void dispatchResume() { }
	@Implementation protected void dispatchPause(boolean finishing) { }
	@Implementation protected void dispatchStop() { }
	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : started.values()) end(c);
		started.clear();
	}

	private static void end(ActivityController<? extends Activity> c) {
		if (alive.remove(c) && !c.get().isDestroyed()) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already paused or stopped by the app itself
				try { c.destroy(); } catch (RuntimeException ignored) { }
			}
		}
	}

	@Resetter
	public static void reset() {
		for (ActivityController<? extends Activity> c : new java.util.ArrayList<>(alive)) end(c);
		alive.clear();
	}
	@Implementation protected void dispatchCreate(android.os.Bundle state) { }
	@Implementation protected android.os.Bundle saveInstanceState() { return null; }
}
