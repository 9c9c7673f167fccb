/*
 * Holds the package list that Gson parses from a JSON stream and derives the newest package's name
 * and number from it; newInstance is the only way to build one.
 */
package com.bratevia.updater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PackagesDB {
    private String type;
    private int count;
    private List<String> packages;
    private PackagesDB() {

    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    /**
     * Relies on count matching the list size and on the last entry being the highest; a count of 0
     * throws.
     */
    public String getHighestPackageName() {
        return packages.get(count - 1);
    }
    public int getHighestPackageNumber() {
        String name = getHighestPackageName();
        // For pack_7_pro.zip the parts are pack, 7 and pro.zip, so the result is 7.
        String split[] = name.split("_");
        String numberString = split[1];
        return Integer.parseInt(numberString);
    }

    public static PackagesDB newInstance(final InputStream is) {
        Gson gson = new GsonBuilder().create();
        // Gson fills the private fields by name; the reader is not closed here, so the caller owns
        // the stream.
        return gson.fromJson(new InputStreamReader(is), PackagesDB.class);
    }
}
