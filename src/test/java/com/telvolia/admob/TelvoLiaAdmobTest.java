/*
 * Boots MainActivity under Robolectric and drives the TelvoLiaAdmob plugin with the prompt strings
 * cordova.js sends, then checks both the bridge answers and the events fired on the page. startApp
 * must run first, because it completes the page load and gets the bridge secret that every later
 * prompt carries. The ad SDK stubs post their callbacks to the main looper, so each test calls
 * exec and then a helper that runs that looper before it reads any results.
 */
package com.telvolia.admob;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import fr.syvavo.moonpatrolrun.MainActivity;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives the plugin as the page does: cordova.js's prompt bridge in, document events out. */
@RunWith(RobolectricTestRunner.class)
public class TelvoLiaAdmobTest {

    /**
     * Both IDs match the stub's ca-app-pub-<digits>/<digits> form, so preloads configured with
     * them succeed.
     */
    private static final String IDS = "[{\"interstitial_ID\":\"ca-app-pub-1/2\",\"reward_ID\":\"ca-app-pub-1/3\"}]";

    private static final String INTERSTITIAL = "{\"format\":\"interstitial\"}";
    private static final String REWARD = "{\"format\":\"reward\"}";

    private SystemWebView web;
    private String page;
    private String secret;

    @Before
    public void startApp() {
        // setup runs onCreate, so MainActivity has already loaded the launch page that is read
        // below.
        web = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
        page = shadowOf(web).getLastLoadedUrl();
        // The launch page loads, then cordova.js opens the bridge, its results queued until polled.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // The secret returned here must appear in every later gap: and gap_poll: prompt.
        secret = prompt("", "gap_init:0");
    }

    private String prompt(String message, String defaultValue) {
        // The bridge writes its answer into the result through confirm, and getStringResult reads
        // it back synchronously.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, page, message, defaultValue, result);
        return result.getStringResult();
    }

    /** Calls the action as cordova.js does; the answer holds the callback results sent meanwhile. */
    private String exec(String action, String args) {
        // Answers use Cordova's queue encoding. In "10 S01 cb sOK", S marks success, 0 a callback
        // that is not kept, 01 status OK, cb the callback ID and sOK the string OK, while 10 is
        // the length of "S01 cb sOK".
        return prompt(args, "gap:[" + secret + ",\"TelvoLiaAdmob\",\"" + action + "\",\"cb\"]");
    }

    /** The callback results sent once the main thread has run what was posted to it. */
    private String laterResults() {
        // idle runs every posted task, such as the stubs' completion callbacks, before the queue
        // is drained.
        shadowOf(getMainLooper()).idle();
        return prompt("", "gap_poll:" + secret);
    }

    private String lastEvent() {
        shadowOf(getMainLooper()).idle();
        // Events arrive as javascript: URLs, so only the last one fired is visible.
        return shadowOf(web).getLastLoadedUrl();
    }

    private String nextEvent() {
        // The stubs post each ad callback as its own task, so each call here sees the next event
        // in order.
        shadowOf(getMainLooper()).runOneTask();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String event(String name, String result) {
        return "javascript:cordova.fireDocumentEvent('" + name + "',{\"result\":" + result + "});";
    }

    @Test
    public void startsWithPluginAndInitializes() {
        assertTrue(web.getCordovaWebView().getPluginManager().getPlugin("TelvoLiaAdmob") instanceof TelvoLiaAdmob);
        // Empty because the OK arrives only after the looper runs the stub's posted
        // initialization.
        assertEquals("", exec("InitializeConfiguration", IDS));
        assertEquals("10 S01 cb sOK", laterResults());
        // A call made before the SDK has started leaves the configure's answer with the configure.
        prompt(IDS, "gap:[" + secret + ",\"TelvoLiaAdmob\",\"InitializeConfiguration\",\"init\"]");
        exec("ShowInterstitial", "[]");
        assertEquals("12 S01 init sOK", laterResults());
    }

    @Test
    public void initializeConfigurationRejectsNonObjectAndTestModeUsesTestIds() {
        // F09 is status 9, error, and the conversion failure is answered in the same prompt.
        assertEquals("79 F09 cb sValue x at 0 of type java.lang.String cannot be converted to JSONObject",
                exec("InitializeConfiguration", "[\"x\"]"));
        // With isTesting these bad IDs are not used: both preloads below still load, which the
        // stub does only for well-formed IDs.
        exec("InitializeConfiguration", "[{\"isTesting\":true,\"interstitial_ID\":\"bad\",\"reward_ID\":\"bad\"}]");
        assertEquals("10 S01 cb sOK", laterResults());
        exec("PreloadInterstitial", "[]");
        assertEquals(event("InterstitialLoaded", INTERSTITIAL), lastEvent());
        exec("PreloadReward", "[]");
        assertEquals(event("RewardLoaded", REWARD), lastEvent());
    }

    @Test
    public void preloadsAndShowsInterstitialOnce() {
        exec("InitializeConfiguration", IDS);
        laterResults();
        assertEquals("", exec("PreloadInterstitial", "[]"));
        assertEquals(event("InterstitialLoaded", INTERSTITIAL), lastEvent());
        exec("ShowInterstitial", "[]");
        assertEquals(event("InterstitialOpened", INTERSTITIAL), nextEvent());
        assertEquals(event("InterstitialClosed", INTERSTITIAL), nextEvent());
        exec("ShowInterstitial", "[]");
        // The stub's show cleared loaded, and the second show is reported as not loaded.
        assertEquals(event("InterstitialNotLoadedYet", INTERSTITIAL), lastEvent());
    }

    @Test
    public void preloadsAndShowsRewardOnce() {
        exec("InitializeConfiguration", IDS);
        laterResults();
        assertEquals("", exec("PreloadReward", "[]"));
        assertEquals(event("RewardLoaded", REWARD), lastEvent());
        exec("ShowReward", "[]");
        assertEquals(event("RewardOpened", REWARD), nextEvent());
        assertEquals(event("RewardEarnedReward",
                "{\"format\":\"reward\",\"reward_item_amount\":1,\"reward_item_type\":\"reward\"}"), nextEvent());
        assertEquals(event("RewardClosed", REWARD), nextEvent());
        exec("ShowReward", "[]");
        // The rewarded ad still counts as loaded, so the show is attempted and the stub fails it
        // as reused.
        assertEquals(event("RewardFailedToShow",
                "{\"format\":\"reward\",\"code\":1,\"message\":\"The ad has already been shown.\"}"), lastEvent());
    }

    @Test
    public void reportsMissingAndBadIdsAndAdsNotLoaded() {
        exec("ShowInterstitial", "[]");
        assertEquals(event("InterstitialNotLoadedYet", INTERSTITIAL), lastEvent());
        exec("ShowReward", "[]");
        assertEquals(event("RewardNotLoadedYet", REWARD), lastEvent());
        // Without configuration both IDs are empty, so the preloads fail at once in the prompt
        // answer.
        assertEquals("32 F09 cb sinterstitial_ID is empty", exec("PreloadInterstitial", "[]"));
        assertEquals("26 F09 cb sreward_ID is empty", exec("PreloadReward", "[]"));

        exec("InitializeConfiguration", "[{\"interstitial_ID\":\"bad\",\"reward_ID\":\"bad\"}]");
        laterResults();
        exec("PreloadInterstitial", "[]");
        assertEquals(event("InterstitialFailedToLoad",
                "{\"format\":\"interstitial\",\"code\":1,\"message\":\"Invalid ad unit ID: bad\"}"), lastEvent());
        exec("PreloadReward", "[]");
        assertEquals(event("RewardFailedToLoad",
                "{\"format\":\"reward\",\"code\":1,\"message\":\"Invalid ad unit ID: bad\"}"), lastEvent());
    }

    @Test
    public void unknownActionIsInvalid() {
        // F07 is status 7, invalid action, which is Cordova's answer for an action the plugin does
        // not handle.
        assertEquals("22 F07 cb sInvalid action", exec("ShowBanner", "[]"));
    }
}
