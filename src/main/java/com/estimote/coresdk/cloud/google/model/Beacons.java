/*
 * Gson model of a beacon list: each BeaconInfo holds a name, a description, an AdvertisedId and a
 * list of attachments, and each AttachmentInfo pairs a namespaced type string with data kept as a
 * plain, unparsed string.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

public class Beacons {

  @SerializedName("beacons")
  public List<BeaconInfo> beacons;

  public static class BeaconInfo {

    @SerializedName("beaconName")
    public String beaconName;

    @SerializedName("advertisedId")
    public AdvertisedId advertisedId;

    @SerializedName("attachments")
    public List<AttachmentInfo> attachmentInfo;

    @SerializedName("description")
    public String description;

  }

  public static class AttachmentInfo {

    @SerializedName("namespacedType")
    public String namespacedType;

    @SerializedName("data")
    public String data;

  }
}
