package net.fenrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start (README's start command runs it with java on the test classpath): starts the backend stand-in, launches SplashActivity under
 * AnswerApplication, agrees to the privacy prompt and reaches GameActivity; then reads standard input, line by line:
 * a JSON line goes to CocosBridge.nativeFunc as the game script would send it, "open URL" starts WebActivity,
 * "web URI" hands URI to the open page's WebViewClient as a navigation the page made; "ad ..." tells the TopOn
 * stand-in what its ads do (ATSDK.stubCommand); "backend PATH JSON" sets what the backend stand-in answers on PATH
 * ($BACKEND in JSON is its URL); "serve PATH BYTES" has it serve a file of that size (e.g. an APK);
 * "launch" taps the launcher icon again; "click ID" / "type ID TEXT" act on the view with that id in the shown dialog
 * or the current activity; "back" presses the back key; "network on|off" changes the connection; "wait SECONDS" lets
 * that time pass. Requests, scripts for the
 * game, activities, toasts and dialogs are printed as they happen (see AppHarness).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        AppHarness h = AppHarness.startGame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                h.nativeFunc(line);
            } else if (line.startsWith("open ")) {
                h.openUrl(line.substring(5).trim());
            } else if (line.startsWith("web ")) {
                h.webNavigate(line.substring(4).trim());
            } else if (line.startsWith("ad ")) {
                com.anythink.core.api.ATSDK.stubCommand(line);
            } else if (line.startsWith("backend ")) {
                String[] parts = line.split(" ", 3);
                h.backend.respond(parts[1], JsonParser.parseString(parts[2].replace("$BACKEND", h.backend.url())));
            } else if (line.startsWith("serve ")) {
                String[] parts = line.split(" ");
                h.backend.serveFile(parts[1], new byte[Integer.parseInt(parts[2])]);
            } else if (line.equals("launch")) {
                h.launch();
            } else if (line.startsWith("click ") || line.startsWith("type ")) {
                String[] parts = line.split(" ", 3);
                View view = view(h, parts[1]);
                if (parts.length > 2) ((TextView) view).setText(parts[2]); else view.performClick();
                h.settle();
            } else if (line.equals("back")) {
                top(h).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top(h).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                h.settle();
            } else if (line.startsWith("network ")) {
                shadowOf(h.current().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(line.endsWith("on")
                        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED) : null);
                h.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                pass(h, 1.5);
            } else if (line.startsWith("wait ")) {
                pass(h, Double.parseDouble(line.substring(5)));
            } else if (!line.isEmpty()) {
                System.out.println("? a JSON line, open URL, web URI, ad ..., backend PATH JSON, serve PATH BYTES, launch, click ID, type ID TEXT, back, network on|off or wait SECONDS");
            }
        }
        h.stop();
    }

    /** The activity on top: the last started one that is not finishing. */
    static Activity top(AppHarness h) {
        for (int i = h.activities.size() - 1; i > 0; i--) {
            if (!h.activities.get(i).get().isFinishing()) return h.activities.get(i).get();
        }
        return h.activities.get(0).get();
    }

    static View view(AppHarness h, String name) {
        int id = top(h).getResources().getIdentifier(name, "id", top(h).getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        return top(h).findViewById(id);
    }

    /** Lets the time pass, on the clock and on the main looper. */
    static void pass(AppHarness h, double seconds) throws InterruptedException {
        Thread.sleep((long) (seconds * 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        h.settle();
    }
}
