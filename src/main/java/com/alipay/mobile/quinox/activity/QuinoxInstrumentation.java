/*
 * Intercepts activity launch and creation so that activities living in bundles can run without
 * their own manifest entries. execStartActivity lets an optional router rewrite the intent; when
 * the target does not resolve, it points the intent at StubActivity and queues the real class
 * name. newActivity later takes names off that queue in order and loads the class with the
 * bundle's loader. callActivityOnCreate then swaps the activity's base context for a QuinoxContext
 * that carries that loader and the bundle resources. A small side file records which bundle's
 * classes went into the saved state, so the right loader is used on restore.
 */
package com.alipay.mobile.quinox.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.alipay.mobile.quinox.LauncherApplication;
import com.alipay.mobile.quinox.api.activity.ActivityRouter;
import com.alipay.mobile.quinox.api.activity.ActivityRouterManager;
import com.alipay.mobile.quinox.api.activity.LifecycleCallbackManager;
import com.alipay.mobile.quinox.bundle.BundleManager;
import com.alipay.mobile.quinox.bundle.Bundle2;
import com.alipay.mobile.quinox.classloader.BundleClassLoader;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.resources.BundleResources;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobile.quinox.utils.bytedata.ByteOrderDataUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Instrumentation that routes bundle activities through StubActivity and
 * gives them the class loader and resources of their bundle.
 */
public class QuinoxInstrumentation extends Instrumentation {
    /**
     * Host application, the source of the package manager, the bundle manager and the host class
     * loader.
     */
    private LauncherApplication hostApplication;
    /**
     * Original instrumentation; the execStartActivity overloads are forwarded to it by reflection,
     * since they are not part of the public SDK.
     */
    private Instrumentation baseInstrumentation;
    /**
     * FIFO of real activity class names: one is offered for each redirected launch and polled for
     * each StubActivity instantiation.
     */
    private BlockingQueue activityQueue; // Activity路由队列
    /**
     * Turns true after the first callApplicationOnCreate; later newApplication calls then return
     * the host instead of building another instance.
     */
    private boolean applicationCreated = false;
    /**
     * Set from outside and cleared on every resume; while it is true, an empty queue in
     * newActivity falls back to the last stub target, which covers recreation without a new
     * launch.
     */
    private boolean configurationChanged = false;
    /**
     * Last real class name taken from the queue for a StubActivity, kept for the
     * configuration-change fallback.
     */
    private String lastStubActivityClassName = null;

    public QuinoxInstrumentation(LauncherApplication context, Instrumentation baseInstrumentation) {
        this.hostApplication     = context;
        this.baseInstrumentation = baseInstrumentation;
        this.activityQueue       = new LinkedBlockingQueue();
    }

    public void setConfigurationChanged(boolean configurationChanged) {
        this.configurationChanged = configurationChanged;
    }

    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Application application = null;
        // Before the first onCreate the superclass builds a new application; after it, the same
        // host instance is handed back each time.
        if (!applicationCreated) {
            Log.v("Instrumentation", "newApplication(cl=" + cl + ", className=" + className
                    + ", context=" + context + ")");
            application = super.newApplication(cl, className, context);
        } else {
            Log.v("Instrumentation", "newApplication() but already created, Application:" + hostApplication);
            application = hostApplication;
        }
        return application;
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        if (!applicationCreated) {
            super.callApplicationOnCreate(app);
            Log.v("Instrumentation", "callApplicationOnCreate(app=" + app + ")");
        } else {
            Log.v("Instrumentation", "callApplicationOnCreate(app=" + app + ") again??");
        }

        // Set even on a repeated call, so the flag only ever moves from false to true.
        applicationCreated = true;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            String target, Intent intent, int requestCode, Bundle options) {
        ActivityResult result = null;
        try {
            // Pass-through for the String-target overload: no routing or stub redirection happens
            // here, and a reflection failure returns null.
            result = (ActivityResult) ReflectUtil.invokeMethod(Instrumentation.class, baseInstrumentation,
                "execStartActivity",
                new Class<?>[] {
                    Context.class, IBinder.class, IBinder.class,
                    String.class, Intent.class, int.class, Bundle.class
                },
                new Object[] {
                    who,    contextThread, token, target, intent, requestCode, options
                });
        } catch (Throwable e) {
            TraceLogger.e("Instrumentation", e);
        }
        Log.v("Instrumentation", "execStartActivity(target=" + target + ") ActivityResult:" + result);
        return result;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode, Bundle options) {
        Log.i("Instrumentation", "execStartActivity(" + who + "|" + target + "|" + intent + ") start.");

        // The router may replace the intent; a null return or an exception keeps the original.
        ActivityRouter activityRouter = ActivityRouterManager.getInstance().getActivityRouter();
        if (activityRouter != null) {
            try {
                Intent _intent = activityRouter.execStartActivity(who, intent, requestCode);
                if (_intent != null) {
                    intent = _intent;
                }
            } catch (Throwable e) {
                Log.e("Instrumentation", e);
            }
        }

        // Remembered so that the queued name can be withdrawn if the real start throws.
        String queuedClassName = null;
        try {
            // A non-null ActivityInfo means the target is declared for the host and is started
            // unchanged; only unresolved intents with an explicit component are redirected.
            ActivityInfo activityInfo = intent.resolveActivityInfo(hostApplication.getPackageManager(),
                PackageManager.GET_ACTIVITIES);
            if (null == activityInfo) {
                ComponentName componentName = intent.getComponent();
                TraceLogger.d("Instrumentation", "componentName=" + componentName);
                if (componentName != null) {
                    String   targetClassName = componentName.getClassName();
                    Bundle2 bundle = hostApplication.getBundleManager().getBundleByComponent(targetClassName);
                    TraceLogger.d("Instrumentation", "targetClassName=" + targetClassName + ", getBundleByComponent() bundle=" + bundle);
                    // In debug mode every unresolved explicit target is redirected, even one that
                    // no bundle claims; otherwise only targets owned by a bundle are redirected.
                    if (hostApplication.isDebug()) {
                        intent.setClass(who, StubActivity.class);
                        // Each offer here pairs with one poll in newActivity, in order, unless the
                        // start fails and the entry is removed again below.
                        activityQueue.offer(targetClassName);
                        queuedClassName = targetClassName;
                        TraceLogger.d("Instrumentation", "mActivityQueue.offer(" + targetClassName + ")");
                    } else if (bundle != null) {
                        // switch to StubActivity
                        intent.setClass(who, StubActivity.class);
                        activityQueue.offer(targetClassName);
                        queuedClassName = targetClassName;
                        TraceLogger.d("Instrumentation", "mActivityQueue.offer(" + targetClassName + ")");
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("Instrumentation", e);
        }

        ActivityResult result = null;
        try {
            // Receives the possibly redirected intent; a reflection failure returns null instead
            // of throwing.
            result = (ActivityResult) ReflectUtil.invokeMethod(Instrumentation.class, baseInstrumentation,
                "execStartActivity",
                new Class<?>[] {
                    Context.class, IBinder.class, IBinder.class,
                    Activity.class, Intent.class, int.class, Bundle.class
                },
                new Object[] {
                    who,    contextThread, token, target, intent, requestCode, options
                });
        } catch (Throwable e) {
            TraceLogger.e("Instrumentation", e);
            // remove drops the first equal string, which has the same effect for repeated launches
            // of one class.
            if (queuedClassName != null) {
                activityQueue.remove(queuedClassName);
            }
        }
        Log.i("Instrumentation", "execStartActivity(" + target + "/" + intent + ") ActivityResult:" + result);
        return result;
    }

    /**
     * Overload with a UserHandle, forwarded unchanged without routing or stub redirection; a
     * failure returns null.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode, Bundle options,
                                            UserHandle user) {
        Log.i("Instrumentation", "execStartActivity(target=" + target + "/" + intent + "/" + user + ") start.");
        ActivityResult result = null;
        try {
            result = (ActivityResult) ReflectUtil.invokeMethod(Instrumentation.class,
                baseInstrumentation,
                "execStartActivity", new Class[] { Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class, UserHandle.class },
                new Object[] { who, contextThread, token, target, intent, requestCode, options, user });
        } catch (Throwable e) {
            Log.e("Instrumentation", e);
        }
        Log.i("Instrumentation", "execStartActivity(target=" + target + "/" + intent + "/" + user + ") ActivityResult:" + result);
        return result;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Bundle activities are started through the StubActivity placeholder and replaced here by the real activity class
        if (className.equals(StubActivity.class.getName())) {
            // Takes the next queued real name. For example, launches of A then B queue [A, B], so
            // the two StubActivity creations receive A and then B.
            className = (String) activityQueue.poll();
            TraceLogger.d("Instrumentation", "mActivityQueue.poll(): " + className);
            // An empty queue means no launch is pending; during a configuration change the stub is
            // recreated as its last real class, otherwise className stays null.
            if (className == null) {
                if (this.configurationChanged && lastStubActivityClassName != null) {
                    className = lastStubActivityClassName;
                    TraceLogger.d("Instrumentation", "className = mLastStubActivityClassName : " + className);
                }
            } else {
                lastStubActivityClassName = className;
                TraceLogger.d("Instrumentation", "mLastStubActivityClassName = "+ className);
            }
        }

        // 默认使用base classloader
        Bundle2 bundle2 = null;
        // Without a bundle manager, or when no bundle owns the class, the loader passed in by the
        // framework is kept.
        BundleManager bundleManager = hostApplication.getBundleManager();
        if (null != bundleManager) {
            bundle2 = bundleManager.getBundleByComponent(className);
        }
        ClassLoader tmpCl = cl;
        if (null != bundle2) {
            // Asks the host loader for this bundle's loader; a null result falls back to the
            // original loader just below.
            cl = hostApplication.getHostClassLoader().getBundleClassLoader(bundle2.getName(), true);
        }
        Log.v("Instrumentation", "newActivity(className=" + className + ", intent=" + intent + ", cl="
                + cl + ", tmpCl=" + tmpCl + ")");
        if (null == cl) {
            // 回退至原ClassLoader
            cl = tmpCl;
        }

        Activity activity = null;
        try {
            // Errors, including a null instance, are logged and swallowed, so the caller gets null
            // rather than an exception.
            activity = super.newActivity(cl, className, intent);
            if (null != activity) {
                if (null != intent) {
                    // Intent extras are unparcelled with the same loader, so that classes defined
                    // in the bundle can be found.
                    intent.setExtrasClassLoader(cl);
                }
            } else {
                throw new NullPointerException("null == activity");
            }
        } catch (Throwable e) {
            Log.e("Instrumentation", "newActivity exception: (classloader=" + cl + ", className=" + className
                + ", intent=" + intent + ")", e);
        }

        // Reported on every call, whether instantiation succeeded or not.
        MonitorLogger.notifyClientEvent("ClientEvent_PageLaunch", null);
        return activity;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        try {
            // Points the activity's own instrumentation field at this instance, so launches the
            // activity makes pass through the redirection above.
            ReflectUtil.setFieldValue(Activity.class, activity, "mInstrumentation", this);
        } catch (Throwable e) {
            TraceLogger.e("Instrumentation", e);
        }
        // The default loader is the one that defined the activity class.
        ClassLoader cl = activity.getClass().getClassLoader();
        Intent intent = activity.getIntent();
        if (null != intent) {
            intent.setExtrasClassLoader(cl);
        }
        // For a recreated activity, a bundle name recorded by callActivityOnSaveInstanceState
        // picks the loader used to unparcel the saved state.
        if (null != icicle) {
            String bundleName = restoreBundleName(activity);
            if (!TextUtils.isEmpty(bundleName)) {
                TraceLogger.d("Instrumentation", "callActivityOnCreate() get bundleName=" + bundleName);
                ClassLoader bundleName_cl = hostApplication.getHostClassLoader().getBundleClassLoader(bundleName, true);
                if (bundleName_cl != null) {
                    cl = bundleName_cl;
                }
            }
            icicle.setClassLoader(cl);
        }
        // Built before onCreate, so the activity's resources and theme are already bundle-based
        // when its own onCreate runs.
        QuinoxContext bundleContext = new QuinoxContext(activity,
                activity.getBaseContext(), hostApplication, cl,
                activity.getClass().getName());
        try {
            Resources newBundleResources = bundleContext.getResources();
            Resources currentResources = (Resources) ReflectUtil.getFieldValue(
                ContextThemeWrapper.class, activity, "mResources");
            // Replaced only when the field does not already hold bundle resources.
            if (!(currentResources instanceof BundleResources)) {
                ReflectUtil.setFieldValue(ContextThemeWrapper.class, activity,
                    "mResources", newBundleResources);
            }

            Resources activityResources = activity.getResources();
            // The resources can still differ when the activity wraps getResources, as compat tint
            // resources do.
            if (activityResources != newBundleResources) {
                TraceLogger.w("Instrumentation", "found activity.getResources() is not BundleResource!, activity="
                        + activity.getClass().getName()+" resources=" + activityResources.getClass().getName());
                // Above API 23 the visible Resources object keeps its identity and gets the
                // bundle's implementation swapped in. Older versions handle only TintResources:
                // the cached field is cleared so the wrapper is rebuilt over the new base, and
                // then the theme is reapplied.
                if (Build.VERSION.SDK_INT > 23) {
                    TraceLogger.i("Instrumentation", activityResources.getClass().getName() + " setImpl() -> " + newBundleResources);
                    Object resourcesImpl = ReflectUtil.getFieldValue(newBundleResources, "mResourcesImpl");
                    ReflectUtil.invokeMethod(activityResources, "setImpl", new Class[]{Class.forName("android.content.res.ResourcesImpl")}, new Object[]{resourcesImpl});
                } else {
                    if (activityResources.getClass().getName().equals("android.support.v7.widget.TintResources")) {
                        TraceLogger.i("Instrumentation", "try to fix TintResources for AppCompatActivity");
                        ReflectUtil.setFieldValue(activity, "mResources", null);
                        activity.getResources(); // return new TintResources
                        ReflectUtil.setFieldValue(ContextThemeWrapper.class, activity, "mTheme", null);
                        int oldThemeId = activity.getThemeResId();
                        if (oldThemeId != 0) {
                            activity.setTheme(oldThemeId);
                        }
                    }
                }
            }
        } catch (Throwable tw) {
            // Errors in this block are logged only above API 16; the launch goes on with whatever
            // resources were set.
            if (Build.VERSION.SDK_INT > 16) {
                TraceLogger.e("Instrumentation", tw);
            }
        }
        try {
            // The base field is set at both class levels, each in its own try, so a failure at one
            // level does not skip the other.
            ReflectUtil.setFieldValue(ContextWrapper.class, activity, "mBase",
                bundleContext);
        } catch (Throwable tw) {
            TraceLogger.e("Instrumentation", tw);
        }
        try {
            ReflectUtil.setFieldValue(ContextThemeWrapper.class, activity, "mBase",
                bundleContext);
        } catch (Throwable tw) {
            TraceLogger.e("Instrumentation", tw);
        }
        // Lifecycle hook that runs just before the real onCreate.
        LifecycleCallbackManager.beforeActivityOnCreate();
        super.callActivityOnCreate(activity, icicle);

        Log.v("Instrumentation",
            new StringBuilder("callActivityOnCreate(activity=").append(activity)
                .append(", icicle=").append(null == icicle ? "null" : icicle.toString())
                .append(")")
                .toString());
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        super.callActivityOnPostCreate(activity, icicle);

        Log.v("Instrumentation",
            new StringBuilder("callActivityOnPostCreate(activity=").append(activity)
                .append(", icicle=").append(null == icicle ? "null" : icicle.toString())
                .append(")")
                .toString());
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        super.callActivityOnNewIntent(activity, intent);

        Log.v("Instrumentation", "callActivityOnNewIntent(activity=" + activity + ", intent=" + intent + ")");
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        LifecycleCallbackManager.beforeActivityOnStart();
        super.callActivityOnStart(activity);

        Log.v("Instrumentation", "callActivityOnStart(activity=" + activity + ")");
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        super.callActivityOnRestart(activity);

        Log.v("Instrumentation", "callActivityOnRestart(activity=" + activity + ")");
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        // Once the activity resumes, the recreation window is over, so later empty-queue polls no
        // longer fall back to the last stub class.
        super.callActivityOnResume(activity);

        Log.v("Instrumentation", "callActivityOnResume(activity=" + activity + ")");

        // 关闭配置变化
        setConfigurationChanged(false);
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        Log.v("Instrumentation", "invokeContextMenuAction(targetActivity=" + targetActivity
                               + ", id=" + id
                               + ", flag=" + flag + ")");
        return super.invokeContextMenuAction(targetActivity, id, flag);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        Log.v("Instrumentation", "callActivityOnUserLeaving(activity=" + activity + ")");
        super.callActivityOnUserLeaving(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        // Scans after the activity has written its state. The first non-null value whose class
        // comes from a bundle loader other than the activity's own records that bundle's name, and
        // then the scan stops.
        super.callActivityOnSaveInstanceState(activity, outState);

        if (null != outState) {
            Set<String> keys = outState.keySet();
            if (null != keys && !keys.isEmpty()) {
                ClassLoader defaultClassLoader = activity.getClassLoader();
                for (String key : keys) {
                    Object value = outState.get(key);
                    if (value != null) {
                        ClassLoader cl = value.getClass().getClassLoader();
                        if (defaultClassLoader != cl) {
                            if (cl instanceof BundleClassLoader) {
                                Bundle2 bundle = ((BundleClassLoader) cl).getBundle();
                                String bundleName = bundle.getName();

                                // 此处逻辑是，如果保存了一个不同的ClassLoader，那么就保存一个对应的BundleName
                                // 以备restoreInstanceState
                                saveBundleName(activity, bundleName);
                                TraceLogger.d("Instrumentation", "callActivityOnSaveInstanceState() put bundleName=" + bundleName);
                                break;
                            }
                        }
                    }
                }
            }
        }
        Log.v("Instrumentation", "callActivityOnSaveInstanceState(activity=" + activity + ")");
    }

    private void saveBundleName(Activity activity, String bundleName) {
        BundleManager bundleManager = hostApplication.getBundleManager();
        if (null == bundleManager) {
            return;
        }
        // One shared file in the bundles directory, overwritten on every save, so only the most
        // recent record survives.
        File file = new File(bundleManager.getBundlesDir(), "SaveInstanceState.cfg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            String[] data = new String[] {
                activity.getClass().getName(), bundleName
            };
            // Stored as the pair [activity class name, bundle name]; an IOException is logged and
            // nothing more is done.
            ByteOrderDataUtil.writeStringArray2(bos, data);
        } catch (IOException e) {
            TraceLogger.w("Instrumentation", e);
        } finally {
            StreamUtil.closeSafely(bos);
        }
    }

    private String restoreBundleName(Activity activity) {
        String bundleName = null;
        File file = null;
        BundleManager bundleManager = hostApplication.getBundleManager();
        if (null == bundleManager) {
            // Without a bundle manager there is no file location, so null is returned.
            return bundleName;
        }
        file = new File(bundleManager.getBundlesDir(), "SaveInstanceState.cfg");
        if (file.exists()) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                String[] data = ByteOrderDataUtil.readStringArray2(bis);
                // The record is used only when it holds exactly two strings and the first matches
                // this activity's class. For example, a record [A, b1] read while recreating A
                // yields b1 and deletes the file; any other class gets null, and the file stays.
                if (null != data && 2 == data.length
                        && StringUtil.equals(activity.getClass().getName(), data[0])) {
                    bundleName = data[1];
                    // 读取后删除
                    FileUtil.deleteFile(file);
                }
            } catch (IOException e) {
                TraceLogger.w("Instrumentation", e);
            } finally {
                StreamUtil.closeSafely(bis);
            }
        }
        return bundleName;
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        Log.v("Instrumentation", "callActivityOnRestoreInstanceState(activity="
                + activity
                + ", savedInstanceState=" + savedInstanceState
                + ")");
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        Log.v("Instrumentation", "callActivityOnPause(activity=" + activity + ")");
        super.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        Log.v("Instrumentation", "callActivityOnStop(activity=" + activity + ")");
        super.callActivityOnStop(activity);
        // Stop hook runs after the superclass onStop, the reverse of the before-hooks for create
        // and start.
        LifecycleCallbackManager.afterActivityOnStop();
    }

    /**
     * Activity被销毁时
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        Log.v("Instrumentation", "callActivityOnDestroy(activity=" + activity + ")");
        try {
            // Exceptions from onDestroy are logged as warnings rather than passed to the caller.
            super.callActivityOnDestroy(activity);
        } catch (Throwable e) {
            Log.w("Instrumentation", e);
        }
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        Log.w("Instrumentation", "onException(obj=" + obj + ")", e);
        return super.onException(obj, e);
    }
}
