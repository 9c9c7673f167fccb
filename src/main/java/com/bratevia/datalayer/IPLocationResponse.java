package com.bratevia.datalayer;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the IP-location answer; only the EU flag is read.
 */
public class IPLocationResponse {
    @SerializedName("is_eu")
    private boolean eu;

    public boolean getEU() {
        return eu;
    }
}
