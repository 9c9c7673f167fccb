/*
 * Gson adapter that stores booleans as the numbers 1 and 0 and reads them back, counting only the
 * number 1 as true.
 */
package com.bratevia.datalayer.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean>
{

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive((src ? 1 : 0));
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // An absent or JSON null value reads as false rather than null, so the caller gets a plain
        // true or false in every case.
        if (json==null||json.isJsonNull()) return false;
        return json.getAsInt()==1;
    }

}
