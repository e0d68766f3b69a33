/*
 * Holds a summary of one chat conversation and converts it in three ways. The Cursor constructor
 * and toPairs read and write the same database column names, writeToParcel and the Parcel
 * constructor move the fields in one fixed order, and @Expose marks the fields meant for Gson.
 * image and chatPersonUserId are not final; the six-argument constructor leaves them null and 0
 * until their setters are called.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ChatConversation implements Parcelable {
    @Expose private final String name;
    @Expose private final String lastMessage;
    @Expose private final int created;
    @Expose private final int unreadMessagesCount;
    @Expose private final int fromUserId;
    private String image;
    private int chatPersonUserId;
    @SuppressWarnings("unused")
    @Expose private final int localTimestamp;

    public ChatConversation(String name, String lastMessage, int created, int unreadMessagesCount,
                            int fromUserId, int localTimestamp) {
        this.name = name;
        this.lastMessage = lastMessage;
        this.created = created;
        this.unreadMessagesCount = unreadMessagesCount;
        this.fromUserId = fromUserId;
        this.localTimestamp = localTimestamp;
    }

    public ChatConversation(Cursor cursor) {
        // The cursor must be positioned on a row that has every one of these columns, because
        // getColumnIndex returns -1 for a missing column and reading index -1 fails.
        name = cursor.getString(cursor.getColumnIndex("from_user_name"));
        lastMessage = cursor.getString(cursor.getColumnIndex("last_message"));
        created = cursor.getInt(cursor.getColumnIndex("created_at"));
        unreadMessagesCount = cursor.getInt(cursor.getColumnIndex("unread_message_count"));
        fromUserId = cursor.getInt(cursor.getColumnIndex("from_user_id"));
        image = cursor.getString(cursor.getColumnIndex("image"));
        chatPersonUserId = cursor.getInt(cursor.getColumnIndex("chat_person_user_id"));
        localTimestamp = cursor.getInt(cursor.getColumnIndex("local_timestamp"));
    }

    /**
     * The keys mirror the Cursor constructor's columns, so a row written from these values reads
     * back into an equal object; a null image is stored as null.
     */
    public ContentValues toPairs() {
        ContentValues cv = new ContentValues();
        cv.put("from_user_name", name);
        cv.put("last_message", lastMessage);
        cv.put("created_at", created);
        cv.put("unread_message_count", unreadMessagesCount);
        cv.put("from_user_id", fromUserId);
        cv.put("image", image);
        cv.put("chat_person_user_id", chatPersonUserId);
        cv.put("local_timestamp", localTimestamp);
        return cv;
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added to one method must be added
     * at the same position in the other.
     */
    protected ChatConversation(Parcel in) {
        name = in.readString();
        lastMessage = in.readString();
        created = in.readInt();
        unreadMessagesCount = in.readInt();
        fromUserId = in.readInt();
        image = in.readString();
        chatPersonUserId = in.readInt();
        localTimestamp = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(lastMessage);
        dest.writeInt(created);
        dest.writeInt(unreadMessagesCount);
        dest.writeInt(fromUserId);
        dest.writeString(image);
        dest.writeInt(chatPersonUserId);
        dest.writeInt(localTimestamp);
    }

    /**
     * Android uses CREATOR to rebuild parcelled instances, singly through createFromParcel or as
     * arrays through newArray.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ChatConversation> CREATOR = new Parcelable.Creator<ChatConversation>() {
        @Override
        public ChatConversation createFromParcel(Parcel in) {
            return new ChatConversation(in);
        }

        @Override
        public ChatConversation[] newArray(int size) {
            return new ChatConversation[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getCreated() {
        return created;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getLocalTimestamp() {
        return localTimestamp;
    }

    public String getImage() {
        return image;
    }

    public int getChatPersonUserId() {
        return chatPersonUserId;
    }

    public void setChatPersonUserId(int chatPersonUserId) {
        this.chatPersonUserId = chatPersonUserId;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
