/*
 * Gson model pairing a beacon's advertised identifier string with its GoogleType.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class AdvertisedId {


  @SerializedName("id")
  public String id;

  @SerializedName("type")
  public GoogleType type;
}
