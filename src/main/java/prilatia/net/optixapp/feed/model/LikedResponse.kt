package prilatia.net.optixapp.feed.model

/**
 * Payload of feed/like/ and feed/unlike/. The callers only wait for success, so no field is read.
 */
class LikedResponse
