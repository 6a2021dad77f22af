/*
 * Tests the floating button the SDK adds to the game activity's window, the menu it opens, and the
 * web screen used for menu pages. The button is found by its content description "float_menu".
 * Menu entries start WebViewActivity with a portal URL that wraps a page path on host.server, and
 * the switch-account and hide entries act on the host directly. Web tests call the WebView
 * client's page callbacks by hand to set which page a bridge call appears to come from.
 */
package com.common.lib;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.common.lib.sdk.MenuActivity;

import example.Host;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends SdkTestBase {

    private View floatButton() {
        ArrayList<View> found = new ArrayList<>();
        // Content-description search over the whole decor view. It returns null once the button
        // has been removed from the window.
        host.activity().getWindow().getDecorView().findViewsWithText(found, "float_menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private MenuActivity menu() {
        // Clicking the button queues MenuActivity, which host.open then opens.
        floatButton().performClick();
        return host.open(MenuActivity.class);
    }

    private WebViewActivity web(String url) {
        // Starts the web screen from the host activity for the given URL.
        new WebViewActivity.Builder().setContext(host.activity()).setUrl(url).build();
        return host.open(WebViewActivity.class);
    }

    @Test
    public void floatButtonFollowsTheGameAndOpensTheMenu() {
        View button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        host.game.pause();
        // The button is hidden while the game is paused. After resume, the same View instance must
        // be back rather than a newly added one.
        assertEquals(View.GONE, button.getVisibility());
        host.game.resume();
        assertSame(button, floatButton());
        assertNotNull(menu());
    }

    @Test
    public void menuOpensThePagesAndSwitchesAccount() throws Exception {
        MenuActivity menu = menu();
        // Each pair is a menu view id and a page path. Each URL must start with the portal wap
        // address, an empty token and name, and the URL-encoded page address as redirect_uri,
        // followed by a further parameter.
        String[][] entries = {{"ll_vip_center", "user"}, {"ll_recharge", "pay"}, {"ll_custom_service", "support"}};
        for (String[] e : entries) {
            click(menu, e[0]);
            String url = host.open(WebViewActivity.class).getIntent().getStringExtra("extra_url");
            assertTrue(url, url.startsWith("https://m.game-portal.example/sdk/wap?token=&name=&redirect_uri="
                    + URLEncoder.encode(host.server.baseUrl() + "page/" + e[1], "UTF-8") + "&"));
        }
        click(menu, "ll_switch_account");
        // Switching account raises only the logout event and closes the menu.
        assertEquals(Arrays.asList("triggerLogoutEvent"), Host.events());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void hidingTheFloatButtonAsksFirst() {
        View button = floatButton();
        MenuActivity menu = menu();
        click(menu, "ll_dismiss_flow");
        // The confirm dialog alone leaves the button attached. After the positive click, idling
        // the main looper lets the queued work run before the button is checked as detached and
        // gone.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(button, floatButton());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(button.getParent());
        assertNull(floatButton());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuNeedsActivation() {
        MenuActivity menu = menu();
        // Without url data, a menu entry shows please_active_first and starts no page.
        DataStore.getInstance().setUrlData(null);
        click(menu, "ll_vip_center");
        assertEquals(text(R.string.please_active_first), toast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void webPageGoesBackAndAsksSupportPermissions() {
        WebViewActivity page = web("http://127.0.0.1:1/page/support");
        WebView webView = (WebView) view(page, "web_view");
        assertEquals("http://127.0.0.1:1/page/support", shadowOf(webView).getLastLoadedUrl());
        // With history available, the back control calls goBack once and keeps the screen open.
        shadowOf(webView).setCanGoBack(true);
        click(page, "imBack");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Finishing a support ask page requests camera and storage access. With request code 103,
        // all-granted answers show no toast, and any denial shows please_open_limits.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.2a.com/support/func/?do=ask&platform=sdk");
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(CAMERA, READ_EXTERNAL_STORAGE), Arrays.asList(asked));
        page.onRequestPermissionsResult(103, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        page.onRequestPermissionsResult(103, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(text(R.string.please_open_limits), toast());

        // The sdkBack bridge call closes the screen.
        page.sdkBack("");
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordChangeFromTheWebPageAsksForNewLogin() {
        WebViewActivity page = web("http://127.0.0.1:1/page/user");
        WebView webView = (WebView) view(page, "web_view");
        // A page of another host that the user went on to reaches no bridge call.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/page", null);
        page.sdkChangePsd("{}");
        assertTrue(Host.events().isEmpty() && !page.isFinishing());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:1/page/user#security", null);
        page.sdkChangePsd("{}");
        assertEquals(Arrays.asList("triggerLogoutEvent"), Host.events());
        assertEquals(text(R.string.please_relogin), toast());
        assertTrue(page.isFinishing());
    }
}
