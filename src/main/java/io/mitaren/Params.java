/*
 * Base for payloads rendered as JSON; toJson defaults to null.
 */
package io.mitaren;

import org.json.JSONObject;

public abstract class Params {
    public String toJson() {
        return null;
    }

    public abstract JSONObject toJSONObject();

}
