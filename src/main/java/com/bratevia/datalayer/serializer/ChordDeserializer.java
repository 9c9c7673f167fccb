/*
 * Builds a Chord from a JSON object by turning the pipe- and comma-separated fingering and
 * position strings into int arrays. It then hands the same JSON and the built base chord to
 * ClassicChordDeserializer or SlashedChordDeserializer when the object carries their marker
 * fields. Optional fields fall back to null, false or -1.
 */
package com.bratevia.datalayer.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bratevia.datalayer.Chord;

import java.lang.reflect.Type;

public class ChordDeserializer implements JsonDeserializer<Chord> {
    @Override
    public Chord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj=json.getAsJsonObject();
        // key and position are read without null checks, so both must be present in the object.
        String key=obj.get("key").getAsString();
        JsonElement e;
        e=obj.get("type");
        String type=(e!=null&&!e.isJsonNull())?e.getAsString():null;
        String position=obj.get("position").getAsString();
        int[][] fingering = null;
        e=obj.get("fingering");

        if (e != null && !e.isJsonNull())
        {
            // Groups are split on '|' and entries on ',', so "0,1|x,2" gives [[0,1],[-1,2]]; "x"
            // and any unparsable entry both become -1.
            String fingerStr = e.getAsString();
            String[] strings = fingerStr.split("\\|");
            fingering = new int[strings.length][];

            for (int i = 0; i < strings.length; ++i) {
                String[] string = strings[i].split(",");
                fingering[i] = new int[string.length];
                for (int j = 0; j < string.length; ++j) {
                    if (string[j].equals("x")) {
                        fingering[i][j] = -1;
                    } else try {
                        fingering[i][j] = Integer.parseInt(string[j]);
                    } catch (Exception ex) {
                        fingering[i][j] = -1;
                    }
                }
            }
        }

        e=obj.get("is_barre");
        boolean barre=e!=null&&!e.isJsonNull()&&e.getAsInt()==1;
        e=obj.get("difficulty");
        int difficulty=(e!=null&&!e.isJsonNull())?e.getAsInt():-1;

        // Position entries map "x" to -1 and "no" or anything unparsable to -2, so "x,3,no"
        // becomes [-1,3,-2].
        String[] ps=position.split(",");
        int[] notes=new int[ps.length];

        for (int i=0;i<ps.length;++i) {
            String n = ps[i];
            if (n.equals("x")) {
                notes[i] = -1;
            } else if (n.equals("no")) {
                notes[i] = -2;
            } else {
                try {
                    notes[i] = Integer.parseInt(n);
                } catch (Exception ex) {
                    notes[i] = -2;
                }
            }
        }

        e=obj.get("img");
        JsonObject img=(e!=null&&!e.isJsonNull())?e.getAsJsonObject():null;
        // is_real and url live inside the nested img object; without that object the chord is not
        // real and has no url.
        e=img!=null?img.get("is_real"):null;
        boolean isReal=e!=null&&!e.isJsonNull()&&e.getAsBoolean();
        e=img!=null?img.get("url"):null;
        String url=(e!=null&&!e.isJsonNull())?e.getAsString():null;

        Chord base=new Chord(key,type,notes,fingering,barre,difficulty,isReal,url);
        // id or main is checked before root, so an object with both kinds of marker becomes a
        // ClassicChord.
        if (obj.has("id")||obj.has("main")) {
            return new ClassicChordDeserializer(base).deserialize(json,typeOfT,context);
        }
        if (obj.has("root")) {
            return new SlashedChordDeserializer(base).deserialize(json, typeOfT, context);
        }
        return base;
    }

}
