package com.common.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks for UrlHttpUtil. Replies use the envelope {"code","msg","data"}; code 1 is success.
 */
public class CallBackUtil {

    /**
     * Code of a failure that never got a readable reply.
     */
    private static final int CODE_EXCEPTION = -1;

    /**
     * Ends the message of such a failure; callers retry exactly these.
     */
    private static final String EXCEPTION_ERROR = "exception_error";

    /**
     * Receives one request's result on the main thread.
     */
    public abstract static class CallBackStringWarp {

        // reply text is the whole envelope
        public abstract void onResponseData(String response);

        public abstract void onFailureData(int code, String msg);

        // a reply arrived with HTTP 200
        void handleReply(String text) {
            int code;
            String msg;
            try {
                JSONObject json = new JSONObject(text);
                code = json.getInt("code");
                msg = json.optString("msg", "");
            } catch (JSONException e) {
                handleError("unreadable reply");
                return;
            }
            if (code == 1) {
                onResponseData(text);
            } else {
                onFailureData(code, msg);
            }
        }

        // no usable reply: unreachable server, non-200 status or IO error
        void handleError(String reason) {
            onFailureData(CODE_EXCEPTION, reason + " " + EXCEPTION_ERROR);
        }
    }
}
