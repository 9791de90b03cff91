package com.lannedor.billpay.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

/**
 * The Gson the app turns server answers back into JSON text with. Retrofit hands an answer typed
 * Object over as maps and lists whose numbers are all doubles; this Gson writes a whole number
 * without a fraction again (5, not 5.0), so the callers can read ids and amounts with getString
 * and parse them as integers. It keeps JSON nulls, which the callers read as the text "null".
 */
public class CustomGson {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (src, typeOfSrc, context) ->
                            // Doubles hold integers exactly up to 2^53.
                            src == Math.rint(src) && Math.abs(src) < 9.007199254740992E15
                                    ? new JsonPrimitive(src.longValue())
                                    : new JsonPrimitive(src))
                    .create();
        }
        return gson;
    }
}
