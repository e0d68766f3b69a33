// Stands in for the core SDK's kinds of nearable stickers.
package com.estimote.coresdk.cloud.model;

public enum NearableType {
    ALL, DOG, CAR, FRIDGE, BAG, BIKE, CHAIR, BED, DOOR, SHOE, GENERIC, UNKNOWN
}
