/*
 * Checks the widgets and URL helpers in isolation, on a bare Robolectric activity or the
 * application context. It covers three areas: dialog and popup construction, the InputView
 * attributes, the web page's back button and the circular image clip; dialog sizes under different
 * screen qualifiers; and UrlUtil's query building, signing and encoding. Dialog and Popup are
 * minimal subclasses that only load the view_input layout, so the base classes' own sizing and
 * lookup are what gets measured.
 */
package com.common.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.common.lib.entity.CosumerData;
import com.common.lib.entity.UserInfo;
import com.common.lib.utils.SharedPreferenceUtil;
import com.common.lib.utils.UrlUtil;
import com.common.lib.widget.BaseDialog;
import com.common.lib.widget.BasePopupWindow;
import com.common.lib.widget.CircleImageView;
import com.common.lib.widget.InputView;
import com.landenia.sdk.BaseChildApi;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas draw real pixels, which the circular clip check reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    static class Dialog extends BaseDialog {
        /**
         * Passes a screen scale. The other constructor passes true instead, which the test expects
         * to give a full-screen dialog.
         */
        Dialog(Context c, float scale) { super(c, scale); }
        Dialog(Context c) { super(c, true); }
        protected void loadLayout() { setContentView("view_input"); }
        protected void findViewById() {}
        protected void processLogic() {}
        protected void setListener() {}
        public void onClick(View v) {}
    }

    static class Popup extends BasePopupWindow {
        View found;
        Popup(Context c) { super(c, 200); }
        public void loadViewLayout() { setContentView("view_input"); }
        /**
         * Keeps the result of the base class's id-name lookup so the test can check which view it
         * found.
         */
        public void findViewById() { found = findViewById("edInput"); }
        public void processLogic() {}
        public void setListener() {}
        public void onClick(View v) {}
    }

    /**
     * Shows the dialog first, so the window attributes hold the size the dialog set, then returns
     * width and height in pixels.
     */
    private static int[] size(BaseDialog dialog) {
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        return new int[]{p.width, p.height};
    }

    @Test
    public void dialogSizeFollowsTheScreen() {
        // hdpi means a density of 1.5, so this screen is 720×1200 pixels and the landscape one
        // below is 1200×720.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-hdpi");
        Activity a = Robolectric.setupActivity(Activity.class);
        assertArrayEquals(new int[]{315, 168}, size(new Dialog(a, 0.5f)));
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-hdpi");
        a = Robolectric.setupActivity(Activity.class);
        assertArrayEquals(new int[]{675, 315}, size(new Dialog(a, 0.5f)));
        // The dialog built with true fills the whole 1200×720 landscape screen.
        assertArrayEquals(new int[]{1200, 720}, size(new Dialog(a)));
    }

    @Test
    public void widgetsBuildFromTheirLayouts() {
        Activity a = Robolectric.setupActivity(Activity.class);
        Popup popup = new Popup(a);
        assertTrue(popup.found instanceof EditText);
        assertSame(popup.getContentView(), popup.found.getRootView());
        assertEquals(200, popup.getWidth());

        // With no attributes, InputView hides its line and uses the account_login hint. isShowLine
        // and textHint turn the line on and replace the hint.
        InputView plain = new InputView(a, Robolectric.buildAttributeSet().build());
        InputView lined = new InputView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.isShowLine, "true")
                .addAttribute(R.attr.textHint, "@string/email_hint").build());
        assertEquals(View.GONE, plain.findViewById(R.id.viewLine).getVisibility());
        assertEquals(View.VISIBLE, lined.findViewById(R.id.viewLine).getVisibility());
        assertEquals(a.getString(R.string.account_login), ((EditText) plain.findViewById(R.id.edInput)).getHint().toString());
        assertEquals(a.getString(R.string.email_hint), ((EditText) lined.findViewById(R.id.edInput)).getHint().toString());
        ((EditText) lined.findViewById(R.id.edInput)).setText("  mail@x.example ");
        // getInputText trims the surrounding spaces from the typed text.
        assertEquals("mail@x.example", lined.getInputText());

        a.setContentView(R.layout.activity_web_view);
        // The back button in activity_web_view finishes its activity.
        a.findViewById(R.id.imBack).performClick();
        assertTrue(a.isFinishing());

        CircleImageView circle = new CircleImageView(a);
        circle.setImageDrawable(new ColorDrawable(Color.RED));
        circle.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        // Pixel (1,1) lies outside the circle inscribed in the 100×100 view, so it stays
        // transparent; the centre keeps the drawable's red.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    @Test
    public void urlUtilAddsParamsAndEncodes() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        DataStore ds = DataStore.getInstance();
        // After clearData there are no game params or device info, so the parameter map is empty
        // until a BaseChildApi fills them.
        ds.clearData();
        assertTrue(UrlUtil.getUrlDataParams().isEmpty());
        new BaseChildApi(c);
        Map<String, String> p = UrlUtil.getUrlDataParams();
        assertEquals(Arrays.asList("1001", "2001", "android", ds.getDeviceInfo().getDevice_id()),
                Arrays.asList(p.get("pid"), p.get("gid"), p.get("refer"), p.get("device_id")));

        // The wap URL takes its token from the "token" preference and its name from the stored
        // user. The space in "ann lee" is form-encoded as "+".
        SharedPreferenceUtil.savePreference(c, "token", "tk1");
        UserInfo.DataBean user = new UserInfo.DataBean();
        user.setName("ann lee");
        ds.setUserInfo(user);
        // redirect_uri is the whole original URL encoded, including its own query, so "?tab=2&a=1"
        // becomes %3Ftab%3D2%26a%3D1.
        String wap = UrlUtil.addWapParams("http://x/page/user?tab=2&a=1", c);
        assertTrue(wap, wap.startsWith("https://m.game-portal.example/sdk/wap?token=tk1&name=ann+lee&redirect_uri=http%3A%2F%2Fx%2Fpage%2Fuser%3Ftab%3D2%26a%3D1&"));
        Uri uri = Uri.parse(wap);
        // vsign must be the MD5 of vtimestamp followed by vrand, as 32 lowercase hex digits; %032x
        // keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((uri.getQueryParameter("vtimestamp") + uri.getQueryParameter("vrand")).getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), uri.getQueryParameter("vsign"));

        CosumerData role = new CosumerData();
        role.setGame_id("2001");
        role.setServer_id("101");
        role.setCpsid("1");
        role.setRole_id("r1");
        role.setRole_name("Bob & Ann");
        // The pay URL ends with the role fields and the extension, each form-encoded: "Bob & Ann"
        // becomes Bob+%26+Ann, and "ext=1&k" becomes ext%3D1%26k.
        String pay = UrlUtil.addPayParams("http://x/pay?a=1", c, role, "ext=1&k");
        assertTrue(pay, pay.contains("&redirect_uri=http%3A%2F%2Fx%2Fpay%3Fa%3D1&"));
        assertTrue(pay, pay.endsWith("&gid=2001&sid=101&cpsid=1&role_id=r1&role_name=Bob+%26+Ann&extension=ext%3D1%26k"));
        // A null role still appends every role key, each with an empty value.
        assertTrue(UrlUtil.addPayParams("u", c, null, "e").endsWith("&gid=&sid=&cpsid=&role_id=&role_name=&extension=e"));

        // toUrlEncode gives "" for both null and "", and otherwise UTF-8 form encoding: a space
        // becomes "+", and ä becomes %C3%A4.
        assertEquals(Arrays.asList("", "", "a+b%2F%C3%A4%26"),
                Arrays.asList(UrlUtil.toUrlEncode(null), UrlUtil.toUrlEncode(""), UrlUtil.toUrlEncode("a b/ä&")));
        // reUrlEncode encodes "%" again, so "%2F" becomes %252F. It writes a space as %20 rather
        // than "+", and "+" itself as %2B.
        assertEquals(Arrays.asList("", "%252F", "a%2Bb%20c%3Dd%2Fe%3Ff%23g%26h"), Arrays.asList(UrlUtil.reUrlEncode(null),
                UrlUtil.reUrlEncode("%2F"), UrlUtil.reUrlEncode("a+b c=d/e?f#g&h")));
    }
}
