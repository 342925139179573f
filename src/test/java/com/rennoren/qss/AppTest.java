package com.rennoren.qss;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import me.weyye.hipermission.PermissionActivity;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: start a screen as Android does, reach the web view the app built, and call
 * its "Android" bridge by name as a page's script does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String APP = "https://p.appserver.example";

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, String htmlUrl) {
        return start(type, new Intent(MyApplication.getInstance(), type).putExtra("htmlUrl", htmlUrl));
    }

    protected static ShadowWebView web(WebView x5WebView) {
        return shadowOf((android.webkit.WebView) x5WebView.getView());
    }

    /** The page finished loading, as the engine reports it. */
    protected static void loaded(WebView x5WebView) {
        android.webkit.WebView view = (android.webkit.WebView) x5WebView.getView();
        web(x5WebView).getWebViewClient().onPageStarted(view, x5WebView.getUrl(), null);
        web(x5WebView).getWebViewClient().onPageFinished(view, x5WebView.getUrl());
        idle();
    }

    /** The page asks to open a link, as the engine reports it; true when the app handles it. */
    protected static boolean route(WebView x5WebView, String url) {
        android.webkit.WebView view = (android.webkit.WebView) x5WebView.getView();
        return web(x5WebView).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Answers the permission screen that HiPermission opened: grants the given permissions. */
    protected static void grant(Intent permissionScreen, String... permissions) {
        shadowOf(MyApplication.getInstance()).grantPermissions(permissions);
        Activity screen = Robolectric.buildActivity(PermissionActivity.class, permissionScreen).setup().get();
        int[] results = new int[permissions.length];
        screen.onRequestPermissionsResult(1, permissions, results);
        idle();
    }

    protected static String lastJs(WebView x5WebView) {
        idle();
        return web(x5WebView).getLastEvaluatedJavascript();
    }

    /** Calls a bridge method of the web view's "Android" object by name, as a page's script does. */
    protected static Object js(WebView x5WebView, String name, Object... args) {
        Object bridge = web(x5WebView).getJavascriptInterface("Android");
        assertNotNull("no Android bridge", bridge);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    method.setAccessible(true);
                    Object result = method.invoke(bridge, args);
                    idle();
                    return result;
                } catch (ReflectiveOperationException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for work the app does on its own threads. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent nextFromApp() {
        idle();
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }

    /** Runs code that ends the app, with System.exit turned into an exception. */
    @SuppressWarnings("removal")
    protected static void assertExits(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            code.run();
            throw new AssertionError("did not exit");
        } catch (SecurityException e) {
            assertTrue(e.getMessage().startsWith("exit"));
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
