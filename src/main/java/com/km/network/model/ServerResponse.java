package com.km.network.model;

import org.json.JSONObject;

/** Answer of a JSON server call: the parsed body, or none when the call failed. */
public class ServerResponse {

    private final JSONObject body;

    public ServerResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getBody() {
        return body;
    }
}
