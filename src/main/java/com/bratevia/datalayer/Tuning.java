/*
 * Gson-mapped tuning: its JSON "tuning" field fills name, and chords maps chord-and-type names to
 * Chord arrays.
 */
package com.bratevia.datalayer;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Map;

public class Tuning {

    @SerializedName("tuning")
    private String name;
    private String text;
    private Map<String, Chord[]> chords;

    public String getName() {
        return name;
    }



    public String getText() {
        return text;
    }

    /**
     * Returns the map's live key view.
     */
    public Collection<String> getChordNames() {
        return chords.keySet();
    }

    /**
     * Returns null for a name not in the map.
     */
    public Chord[] getChords(String chordAndType) {
        return chords.get(chordAndType);
    }

    @Override
    public String toString() {
        return "Tuning{" +
                "name='" + name + '\'' +
                ", chords=" + getChordNames().toString() +
                '}';
    }
}
