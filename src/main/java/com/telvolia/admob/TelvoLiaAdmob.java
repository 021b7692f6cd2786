/*
 * Bridges a Cordova web app to the Google Mobile Ads SDK for interstitial and rewarded ads. The
 * web side calls execute with an action name. The configure action parses an object from the first
 * argument, stores it per key in shared preferences, then initializes the SDK and answers that
 * call once initialization completes. Preload actions read the stored ad unit ids back, build an
 * ad object held in a field, and start loading on the UI thread; show actions display that object
 * only if it has loaded. Ad lifecycle results reach the page as document events fired through
 * postMessageJSON, so configuration must come before any preload, and a load must finish before a
 * show displays anything.
 */
package com.telvolia.admob;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelvoLiaAdmob extends CordovaPlugin {

    /*
       ############################   Constants  #################################################
    */

    private static final String LOGTAG                = "telvolia-Admob";
    /**
     * Action names matched by execute with equals, so case and spelling must match the web side
     * exactly; the configure and reward actions use inline literals instead.
     */
    private static final String PreloadInterstitial   = "PreloadInterstitial";
    private static final String ShowInterstitial      = "ShowInterstitial";


    /*
        ##########################       Variables      ##############################################
    */
    protected static TelvoLiaAdmob instance        = null;

    private boolean isTesting                   = false;

    /**
     * Assigned in initialize; event posting, preference access and every hop to the UI thread go
     * through these, so all other methods rely on initialize having run.
     */
    private CordovaWebView webView;
    /**
     * Holds the context of the most recent execute call; the preload methods report a missing ad
     * unit id through it.
     */
    private CallbackContext callbackContext;
    private CordovaInterface cordova;


    /**
     * Ad objects from the latest preloads, checked by the show methods for null and loaded state;
     * each preload replaces the previous object, so at most one of each kind is held.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardAd;

    /*
        #######################    Init, Execute and MiddleWare  ###################################
    */


    private Context getContext() {
        return this.cordova.getContext();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Cordova calls this once before any execute.
        Log.w(LOGTAG, "Initialize");
        super.initialize(cordova, webView);

        this.webView = webView;
        this.cordova = cordova;
    }

    /**
     * Runs on the UI thread. A missing or non-object first argument, or a value of the wrong type,
     * throws JSONException before any preference is written, and the caller ends the configure
     * call with that message.
     */
    public void initializeConfiguration(JSONArray args) throws JSONException {

        Log.w(LOGTAG, "Initialize CONFIGURATION START JSON");
        JSONObject configuration    = args.getJSONObject(0);

        // Keys absent from the configuration keep these defaults, so an absent id is stored as
        // null and later read back as null, which the preload methods treat as missing.
        Boolean isTesting           = false;
        String interstitial_ID      = null;
        String reward_ID            = null;


        if (configuration.has("isTesting")){
            Log.w(LOGTAG, "Is testing");
            isTesting  = configuration.getBoolean("isTesting");
        }

        if (configuration.has("interstitial_ID")){
            Log.w(LOGTAG, "interstitial_ID");
            interstitial_ID = configuration.getString("interstitial_ID");
        }

        if (configuration.has("reward_ID")){
            Log.w(LOGTAG, "reward");
            reward_ID = configuration.getString("reward_ID");
        }

        // In testing mode the test request configuration is set first, and fixed unit ids replace
        // any given ones; for example isTesting true with an interstitial_ID of x still stores the
        // fixed interstitial id.
        if (isTesting){
            this.initializeMobileAdsTest();
            interstitial_ID = "ca-app-pub-3940256099942544/1033173712";
            reward_ID       = "ca-app-pub-3940256099942544/5224354917";
        }


        // Each value goes to its own preferences file named after the key; apply writes
        // asynchronously, but the in-memory value is already visible to the reads made by later
        // preloads.
        setPreference("isTesting", isTesting);
        setPreference("interstitial_ID",interstitial_ID);
        setPreference("reward_ID",reward_ID);

    }


    public void initializeMobileAdsTest(){
        Log.w(LOGTAG,"Initialize MobileAds TESTING");

        Log.w(LOGTAG,"DEVICE ID");

        // A new random UUID is generated on each call and set as the only test device id.
        List<String> testDeviceIds = Collections.singletonList(UUID.randomUUID().toString());
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // This runs before MobileAds.initialize, because the configure runnable calls
        // initializeConfiguration ahead of initializeMobileAds.
        MobileAds.setRequestConfiguration(configuration);

    }

    public void initializeMobileAds(final CallbackContext callbackContext){

        Log.w(LOGTAG,"Initialize MobileAds");
        // Initialization is asynchronous, so this method returns before the configure call is
        // answered.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.w(LOGTAG,"Initialize MobileAds Complete");
                // The configure call succeeds only once the SDK reports initialization complete,
                // through the context of that configure call.
                callbackContext.success();
            }
        });

    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each call replaces the stored context; the configure call keeps its own for its
        // asynchronous answer, so a later call cannot take it.
        this.callbackContext = callbackContext;

        Log.w(LOGTAG,action);

        // Each matched action returns true at once while its work continues on the UI thread; an
        // unknown action returns false, which Cordova reports to the page as an invalid action.
        if (action.equals("InitializeConfiguration")) {
            this.initializeConfigurationThread(args);
            return true;

        } else if (action.equals(PreloadInterstitial)) {
            this.preloadInterstitialThread();
            return true;

        } else if (action.equals(ShowInterstitial)) {
            this.showInterstitialThread();
            return true;

        } else if (action.equals("PreloadReward")) {
            this.preloadRewardThread();
            return true;

        } else if (action.equals("ShowReward")) {
            this.showRewardThread();
            return true;
        }

        return false;
    }

    /*
        #######################    Initialize Functions  ###########################################
    */



    private void initializeConfigurationThread(final JSONArray args) {
        final CallbackContext callbackContext = this.callbackContext;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    initializeConfiguration(args);
                    // Reached only when parsing succeeded; the success answer comes later from the
                    // initialization listener, not from here.
                    initializeMobileAds(callbackContext);
                }catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure ends the configure call with the exception message, and
                    // MobileAds.initialize is not called.
                    callbackContext.error(e.getMessage());
                }
            }
        });

    }




    /*
        #######################    TYPES OF ADS   ##################################################
    */



    private Boolean preloadInterstitialThread(){

        Log.w(LOGTAG,"The interstitial Preload.");

        // The new ad replaces mInterstitialAd before the id is checked, so with a missing id the
        // previously held ad is dropped and a later show reports InterstitialNotLoadedYet.
        final InterstitialAd interstitialAd = new InterstitialAd(this.cordova.getActivity());
        mInterstitialAd = interstitialAd;

        // The listener is attached before loading so that load success or failure reaches the page
        // as an event.
        setAdmobListener(interstitialAd);

        String interstitial_ID = this.getPreference("interstitial_ID");
        if (interstitial_ID == null){
            // This is the only answer this call gets through its callback; a successful preload
            // reports its outcome only through InterstitialLoaded or InterstitialFailedToLoad
            // events.
            callbackContext.error("interstitial_ID is empty");
            return false;
        }
        interstitialAd.setAdUnitId(interstitial_ID);


        // Loading is posted to the UI thread, so true is returned before the request completes.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        return true;
    }




    private void showInterstitialThread(){
        Log.w(LOGTAG,"Try to show.");

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The show runs on the UI thread.
                showInterstitial();
            }
        });
    }



    private void showInterstitial(){
        // isLoaded stays false until the current ad finishes loading, so a show right after a
        // preload, or with no preload at all, takes the else branch.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else {
            JSONObject result = new JSONObject();
            try {
                result.put("format", "interstitial");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.w(LOGTAG, "The interstitial wasn't loaded yet.");
            // Reported as a document event rather than a callback error, so the show call itself
            // is never answered.
            this.postMessageJSON("InterstitialNotLoadedYet", result);
        }
    }




    private void setAdmobListener(final InterstitialAd interstitialAd){

        // Each override builds a payload with format set to interstitial, adds code and message
        // for a load failure, and fires an event named after the callback; a load failure, for
        // example, becomes InterstitialFailedToLoad with format, code and message.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                JSONObject result = new JSONObject();
                // The catches in these callbacks only log the stack trace; the event still fires
                // with whatever fields were already added.
                try {
                    result.put("format","interstitial");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial is loaded.");
                postMessageJSON("InterstitialLoaded", result);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Code to be executed when an ad request fails.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","interstitial");
                    result.put("code",error.getCode());
                    result.put("message",error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial fails.");
                Log.w(LOGTAG,error.getMessage());
                postMessageJSON("InterstitialFailedToLoad", result);
            }
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","interstitial");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial Opened.");
                postMessageJSON("InterstitialOpened", result);
            }
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","interstitial");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial clicked.");
                postMessageJSON("InterstitialClicked", result);
            }
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","interstitial");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial Left Application.");
                postMessageJSON("InterstitialLeftApplication", result);
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","interstitial");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The interstitial Closed.");
                postMessageJSON("InterstitialClosed", result);
            }
        });

    }


    /*
            ##################        REWARD ADS     #############################################
        */




    private Boolean preloadRewardThread(){

        Log.w(LOGTAG,"The reward Preload.");

        String reward_ID = this.getPreference("reward_ID");
        // Unlike the interstitial preload, the id is checked before an ad is created, so a missing
        // id keeps the previously held rewarded ad.
        if (reward_ID == null){
            callbackContext.error("reward_ID is empty");
            return false;
        }

        // The unit id is bound when the object is constructed, whereas the interstitial sets it
        // after construction.
        final RewardedAd rewardedAd = new RewardedAd(getContext(), reward_ID);
        mRewardAd = rewardedAd;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A fresh load callback is built for each request; it fires RewardLoaded or
                // RewardFailedToLoad.
                mRewardAd.loadAd(new AdRequest.Builder().build(), setAdmobRewardLoadCallback());
            }
        });

        return true;
    }




    private void showRewardThread(){
        Log.w(LOGTAG,"Try to show reward.");

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                showReward();
            }
        });
    }



    private void showReward(){
        if (mRewardAd != null && mRewardAd.isLoaded()) {
            // show takes the activity and a new display callback each time, so open, close, earned
            // and show-failure events come from setAdmobRewardListener rather than the load
            // callback.
            mRewardAd.show(this.cordova.getActivity(), setAdmobRewardListener());
        }else {
            JSONObject result = new JSONObject();
            try {
                result.put("format", "reward");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.w(LOGTAG, "The reward wasn't loaded yet.");
            this.postMessageJSON("RewardNotLoadedYet", result);
        }
    }



    private RewardedAdLoadCallback setAdmobRewardLoadCallback(){

        // Builds a new callback for each call; nothing is stored in a field.
        return new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward Loaded.");
                postMessageJSON("RewardLoaded", result);
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError error) {
                // Ad failed to load.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                    result.put("code",error.getCode());
                    result.put("message",error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward fails.");
                // Code and cause are logged through String.valueOf, which prints null when there
                // is no cause.
                Log.w(LOGTAG,String.valueOf(error.getCode()));
                Log.w(LOGTAG,String.valueOf(error.getCause()));
                Log.w(LOGTAG,error.getMessage());
                postMessageJSON("RewardFailedToLoad", result);
            }
        };
    }



    private RewardedAdCallback setAdmobRewardListener(){

        // The display callback handed to show reports each stage as a Reward-prefixed document
        // event with format set to reward.
        return new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Ad opened.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward Opened.");
                postMessageJSON("RewardOpened", result);
            }
            @Override
            public void onRewardedAdClosed() {
                // Ad closed.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward Closed.");
                postMessageJSON("RewardClosed", result);
            }
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // User earned reward.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                    // The earned payload carries the reward's amount and type; an ad unit giving
                    // 10 coins, for example, yields reward_item_amount 10 and reward_item_type
                    // coins.
                    result.put("reward_item_amount",rewardItem.getAmount());
                    result.put("reward_item_type",rewardItem.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward earned.");
                postMessageJSON("RewardEarnedReward", result);
            }
            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                // Ad failed to display.
                JSONObject result = new JSONObject();
                try {
                    result.put("format","reward");
                    result.put("code",adError.getCode());
                    result.put("message",adError.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.w(LOGTAG,"The reward fails.");
                Log.w(LOGTAG,adError.getMessage());
                postMessageJSON("RewardFailedToShow", result);
            }
        };
    }




    /*
        ##################        GENERAL FUNCTIONS     ##############################################
    */


    // Fires a document event in the web view with the given payload wrapped under "result".
    protected void postMessageJSON(String eventName, final JSONObject result)
    {
        Log.w(LOGTAG, eventName);
        Log.w(LOGTAG, result.toString());

        // The payload is nested under a result property, so page listeners read the fields from
        // event.result.
        JSONObject realResult = new JSONObject();
        try
        {
            realResult.put("result", result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Runs script in the web view by loading a javascript URL: eventName is placed inside
        // single quotes and the JSON text becomes an object literal, so InterstitialLoaded yields
        // cordova.fireDocumentEvent('InterstitialLoaded',{"result":{"format":"interstitial"}});.
        webView.loadUrl("javascript:cordova.fireDocumentEvent('" + eventName + "'," + realResult + ");");
    }


    /*
        #######################  GET/SET PREFERENCES   ###########################################
    */

    private SharedPreferences.Editor getEditor(String key) {
        // The key also names the preferences file, so each setting lives in a separate private
        // file holding one entry.
        Activity context = this.cordova.getActivity();
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preference.edit();
    }

    private void setPreference(String key, Boolean value) {
        getEditor(key).putBoolean(key, value).apply();
    }

    private void setPreference(String key, String value) {
        getEditor(key).putString(key, value).apply();
    }

    private Boolean getPreferenceBoolean(String key){
        Activity context            = this.cordova.getActivity();
        SharedPreferences preference= context.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Returns false when the key was never stored.
        return preference.getBoolean(key, false);
    }

    private String getPreference(String key) {
        Activity context            = this.cordova.getActivity();
        SharedPreferences preference= context.getSharedPreferences(key,Context.MODE_PRIVATE);
        // Null means the id was never stored or was stored as null; the preload methods rely on
        // that to report a missing id.
        return preference.getString(key, null);
    }


}
