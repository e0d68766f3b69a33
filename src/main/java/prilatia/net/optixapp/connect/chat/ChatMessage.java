/*
 * Holds one chat message and moves it between four forms: Gson JSON through the @Expose fields, a
 * database row read from a Cursor or written by toPair, an Android Parcel, and a local draft from
 * createLocalMessage. A draft starts with NO_ID as its server id and as its row id, and with
 * STATUS_NOT_SYNCED as its status; setMessageId records the row id once it is stored. The Cursor
 * reader and toPair share the same column names, and the Parcel reader and writer must keep the
 * same field order.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.utilities.AppUtil;

public class ChatMessage implements Parcelable {

	/**
	 * Status of a message the server has not yet confirmed; createLocalMessage sets it.
	 */
	public static final int STATUS_NOT_SYNCED = Integer.MIN_VALUE;
	public static final int NO_ID = Integer.MIN_VALUE;

	/**
	 * Gson maps the JSON key message_id to this server id; a local draft holds NO_ID here.
	 */
	@Expose
	@SerializedName("message_id")
	private int messageServerId;
	@Expose
	private int fromUserId;
	@Expose
	private int toUserId;
	@Expose
	private String message;
	@Expose
	private int status;
	/**
	 * Read from the JSON key created; createLocalMessage fills it with whole seconds since the
	 * epoch, and getCreatedAtFormatted hands this value on as it is.
	 */
	@Expose
	@SerializedName("created")
	private int createdAt;
	@Expose
	private String senderName;
	@Expose
	private String receiverName;
	@Expose
	private String senderTitle;
	@Expose
	private int localTimestamp;
	// Local database row id; NO_ID until the message has been persisted
	private long messageId = NO_ID;

	/**
	 * Left out of toPair and the Cursor constructor, so a message read back from the database has
	 * a null image; only setImage and the Parcel carry it.
	 */
	private String image;

	/**
	 * Used only by createLocalMessage, so sender name, receiver name and sender title stay null
	 * and localTimestamp stays 0.
	 */
	private ChatMessage(int messageServerId, int fromUserId, int toUserId, String message, int status, int createdAt) {
		this.messageServerId = messageServerId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.message = message;
		this.status = status;
		this.createdAt = createdAt;
	}

	public ChatMessage(int messageServerId, int fromUserId, int toUserId,
					   String message, int status, int createdAt,
					   String senderName, String receiverName, String senderTitle, int localTimestamp) {
		this.messageServerId = messageServerId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.message = message;
		this.status = status;
		this.createdAt = createdAt;
		this.senderName = senderName;
		this.receiverName = receiverName;
		this.senderTitle = senderTitle;
		this.localTimestamp = localTimestamp;
	}

	/**
	 * Reads the columns toPair writes, plus _id into messageId; image stays null. Every named
	 * column must be in the cursor's projection, and the cursor must already be positioned on a
	 * row.
	 */
	public ChatMessage(Cursor c) {
		messageId = c.getLong(c.getColumnIndex("_id"));
		messageServerId = c.getInt(c.getColumnIndex("message_server_id"));
		fromUserId = c.getInt(c.getColumnIndex("from_user_id"));
		toUserId = c.getInt(c.getColumnIndex("to_user_id"));
		message = c.getString(c.getColumnIndex("message"));
		status = c.getInt(c.getColumnIndex("status"));
		createdAt = c.getInt(c.getColumnIndex("created"));
		senderName = c.getString(c.getColumnIndex("sender_name"));
		receiverName = c.getString(c.getColumnIndex("receiver_name"));
		senderTitle = c.getString(c.getColumnIndex("sender_title"));
		localTimestamp = c.getInt(c.getColumnIndex("local_timestamp"));
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * without the other shifts every later value.
	 */
	protected ChatMessage(Parcel in) {
		messageId = in.readLong();
		messageServerId = in.readInt();
		fromUserId = in.readInt();
		toUserId = in.readInt();
		message = in.readString();
		status = in.readInt();
		createdAt = in.readInt();
		senderName = in.readString();
		receiverName = in.readString();
		senderTitle = in.readString();
		localTimestamp = in.readInt();
		image = in.readString();
	}

	/**
	 * Builds the column map used to store this message; image is not part of it.
	 */
	public ContentValues toPair() {
		ContentValues cv = new ContentValues();
		// An unsaved message carries no _id, so the insert leaves that column
		// to the database.
		if (messageId != NO_ID) {
			cv.put("_id", messageId);
		}
		cv.put("message_server_id", messageServerId);
		cv.put("from_user_id", fromUserId);
		cv.put("to_user_id", toUserId);
		cv.put("message", message);
		cv.put("status", status);
		cv.put("created", createdAt);
		cv.put("sender_name", senderName);
		cv.put("receiver_name", receiverName);
		cv.put("sender_title", senderTitle);
		cv.put("local_timestamp", localTimestamp);
		return cv;
	}

	/**
	 * The returned object contains enough information to be persisted but doesn't actually
	 * match how it will be after the server responds.
	 */
	public static ChatMessage createLocalMessage(int fromUserId, int toUserId, String message) {
		// createdAt is whole seconds, for example 1,700,000,123,456 ms divided by 1000 gives
		// 1,700,000,123, which fits in an int; the server id is NO_ID and the status
		// STATUS_NOT_SYNCED.
		return new ChatMessage(NO_ID, fromUserId, toUserId, message, STATUS_NOT_SYNCED, (int) (System.currentTimeMillis() / 1000));
	}

	public String getCreatedAtFormatted(Context context) {
		return AppUtil.dateStringMMMD(context, createdAt);
	}

	public long getMessageId() {
		return messageId;
	}

	public int getMessageServerId() {
		return messageServerId;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public int getToUserId() {
		return toUserId;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getSenderTitle() {
		return senderTitle;
	}

	public int getLocalTimestamp() {
		return localTimestamp;
	}

	public void setImage(String image){
		this.image = image;
	}

	/**
	 * Called once the row is stored, so later toPair calls include this _id.
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(messageId);
		dest.writeInt(messageServerId);
		dest.writeInt(fromUserId);
		dest.writeInt(toUserId);
		dest.writeString(message);
		dest.writeInt(status);
		dest.writeInt(createdAt);
		dest.writeString(senderName);
		dest.writeString(receiverName);
		dest.writeString(senderTitle);
		dest.writeInt(localTimestamp);
		dest.writeString(image);
	}

	/**
	 * Android uses this to rebuild messages from a Parcel, going through the Parcel constructor.
	 */
	public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			return new ChatMessage(in);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};

	@Override
	public String toString() {
		// Leaves out ids, status and timestamps, so two distinct messages can print the same.
		return "ChatMessage{" +
				"fromUserId=" + fromUserId +
				", toUserId=" + toUserId +
				", message='" + message + '\'' +
				", senderName='" + senderName + '\'' +
				", receiverName='" + receiverName + '\'' +
				'}';
	}
}
