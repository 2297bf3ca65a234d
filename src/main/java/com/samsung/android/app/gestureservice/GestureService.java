/*
 * Runs a bound service that loads a fixed set of gesture providers, keeps a list of client
 * listeners with the gesture type each wants, and forwards provider events to those listeners.
 * Registration over the binder stub bumps a per-provider reference count, re-derives the vertical,
 * horizontal and wave flags from the listener list and the air-gesture settings, and refreshes the
 * status-bar icon. Broadcast receivers track settings, screen, cover, glove and foreground-app
 * state, and several of them switch the whole service on or off. Provider events enter through
 * updateEvent, move to a dedicated looper thread, may be remapped for rotation, and are filtered
 * per listener by checkEventStatus before the remote callback. onBind must run before updateEvent
 * or sendInputEvent, because it creates the power manager, the touch handler and the providers.
 */
package com.samsung.android.app.gestureservice;

import android.app.KeyguardManager;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.app.gestureservice.reflection.ReflectionContainer;
import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.service.gesture.GestureEvent;
import com.samsung.android.service.gesture.IGestureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as the observer that providers report events to, through updateEvent, and as the
 * source of the status flags they read through the public getters. All state lives in instance
 * fields touched by the main thread, binder threads and the delivery thread.
 */
@SuppressWarnings("deprecation")
public class GestureService extends Service implements IGestureEventObserver,
        IGestureService {
    private static final String TAG = "GestureService";

    /**
     * Same action string as Intent.ACTION_CONFIGURATION_CHANGED; on it the receiver re-reads the
     * orientation.
     */
    private static final String CONFIG_CHANGE = "android.intent.action.CONFIGURATION_CHANGED";

    /**
     * Foreground-app status broadcasts, each paired with the boolean extra that says whether that
     * app or window mode is active; serviceOnOffReceiver turns these into enableService or
     * disableService calls.
     */
    private static final String NOTIFY_MULTIWINDOW_STATUS = "com.sec.android.action.NOTIFY_MULTIWINDOW_STATUS";
    private static final String EXTRA_MULTIWINDOW_RUNNING = "com.sec.android.extra.MULTIWINDOW_RUNNING";
    private static final String EXTRA_MULTIWINDOW_FREESTYLE = "com.sec.android.extra.MULTIWINDOW_FREESTYLE";
    private static final String RESPONSE_AXT9INFO = "ResponseAxT9Info";
    private static final String EXTRA_SIP_RUNNING = "AxT9IME.isVisibleWindow";
    private static final String NOTIFY_DESKCLOCK = "com.sec.android.app.clockpackage.DESKCLOCK_STATUS";
    private static final String EXTRA_DESKCLOCK_RUNNING = "DeskClock.isRunning";
    private static final String NOTIFY_GLANCEVIEW = "com.sec.android.app.GlanceView.STATUS";
    private static final String EXTRA_GLANCEVIEW_RUNNING = "GlanceView.isRunning";

    /**
     * Cover and glove broadcasts carry "coverOpen" or "gloveEnable"; the six air-gesture setting
     * broadcasts below all carry "isEnable".
     */
    private static final String CLEAR_COVER_CHANGE = "com.samsung.cover.OPEN";
    private static final String GLOVE_MODE_CHANGE = "com.samsung.glove.ENABLE";
    private static final String GLOVE_MODE_CHANGE_CALL = "com.samsung.glove.CALL_ENABLE";
    private static final String GLOVE_MODE_CHANGE_LOCK = "com.samsung.glove.LOCK_ENABLE";
    private static final String AIR_MOTION_CHANGE = "com.sec.gesture.AIR_MOTION_SETTINGS_CHANGED";
    private static final String AIR_JUMP_CHANGE = "com.sec.gesture.AIR_SCROLL_SETTINGS_CHANGED";
    private static final String AIR_BROWSE_CHANGE = "com.sec.gesture.AIR_BROWSE_SETTINGS_CHANGED";
    private static final String AIR_MOVE_CHANGE = "com.sec.gesture.AIR_MOVE_SETTINGS_CHANGED";
    private static final String AIR_PIN_CHANGE = "com.sec.gesture.AIR_PIN_SETTINGS_CHANGED";
    private static final String AIR_CALL_ACCEPT_CHANGE = "com.sec.gesture.AIR_CALL_ACCEPT_SETTINGS_CHANGED";

    /**
     * Sent as a sticky broadcast with an "isActive" extra each time updateStatusBar shows or hides
     * the gesture icon.
     */
    private static final String AIR_GESTURE_ACTIVE_STATUS = "com.samsung.android.app.gestureservice.GESTURE_ACTIVE_STATUS";

    /**
     * Each string has three roles: it is the eventType a client registers with, the
     * Settings.System key read in updateGestureSetting, and the type tested in checkEventStatus
     * and updateFlags.
     */
    private static final String AIR_MOTION_JUMP_EVENT = "air_motion_scroll";
    private static final String AIR_MOTION_TURN_EVENT = "air_motion_turn";
    private static final String AIR_MOTION_MOVE_EVENT = "air_motion_item_move";
    private static final String AIR_MOTION_PIN_EVENT = "air_motion_clip";
    private static final String AIR_MOTION_CALL_ACCEPT_EVENT = "air_motion_call_accept";

    /**
     * Status-bar slots; the gesture slot shows the current direction icon and the glove slot the
     * glove-mode icon.
     */
    private static final String GESTURE_STATUSBAR_SLOT = "gesture";
    private static final String GLOVE_STATUSBAR_SLOT = "glove";

    /**
     * Provider name that the air-gesture settings receiver starts or stops after each settings
     * change.
     */
    private static final String IR_GESTURE_PROVIDER = "ir_provider";

    /**
     * Milliseconds after the last touch down or up before touch mode is cleared; while touch mode
     * is on, checkEventStatus rejects most events.
     */
    private static final int TIMER_TOUCH_MODE = 1000;
    /**
     * Wake-up reason codes; updateEvent passes WAKE_UP_REASON_GESTURE to PowerManager.wakeUp.
     */
    private static final int WAKE_UP_REASON_KEY = 1;
	private static final int WAKE_UP_REASON_MOTION = 2;
	private static final int WAKE_UP_REASON_CAMERA_LENS_COVER = 3;
	private static final int WAKE_UP_REASON_SPEN = 4;
	private static final int WAKE_UP_REASON_LID_SWITCH = 5;
	private static final int WAKE_UP_REASON_COVER_OPEN = 6;
	private static final int WAKE_UP_REASON_GESTURE = 7;
	private static final int WAKE_UP_REASON_DREAM = 8;
	private static final int WAKE_UP_REASON_DOCK = 9;
	private static final int WAKE_UP_REASON_HDMI = 10;
	private static final int WAKE_UP_REASON_POWER = 11;
	private static final int WAKE_UP_REASON_EAR_JACK = 12;
	private static final int WAKE_UP_REASON_SENSOR_CA = 13;
	private static final int WAKE_UP_REASON_WAKE_LOCK = 14;
	private static final int WAKE_UP_REASON_SANDMAN = 15;
	private static final int WAKE_UP_REASON_PROXIMITY = 16;
	private static final int WAKE_UP_REASON_APPLICATION_WINDOW_MANAGER_TURN_ON_FLAG = 17;
	private static final int WAKE_UP_REASON_UNKNOWN = 0;

    /**
     * ANDed with the client's own flag in registerCallback, so rotation remapping for a listener
     * depends on both.
     */
    private static final boolean bSupportLandscape = true;
    /**
     * Read once when the class loads; when true, move-type listeners keep getting events even
     * while touch mode is on.
     */
    private static final boolean bSupportAirMove;
    static {
        bSupportAirMove = FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_COMMON_GESTURE_ENABLE_AIR_MOVE");
    }

    private EventDeliveryThread mEventDeliveryThread;
    /**
     * Per-gesture setting flags, first read from Settings.System in updateGestureSetting and then
     * overwritten by the "isEnable" extra of each settings broadcast.
     */
    private boolean bAirMotionEnabled;
    private boolean bAirJumpEnabled;
    private boolean bAirBrowseEnabled;
    private boolean bAirMoveEnabled;
    private boolean bAirPinEnabled;
    private boolean bAirCallAcceptEnabled;

    /**
     * Derived flags, rebuilt by updateFlags from the listener list and the setting flags; when all
     * three are false checkAndStartService stops the provider.
     */
    private boolean bVertical;
    private boolean bHorizontal;
    private boolean bHorizontalWave;

    /**
     * Master switch; while false, updateFlags and updateStatusBar return at once, so the derived
     * flags keep their last values.
     */
    private boolean bGestureServiceEnable;

    private boolean bClearCoverOpened;
    private boolean bGloveModeforCallEnabled;
    private boolean bGloveModeforLockEnabled;
    private boolean bGloveModeSettingEnabled;
    private boolean bGloveModeEnabled;
    private boolean bMultiWindowEnable;
    private boolean bSIPEnable;
    private boolean bDeskClockEnable;
    private boolean bGlanceViewEnable;
    private boolean bLockScreenOn;
    /**
     * Set by touch-screen events on the main thread and cleared by mClearTouchModeRunnable after
     * TIMER_TOUCH_MODE.
     */
    private boolean bIsTouchMode = false;
    private boolean bIsLandscape;
    private boolean bIsScreenOn;
    private boolean bAirPin;
    /**
     * Static and guarded by mLock; onBind resets it to false, so every bind runs
     * loadProvidersLocked again.
     */
    private static boolean sProvidersLoaded = false;

    private StatusBarManager mStatusBarManager;
    private SituationDetector mSituationDetector;
    private PowerManager mPowerManager;
    private Handler mEventHandler = null;
    /**
     * Copy-on-write, so the delivery thread can iterate while binder threads add or remove
     * listeners without a lock.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Two views of the same providers: the list gives the order for serviceStatusChanged, the map
     * gives lookup by the name each provider reports.
     */
    private final ArrayList<GestureProviderInterface> mProviders = new ArrayList<GestureProviderInterface>();
    private final HashMap<String, GestureProviderInterface> mProvidersByName = new HashMap<String, GestureProviderInterface>();
    /**
     * Guards the provider collections and sProvidersLoaded during load, removal and the binder
     * queries.
     */
    private Object mLock = new Object();
    /**
     * Reference count per provider name, changed only inside the two synchronized methods, which
     * lock the service instance rather than mLock.
     */
    private final HashMap<String, Integer> mProviderRefCount = new HashMap<String, Integer>();

    /**
     * Message code for touch input that sendInputEvent posts to mEventHandler.
     */
    private static final int MSG_TOUCH_LOCK = 101;

    /**
     * Rotation seen by the last convertGestureByOrientation call.
     */
    private int mLastOrientation = -1;

    /**
     * Starts with the service enabled, the cover open and the screen on; receivers correct these
     * once their broadcasts arrive.
     */
    public GestureService() {
        bAirMotionEnabled = false;
        bAirJumpEnabled = false;
        bAirBrowseEnabled = false;
        bAirMoveEnabled = false;
        bAirPinEnabled = false;
        bAirCallAcceptEnabled = false;

        bVertical = false;
        bHorizontal = false;
        bHorizontalWave = false;

        bGestureServiceEnable = true;
        bClearCoverOpened = true;
        bGloveModeforCallEnabled = false;
        bGloveModeforLockEnabled = false;
        bGloveModeSettingEnabled = false;
        bGloveModeEnabled = false;
        bMultiWindowEnable = false;
        bSIPEnable = false;
        bDeskClockEnable = false;
        bGlanceViewEnable = false;
        bLockScreenOn = false;
        bIsLandscape = false;
        bIsScreenOn = true;
        bAirPin = false;
    }

    /**
     * Returns one of the Surface.ROTATION_* values of the default display.
     */
    private int getCurrentRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        return display.getRotation();
    }

    /**
     * Reads orientation and settings before registering receivers, so the flags hold real values
     * when the first broadcast lands. Receivers registered here run on the main thread, as
     * onCreate does, so none fires before onCreate returns and mSituationDetector exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The service-name constant is reached through the context object that ReflectionContainer
        // returns.
        mStatusBarManager = (StatusBarManager) getSystemService(ReflectionContainer
                .getContext().STATUS_BAR_SERVICE);
        bIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateGestureSetting();

        IntentFilter airGestureSettingsChangeFilter = new IntentFilter();
        airGestureSettingsChangeFilter.addAction(AIR_MOTION_CHANGE);
        airGestureSettingsChangeFilter.addAction(AIR_JUMP_CHANGE);
        airGestureSettingsChangeFilter.addAction(AIR_BROWSE_CHANGE);
        airGestureSettingsChangeFilter.addAction(AIR_MOVE_CHANGE);
        airGestureSettingsChangeFilter.addAction(AIR_PIN_CHANGE);
        airGestureSettingsChangeFilter.addAction(AIR_CALL_ACCEPT_CHANGE);
        registerReceiver(airGestureSettingsChangeReceiver, airGestureSettingsChangeFilter);

        IntentFilter deviceConditionChangeFilter = new IntentFilter();
        deviceConditionChangeFilter.addAction(CONFIG_CHANGE);
        deviceConditionChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        deviceConditionChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(deviceConditionChangeReceiver, deviceConditionChangeFilter);

        IntentFilter clearCoverChangeFilter = new IntentFilter();
        clearCoverChangeFilter.addAction(CLEAR_COVER_CHANGE);
        registerReceiver(clearCoverChangeReceiver, clearCoverChangeFilter);

        IntentFilter gloveModeChangeFilter = new IntentFilter();
        gloveModeChangeFilter.addAction(GLOVE_MODE_CHANGE);
        gloveModeChangeFilter.addAction(GLOVE_MODE_CHANGE_CALL);
        gloveModeChangeFilter.addAction(GLOVE_MODE_CHANGE_LOCK);
        registerReceiver(gloveModeChangeReceiver, gloveModeChangeFilter);

        IntentFilter serviceOnOffFilter = new IntentFilter();
        serviceOnOffFilter.addAction(NOTIFY_MULTIWINDOW_STATUS);
        serviceOnOffFilter.addAction(RESPONSE_AXT9INFO);
        serviceOnOffFilter.addAction(NOTIFY_GLANCEVIEW);
        serviceOnOffFilter.addAction(NOTIFY_DESKCLOCK);
        serviceOnOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(serviceOnOffReceiver, serviceOnOffFilter);

        // Used by checkEventStatus to reject call-accept gestures while the device moves or
        // shakes; updateStatusBar starts and stops its detection.
        mSituationDetector = new SituationDetector(getApplicationContext());

        // run() creates the delivery handler and looper on the new thread, so
        // mEventDeliveryHandler stays null until the thread reaches that point.
        mEventDeliveryThread = new EventDeliveryThread();
        mEventDeliveryThread.setName("EventDeliveryThread");
        mEventDeliveryThread.start();
    }

    /**
     * Quitting the looper lets the delivery thread's run() return; messages still queued are
     * dropped. The null check covers a thread that has not yet stored its looper.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(airGestureSettingsChangeReceiver);
        unregisterReceiver(deviceConditionChangeReceiver);
        unregisterReceiver(clearCoverChangeReceiver);
        unregisterReceiver(gloveModeChangeReceiver);
        unregisterReceiver(serviceOnOffReceiver);

        if (mEventDeliveryThread != null) {
            if (mEventDeliveryThread.mLooper != null)
                mEventDeliveryThread.mLooper.quit();
        }

        super.onDestroy();
    }

    /**
     * Creates mPowerManager and mEventHandler here, so updateEvent and sendInputEvent depend on a
     * prior bind. The no-argument Handler binds to the calling thread's looper, which is the main
     * thread for onBind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind");

        mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);

        // Handles only MSG_TOUCH_LOCK; other codes pass straight to the base class.
        mEventHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TOUCH_LOCK:
                        handleTspInputEvent((InputEvent) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Clearing the flag before initialize forces the providers to be constructed and added
        // again on every bind.
        synchronized (mLock) {
            sProvidersLoaded = false;
        }
        initialize();
        return mBinder;
    }

    /**
     * Stores the enable flag for whichever air-gesture setting changed, then refreshes derived
     * flags, the icon and the IR provider. An action with no branch leaves every flag as it was
     * but still runs the refresh.
     */
    private BroadcastReceiver airGestureSettingsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,
                    "airGestureSettingsChangeReceiver: onReceive - " + intent.getAction());
            if (intent.getAction() == AIR_MOTION_CHANGE)
                bAirMotionEnabled = intent.getBooleanExtra("isEnable", false);
            else if (intent.getAction() == AIR_JUMP_CHANGE)
                bAirJumpEnabled = intent.getBooleanExtra("isEnable", false);
            else if (intent.getAction() == AIR_BROWSE_CHANGE)
                bAirBrowseEnabled = intent.getBooleanExtra("isEnable", false);
            else if (intent.getAction() == AIR_MOVE_CHANGE)
                bAirMoveEnabled = intent.getBooleanExtra("isEnable", false);
            else if (intent.getAction() == AIR_PIN_CHANGE)
                bAirPinEnabled = intent.getBooleanExtra("isEnable", false);
            else if (intent.getAction() == AIR_CALL_ACCEPT_CHANGE)
                bAirCallAcceptEnabled = intent.getBooleanExtra("isEnable", false);

            // Order matters: updateStatusBar and checkAndStartService both read the flags that
            // updateFlags has just rebuilt.
            updateFlags();
            updateStatusBar();
            checkAndStartService(IR_GESTURE_PROVIDER);
        }
    };

    /**
     * Keeps orientation and screen state current, and on screen on decides from the keyguard and
     * glance view whether gestures stay enabled.
     */
    private BroadcastReceiver deviceConditionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,
                    "deviceConditionChangeReceiver: onReceive - " + intent.getAction());
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
            // Only portrait and landscape change bIsLandscape; any other orientation value keeps
            // the previous one.
            if (intent.getAction() == CONFIG_CHANGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bIsLandscape = false;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bIsLandscape = true;
                }
            }

            // glance view enable == glance view is running in foreground
            // lockscreen on == keyguard is locked
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                bIsScreenOn = false;
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // With the keyguard locked and glance view not in front, marks the lock screen so
                // enableService skips its multi-window check; with glance view in front, disables
                // instead. Unlocked keyguard changes nothing here.
                bIsScreenOn = true;
                if (keyguardManager != null) {
                    if (keyguardManager.isKeyguardLocked() && bGlanceViewEnable == false) {
                        Log.d(TAG, "isKeyguardLocked is true!!!");
                        bLockScreenOn = true;
                        enableService();
                    } else if (keyguardManager.isKeyguardLocked() && bGlanceViewEnable == true) {
                        disableService();
                        Log.d(TAG, "isKeyguardLocked = " + keyguardManager.isKeyguardLocked());
                        Log.d(TAG, "bGlanceViewEnable = " + bGlanceViewEnable);
                    } else {
                        Log.d(TAG, "isKeyguardLocked is false!!!");
                    }
                }
            }
            // Runs for screen off as well, so the icon hides once bIsScreenOn is false, provided
            // the master switch is on.
            updateStatusBar();
        }
    };

    /**
     * A missing "coverOpen" extra counts as open; a closed cover hides the icon and makes
     * checkEventStatus reject every event.
     */
    private BroadcastReceiver clearCoverChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "clearCoverChangeReceiver: onReceive - " + intent.getAction());
            if (intent.getAction() == CLEAR_COVER_CHANGE) {
                bClearCoverOpened = intent.getBooleanExtra(
                        "coverOpen", true);
                Log.d(TAG, "bClearCoverOpened: " + bClearCoverOpened);
            }

            updateStatusBar();
        }
    };

    /**
     * Tracks glove mode and its call and lock variants.
     */
    private BroadcastReceiver gloveModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "gloveModeChangeReceiver: onReceive - " + intent.getAction());
            // The plain glove action defaults to enabled when the extra is missing, while the call
            // and lock actions default to disabled.
            if (intent.getAction() == GLOVE_MODE_CHANGE) {
                bGloveModeEnabled = intent.getBooleanExtra(
                        "gloveEnable", true);
                Log.d(TAG, "bGloveModeEnabled: " + bGloveModeEnabled);
                updateGloveIcon();
            } else if (intent.getAction() == GLOVE_MODE_CHANGE_CALL) {
                enableFastGloveModeForCall(intent.getBooleanExtra(
                        "gloveEnable", false));
            } else if (intent.getAction() == GLOVE_MODE_CHANGE_LOCK) {
                enableFastGloveModeForLock(intent.getBooleanExtra(
                        "gloveEnable", false));
            }
        }
    };

    /**
     * Each foreground-app broadcast stores its flag and turns the service on or off to match.
     * Whatever the last broadcast says wins, except for the cross-checks in the desk clock and
     * user-present branches.
     */
    private BroadcastReceiver serviceOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "serviceOnOffReceiver: onReceive - " + intent.getAction());

            boolean bMultiWindowRunning = false;
            boolean bMultiWindowCascade = false;

            if (intent.getAction() == NOTIFY_MULTIWINDOW_STATUS) {
                bMultiWindowRunning = intent.getBooleanExtra(
                        EXTRA_MULTIWINDOW_RUNNING, false);
                bMultiWindowCascade = intent.getBooleanExtra(
                        EXTRA_MULTIWINDOW_FREESTYLE, false);

                // freestyle mode is the behavior of cascade mode of multi window
                if ((bMultiWindowRunning == true) && (bMultiWindowCascade == false))
                    bMultiWindowEnable = true;
                else
                    bMultiWindowEnable = false;

                // enableService itself also refuses while multi-window is on and the lock screen
                // is off.
                if (bMultiWindowEnable == false)
                    enableService();
                else
                    disableService();
            } else if (intent.getAction() == RESPONSE_AXT9INFO) {
                bSIPEnable = intent.getBooleanExtra(
                        EXTRA_SIP_RUNNING, false);
                if (bSIPEnable == false)
                    enableService();
                else
                    disableService();
            } else if (intent.getAction() == NOTIFY_GLANCEVIEW) {
                bGlanceViewEnable = intent.getBooleanExtra(
                        EXTRA_GLANCEVIEW_RUNNING, false);
                if (bGlanceViewEnable == false)
                    enableService();
                else
                    disableService();
            } else if (intent.getAction() == NOTIFY_DESKCLOCK) {
                bDeskClockEnable = intent.getBooleanExtra(
                        EXTRA_DESKCLOCK_RUNNING, false);
                // With desk clock gone, the service comes back only if multi-window and SIP are
                // both off. Example: desk clock false, SIP true leads to disableService.
                if (bDeskClockEnable == false)
                    if (bMultiWindowEnable == false && bSIPEnable == false)
                        enableService();
                    else
                        disableService();
                else
                    disableService();
            } else if (intent.getAction() == Intent.ACTION_USER_PRESENT) {
                // Leaving the lock screen ends the bypass that enableService grants, so an active
                // multi-window or SIP turns the service off again.
                bLockScreenOn = false;
                if (bMultiWindowEnable == true || bSIPEnable == true)
                    disableService();
            }
        }
    };

    /**
     * Binder entry points; each method runs on a binder thread, not the main thread.
     */
    private final com.samsung.android.service.gesture.IGestureService.Stub mBinder = new com.samsung.android.service.gesture.IGestureService.Stub() {
        // Hands the event to the main-thread handler; mEventHandler exists only after onBind.
        public void sendInputEvent(InputEvent event) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = MSG_TOUCH_LOCK;
            msg.obj = event;
            mEventHandler.sendMessage(msg);
        }

        public void registerCallback(IBinder binder, String provider,
                String eventType, boolean supportLandscape) throws RemoteException {
            Log.v(TAG, "registerCallback : binder = " + binder + " provider = " + provider
                    + " eventType = " + eventType);
            Log.v(TAG, "bGestureServiceEnable = " + bGestureServiceEnable + " PID : "
                    + Binder.getCallingPid() + " UID : " + Binder.getCallingUid());

            // A second registration of the same binder returns silently, leaving the reference
            // count and settings untouched.
            for (final Listener listener : mListeners) {
                if (binder.equals(listener.token)) {
                    return;
                }
            }

            // Caller PID and UID are captured here, while still inside the binder call.
            final Listener listener = new Listener(binder, provider, eventType, supportLandscape && bSupportLandscape, Binder.getCallingPid(), Binder.getCallingUid());
            // linkToDeath throws RemoteException if the client has already died, so such a
            // listener is never added.
            binder.linkToDeath(listener, 0);
            mListeners.add(listener);

            // Each step feeds the next: settings are re-read, flags rebuilt from them, the icon
            // drawn from the flags, and the provider started only if the flags allow.
            updateGestureSetting();
            updateFlags();
            updateStatusBar();
            increaseRefCountAndStartService(provider);
        }

        // Returns true only when the removed listener was the last one; an unknown binder logs an
        // error and returns false.
        public boolean unregisterCallback(IBinder binder, String provider) throws RemoteException {
            boolean stopService = false;
            Listener listenerTemp = null;

            for (final Listener listener : mListeners) {
                if (binder.equals(listener.token)) {
                    Log.v(TAG, "unregisterCallback : binder = " + binder + " provider = " + provider
                            + " eventType = " + listener.eventType);
                    Log.v(TAG, " PID : " + Binder.getCallingPid() + " UID : "
                            + Binder.getCallingUid());
                    listenerTemp = listener;
                    break;
                }
            }

            if (listenerTemp == null) {
                Log.e(TAG, "unregisterCallback : matching listener is NOT EXIST");
            } else {
                // The count is lowered for the provider name the caller passes, not the one stored
                // in the listener.
                decreaseRefCountAndStopService(provider);
                if (!mListeners.isEmpty())
                    mListeners.remove(listenerTemp);
                binder.unlinkToDeath(listenerTemp, 0);
                updateFlags();
                updateStatusBar();
                if (!mListeners.isEmpty()) {
                    updateStatusBar();
                } else {
                    // With no listeners left the icon slot is removed, not just hidden.
                    clearStatusBar();
                    stopService = true;
                }
            }

            return stopService;
        }

        // Ignores name and drops all provider references; the next bind loads them again.
        public void resetGestureService(String name) {
            Log.v(TAG, "resetGestureService : called");
            removeProviders();
        }

        public void enable() {
            enableService();
        }

        public void disable() {
            disableService();
        }

        // Returns a new list of provider names built under mLock.
        public List<String> getProviders() throws RemoteException {
            synchronized (mLock) {
                return getProvidersLocked();
            }
        }

        public Bundle getProviderInfo(String provider) throws RemoteException {
            synchronized (mLock) {
                return getProviderInfoLocked(provider);
            }
        }
    };

    /**
     * True when auto-rotate is off; a missing setting reads as 0 and also counts as locked.
     */
    private boolean isScreenRotationLocked() {
        return Settings.System.getInt(
                getApplicationContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * Remaps a gesture code for the current display rotation: ROTATION_0 and ROTATION_180 leave it
     * unchanged, as do codes other than 0, 1, 3 and 4. Example: at ROTATION_90, 0 becomes 3 and 3
     * becomes 1; at ROTATION_270, 3 becomes 0. Each table is the inverse of the other.
     */
    private int convertGestureByOrientation(int event) {
        int ret = event;
        mLastOrientation = getCurrentRotation();

        if (mLastOrientation == Surface.ROTATION_90) {
            switch (event) {
                case 0:
                    ret = 3;
                    break;
                case 1:
                    ret = 4;
                    break;
                case 3:
                    ret = 1;
                    break;
                case 4:
                    ret = 0;
                    break;
                default:
                    break;
            }
        } else if (mLastOrientation == Surface.ROTATION_270) {
            switch (event) {
                case 0:
                    ret = 4;
                    break;
                case 1:
                    ret = 3;
                    break;
                case 3:
                    ret = 0;
                    break;
                case 4:
                    ret = 1;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Starts the named provider only when the master switch is on and at least one derived flag is
     * set, otherwise stops it; returns true only when it started. An unknown or null name just
     * logs and returns false. Any flag is enough, whichever gestures this provider serves.
     */
    private boolean checkAndStartService(String provider) {
        boolean bRet;
        if (provider == null) {
            Log.e(TAG, "checkAndStartService : provider is null");
            bRet = false;
        } else if (mProvidersByName == null) {
            Log.e(TAG, "checkAndStartService : mProvidersByName is null");
            bRet = false;
        } else if (mProvidersByName.get(provider) == null) {
            Log.e(TAG, "checkAndStartService : mProvidersByName.get("
                    + provider + ") is null");
            bRet = false;
        } else if (bGestureServiceEnable == false) {
            mProvidersByName.get(provider).stopService();
            bRet = false;
        } else if (bVertical == false && bHorizontal == false && bHorizontalWave == false) {
            mProvidersByName.get(provider).stopService();
            bRet = false;
        } else {
            mProvidersByName.get(provider).startService();
            bRet = true;
        }

        return bRet;
    }

    /**
     * Ends touch mode; posted TIMER_TOUCH_MODE ms after the latest touch down or up.
     */
    private Runnable mClearTouchModeRunnable = new Runnable() {
        public void run() {
            bIsTouchMode = false;
        }
    };

    /**
     * Runs on the main thread through mEventHandler and forwards motion events to the touch-screen
     * provider, if "tsp_provider" maps to a TspGestureProvider. Down and up restart the clear
     * timer; move sets touch mode but keeps the pending clear. Example: down at 0 ms schedules the
     * clear for 1000 ms; up at 400 ms moves it to 1400 ms.
     */
    private void handleTspInputEvent(InputEvent event) {
        if (!(event instanceof MotionEvent))
            return;

        GestureProviderInterface tspProvider = mProvidersByName.get("tsp_provider");
        if (tspProvider != null && tspProvider instanceof TspGestureProvider) {
            MotionEvent e = (MotionEvent) event;
            if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP) {
                bIsTouchMode = true;
                mEventHandler.removeCallbacks(mClearTouchModeRunnable);
                mEventHandler.postDelayed(mClearTouchModeRunnable, TIMER_TOUCH_MODE);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                bIsTouchMode = true;
            }
            ((TspGestureProvider) tspProvider).onInputEvent(e);
        }
    }

    /**
     * Decides whether one listener gets one event. The cover must be open and touch mode off,
     * except that move listeners skip the touch check when bSupportAirMove is set. Call-accept
     * listeners are also refused while the detector reports moving or shaking. The event code then
     * picks the setting flag for the listener's type.
     */
    private boolean checkEventStatus(GestureEvent event, String listenerType) {
        boolean bRet = false;

        if ((bClearCoverOpened)
                && ((bSupportAirMove) ? (listenerType.equals(AIR_MOTION_MOVE_EVENT) || bIsTouchMode == false)
                        : bIsTouchMode == false)) {
            if (listenerType.equals(AIR_MOTION_CALL_ACCEPT_EVENT)) {
                if (mSituationDetector.isMoving()) {
                    Log.e(TAG, "checkEventStatus : mSituationDetector detect move over 1G");
                    return false;
                } else if (mSituationDetector.isShaking()) {
                    Log.e(TAG, "checkEventStatus : mSituationDetector detect Gyro"
                            + " over GyroShakeDetect value");
                    return false;
                } else {
                    Log.e(TAG, "checkEventStatus : mSituationDetector Pass");
                }
            }
            // Example: code 3 to a jump listener returns bAirJumpEnabled, while the same code to a
            // turn listener returns false. Code 6 reaches only call-accept listeners; codes with
            // no case stay false. The per-type flags are tested here, not bAirMotionEnabled.
            switch (event.getEvent()) {
                case 0:
                case 1:
                    if (listenerType.equals(AIR_MOTION_TURN_EVENT))
                        bRet = bAirBrowseEnabled;
                    else if (listenerType.equals(AIR_MOTION_MOVE_EVENT))
                        bRet = bAirMoveEnabled;
                    else if (listenerType.equals(AIR_MOTION_PIN_EVENT))
                        bRet = bAirPinEnabled;
                    else if (listenerType.equals(AIR_MOTION_CALL_ACCEPT_EVENT))
                        bRet = bAirCallAcceptEnabled;
                    else
                        bRet = false;
                    break;
                case 3:
                case 4:
                    if (listenerType.equals(AIR_MOTION_JUMP_EVENT))
                        bRet = bAirJumpEnabled;
                    else if (listenerType.equals(AIR_MOTION_CALL_ACCEPT_EVENT))
                        bRet = bAirCallAcceptEnabled;
                    else
                        bRet = false;
                    break;
                case 6:
                    if (listenerType.equals(AIR_MOTION_CALL_ACCEPT_EVENT))
                        bRet = bAirCallAcceptEnabled;
                    break;
                default:
                    break;
            }

            // While an active pin listener exists, every other type is refused, so only pin
            // listeners receive events.
            if (!listenerType.equals(AIR_MOTION_PIN_EVENT) && bAirPin == true)
                bRet = false;
        }

        return bRet;
    }

    /**
     * True if any derived flag is set; updateStatusBar needs this before it shows the icon.
     */
    private boolean isFlagsOn() {
        return (bAirPin || bVertical || bHorizontal || bHorizontalWave);
    }

    /**
     * Rebuilds the derived flags from scratch on every call; each listener sets at most one flag
     * through the else-if chain.
     */
    private void updateFlags() {
        if (bGestureServiceEnable) {
            bVertical = false;
            bHorizontal = false;
            bHorizontalWave = false;
            bAirPin = false;

            Log.e(TAG, "updateFlags started");
            for (final Listener listener : mListeners) {
                if (listener.eventType.equals(AIR_MOTION_TURN_EVENT) && bAirBrowseEnabled) {
                    bHorizontal = true;
                } else if (listener.eventType.equals(AIR_MOTION_MOVE_EVENT) && bAirMoveEnabled) {
                    bHorizontal = true;
                } else if (listener.eventType.equals(AIR_MOTION_PIN_EVENT) && bAirPinEnabled) {
                    bHorizontal = true;
                    bAirPin = true;
                } else if (listener.eventType.equals(AIR_MOTION_CALL_ACCEPT_EVENT) && bAirCallAcceptEnabled) {
                    // The break ends the scan at the first enabled call-accept listener. Example:
                    // listeners in order jump, call accept, turn, all enabled: bVertical and
                    // bHorizontalWave become true, but turn is never reached, so bHorizontal stays
                    // false.
                    bHorizontalWave = true;
                    break;
                } else if (listener.eventType.equals(AIR_MOTION_JUMP_EVENT) && bAirJumpEnabled) {
                    bVertical = true;
                }
            }

            // Only vertical and horizontal depend on the air-motion master setting; wave and pin
            // keep their values when it is off.
            bVertical = (bVertical && bAirMotionEnabled);
            bHorizontal = (bHorizontal && bAirMotionEnabled);

            Log.v(TAG, "================== GestureService Listener List ==================");
            for (final Listener listener : mListeners) {
                Log.v(TAG, "listener type :" + listener.eventType + " pid : " + listener.pid + " uid : "
                        + listener.uid + " Binder : " + listener.token);
            }

            // Providers are told after all flags are final, so they see the new values.
            for (GestureProviderInterface p : mProviders) {
                p.serviceStatusChanged();
            }

            Log.e(TAG, "bVertical = " + bVertical);
            Log.e(TAG, "bHorizontal = " + bHorizontal);
            Log.e(TAG, "bHorizontalWave = " + bHorizontalWave);
        }
    }

    /**
     * Report the flags as updateFlags last left them.
     */
    public boolean getVerticalStatus() {
        return bVertical;
    }

    public boolean getHorizontalStatus() {
        return bHorizontal;
    }

    public boolean getHorizontalWaveStatus() {
        return bHorizontalWave;
    }

    /**
     * Reads the display rotation live rather than returning mLastOrientation.
     */
    public int getRotation() {
        return getCurrentRotation();
    }

    /**
     * Shows the icon only when the cover is open, the screen is on, a listener exists and some
     * flag is set; otherwise it hides the icon and stops detection. The sticky "isActive"
     * broadcast follows the same choice.
     */
    private void updateStatusBar() {
        if (bGestureServiceEnable) {
            if (bClearCoverOpened && bIsScreenOn && !mListeners.isEmpty() && isFlagsOn()) {
                // Icon priority: wave first, which also starts the situation detector, then both
                // directions, horizontal only, vertical only, then pin alone. Pin alone is reached
                // when bAirPin is set but bHorizontal was cleared because bAirMotionEnabled is
                // false.
                if (bHorizontalWave == true) {
                    ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                            GESTURE_STATUSBAR_SLOT, R.drawable.air_motion_wave, 0, null);
                    mSituationDetector.startDetection();
                } else if (bVertical == true && bHorizontal == true) {
                    ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                            GESTURE_STATUSBAR_SLOT, R.drawable.air_motion, 0, null);
                } else if (bVertical == false && bHorizontal == true) {
                    ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                            GESTURE_STATUSBAR_SLOT, R.drawable.air_motion_left_right, 0, null);
                } else if (bVertical == true && bHorizontal == false) {
                    ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                            GESTURE_STATUSBAR_SLOT, R.drawable.air_motion_up_down, 0, null);
                } else if (bAirPin == true) {
                    ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                            GESTURE_STATUSBAR_SLOT, R.drawable.air_motion_left_right, 0, null);
                }else {
                    Log.e(TAG, "[ERROR] updateStatusBar : this line cannot be performed because"
                            + " isFlagsOn() checks all flags.");
                }
                ReflectionContainer.getStatusBarManager().setIconVisibility(mStatusBarManager,
                        GESTURE_STATUSBAR_SLOT, true);

                Intent gestureActiveIntent = new Intent(AIR_GESTURE_ACTIVE_STATUS);
                gestureActiveIntent.putExtra("isActive", true);
                // Sticky, so a receiver registered later still gets the most recent active state.
                getApplicationContext().sendStickyBroadcast(gestureActiveIntent);
            } else {
                ReflectionContainer.getStatusBarManager().setIconVisibility(mStatusBarManager,
                        GESTURE_STATUSBAR_SLOT, false);
                mSituationDetector.stopDetection();

                Intent gestureActiveIntent = new Intent(AIR_GESTURE_ACTIVE_STATUS);
                gestureActiveIntent.putExtra("isActive", false);
                getApplicationContext().sendStickyBroadcast(gestureActiveIntent);
            }
        }
    }

    /**
     * Removes the slot entirely; updateStatusBar sets it again before it shows the icon.
     */
    private void clearStatusBar() {
        ReflectionContainer.getStatusBarManager().removeIcon(mStatusBarManager, GESTURE_STATUSBAR_SLOT);
    }

    /**
     * Shows or removes the glove icon to match bGloveModeEnabled.
     */
    private void updateGloveIcon() {
        if (bGloveModeEnabled) {
            ReflectionContainer.getStatusBarManager().setIcon(mStatusBarManager,
                    GLOVE_STATUSBAR_SLOT, R.drawable.air_view_glove_mode, 0, null);
            ReflectionContainer.getStatusBarManager().setIconVisibility(mStatusBarManager,
                    GLOVE_STATUSBAR_SLOT, true);
        } else {
            clearGloveIcon();
        }
    }

    private void clearGloveIcon() {
        ReflectionContainer.getStatusBarManager().removeIcon(mStatusBarManager, GLOVE_STATUSBAR_SLOT);
    }

    /**
     * Adds one to the provider's count, starting at 1, then calls checkAndStartService, so the
     * provider may stay stopped if no flag is set.
     */
    private synchronized void increaseRefCountAndStartService(String provider) {
        int newRefCount;
        if (!mProviderRefCount.containsKey(provider)) {
            mProviderRefCount.put(provider, 1);
        } else {
            newRefCount = mProviderRefCount.get(provider) + 1;
            mProviderRefCount.remove(provider);
            mProviderRefCount.put(provider, newRefCount);
        }
        checkAndStartService(provider);
    }

    /**
     * Lowers the count, never below 0, and stops the provider once it reaches 0. Example: two
     * registrations give 2; the first unregister leaves 1 and the provider runs on; the second
     * gives 0 and stops it.
     */
    private synchronized void decreaseRefCountAndStopService(String provider) {
        int newRefCount;
        if (mProviderRefCount.containsKey(provider)) {
            newRefCount = mProviderRefCount.get(provider) - 1;
            if (newRefCount < 0)
                newRefCount = 0;
            mProviderRefCount.remove(provider);
            mProviderRefCount.put(provider, newRefCount);
        }

        if (mProviderRefCount.get(provider) == 0)
            mProvidersByName.get(provider).stopService();
    }

    /**
     * Callers hold mLock; the name order follows HashMap iteration order.
     */
    private List<String> getProvidersLocked() {
        List<String> providers = new ArrayList<String>();
        for (final String providername: mProvidersByName.keySet()) {
            providers.add(providername);
        }
        return providers;
    }

    /**
     * An unknown provider yields an empty Bundle; a known one yields "name" and
     * "supported_gesture", a copy of its gesture list.
     */
    private Bundle getProviderInfoLocked(String provider) {
        Bundle bundle = new Bundle();
        GestureProviderInterface p = mProvidersByName.get(provider);
        ArrayList<Integer> supportedGestures = new ArrayList<Integer>();

        if (p != null) {
            bundle.putString("name", p.getName());
            for (Integer gesture : p.getSupportedGestures()) {
                supportedGestures.add(gesture);
            }
            bundle.putIntegerArrayList("supported_gesture", supportedGestures);
        }
        return bundle;
    }

    private void initialize() {
        loadProviders();
    }

    /**
     * Loads providers only when the shared flag says they are not loaded yet.
     */
    private void loadProviders() {
        synchronized (mLock) {
            if (sProvidersLoaded == false) {
                loadProvidersLocked();
                sProvidersLoaded = true;
            }
        }
    }

    /**
     * Constructs the camera, IR, touch-screen and test providers in that order, which is the order
     * updateFlags notifies them in; each is keyed by the name it reports.
     */
    private void loadProvidersLocked() {
        Log.v(TAG, "loadProvidersLocked");

        GestureProviderInterface cameraProvider = new CameraGestureProvider(this);
        addProvider(cameraProvider);

        GestureProviderInterface irProvider = new IrGestureProvider(this, getApplicationContext(),
                this);
        addProvider(irProvider);

        GestureProviderInterface tspProvider = new TspGestureProvider(this, getApplicationContext());
        addProvider(tspProvider);

        GestureProviderInterface testProvider = new TestGestureProvider(this);
        addProvider(testProvider);
    }

    /**
     * A provider that reports a name already in the map replaces that map entry, while the list
     * keeps both.
     */
    private void addProvider(GestureProviderInterface provider) {
        mProviders.add(provider);
        mProvidersByName.put(provider.getName(), provider);
    }

    /**
     * Does nothing unless providers are marked loaded.
     */
    private void removeProviders() {
        synchronized (mLock) {
            if (sProvidersLoaded == true) {
                removeProvidersLocked();
                sProvidersLoaded = false;
            }
        }
    }

    /**
     * Drops both collections; until loadProviders runs again, every lookup by name returns null.
     */
    private void removeProvidersLocked() {
        mProviders.clear();
        mProvidersByName.clear();
    }

    /**
     * Removes one provider from both the list and the name map.
     */
    @SuppressWarnings("unused")
    private void removeProvider(GestureProviderInterface provider) {
        mProviders.remove(provider);
        mProvidersByName.remove(provider.getName());
    }

    /**
     * Refused while multi-window is active unless the lock screen is showing. Otherwise it turns
     * the master switch on, rebuilds the flags and icon, and calls startService on each listener's
     * provider. That call happens once per listener and ignores the flags, unlike
     * checkAndStartService.
     */
    private void enableService() {
        if (bMultiWindowEnable == true && bLockScreenOn == false) // check if multiwindow is
                                                                  // running or not.
            Log.v(TAG, "MultiWindow Active!!!!");
        else {
            Log.v(TAG, "enableService!!!!");

            bGestureServiceEnable = true;
            updateFlags();
            updateStatusBar();

            for (final Listener l : mListeners) {
                mProvidersByName.get(l.provider).startService();
            }
        }
    }

    /**
     * Turns the master switch off first, so later updateFlags and updateStatusBar calls do
     * nothing, then removes the icon and stops each listener's provider.
     */
    private void disableService() {
        Log.v(TAG, "disableService!!!!");

        bGestureServiceEnable = false;
        clearStatusBar();

        for (final Listener l : mListeners) {
            mProvidersByName.get(l.provider).stopService();
        }
    }

    /**
     * Called by providers; wakes the screen with the gesture reason, then queues the event on the
     * delivery thread. Needs onBind to have set mPowerManager and the delivery thread to have
     * created its handler. The message code 0 is not read by the handler.
     */
    public void updateEvent(GestureEvent event) {
        Message msgEvent = Message.obtain();
        msgEvent.what = 0;
        msgEvent.obj = event;
        Log.d(TAG, "updateEvent : event = " + event.getEvent());

        mPowerManager.wakeUp(SystemClock.uptimeMillis(), WAKE_UP_REASON_GESTURE, TAG);
        mEventDeliveryThread.mEventDeliveryHandler.sendMessage(msgEvent);
    }

    /**
     * One per registered client binder; also receives the death notice for that binder.
     */
    private final class Listener implements IBinder.DeathRecipient {
        private final IBinder token;
        public String provider = null;
        public String eventType = null;
        public int pid = 0;
        public int uid = 0;
        /**
         * Overwritten by the constructor; the initializer only sets a default.
         */
        public boolean supportLandscape = bSupportLandscape;

        Listener(IBinder token, String provider, String eventType, boolean supportLandscape, int pid,
                int uid) {
            this.token = token;
            this.provider = provider;
            this.eventType = eventType;
            this.supportLandscape = supportLandscape;
            this.pid = pid;
            this.uid = uid;
        }

        /**
         * Runs on a binder thread when the client dies and does the same cleanup as
         * unregisterCallback, using the provider stored at registration.
         */
        public void binderDied() {
            Log.v(TAG, "binderDied : binder = " + token + " provider = " + provider);
            decreaseRefCountAndStopService(provider);
            mListeners.remove(this);
            updateFlags();
            if (mListeners.isEmpty()) {
                clearStatusBar();
            } else {
                updateStatusBar();
            }
            token.unlinkToDeath(this, 0);
        }

        /**
         * Wraps the token as an IGestureCallback on every delivery. A RemoteException is
         * swallowed, so the listener stays registered until unregisterCallback or binderDied
         * removes it.
         */
        public void callback(GestureEvent event) {
            try {
                IGestureCallback callback = IGestureCallback.Stub.asInterface(token);
                if (callback != null)
                    callback.gestureCallback(event);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * Delivers events on its own looper thread, away from the main thread and the providers'
     * calling threads.
     */
    class EventDeliveryThread extends Thread {
        public Handler mEventDeliveryHandler;
        public Looper mLooper;

        @Override
        public void run() {
            Looper.prepare();
            mEventDeliveryHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Builds a rotated copy of every event up front, whether or not any listener
                    // uses it.
                    GestureEvent event = (GestureEvent) msg.obj;
                    GestureEvent rotatedEvent = GestureEvent.obtain();
                    rotatedEvent.setProvider(event.getProvider());
                    rotatedEvent.setEvent(convertGestureByOrientation(event.getEvent()));

                    // while call accept is active, deliver only to call accept listeners
                    if (mListeners.size() > 1 && bHorizontalWave) {
                        for (final Listener listener : mListeners) {
                            if (listener.eventType.equals(AIR_MOTION_CALL_ACCEPT_EVENT)) {
                                GestureEvent e = event;
                                // The rotated copy is used only when the client allows it, the
                                // device is in landscape and auto-rotate is on.
                                if (listener.supportLandscape && bIsLandscape && !isScreenRotationLocked()) {
                                    e = rotatedEvent;
                                }
                                if (checkEventStatus(e, listener.eventType)) {
                                    Log.d(TAG, "EventDeliveryThread : Send event = " + e.getEvent());
                                    listener.callback(e);
                                }
                            }
                        }
                    } else {
                        for (final Listener listener : mListeners) {
                            if (listener.provider.equals(event.getProvider())) {
                                GestureEvent e = event;
                                if (listener.supportLandscape && bIsLandscape && !isScreenRotationLocked()) {
                                    e = rotatedEvent;
                                }
                                if (checkEventStatus(e, listener.eventType)) {
                                    Log.d(TAG, "EventDeliveryThread : Send event = " + e.getEvent());
                                    listener.callback(e);
                                }
                            }
                        }
                    }
                    // Both events are recycled once the callbacks have returned.
                    rotatedEvent.recycle();
                    event.recycle();
                }
            };
            // Stored after the handler exists; onDestroy uses it to end the loop.
            mLooper = Looper.myLooper();
            Looper.loop();
        }
    }

    /**
     * Reads the master and per-type settings as integers; a missing key reads as 0 and so as
     * disabled.
     */
    private void updateGestureSetting() {
        bAirMotionEnabled = Settings.System.getInt(getContentResolver(),
                "air_motion_engine", 0) != 0;
        bAirJumpEnabled = Settings.System.getInt(getContentResolver(),
                AIR_MOTION_JUMP_EVENT, 0) != 0;
        bAirBrowseEnabled = Settings.System.getInt(getContentResolver(),
                AIR_MOTION_TURN_EVENT, 0) != 0;
        bAirMoveEnabled = Settings.System.getInt(getContentResolver(),
                AIR_MOTION_MOVE_EVENT, 0) != 0;
        bAirPinEnabled = Settings.System.getInt(getContentResolver(),
                AIR_MOTION_PIN_EVENT, 0) != 0;
        bAirCallAcceptEnabled = Settings.System.getInt(getContentResolver(),
                AIR_MOTION_CALL_ACCEPT_EVENT, 0) != 0;
        Log.v(TAG, "updateGestureSettingValue : " + bAirMotionEnabled
                + "|" + bAirJumpEnabled
                + "|" + bAirBrowseEnabled
                + "|" + bAirMoveEnabled
                + "|" + bAirPinEnabled
                + "|" + bAirCallAcceptEnabled);
    }

    /**
     * Enabling always requests glove mode on; disabling turns it off only when the call variant is
     * off too. Example: call on, lock turned off leaves glove mode untouched. Returns true unless
     * enableFastGloveMode returns otherwise.
     */
    public boolean enableFastGloveModeForLock(boolean enable) {
        Log.i(TAG,"enableFastGloveModeForLock (" + enable + ")");
        boolean ret = true;

        bGloveModeforLockEnabled = enable;
        Log.d(TAG, "bGloveModeforLockEnabled: " + bGloveModeforLockEnabled);
        if (enable == true)
            ret = enableFastGloveMode(true);
        else if (bGloveModeforCallEnabled == false)
            ret = enableFastGloveMode(false);
        return ret;
    }

    /**
     * Mirror of the lock variant: disabling turns glove mode off only when the lock variant is
     * already off.
     */
    public boolean enableFastGloveModeForCall(boolean enable) {
        Log.i(TAG,"enableFastGloveModeForCall (" + enable + ")");
        boolean ret = true;

        bGloveModeforCallEnabled = enable;
        Log.d(TAG, "bGloveModeCallEnabled: " + bGloveModeforCallEnabled);
        if (enable == true)
            ret = enableFastGloveMode(true);
        else if (bGloveModeforLockEnabled == false)
            ret = enableFastGloveMode(false);
        return ret;
    }

    /**
     * Refreshes bGloveModeSettingEnabled from the "auto_adjust_touch" setting, where a missing key
     * counts as off, and returns true.
     */
    private boolean enableFastGloveMode(boolean enable) {
        Log.i(TAG,"enableFastGloveMode (" + enable + ")");
        boolean ret = true;

        bGloveModeSettingEnabled = Settings.System.getInt(getContentResolver(),
                "auto_adjust_touch", 0) != 0;

        if (bGloveModeSettingEnabled && enable || !bGloveModeSettingEnabled || enable) {
        }
        return ret;
    }
}
