/*
 * Turns one venue location JSON object into a VenueLocation in two passes. A fresh Gson is built
 * without this deserializer registered, so the call cannot recurse back here, and it fills every
 * @Expose field using lower_case_with_underscores names. operationHours has no @Expose and is
 * skipped by that pass. The "hours" array is then walked by hand: each entry becomes an
 * OperationHour with open and close times as minutes from midnight, and the map keyed by weekday
 * is stored on the object before it is returned.
 */
package prilatia.net.optixapp.venue.venueLocation;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import prilatia.net.optixapp.dataModels.OperationHour;

public class OperationHourDeserializer implements JsonDeserializer<VenueLocation> {

    @Override
    public VenueLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();

        // parse venue location excluding the operation hours
        VenueLocation venueLocation = gson.fromJson(json, VenueLocation.class);

        // parse operation hours
        Map<Integer, OperationHour> operationHours = new HashMap<>();
        // The "hours" key must be present, and an empty array is rejected outright, so every
        // location returned here has at least one hours entry.
        final JsonArray jHoursArray = jsonObject.get("hours").getAsJsonArray();
        if (jHoursArray.size() == 0)
            throw new JsonParseException(String.format(Locale.getDefault(), "Location %s does not have any opening hours.", String.valueOf(venueLocation.locationId)));
        for (int i = 0; i < jHoursArray.size(); i++) {
            JsonObject jHoursItem = jHoursArray.get(i).getAsJsonObject();

            // read weekday, day, openTime, closeTime
            int weekday = jHoursItem.get("weekday").getAsInt() + 1;
            if (weekday == 8) weekday = 1;

            String dayName = jHoursItem.get("day").getAsString();

            // Any open value other than 1 marks the day closed, but well-formed times are still
            // converted below.
            boolean isClose = jHoursItem.get("open").getAsInt() != 1;
            // Times are expected as "h:mm AM" or "h:mm PM"; anything that does not split into
            // exactly two parts with an AM or PM suffix leaves both minutes at -1 and forces the
            // day closed.
            String[] openTime = jHoursItem.get("open_time").getAsString().split(" ");
            String[] closeTime = jHoursItem.get("close_time").getAsString().split(" ");

            int openTimeMinute = -1;
            int closeTimeMinute = -1;

            if (openTime.length == 2 && closeTime.length == 2) {
                if ((openTime[1].compareTo("AM") == 0 || openTime[1].compareTo("PM") == 0)
                        && (closeTime[1].compareTo("AM") == 0 || closeTime[1].compareTo("PM") == 0)) {

                    // parse time minutes from daytime
                    String[] openTimeHHMM = openTime[0].split(":");
                    String[] closeTimeHHMM = closeTime[0].split(":");

                    // Twelve-hour to minutes: "12:30 AM" is 30, "9:15 AM" is 9*60+15 = 555, "12:45
                    // PM" is 12*60+45 = 765, and "3:30 PM" is (3+12)*60+30 = 930.
                    if (openTime[1].compareTo("AM") == 0) {
                        if (openTimeHHMM[0].compareTo("12") == 0) {
                            openTimeMinute = Integer.parseInt(openTimeHHMM[1]);
                        } else
                            openTimeMinute = Integer.parseInt(openTimeHHMM[0]) * 60 + Integer.parseInt(openTimeHHMM[1]);
                    } else if (openTime[1].compareTo("PM") == 0) {
                        if (openTimeHHMM[0].compareTo("12") == 0) {
                            openTimeMinute = Integer.parseInt(openTimeHHMM[0]) * 60 + Integer.parseInt(openTimeHHMM[1]);
                        } else
                            openTimeMinute = (Integer.parseInt(openTimeHHMM[0]) + 12) * 60 + Integer.parseInt(openTimeHHMM[1]);
                    } else {
                        isClose = true;
                    }

                    // Close times follow the same rules, except that "12:00 AM" becomes 1440
                    // rather than 0, so a day open until midnight still ends after it starts;
                    // "12:30 AM" stays 30.
                    if (closeTime[1].compareTo("AM") == 0) {
                        if (closeTimeHHMM[0].compareTo("12") == 0) {
                            if (Integer.parseInt(closeTimeHHMM[1]) == 0)
                                closeTimeMinute = 1440; // minutes in 24 hours
                            else
                                closeTimeMinute = Integer.parseInt(closeTimeHHMM[1]);
                        } else
                            closeTimeMinute = Integer.parseInt(closeTimeHHMM[0]) * 60 + Integer.parseInt(closeTimeHHMM[1]);
                    } else if (closeTime[1].compareTo("PM") == 0) {
                        if (closeTimeHHMM[0].compareTo("12") == 0) {
                            if (Integer.parseInt(closeTimeHHMM[1]) == 0)
                                closeTimeMinute = Integer.parseInt(closeTimeHHMM[0]) * 60; // noon
                            else
                                closeTimeMinute = Integer.parseInt(closeTimeHHMM[0]) * 60 + Integer.parseInt(closeTimeHHMM[1]);
                        } else
                            closeTimeMinute = (Integer.parseInt(closeTimeHHMM[0]) + 12) * 60 + Integer.parseInt(closeTimeHHMM[1]);
                    } else {
                        isClose = true;
                    }
                } else {
                    isClose = true;
                }
            } else {
                isClose = true;
            }

            OperationHour opHour = new OperationHour(weekday, dayName, isClose, openTimeMinute, closeTimeMinute);
            Integer key = Integer.valueOf(weekday);
            // Entries that share a weekday overwrite each other, so the last one in the array
            // wins.
            operationHours.put(key, opHour);
        }
        venueLocation.operationHours = operationHours;
        return venueLocation;
    }
}
