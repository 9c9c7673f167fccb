/*
 * Map from string keys to Integer arrays, parsed from the samples.json asset.
 */
package com.bratevia.datalayer;

import java.util.HashMap;

@SuppressWarnings("serial")
public class SamplesIdentity extends HashMap<String, Integer[]> {
    public SamplesIdentity() {
        super();
    }
}
