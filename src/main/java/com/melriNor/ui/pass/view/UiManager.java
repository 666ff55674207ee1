/*
 * Single shared navigator that swaps BaseView screens inside one LinearLayout. Views are built by
 * reflection through their (Context, Bundle) constructor and kept in a static map by simple class
 * name, so each class is created once and then reused with new bundles. A newest-first list of
 * those names forms the back history that changeCacheView walks. setContainer must be called
 * before changeView does anything; firstView is the fallback screen and the one shown without an
 * enter animation.
 */
package com.melriNor.ui.pass.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

/**
 * 处理界面之间的跳转,持有当前界面的引用
 */
public class UiManager extends Observable {
	private BaseView currentView;
	LinearLayout container;
	private static final String TAG = "tag";
	private static UiManager uiManager;
	/**
	 * Back history of simple class names, newest first; each name appears at most once.
	 */
	private LinkedList<String> BACKVIEWCACHE;
	private static Map<String, BaseView> VIEWCACHE = new HashMap<String, BaseView>();
	private Class<? extends BaseView> firstView;

	private UiManager() {
		BACKVIEWCACHE = new LinkedList<String>();
	}

	public static UiManager getInstance() {
		if (uiManager == null) {
			uiManager = new UiManager();
		}
		return uiManager;
	}

	public Class getFirstView() {
		return firstView;
	}

	public void setFirstView(Class firstView) {
		this.firstView = firstView;
	}

	public void setContainer(LinearLayout container) {
		this.container = container;
	}

	public boolean changeView(Class<? extends BaseView> clazz, Bundle bundle, boolean needBack) {
		boolean result = false;
		if (container != null) {
			if (currentView != null) {
				currentView.setExitAnimationRightToLeft();
				currentView.onPause();
				// The current view is paused and given its exit animation before this check, so
				// asking for the class already shown still pauses it and returns false.
				if (currentView.getClass() == clazz) {
					Log.i(TAG, "same view");
					return result;
				}
			}
			container.removeAllViews();
			BaseView baseView = null;
			if (VIEWCACHE.containsKey(clazz.getSimpleName())) {
				baseView = VIEWCACHE.get(clazz.getSimpleName());
				baseView.setBundle(bundle);// 添加的现成baseview，从新传入bundel，需要重新接收
			} else {
				try {
					Constructor<? extends BaseView> constructor = clazz.getConstructor(Context.class, Bundle.class);
					baseView = constructor.newInstance(container.getContext(), bundle);
					VIEWCACHE.put(clazz.getSimpleName(), baseView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// firstView is excluded, so the initial screen appears without sliding in.
			if (!clazz.equals(firstView)) {
				baseView.setEnterAnimationRightToLeft();
			}
			container.addView(baseView.getView());
			currentView = baseView;
			baseView.onResume();
			baseView.loadData();// must put beyond container.addView
			if (needBack) {
				// Visiting a class again moves its name to the front instead of adding a
				// duplicate, e.g. [B, A] plus A gives [A, B].
				if (BACKVIEWCACHE.contains(clazz.getSimpleName())) {
					BACKVIEWCACHE.remove(clazz.getSimpleName());
					BACKVIEWCACHE.addFirst(clazz.getSimpleName());
				} else {
					BACKVIEWCACHE.addFirst(clazz.getSimpleName());
				}
			}
			result = true;
		}
		return result;
	}

	public boolean changeCacheView() {
		boolean result = true;
		String key = BACKVIEWCACHE.getFirst();
		Bundle mBundle = currentView.getBundle();
		// When the head of the history is the current view, it is dropped and the method recurses.
		// For example, with history [Third, Second, First] and Third shown, Third is removed and
		// Second is shown; with only one name left, the method returns false.
		if (!currentView.getClass().getSimpleName().equals(key)) {
			BaseView baseView = VIEWCACHE.get(key);
			// If the name has no cached instance, the history is cleared and firstView is shown
			// from scratch.
			if (baseView == null) {
				BACKVIEWCACHE.clear();
				changeView(firstView, null, true);
			} else {
				currentView.onPause();
				currentView.setExitAnimationLeftToRight();
				container.removeAllViews();
				baseView.setEnterAnimationLeftToRight();
				container.addView(baseView.getView());
				currentView = baseView;
				// The previous view receives the leaving view's bundle, so a phoneNum passed
				// forward is still there when going back.
				currentView.setBundle(mBundle);// 添加的现成baseview，从新传入bundel，需要重新接收
				currentView.onResume();
				result = true;
			}
		} else {
			if (BACKVIEWCACHE.size() > 1) {
				BACKVIEWCACHE.remove(key);
				result = changeCacheView();
			} else {
				result = false;
			}
		}
		return result;
	}

	public BaseView getCurrentView() {
		return currentView;
	}

	public void clearCache() {
		if (BACKVIEWCACHE.size() > 0) {
			BACKVIEWCACHE.clear();
		}
		if (VIEWCACHE.size() > 0) {
			VIEWCACHE.clear();
		}
		if (currentView != null) {
			currentView = null;
		}
	}
}
