/*
 * Builds a Gson with the boolean and integer adapters registered for both boxed and primitive
 * types, so fields declared either way get the lenient conversions.
 */
package com.cm.sjy.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    public static Gson createGson(){
       return  new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
                                .registerTypeAdapter(Boolean.TYPE, new BooleanAsIntAdapter())
                                .registerTypeAdapter(Integer.TYPE, new IntAsBooleanAdapter())
                                .registerTypeAdapter(Integer.class, new IntAsBooleanAdapter()).create();

    }
}
