// Stand-in for the Umeng push SDK: a pushed message, from JSON {"msg_id", "display_type" ("custom" by
// default, or "notification"), "body": {"title", "text", "custom"}} (body keys may stand at the top).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id", null);
        display_type = json.optString("display_type", DISPLAY_TYPE_CUSTOM);
        JSONObject body = json.has("body") ? json.optJSONObject("body") : json;
        title = body.optString("title", null);
        text = body.optString("text", null);
        custom = body.optString("custom", null);
    }
}
