/*
 * Params subclass whose toJson defers to Params and whose toJSONObject returns null.
 */
package io.mitaren;

import org.json.JSONObject;

public class LoginParams extends Params {

    @Override
    public String toJson() {
        return super.toJson();
    }

    @Override
    public JSONObject toJSONObject() {
        return null;
    }
}
