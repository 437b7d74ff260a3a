package net.fenrelix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README's start command runs it with java on the test classpath): starts the backend stand-in, launches SplashActivity under
 * AnswerApplication, agrees to the privacy prompt and reaches GameActivity; then reads standard input, line by line:
 * a JSON line goes to CocosBridge.nativeFunc as the game script would send it, "open URL" starts WebActivity,
 * "web URI" hands URI to the open page's WebViewClient as a navigation the page made; "ad ..." tells the TopOn
 * stand-in what its ads do (ATSDK.stubCommand). Requests, scripts for the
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
            } else if (!line.isEmpty()) {
                System.out.println("? a JSON line, open URL, web URI or ad ...");
            }
        }
        h.stop();
    }
}
