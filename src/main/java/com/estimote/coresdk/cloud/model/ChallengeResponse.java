/*
 * Pairs a beacon's challenge response with a cloud challenge string, both read by Gson from JSON
 * and printed together by toString.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class ChallengeResponse {
    /**
     * Uses the same JSON key, beacon_challenge_response, as BeaconAuthorization.challengeResponse.
     */
    @SerializedName("beacon_challenge_response")
    public final String challengeResponse;

    /**
     * Read from the JSON key cloud_challenge and held as an opaque string.
     */
    @SerializedName("cloud_challenge")
    public final String cloudChallenge;

    public ChallengeResponse(String challengeResponse, String cloudChallenge) {
        this.challengeResponse = challengeResponse;
        this.cloudChallenge = cloudChallenge;
    }

    @Override
    public String toString() {
        return "ChallengeResponse{" +
                "challengeResponse='" + challengeResponse + '\'' +
                ", cloudChallenge='" + cloudChallenge + '\'' +
                '}';
    }
}
