/*
 * Push message that carries the id of the feed post it refers to.
 */
package prilatia.net.optixapp.notifications;

public class FeedPushMessage extends PushMessage {

    int postId = -1;

    FeedPushMessage(
            int venueId,
            String title,
            String body,
            String type,
            String postId) {
        super(venueId,title,body,type);
        // Throws NumberFormatException if postId is null or not numeric.
        this.postId = Integer.parseInt(postId);
    }
}
