package net.fenrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import cn.zenbedex.android.profile.config.RuntimeConfig;
import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.data.DataHelper;
import net.fenrelix.luckycalendar.ui.WebActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import profileserver.ProfileServerStub;

/**
 * Shared harness for the tests and the launcher: it plays the Android system around the app under Robolectric.
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class) public class FooTest {
 *     AppHarness h;
 *     &#64;After public void tearDown() { h.stop(); }   // always: leaves no state for the next test in this JVM
 *     &#64;Test public void foo() throws Exception {
 *         h = AppHarness.startGame();          // backend stand-in up, SplashActivity, privacy agreed, GameActivity shown
 *         h.backend.respond(...);               // backend.BackendStub: answers, failures, h.backend.last(path)...
 *         h.nativeFunc("{\"func\":\"getToken\",\"callback\":1}");   // as the game script calls it
 *         assertTrue(Cocos2dxJavascriptJavaBridge.scripts...);      // what the app told the game
 *     }
 * }
 * </pre>
 * AppHarness.create() only starts the backend (pointed at by the app.api.host setting) and the risk SDK's profile
 * server stand-in (RuntimeConfig.customHost); launch() then starts
 * SplashActivity as the launcher icon does. settle() (called by every step) runs the main looper in 20 ms steps until
 * 300 ms pass with nothing new, starting each activity the app starts (Robolectric only records them) and
 * FileDownloader's service (aar-recipe.md), and prints each activity, toast and dialog shown; the backend and
 * the Cocos stand-in print requests and scripts. current() is the last activity started, game() the GameActivity.
 */
public class AppHarness {
    public final BackendStub backend;
    public final ProfileServerStub profiles;
    public final List<ActivityController<?>> activities = new ArrayList<>();
    int toasts, dialogs;

    AppHarness(BackendStub backend, ProfileServerStub profiles) {
        this.backend = backend;
        this.profiles = profiles;
        RuntimeConfig.customHost = profiles.url();
    }

    public static AppHarness create() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return new AppHarness(BackendStub.start().useForApp(), new ProfileServerStub());
    }

    public static AppHarness startGame() throws Exception {
        AppHarness h = create();
        h.launch();
        if (h.current() instanceof SplashActivity) h.click(R.id.privacy_agree);
        if (!(h.current() instanceof GameActivity)) throw new IllegalStateException("no GameActivity: " + h.current());
        return h;
    }

    public Activity launch() {
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        settle();
        return current();
    }

    public void click(int id) {
        current().findViewById(id).performClick();
        settle();
    }

    public void nativeFunc(String json) {
        CocosBridge.nativeFunc(json);
        settle();
    }

    /** Starts WebActivity on url; the page then loads as the system WebView reports it (started, finished). */
    public void openUrl(String url) {
        WebActivity.start(current(), url);
        settle();
        WebView view = find(current().getWindow().getDecorView(), WebView.class);
        shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        settle();
    }

    /** Hands uri to the open page's WebViewClient as a navigation the page made; prints the script it got back. */
    public boolean webNavigate(String uri) {
        WebView view = find(current().getWindow().getDecorView(), WebView.class);
        String before = shadowOf(view).getLastEvaluatedJavascript();
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, uri);
        settle();
        String after = shadowOf(view).getLastEvaluatedJavascript();
        if (after != null && !after.equals(before)) System.out.println("[page] " + after);
        return handled;
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public GameActivity game() {
        for (ActivityController<?> c : activities) {
            if (c.get() instanceof GameActivity) return (GameActivity) c.get();
        }
        return null;
    }

    public void settle() {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int now = backend.requests().size() + Cocos2dxJavascriptJavaBridge.scripts.size();
            if (startRecorded() || report() || now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    boolean startRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).peekNextStartedService();
        if (service != null && service.getComponent().getClassName().startsWith("com.liulishuo.filedownloader")) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1);
            return true;
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return false;
        if (intent.getComponent() == null) {
            System.out.println("[activity] " + intent);
        } else {
            start(intent);
        }
        return true;
    }

    void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[activity] " + type.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    boolean report() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        boolean any = shown.size() > toasts || shownDialogs.size() > dialogs;
        for (; toasts < shown.size(); toasts++) {
            View view = shown.get(toasts).getView();
            System.out.println("[toast] " + (view != null ? texts(view).trim() : ShadowToast.getTextOfLatestToast()));
        }
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            System.out.println("[dialog] " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()).trim());
        }
        return any;
    }

    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the activities and forgets what the app stored, so that the next test in this JVM starts fresh. */
    public void stop() {
        for (ActivityController<?> c : activities) c.pause().stop().destroy();
        if (BaseApplication.instance != null && EventBus.getDefault().isRegistered(BaseApplication.instance)) {
            EventBus.getDefault().unregister(BaseApplication.instance);
        }
        DataHelper.setUser(null);
        DataHelper.clearToken();
        DataHelper.prefs.clear();
        DataHelper.setConfigs(null);
        backend.stop();
        profiles.stop();
    }
}
