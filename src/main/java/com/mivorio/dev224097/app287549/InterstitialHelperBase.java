/*
 * Base for interstitial ad helpers. A subclass reports readiness and a timing state, and
 * showInterstitial runs the caller's action before the ad, right away or later when the ad is
 * dismissed or fails, depending on that state. AdLoader.resetInterstitial follows each point where
 * the action may run. Static helpers choose and store a random event count of 2 to 4 in private
 * shared preferences. A nested receiver keeps the audio item from a Paused broadcast while
 * awaitingAudioItem is set.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public abstract class InterstitialHelperBase
{
    static final String PREFERENCES_NAME = "com.mivorio.dev224097.app287549.interstitial";
    static final String EVENT_COUNT_KEY = "interstitialAdEventCount";

    /**
     * These statics are shared by every helper instance and by AudioServiceReceiver.
     */
    static Context appContext;
    static boolean awaitingAudioItem;
    static AudioItem pendingAudioItem;
    /**
     * Per instance; set by showInterstitial and cleared once the action has run.
     */
    private Runnable pendingAction;

    boolean adsEnabled = true;
    
    static AudioServiceReceiver audioReceiver; 
    static LocalBroadcastManager broadcastManager;

    // Registers 'action' to be run around the interstitial, depending on getState()
    // Returns the result of isReady(); if it is false, the action has already been run
    public final boolean showInterstitial(Runnable action)
    {
        pendingAction = action;
        
        // In RUN_BEFORE_AD the action runs before readiness is checked, and the pending slot is
        // then empty for the later checks.
        if (getState() == AdState.RUN_BEFORE_AD)
        {
            runPendingAction();
            AdLoader.resetInterstitial();
        }
        
        final boolean canShow = isReady();
        
        // A not-ready ad, or the RUN_AFTER_SHOW state, runs the action here; otherwise it stays
        // pending for onAdDismissed or onAdFailed.
        if (!canShow || getState() == AdState.RUN_AFTER_SHOW)
        {
            runPendingAction();
            AdLoader.resetInterstitial();
        }
        
        return canShow;
    }

    // Runs the deferred action once
    private void runPendingAction()
    {
        if (null != pendingAction)
        {
            pendingAction.run();
            // Clearing it after the run makes later calls do nothing until showInterstitial sets a
            // new action.
            pendingAction = null;
        }
    }
    
    protected abstract boolean canShow();

    protected abstract boolean isLoaded();

    protected abstract int getState();

    protected abstract boolean isReady();

    protected abstract boolean tryShow(Activity activity);

    protected abstract void loadAd();

    protected void onAdActivityStart(Activity activity)
    {
    }

    protected void onAdActivityStop(Activity activity)
    {
    }

    protected final void onAdDismissed()
    {
        // Dismissal runs the action in both dismiss states, and the reset below always happens.
        if (getState() == AdState.RUN_ON_DISMISS || getState() == AdState.RUN_ON_DISMISS_OR_FAILURE)
        {
            // Run the deferred action
            if (null != pendingAction)
            {
                pendingAction.run();
                pendingAction = null;
            }
        }
        
        AdLoader.resetInterstitial();
    }
    
    protected final void onAdFailed()
    {
        // Failure runs the action only in RUN_ON_DISMISS_OR_FAILURE.
        if (getState() == AdState.RUN_ON_DISMISS_OR_FAILURE)
        {
            // Run the deferred action
            if (null != pendingAction)
            {
                pendingAction.run();
                pendingAction = null;
            }
        }
                
        AdLoader.resetInterstitial();
    }

    protected void onAdReset()
    {
    }
    
    
    static int generateEventCount(Context context)
    {
        Random rand = new Random();
        // nextInt(3) gives 0, 1 or 2, so the count is 2, 3 or 4.
        int result = rand.nextInt(3) + 2;

        // Stored before returning so the chosen count outlives the process.
        saveEventCount(context, result);

        return result;
    }

    static void saveEventCount(Context context, int eventCount)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(EVENT_COUNT_KEY, eventCount);
        // apply writes asynchronously and reports no error.
        edit.apply();
    }

    
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "".equals(intent.getAction()))
            {
                final String stateName = intent.getStringExtra("");
                // Enum.valueOf throws for a missing or unknown state name.
                final AudioService.State state = AudioService.State.valueOf(stateName);

                switch (state)
                {
                    case Preparing:

                        break;
                    case Stopped:
                        break;
                    case Playing:

                        break;
                    case Paused:
                        // Only the first Paused broadcast after awaitingAudioItem is set stores
                        // its item, because the flag is cleared at once.
                        if (awaitingAudioItem)
                        {
                            final AudioItem item = intent.getParcelableExtra("");
                            pendingAudioItem = item;
                            awaitingAudioItem = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }    
}
