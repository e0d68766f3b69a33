/*
 * Gson model of an observation report: a list of sightings, each carrying the beacon's
 * AdvertisedId, a millisecond timestamp and telemetry, both kept as strings, plus a single
 * namespacedTypes string.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

public class Observations {


  @SerializedName("observations")
  public List<Observation> observations;

  @SerializedName("namespacedTypes")
  public String namespacedTypes;

  public static class Observation {

    @SerializedName("advertisedId")
    public AdvertisedId advertisedId;

    @SerializedName("timestampMs")
    public String timestampMs;

    @SerializedName("telemetry")
    public String telemetry;

  }

}
