package com.common.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.common.lib.DataStore;
import com.common.lib.entity.GameParams;
import com.common.lib.entity.UserInfo;
import com.common.lib.net.CallBackUtil;
import com.common.lib.net.UrlHttpUtil;
import com.common.lib.sdk.Constant;
import com.common.lib.sdk.EmailVerifyActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Small helpers: strings, numbers, screen sizes, channel statistics and the email check.
 */
public class CommonUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * length random letters and digits.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String stringToMD5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number in text, or -1 when it is null, empty or not a number.
     */
    public static double getDoubleValue(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isNaN(value) || Double.isInfinite(value) ? -1 : value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // width of the app's display area in px
    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // height of the app's display area in px
    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // full screen width in px
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    // full screen height in px
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return context.getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Channel statistics: the role entered the game server cpsid.
     */
    public static void commitGameLogin(String cpsid) {
        commitGameEvent(Constant.DATA_GAME_LOGIN, cpsid);
    }

    /**
     * Channel statistics: the role left the game server cpsid.
     */
    public static void commitGameExit(String cpsid) {
        commitGameEvent(Constant.DATA_GAME_EXIT, cpsid);
    }

    // Sends token, cpsid, pid, gid and the session id of checkIsLogin; skipped without a user.
    private static void commitGameEvent(final String path, String cpsid) {
        UserInfo.DataBean user = DataStore.getInstance().getUserInfo();
        GameParams gameParams = DataStore.getInstance().getGameParams();
        if (user == null || gameParams == null) {
            L.e("CommonUtil", path + " skipped: not logged in");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", user.getToken());
        params.put("cpsid", cpsid);
        params.put("pid", gameParams.getPid());
        params.put("gid", gameParams.getGid());
        params.put("session_id", DataStore.getInstance().getSessionId());
        UrlHttpUtil.post(path, params, new CallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String msg) {
                L.e(path, code + " " + msg);
            }

            @Override
            public void onResponseData(String response) {
                L.e(path, response);
            }
        });
    }

    /**
     * After a login: asks the user to bind an email when the account has none.
     */
    public static void bindEmail(Activity activity) {
        UserInfo.DataBean user = DataStore.getInstance().getUserInfo();
        if (activity == null || user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getEmail())) {
            EmailVerifyActivity.Open(activity);
        }
    }
}
