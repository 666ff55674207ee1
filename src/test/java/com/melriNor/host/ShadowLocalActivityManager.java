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
	/** The platform's states: stopped, started (or paused), resumed. */
	private static final int CREATED = 2, STARTED = 3, RESUMED = 4;
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private Activity current;
	/** The group's state, as the platform keeps it: CREATED until the group resumes. */
	private int curState = CREATED;
	/** Every embedded activity still alive with its state, so that none outlives its test (HomeView's banner timer, say). */
	private static final Map<ActivityController<? extends Activity>, Integer> alive = new LinkedHashMap<>();

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> c = started.get(id);
		// As the platform does in single mode: the activity it replaces as the current one is paused first.
		ActivityController<? extends Activity> old = controller(current);
		if (old != null && old != c && curState == RESUMED) moveTo(old, STARTED);
		// As the platform does: the same id with another intent, or with CLEAR_TOP, replaces the activity.
		if (c != null && (!c.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			end(c);
			c = null;
		}
		if (c == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent);
			Shadows.shadowOf(c.get()).setParent(parent);
			c.create().start().postCreate(null);
			started.put(id, c);
			alive.put(c, STARTED);
			// A new activity is started, and resumed once the group is: during the group's onCreate it stays started.
			if (curState == RESUMED) moveTo(c, RESUMED);
		} else {
			moveTo(c, curState);
		}
		current = c.get();
		return current.getWindow();
	}

	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : started.values())
			if (c.get() == a) return c;
		return null;
	}

	/** Brings an embedded activity to a state by the steps the platform takes (pause, stop; restart, resume). */
	private static void moveTo(ActivityController<? extends Activity> c, int to) {
		Integer from = alive.get(c);
		if (from == null || from == to || c.get().isDestroyed()) return;
		if (from == RESUMED) c.pause();
		if (to == CREATED) c.stop();
		if (from == CREATED) c.restart();
		if (to == RESUMED) c.resume();
		alive.put(c, to);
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

	@Implementation
	protected void dispatchResume() {
		curState = RESUMED;
		ActivityController<? extends Activity> c = controller(current);
		if (c != null) moveTo(c, RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		curState = STARTED;
		ActivityController<? extends Activity> c = controller(current);
		if (c != null) moveTo(c, STARTED);
	}

	@Implementation
	protected void dispatchStop() {
		curState = CREATED;
		for (ActivityController<? extends Activity> c : started.values()) moveTo(c, CREATED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> c : started.values()) end(c);
		started.clear();
	}

	private static void end(ActivityController<? extends Activity> c) {
		if (alive.containsKey(c)) {
			moveTo(c, CREATED);
			alive.remove(c);
			if (!c.get().isDestroyed()) c.destroy();
		}
	}

	@Resetter
	public static void reset() {
		for (ActivityController<? extends Activity> c : new java.util.ArrayList<>(alive.keySet())) end(c);
		alive.clear();
	}
	@Implementation protected void dispatchCreate(android.os.Bundle state) { }
	@Implementation protected android.os.Bundle saveInstanceState() { return null; }
}
