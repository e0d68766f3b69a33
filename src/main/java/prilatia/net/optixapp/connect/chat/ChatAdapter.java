/*
 * Turns ChatMessage objects into RecyclerView rows: chat bubbles, plus a date section row wherever
 * a message falls on a different calendar day from the one before it. The flat items list holds
 * ChatItem entries, each carrying either a ChatMessage or a section label String along with its
 * view type. setMessages rebuilds the list and addMessage appends to it; both go through
 * addChatItem, which compares the day identifiers of consecutive messages. The view type picks the
 * layout: messages sent by me use the right bubble, others the left bubble.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;

final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final User me;
    private final List<ChatItem> items;

    /**
     * me decides each bubble's side, by comparing its userId with the message's sender id.
     */
    ChatAdapter(Context context, User me) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.me = me;
        items = new ArrayList<>();
    }

    /**
     * Replaces the shown items with the given messages, inserting a day section
     * before each message that starts a new day.
     */
    void setMessages(List<ChatMessage> list) {
        // The old size and the last old message are read before clearing, because the notification
        // choice below depends on them.
        int currentItemCount = getItemCount();
        ChatMessage lastMessage = findLastChatMessageInItems();
        items.clear();
        // After the clear, items is empty, so addChatItem always puts a section before the first
        // new message, even when it shares a day with the old last message.
        for (ChatMessage msg : list) {
            addChatItem(lastMessage, msg);
            lastMessage = msg;
        }
        // When a non-empty list grows, only the tail is announced as inserted. For example, 5 rows
        // before and 8 after gives notifyItemRangeInserted(5, 3), and the first five rows are not
        // rebound; any other case refreshes everything.
        if (currentItemCount > 0 && getItemCount() > currentItemCount) {
            notifyItemRangeInserted(currentItemCount, getItemCount() - currentItemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a chat message to the list of items, unless it is the same message as the last one shown.
     *
     * @param chatMessage The ChatMessage that was sent in this chat
     */
    void addMessage(ChatMessage chatMessage) {
        ChatMessage lastMessage = findLastChatMessageInItems();
        // Only the most recent message is compared by id, so a repeat of an earlier message is
        // added again.
        if (lastMessage == null || lastMessage.getMessageId() != chatMessage.getMessageId()) {
            int oldSize = items.size();
            addChatItem(lastMessage, chatMessage);
            // addChatItem may add one row or two (a section plus the message), so the range comes
            // from the size difference, e.g. 10 to 12 when a new day starts.
            notifyItemRangeInserted(oldSize, items.size() - oldSize);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case ChatItem.VIEW_TYPE_ME:
                view = inflater.inflate(R.layout.include_chat_bubble_right, viewGroup, false);
                break;
            case ChatItem.VIEW_TYPE_PERSON:
                view = inflater.inflate(R.layout.include_chat_bubble_left, viewGroup, false);
                break;
            case ChatItem.VIEW_TYPE_SECTION:
                view = inflater.inflate(R.layout.include_chat_section_item, viewGroup, false);
                break;
            default:
                // Any view type other than the three ChatItem constants throws.
                throw new IllegalStateException("Unknown view type - " + viewType);
        }
        return new ChatViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = items.get(position);
        return item.type;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder viewHolder, int i) {
        ChatItem chatItem = items.get(i);
        // The cast depends on the item's type matching its payload: a String for a section and a
        // ChatMessage otherwise.
        if (ChatItem.VIEW_TYPE_SECTION == chatItem.type) {
            viewHolder.messageTextView.setText((String) items.get(i).payload);
        } else {
            ChatMessage chatMsg = (ChatMessage) chatItem.payload;
            viewHolder.messageTextView.setText(chatMsg.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void addChatItem(@Nullable ChatMessage lastMessage, ChatMessage newMessage) {
        // -1 never equals a real identifier, so a missing previous message always starts a new
        // section.
        int lastDayIdentifier = lastMessage == null ? -1 : getDayIdentifier(lastMessage.getCreatedAt());
        int newDayIdentifier = getDayIdentifier(newMessage.getCreatedAt());
        if (lastDayIdentifier != newDayIdentifier || items.isEmpty()) {
            items.add(new ChatItem(
                    AppUtil.dateStringEEEMMMd(context, newMessage.getCreatedAt()),
                    ChatItem.VIEW_TYPE_SECTION));
        }
        items.add(new ChatItem(newMessage, me));
    }

    @Nullable
    private ChatMessage findLastChatMessageInItems() {
        if (!items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Object payload = items.get(i).payload;
                if (payload instanceof ChatMessage) {
                    return (ChatMessage) payload;
                }
            }
        }
        return null;
    }

    /**
     * Returns an identifier for the day of the given time.
     *
     * @return calendar.get(YEAR)*1000+calendar.get(DAY_OF_YEAR)
     */
    private int getDayIdentifier(int time) {
        // Day 45 of year Y gives Y*1000+45. Because DAY_OF_YEAR is at most 366, two different days
        // never share an identifier.
        Calendar c = AppUtil.getCalendarInstance(context, time, 0);
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_YEAR);
        return year * 1000 + day;
    }

    static final class ChatItem {

        /**
         * View types returned by getItemViewType, which select the layout in onCreateViewHolder.
         */
        static final int VIEW_TYPE_ME = 1;
        static final int VIEW_TYPE_PERSON = 2;
        static final int VIEW_TYPE_SECTION = 3;

        /**
         * Holds either a ChatMessage or the formatted day label of a section row.
         */
        final Object payload;
        final int type;

        ChatItem(Object payload, int type) {
            this.payload = payload;
            this.type = type;
        }

        ChatItem(ChatMessage message, User me) {
            this.payload = message;
            this.type = me.userId == message.getFromUserId() ?
                    VIEW_TYPE_ME : VIEW_TYPE_PERSON;
        }
    }

    static final class ChatViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the message text in a bubble row, or the day label in a section row.
         */
        TextView messageTextView;

        ChatViewHolder(View view) {
            super(view);
            messageTextView = (TextView) view.findViewById(R.id.textView);
        }
    }
}
