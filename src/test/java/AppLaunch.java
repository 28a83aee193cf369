import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.CysaZo.ShadowDataDirectory;
import kr.co.fensaza.network.Call;
import standin.LmsServer;

/**
 * The start command (mvn -q test -Dtest=AppLaunch). It does the host's part only: starts the stand-in
 * server (the setting points the app's hosts at it), lets Robolectric create the manifest's
 * Application, launches the launcher intent as Android would, and prints each screen reached with its
 * web view's page, toasts and dialogs. Pages a web view is told to load are read the way a browser
 * would (a file, or fetched from the stand-in), and their title printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class AppLaunch {
    private static int toasts;

    @Test
    public void launch() throws Exception {
        LmsServer server = LmsServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("stand-in server: " + server.baseUrl());
            System.out.println("application: " + app.getClass().getName());

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int n = 1; screen != null && n <= 5; n++) {
                settle();
                print(n, screen);
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = next == null || next.getComponent() == null ? null
                        : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app's requests (background threads answering on the main looper) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void print(int n, Activity screen) throws Exception {
        System.out.println("screen " + n + ": " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        WebView webView = findWebView(screen.getWindow().getDecorView());
        if (webView != null) {
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("  web view: " + url);
            if (url != null) System.out.println("  page: " + title(url));
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
            System.out.println("  dialog: " + dialog.getClass().getSimpleName() + (message == null ? "" : " \"" + message + "\""));
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page's title, read as a browser would: a local file, or over HTTP (through the setting, from the stand-in). */
    private static String title(String url) throws Exception {
        String html;
        String from;
        if (url.startsWith("file:")) {
            from = "the html bundle the app downloaded";
            File file = new File(new URI(url.replaceFirst("^file:/+", "file:///").replaceAll("\\?.*", "")));
            if (!file.isFile()) return "(no file " + file + ")";
            html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else if (url.startsWith("http")) {
            from = "the stand-in";
            try (java.io.InputStream in = new java.net.URL(Call.serverUrl(url)).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            return "(" + url.substring(0, url.indexOf(':')) + ")";
        }
        Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
        return (m.find() ? m.group(1) : "(no title)") + " (" + html.length() + " chars, from " + from + ")";
    }
}
