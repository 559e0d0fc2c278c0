/*
 * Keeps process-wide SDK state in static fields and runs one-time startup for a game activity.
 * initialize checks a volatile flag, then checks it again under a lock, so native loading, log
 * setup from ini values and lifecycle registration run once even with concurrent callers.
 * registerMSDKLifeCycle caches the activity, creates the lifecycle manager, registers observers
 * and replays onCreate. The static activity-callback forwarders do nothing until that manager
 * exists, or after releaseActivity clears it. An init observer gets the completion result whether
 * it is set before or after completion, and the nested classes re-export the API classes under
 * this class's name.
 */
package com.syrotro.gcloud.msdk.pixui.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.account.MSDKAccount;
import com.syrotro.gcloud.msdk.api.config.MSDKConfig;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.game.MSDKGame;
import com.syrotro.gcloud.msdk.api.group.MSDKGroup;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.minors.MSDKMinors;
import com.syrotro.gcloud.msdk.api.notice.MSDKNotice;
import com.syrotro.gcloud.msdk.api.push.MSDKPush;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pixui.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pixui.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pixui.core.log.MSDKPIXLogger;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pixui.core.tools.NetworkLifeCycleCallback;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

public class MSDKPlatform {

    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";

    /**
     * Activity last accepted by registerMSDKLifeCycle and cleared by releaseActivity; volatile, so
     * a write on one thread is seen by reads on others.
     */
    private static volatile Activity mActivityCached = null;
    /**
     * Set only through setActivityCur; while it is null, getActivityCur falls back to the cached
     * activity.
     */
    private static volatile Activity mActivityCur = null;
    private static Application app = null; //游戏进程的Application
    private static Object initLock = new Object();
    /**
     * Read without the lock for the fast path and again under initLock. It becomes true only after
     * every startup step has finished, so a step that throws leaves it false and a later call
     * starts over.
     */
    private static volatile boolean isInited = false;
    /**
     * sdkInitialized, initCacheRet and sdkInitObserver are touched only inside static synchronized
     * methods, which all share the class lock.
     */
    private static boolean sdkInitialized = false;
    /**
     * Result given to observers when completion is reported with a null result; a non-null result
     * replaces it.
     */
    private static MSDKRet initCacheRet = new MSDKRet(101, -1);
    private static MSDKInitObserver sdkInitObserver = null;
    public static long param = 0;
    /**
     * Created once by registerMSDKLifeCycle and set to null by releaseActivity; every forwarder
     * below tests it before use.
     */
    public static MSDKPIXLifeCycleManager mMSDKPIXLifeCycleManager;

    /**
     * Limits the network observer to a single registration for the process, since releaseActivity
     * does not reset this flag.
     */
    private static boolean isRegisterNetLife = false;

    public static Activity getActivity() {
        return mActivityCached;
    }

    public static Activity getActivityCur() {
        if (mActivityCur == null) {
            return mActivityCached;
        }

        return mActivityCur;
    }

    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    public static Application getApp() {
        return app;
    }

    /**
     * Always returns true. The activity must be non-null because its Application is read first. A
     * second call returns before doing any work, even for a different activity, so switching
     * activities goes through registerMSDKLifeCycle instead.
     */
    public static boolean initialize(Activity activity) {

        /*
            Prevent singleton objects from initializing multiple times
        */
        if (isInited)
            return true;

        synchronized (initLock) {
            if (isInited)
                return true;

            app = activity.getApplication();
            NDKHelper.loadSO();

            MSDKLog.initForceDebug(activity);
            MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
            MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
            MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
            // The game id is read once and given to both loggers.
            int gameId = MSDKPIXINI.getGameID();
            MSDKLog.setGameID(gameId);
            MSDKPIXLogger.setGameID(gameId);

            MSDKLog.d("", "get activity : " + activity);

            // Runs after the log settings above, so the messages logged while observers register
            // follow those settings.
            registerMSDKLifeCycle(activity);

            // Set last, so concurrent callers that passed the first check wait on the lock and
            // then return at the second check.
            isInited = true;
        }

        return true;

    }

    /**
     * Each forwarder returns quietly when no manager exists, so callbacks that arrive before
     * registration or after releaseActivity are dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks completion and notifies the current observer. setMSDKInitObserver reads the same flag
     * under the same class lock, so an observer set after completion still gets the cached result,
     * and one set before is notified here.
     */
    private static synchronized void onMSDKInitComplete(MSDKRet initRet) {
        sdkInitialized = true;
        if (initRet != null) {
            initCacheRet = initRet;
        }
        if (sdkInitObserver != null) {
            sdkInitObserver.onInitCompleteNotify(initCacheRet);
        }
    }

    /**
     * Status changes are not cached, so an observer set later never receives earlier ones.
     */
    private static synchronized void onMSDKStatusChanged(MSDKRet statusRet) {
        if (sdkInitObserver != null) {
            sdkInitObserver.onStatusChangeNotify(statusRet);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }

        mMSDKPIXLifeCycleManager.execOnNewIntent(intent);
    }

    /************************ 回调函数关联 ************************/
    // 回调函数关联权限授权回调
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*************** private method ****************/

    /**
     * 按渠道名注册lifecycle观察者
     */
    private static synchronized void preLifeCycleMonitor(Activity activity, String[] channels) {
        // Each name becomes a class name; for example, "Foo" gives
        // com.syrotro.gcloud.msdk.FooLifeCycleObserver. Names are not trimmed. A channel with no such
        // class, or one that throws, is logged and skipped while the rest still register.
        if (channels != null && channels.length > 0) {
            for (String channel : channels) {
                try {
                    String name = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);
                    ILifeCycle observer = (ILifeCycle) MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, name);
                    if (observer != null) {
                        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(observer);
                    } else {
                        MSDKLog.w("", "'" + name + "' hook lifecycle error, make sure there is such class !!!");
                    }
                } catch (Exception e) {
                    MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
                }
            }
        } else {
            MSDKLog.d("", "addActivityLifeMonitor with empty channels");
        }

        //网络变化监听
        if (!isRegisterNetLife) {
            // The flag is set here inside a synchronized method, so repeated or concurrent calls
            // add only one NetworkLifeCycleCallback; this runs whether or not any channels were
            // given.
            isRegisterNetLife = true;
            MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(
                    new NetworkLifeCycleCallback()
            );
        }
    }

    /**
     * Acts only for a non-null activity that differs from the cached one, so passing the same
     * activity again does nothing. Each new activity re-runs channel registration, manager
     * initialize and the onCreate replay on the one shared manager, while the network observer is
     * added only the first time.
     */
    public static void registerMSDKLifeCycle(Activity activity) {
        if (activity != null && activity != mActivityCached) {
            mActivityCached = activity;

            if (mMSDKPIXLifeCycleManager == null) {//只初始化一次manager
                mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
            }

            String lifeCycleObsTmp = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "");
            // With an empty MSDK_LIFECYCLE_OBSERVERS value no channel observer is registered, but
            // the network observer still is.
            if (!lifeCycleObsTmp.isEmpty()) {
                // split drops trailing empty entries, so "A,B," yields channels A and B. An empty
                // entry between commas, as in "A,,B", is still passed on and formats to
                // com.syrotro.gcloud.msdk.LifeCycleObserver.
                String[] observers = lifeCycleObsTmp.split(",");
                preLifeCycleMonitor(activity, observers);
            } else {
                preLifeCycleMonitor(activity, null);
            }

            // The manager is initialized with the activity first; execOnCreate then receives the
            // launch intent of that newly cached activity.
            mMSDKPIXLifeCycleManager.initialize(activity);

            Intent intent = mActivityCached.getIntent();
            mMSDKPIXLifeCycleManager.execOnCreate(intent);
        }
    }

    /**
     * Unregisters the manager's static activity callback from the cached activity's Application,
     * then drops the cached activity, the current activity and the manager. isInited and
     * isRegisterNetLife keep their values, so initialize will not register again. Calling
     * registerMSDKLifeCycle restores forwarding, and it accepts even the same activity because the
     * cache is now empty.
     */
    public static void releaseActivity() {
        if (MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback != null) {
            // When no activity is cached, the static callback field is cleared without an
            // unregister call.
            Activity activity = getActivity();
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
            }
            MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        }

        if (mActivityCached != null) {
            mActivityCached = null;
        }

        if (mActivityCur != null) {
            mActivityCur = null;
        }

        if (mMSDKPIXLifeCycleManager != null) {
            mMSDKPIXLifeCycleManager = null;
        }
    }


    /************************** MSDKTools **************************/
    public static class Tools extends MSDKTools {
    }



    /************************** MSDKConfig **************************/
    public static class Config extends MSDKConfig {
    }

    /************************** MSDKPush **************************/
    public static class Push extends MSDKPush {
    }

    /************************** MSDKAccount **************************/
    public static class Account extends MSDKAccount {
    }

    /************************** MSDKLogin **************************/
    public static class Login extends MSDKLogin {
    }


    /************************** MSDKNotice **************************/
    public static class Notice extends MSDKNotice {
    }


    /************************** MSDKWebView **************************/
    public static class WebView extends MSDKWebView {
    }



    /************************** MSDKGame **************************/
    public static class Game extends MSDKGame {
    }

    /************************** MSDKGroup **************************/
    public static class Group extends MSDKGroup {
    }

    /************************** MSDKFriend **************************/
    public static class Friend extends MSDKFriend {
    }



    /************************** MSDKMinor **************************/
    public static class Minors extends MSDKMinors {
    }



    /************************** MSDKInitCallback **************************/
    public static synchronized void setMSDKInitObserver(MSDKInitObserver observer) {
        // Replaces any previous observer. If initialization has already completed, the new
        // observer is told at once with the cached result, so a late observer still learns of
        // completion. Passing null stops later notifications.
        sdkInitObserver = observer;
        if (sdkInitialized) {
            if (sdkInitObserver != null) {
                sdkInitObserver.onInitCompleteNotify(initCacheRet);
            }
        }
    }



}
