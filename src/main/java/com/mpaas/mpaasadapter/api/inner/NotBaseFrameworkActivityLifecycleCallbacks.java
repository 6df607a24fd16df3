/*
 * Gives activities that do not extend the framework base activity classes an ActivityHelper, and
 * forwards each lifecycle callback to that helper. Once this object is registered with the
 * Application, onActivityCreated makes a helper for each qualifying activity and stores it in the
 * map keyed by that activity. Every later callback looks the helper up and calls the matching
 * helper method, and does nothing when there is none. onActivityDestroyed calls onDestroy and then
 * removes the entry, so only activities that have not yet been destroyed stay in the map.
 */
package com.mpaas.mpaasadapter.api.inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity生命周期回调，为不继承mpaas框架BaseActivity、BaseFragmentActivity、BaseAppCompatActivity的Activity
 * 创建ActivityHelper，并在Activity的各个生命周期中调用它。
 * eg. registerActivityLifecycleCallbacks(new NotBaseFrameworkActivityLifecycleCallbacks())
 */
public class NotBaseFrameworkActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	/**
	 * Keyed by the activity instance itself; entries are added only in onActivityCreated and
	 * removed only in onActivityDestroyed.
	 */
	protected Map<Activity, ActivityHelper> mActivityHelperMap = new HashMap<>();

	/**
	 * Reassigned on every callback to the helper of whichever activity fired last, and becomes
	 * null when that activity has no helper.
	 */
	private ActivityHelper currentHelper;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Activities that extend any of the three framework base classes get no map entry, so
		// every later callback finds null and skips them.
		if (activity != null && !(activity instanceof BaseActivity)&&!(activity instanceof BaseFragmentActivity)&&!(activity instanceof BaseAppCompatActivity)) {
			mActivityHelperMap.put(activity, new ActivityHelper(activity));
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (activity != null) {
			// The lookup is also null for activities created before this object was registered,
			// hence the null check in every callback.
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onStart();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity != null) {
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onResume();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (activity != null) {
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onPause();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity != null) {
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onStop();
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (activity != null) {
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onSaveInstanceState(outState);
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity != null) {
			currentHelper = mActivityHelperMap.get(activity);
			if (currentHelper != null) {
				currentHelper.onDestroy();
			}
			// The entry is removed after onDestroy, and also when no helper existed, so the map
			// does not keep holding the destroyed activity.
			mActivityHelperMap.remove(activity);
		}
	}
}
