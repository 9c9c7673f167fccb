/*
 * Wraps an already built base Chord as a SlashedChord, adding the root string from the JSON, or
 * null when root is missing or JSON null.
 */
package com.bratevia.datalayer.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.SlashedChord;

import java.lang.reflect.Type;

public class SlashedChordDeserializer implements JsonDeserializer<SlashedChord> {
    private Chord base=null;
    /**
     * In the shown code the base is built by ChordDeserializer, which reads the shared fields
     * before choosing this class.
     */
    public SlashedChordDeserializer(Chord base) { this.base=base; }

    @Override
    public SlashedChord deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        JsonElement e = obj.get("root");
        String root = (e != null && !e.isJsonNull()) ? e.getAsString() : null;
        return new SlashedChord(base,root);
    }
}
