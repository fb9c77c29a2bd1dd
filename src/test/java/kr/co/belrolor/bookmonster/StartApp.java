/*
 * Boots the app once and prints what it shows both before and after three seconds of simulated
 * main-looper time, then reports any web URL, started activity or permission request, so a single
 * run shows where startup ends up.
 */
package kr.co.belrolor.bookmonster;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import apiserver.ApiServer;
import kr.co.belrolor.CommonData;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches MainActivity in Robolectric (the host) against the API stand-in,
 * lets the splash run out and prints what shows. -Ddeeplink=URI hands MainActivity a deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer(Paths.get("stubs/api"));
        // These are set before the activity is built, so the app's debug server settings already
        // point at the local server (api.url(), ending in /m/api/) when setup runs.
        CommonData.SERVER_DEBUG = true;
        CommonData.SERVER_DEBUG_URL = api.url();
        String link = System.getProperty("deeplink", "");
        // An absent or empty deeplink property gives a plain ACTION_MAIN launch; any other value
        // is parsed as a URI and delivered with ACTION_VIEW.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        // setup() drives the activity through create, start, resume and visible before the first
        // tag is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Screen: " + activity.getLastFragment().getTag());
        // The first print shows the screen before delayed posts run; advancing the clock three
        // seconds lets the splash's timed work fire before the second print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Screen: " + activity.getLastFragment().getTag());
        WebView web = activity.findViewById(R.id.main_webView);
        System.out.println("Web screen loaded: " + (web == null ? null : shadowOf(web).getLastLoadedUrl()));
        // This reports only the first activity started so far, and it is null when none was
        // started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) System.out.println("Started: " + started);
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("Asked for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        }
        api.stop();
    }
}
