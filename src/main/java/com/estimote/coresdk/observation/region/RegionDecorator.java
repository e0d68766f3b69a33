package com.estimote.coresdk.observation.region;

/**
 * Keeps one region's inside state and last sighting time. Entry and exit are each reported once
 * per transition.
 */
public abstract class RegionDecorator {
  private static final int NOT_SEEN = -1;
  private boolean wasInside;

  private long lastSeenTimeMillis = NOT_SEEN;

  public abstract String getRegionIdentifier();

  public boolean markAsSeen(long epochTimeMillis) {
    lastSeenTimeMillis = epochTimeMillis;
    if (!wasInside) {
      wasInside = true;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns region inside status to the moment when last beacon was seen.
   *
   * @return {@code true} if the region is 'inside', {@code false} otherwise
   */
  public boolean isInside(long epochTimeMillis, long regionExitExpiration) {
    // Strictly less than: last seen at 1000 with a 20000 expiration is inside at 20999 and outside
    // at 21000.
    return (lastSeenTimeMillis != NOT_SEEN)
        && ((epochTimeMillis - lastSeenTimeMillis) < regionExitExpiration);
  }

  public boolean didJustExit(long epochTimeMillis, long regionExitExpiration) {
    if (wasInside && !isInside(epochTimeMillis, regionExitExpiration)) {
      // Back to the never-seen state, so the next markAsSeen reports a fresh entry.
      lastSeenTimeMillis = NOT_SEEN;
      wasInside = false;
      return true;
    }
    return false;
  }
}
