/*
 * Keeps favourite chords, each paired with a tuning name, in a LinkedHashSet that preserves
 * insertion order and drops pairs that are equal under FavChord.equals.
 */
package com.bratevia.datalayer;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Favourites {
    public Set<FavChord> chords = new LinkedHashSet<>();

    public void remove(Chord chord, String tuning){

        Iterator<FavChord> iter = chords.iterator();
        while(iter.hasNext()){
            FavChord favChord = iter.next();
            // Chords match by Chord.equals, so class, shape and fingering must all agree, while
            // the tuning is compared ignoring case; only the first match is removed.
            if(favChord.chord.equals(chord)&& favChord.tuning.equalsIgnoreCase(tuning)){
                iter.remove();
                break;
            }
        }
    }

    public static class FavChord {

        public Chord chord;
        public String tuning;

        public FavChord(Chord chord, String tuning) {
            this.chord = chord;
            this.tuning = tuning;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FavChord favChord = (FavChord) o;

            if (!chord.equals(favChord.chord)) return false;
            if (!tuning.equals(favChord.tuning)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares.
            int result = chord.hashCode();
            result = 31 * result + tuning.hashCode();
            return result;
        }
    }
}
