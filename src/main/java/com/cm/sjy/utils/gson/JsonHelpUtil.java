package com.cm.sjy.utils.gson;

import com.google.gson.GsonBuilder;

/**
 * Gson for request bodies: html characters (=, &, <, >, ') are written as they are, since the
 * receiving side reads plain JSON.
 */
public class JsonHelpUtil {

    public static GsonBuilder formatGson() {
        return new GsonBuilder().disableHtmlEscaping();
    }
}
