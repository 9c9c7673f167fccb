/*
 * Holds tunings keyed by name in insertion order and answers chord lookups against them. A "news"
 * entry, when present, is moved out of the map into the title and news fields by
 * cleanUnnecessaryData, which getTuningNames runs before listing keys. Lookups take a map key,
 * fetch its Tuning, and filter the Chord arrays stored under each chord name by key, type and
 * class. getChordsAllTypes logs failures to analytics and returns an empty list instead of
 * throwing.
 */
package com.bratevia.datalayer;

import android.os.Bundle;

import com.google.gson.Gson;
import com.bratevia.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Instrument extends LinkedHashMap<String, Tuning> {
    private String title, news;

    public Instrument() {
        super();
    }


    /**
     * Each entry is the map key, optionally followed by the Tuning's own name in parentheses; for
     * example, key "alto" whose Tuning is named "Low" gives "alto (Low)".
     */
    public ArrayList<String> getTuningNames(boolean showChordNotationTitle) {
        cleanUnnecessaryData();

        final ArrayList<String> names = new ArrayList<>();

        for (String tuning : this.keySet()) {

            String chordNotationName = getChordsName(tuning);
            names.add(tuning + (showChordNotationTitle ? " (" + chordNotationName + ")" : ""));
        }
        return names;
    }

    public String getTitle() {
        return title;
    }

    public String getNews() {
        return news;
    }

    public Tuning getTunings(String instrument) {
        return this.get(instrument);
    }

    public Tuning getTuningByName(String name) {
        for (Tuning tuning : this.values()) {
            if (tuning.getName() != null && tuning.getName().equals(name))
                return tuning;
        }
        return null;
    }

    /**
     * Runs on each getTuningNames call; after the first removal the entry is gone, so later calls
     * leave title and news unchanged.
     */
    public void cleanUnnecessaryData() {

        //Remove news as exception
        if (this.containsKey("news")) {
            Tuning news = this.get("news");
            title = news.getName();
            this.news = news.getText();
            this.remove("news");
        }
    }

    public Collection<String> getChordTypes(String instrument) {
        if (this.containsKey(instrument))
            return this.get(instrument).getChordNames();
        return null;
    }

    /**
     * An unknown key falls back to the first inserted Tuning's name; on an empty map the iterator
     * throws NoSuchElementException, as in getFirstTuningName.
     */
    public String getChordsName(String instrument) {
        if (this.containsKey(instrument))
            return this.get(instrument).getName();
        else
            return this.values().iterator().next().getName();
    }

    public String getFirstTuningName() {
        return this.values().iterator().next().getName();
    }

    /**
     * Returns an empty list for an unknown instrument. A chord must match key, chordType (compared
     * with getType()) and the runtime class.
     */
    private List<Chord> getChords(String instrument, String chordAndType, String key, String chordType, Class<?> type) {
        List<Chord> chords = new LinkedList<>();
        if (!this.containsKey(instrument))
            return chords;
        if (this.get(instrument).getChordNames().contains(chordAndType)) {
            for (Chord chord : this.get(instrument).getChords(chordAndType))
                if (key.equals(chord.getKey()) && chordType.equals(chord.getType()) && type.isInstance(chord))
                    chords.add(chord);
        }
        return chords;
    }

    /**
     * The HashSet merges chords that are equal under Chord.equals across chord names, so result
     * order is not defined. An unknown key makes get return null, and the resulting
     * NullPointerException lands in the catch, which logs the whole map as JSON.
     */
    public List<Chord> getChordsAllTypes(String instrument, String key, String chordType, Class<?> type) {
        try {

            Set<Chord> chordList = new HashSet<>();
            for (String name : get(instrument).getChordNames()) {
                chordList.addAll(getChords(instrument, name, key, chordType, type));
            }
            return new ArrayList<>(chordList);
        } catch (Exception e) {

            e.printStackTrace();
            Bundle params = new Bundle();
            params.putString("Exception", e.toString());
            params.putString("Tuning", instrument);
            params.putString("Key", key);
            params.putString("Type", chordType);
            params.putString("Instrument", new Gson().toJson(this));

            App.get().getAnalytics().logEvent("Get_chords_all_types_error", params);
            return new ArrayList<>();
        }
    }

    /**
     * Chord keys are lower-cased before comparison but the argument is not, so only a lower-case
     * key can match; an unknown map key throws NullPointerException here.
     */
    public List<Chord> getChordsAllForKey(String instrument, String key) {
        List<Chord> chordList = new ArrayList<>();

        for (String name : get(instrument).getChordNames()) {
            for (Chord chord : get(instrument).getChords(name)) {
                if (chord.getKey().toLowerCase().equals(key))
                    chordList.add(chord);
            }
        }
        return chordList;
    }


    /**
     * With addBarre false it keeps drawing until Constants.getProType returns false for the drawn
     * chord's type index; an empty array makes nextInt throw.
     */
    public Chord getRandomChord(String instrument, String chordName, boolean addBarre) {
        Random rand = new Random(System.nanoTime());

        Chord[] listChords = get(instrument).getChords(chordName);

        if (addBarre)
            return listChords[rand.nextInt(listChords.length)];
        else {
            Chord chord;
            do {
                chord = listChords[rand.nextInt(listChords.length)];
            } while (Constants.getProType(Constants.getChordIntervalIndex(chord.getType())));

            return chord;
        }
    }

    /**
     * count is uniform in 0..size-1 and the loop calls next() count+1 times, so chordName is the
     * name at position count: with three names and count 1 it takes the first, then the second,
     * and stops. An empty name set makes nextInt throw.
     */
    public Chord getRandomChord(String instrument, boolean addBarre) {

        Tuning tuning = get(instrument);
        Iterator<String> iterator = tuning.getChordNames().iterator();
        Random rand = new Random(System.nanoTime());
        int count = rand.nextInt(tuning.getChordNames().size());
        String chordName = null;
        while (count >= 0) {
            chordName = iterator.next();
            count--;
        }
        return getRandomChord(instrument, chordName, addBarre);
    }

    /**
     * Only ClassicChord instances qualify; sorting by ascending id makes the result the lowest-id
     * match, or null when none match.
     */
    public Chord getChord(String instrument, String key, String type) {
        List<Chord> chords = getChordsAllTypes(instrument, key, type, ClassicChord.class);

        Collections.sort(chords, (o1, o2) -> {
            ClassicChord c1 = (ClassicChord) o1;
            ClassicChord c2 = (ClassicChord) o2;
            return (c1.getId() - c2.getId());
        });

        if (chords.isEmpty())
            return null;

        return chords.get(0);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
