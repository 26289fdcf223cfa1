/*
 * Gson adapter that reads an Integer from a JSON number, numeric string, boolean or null, and
 * writes it as a JSON number or null.
 */
package com.cm.sjy.utils.gson;

import com.cm.sjy.utils.LogUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 类型适配器,将boolean与int相互转化
 */
public class IntAsBooleanAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek) {
            case BOOLEAN:
                // The boolean is still consumed so the reader moves past it, but its value is
                // ignored: both true and false become 0, with a warning logged.
                in.nextBoolean();
                String msg = "Expected Integer or NUMBER but was boolean, 已强转为int ,默认值为0";
                LogUtils.w(msg);
                return 0;
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                return in.nextInt();
            case STRING:
                // A numeric string such as "42" gives 42; any other text makes parseInt throw
                // NumberFormatException.
                return Integer.parseInt(in.nextString());
            default:
                throw new IllegalStateException("Expected Integer or NUMBER but was " + peek);
        }
    }

}
