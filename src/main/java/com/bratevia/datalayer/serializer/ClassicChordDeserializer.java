/*
 * Turns an already built base Chord into a ClassicChord by translating its numeric type and adding
 * the id and id_sub values, which default to -1.
 */
package com.bratevia.datalayer.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Constants;

import java.lang.reflect.Type;

public class ClassicChordDeserializer implements JsonDeserializer<ClassicChord> {
    private Chord base=null;
    public ClassicChordDeserializer(Chord base) { this.base=base; }

    @Override
    public ClassicChord deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        // The base type must be a 1-based number string here: "3" is looked up as
        // Constants.getType(2). The base chord is changed in place before it is wrapped.
        String s = Constants.getType(Integer.parseInt(base.getType()) - 1);
        base.setType(s);
        JsonElement e = obj.get("id");
        int id = (e != null && !e.isJsonNull()) ? e.getAsInt() : -1;
        e = obj.get("id_sub");
        int subid = (e != null && !e.isJsonNull()) ? e.getAsInt() : -1;
        return new ClassicChord(base,id,subid);
    }
}
