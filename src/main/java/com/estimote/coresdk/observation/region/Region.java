/*
 * Minimal region contract that exposes only an identifier string.
 */
package com.estimote.coresdk.observation.region;

public interface Region {
  String getIdentifier();
}
