/*
 * Builds one shared Gson whose adapters read and write Date and Boolean values leniently, handed
 * out by getSimpleGson. Dates are written in a single GMT ISO-like form and read from three text
 * patterns, falling back to a numeric epoch value. Booleans are written as the strings "true" or
 * "false" and read from words, single letters or numbers. The three SimpleDateFormat objects are
 * shared by every call, so each use locks on the format it touches.
 */
package com.milera.huawo.ext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixtenor.acommon.util.ParseUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class SimpleGson {

    /**
     * This field is initialized before the format fields below, which works because createGson
     * only constructs adapters. The formats are first read when a date is serialized or parsed.
     */
    private static Gson sSimpleGson = createGson();

    private static final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; // 形如 2015-12-16T16:00:00.000Z
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_1 = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault());

    private static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm"; // 形如 2015-12-16 16:00
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static final String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm:ss"; // 形如 2015-12-16 16:00:00
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_3 = new SimpleDateFormat(DATE_FORMAT_3, Locale.getDefault());

    /**
     * Parse attempts run in this order. The seconds pattern must precede the minutes pattern
     * because parse(String) ignores text left after the pattern, so "2015-12-16 16:00:30" would
     * match the minutes pattern and lose its seconds.
     */
    private static final SimpleDateFormat[] SIMPLE_DATE_FORMATS = new SimpleDateFormat[]{
            SIMPLE_DATE_FORMAT_1,
            SIMPLE_DATE_FORMAT_3,
            SIMPLE_DATE_FORMAT_2
    };

    static {
        // Only the ISO form is pinned to GMT so that its literal Z holds; the other two patterns
        // use the default time zone.
        SIMPLE_DATE_FORMAT_1.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    /**
     * Registers the adapters for both Boolean and primitive boolean, so fields of either type go
     * through the same lenient handling.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTimeSerializer());
        builder.registerTypeAdapter(Date.class, new DateTimeDeserializer());
        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
        builder.registerTypeAdapter(boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(boolean.class, new BooleanDeserializer());
        return builder.create();
    }

    public static Gson getSimpleGson() {
        return sSimpleGson;
    }

    public static class DateTimeSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // 输出形如 '2015-12-16T16:00:00.000Z'
            // SimpleDateFormat is not safe to share between threads: one use at a time
            synchronized (SIMPLE_DATE_FORMAT_1) {
                return new JsonPrimitive(SIMPLE_DATE_FORMAT_1.format(src));
            }
        }
    }

    public static class DateTimeDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The value is read as text, so a JSON number such as 1450281600 arrives here in its
            // string form.
            String value = json.getAsJsonPrimitive().getAsString();

            for (SimpleDateFormat format : SIMPLE_DATE_FORMATS) {
                try {
                    synchronized (format) {
                        return format.parse(value);
                    }
                } catch (ParseException ignored) {
                }
            }

            // This is reached only when no pattern matched; any negative result, including the -1
            // default, is rejected.
            long msValue = ParseUtil.getLong(value, -1L);
            if (msValue < 0) {
                throw new JsonParseException("fail parse " + value + " as date");
            }

            // Ten digits are taken as epoch seconds, so 1450281600 becomes 1450281600000 ms;
            // values of any other length are used as milliseconds.
            if (String.valueOf(msValue).length() == 10) {
                msValue = msValue * 1000;
            }
            return new Date(msValue);
        }
    }

    /**
     * 若为 true 则序列化后输出 'true'，其他情况都输出 'false'
     */
    private static class BooleanSerializer implements JsonSerializer<Boolean> {

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            // The output is a JSON string, not a JSON boolean, so it appears quoted.
            if (src == null || !src) {
                return new JsonPrimitive("false");
            } else {
                return new JsonPrimitive("true");
            }
        }
    }

    private static class BooleanDeserializer implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String value = json.getAsJsonPrimitive().getAsString();
            try {
                // Lowercasing and trimming let " TRUE " and "T" match below.
                value = value.toLowerCase().trim();
                if ("true".equals(value)) {
                    return Boolean.TRUE;
                } else if ("false".equals(value)) {
                    return Boolean.FALSE;
                } else if ("t".equals(value)) {
                    return Boolean.TRUE;
                } else if ("f".equals(value)) {
                    return Boolean.FALSE;
                } else {
                    // Any other text goes through ParseUtil.getDouble with 0 as the default, and
                    // only a result above zero counts as true: "1" gives true, while "0" and "-2"
                    // give false.
                    double dValue = ParseUtil.getDouble(value, 0d);
                    return dValue > 0;
                }
            } catch (Throwable e) {
                throw new JsonParseException(e);
            }
        }
    }
}
