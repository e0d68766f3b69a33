/*
 * Empty marker classes that stand for kinds of app events. None of them carries data, so a
 * receiver tells them apart only by type. Three of them also have static factories.
 */
package prilatia.net.optixapp.utilities;

public final class Events {

    private Events() {
    }

    public static class UnverifiedPaymentNotification {
    }

    public static class ImageUploadedEvent {
    }

    public static class FeedCommentEvent {
    }

    public static class InvoiceNotification {
    }

    public static class PlanNotification {
    }

    public static class ChatMessage {
    }

    /**
     * Each factory call returns a new instance; nothing is cached or shared.
     */
    public static ChatMessage chatMessage() {
        return new ChatMessage();
    }

    public static PlanNotification planNotification() {
        return new PlanNotification();
    }

    public static InvoiceNotification invoiceNotification() {
        return new InvoiceNotification();
    }
}
