/*
 * Holds three strings that Gson reads from the JSON keys beacon_challenge_response,
 * new_beacon_challenge_response and new_key_encrypted. The constructor sets them once into public
 * final fields, and toString prints all three on one line.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconAuthorization {
    @SerializedName("beacon_challenge_response")
    public final String challengeResponse;

    @SerializedName("new_beacon_challenge_response")
    public final String newChallengeResponse;

    @SerializedName("new_key_encrypted")
    public final String newKeyEncrypted;

    public BeaconAuthorization(String challengeResponse, String newChallengeResponse, String newKeyEncrypted) {
        this.challengeResponse = challengeResponse;
        this.newChallengeResponse = newChallengeResponse;
        this.newKeyEncrypted = newKeyEncrypted;
    }

    @Override
    public String toString() {
        return "BeaconAuthorization{" +
                "challengeResponse='" + challengeResponse + '\'' +
                ", cloudChallenge='" + newChallengeResponse + '\'' +
                ", newKeyEncrypted='" + newKeyEncrypted + '\'' +
                '}';
    }
}
