/*
 * An immutable pair of an action code and its JSON payload, posted on RxBus so the game screen can
 * act on it.
 */
package com.fenvilor.gamemaniasport.events;

import org.json.JSONObject;

/**
 * An action for WebActivity, sent through RxBus: code 1 shows the text input, code 2 loads a URL.
 */
public class ActionEvents {

    private final int code;
    private final JSONObject jsonObject;

    public ActionEvents(int code, JSONObject jsonObject) {
        this.code = code;
        this.jsonObject = jsonObject;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
