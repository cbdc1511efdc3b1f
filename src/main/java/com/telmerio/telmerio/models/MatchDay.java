/*
 * A match date with its fixtures: getDate parses matchDate once as local midnight and caches it,
 * and getMonth and getYear read from that cached Calendar.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MatchDay {

    @SerializedName("comment")
    public String comment;

    @SerializedName("status")
    public int status;

    @SerializedName("matchdate")
    public String matchDate;

    @SerializedName("fixtures")
    public List<Fixture> fixtures;

    private Calendar date;

    public Calendar getDate() {
        if (date == null) {
            try {
                date = Calendar.getInstance();
                date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(matchDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Calendar.MONTH is zero-based, so January gives 0 and December gives 11.
     */
    public int getMonth() {
        return getDate().get(Calendar.MONTH);
    }

    public int getYear() {
        return getDate().get(Calendar.YEAR);
    }
}
