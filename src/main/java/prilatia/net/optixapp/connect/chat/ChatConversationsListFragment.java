package prilatia.net.optixapp.connect.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.connect.di.ConnectInjector;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.BottomSheetDelegate;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.DividerItemDecoration;

/**
 * Lists chat conversations, filterable by name. Item clicks go to the host activity when it
 * implements ConversationClickListener.
 */
public class ChatConversationsListFragment extends Fragment implements ChatConversationsLifecycle.View {

    public interface ConversationClickListener {
        void onChatConversationClicked(ChatConversation chatConversation);
    }

    private RecyclerView recyclerView;
    private ChatConversationsListAdapter adapter;
    private View emptyView;
    private ConversationClickListener clickListener;

    @SuppressWarnings("WeakerAccess")
    @Inject
    ChatConversationsViewModel viewModel;

    public static ChatConversationsListFragment instance() {
        return new ChatConversationsListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener is allowed, and item clicks are then
        // ignored.
        try {
            clickListener = (ConversationClickListener) activity;
        } catch (ClassCastException e) {
            clickListener = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_conversations, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        emptyView = v.findViewById(android.R.id.empty);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model must be injected here, before onResume attaches this view to it.
        ConnectInjector.inject(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.list_divider)));

        // There are some elements of the layout that need adjusting when used within the
        // ActiveBookingActivity
        if (getActivity() instanceof ActiveBookingActivity) {
            BottomSheetDelegate delegate =
                    ((ActiveBookingActivity) getActivity()).getBottomSheetDelegate();
            delegate.setSheetOffsetForScrollableElement(recyclerView);
        }

        adapter = new ChatConversationsListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model holds this view only between onResume and onPause.
        viewModel.onViewAttached(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void showConversations(List<ChatConversation> result) {
        if (result.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setConversations(result);
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position is looked up in the filtered list, which is the list the adapter
                // displays.
                int position = recyclerView.getChildAdapterPosition(v);
                clickListener.onChatConversationClicked(adapter.getItemByPosition(position));
            }
        }
    };

    private static final class ChatConversationsViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView avatarImageView;
        final TextView titleTextView;
        final TextView subtitleTextView;
        final TextView dateTextView;

        ChatConversationsViewHolder(View v) {
            super(v);
            avatarImageView = (CircleImageView) v.findViewById(R.id.avatarImageView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);
            dateTextView = (TextView) v.findViewById(R.id.dateTextView);
        }
    }

    private final class ChatConversationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final LayoutInflater inflater;
        private final List<ChatConversation> conversations;
        private final List<ChatConversation> displayConversations;
        private String query = "";

        ChatConversationsListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            conversations = new ArrayList<>();
            displayConversations = new ArrayList<>();
        }

        void setQueryString(String query) {
            this.query = query;
            displayConversations.clear();
            // An empty query shows every conversation. A non-empty one keeps names that contain
            // the trimmed query, ignoring case, so a whitespace-only query matches all.
            if (TextUtils.isEmpty(query) && "".equals(query.trim())) {
                displayConversations.addAll(conversations);
            } else {
                for (ChatConversation conversation : conversations) {
                    if (conversation.getName().toLowerCase().contains(query.toLowerCase().trim())) {
                        displayConversations.add(conversation);
                    }
                }
            }
            notifyDataSetChanged();
        }

        void setConversations(List<ChatConversation> list) {
            conversations.clear();
            conversations.addAll(list);
            // The current query is reapplied so an active filter survives a reload.
            setQueryString(query);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false);
            RelativeLayout contentContainer = (RelativeLayout)view.findViewById(R.id.contentLayout);

            view.setOnClickListener(itemClickListener);

            // The date view is added in code with R.id.dateTextView before the holder is built,
            // because the holder finds it by that id.
            TextView dateTextView = new TextView(context);
            dateTextView.setId(R.id.dateTextView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            dateTextView.setLayoutParams(layoutParams);
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateTextView.setTextColor(ContextCompat.getColor(context, R.color.black_secondary));

            contentContainer.addView(dateTextView);

            return new ChatConversationsListFragment.ChatConversationsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatConversation conversation = getItemByPosition(position);
            ChatConversationsViewHolder vh = (ChatConversationsViewHolder)holder;
            vh.titleTextView.setText(conversation.getName());
            vh.subtitleTextView.setText(conversation.getLastMessage());
            vh.dateTextView.setText(getCreatedAtFormatted(conversation.getCreated()));

            // Style the title/subtitle/date depending on whether any unread messages exist
            int typeFace;
            int textColor;
            int dateTextColor;
            // Any unread message makes the row bold and puts the date in the primary colour.
            if (conversation.getUnreadMessagesCount() > 0) {
                typeFace = Typeface.BOLD;
                textColor = ContextCompat.getColor(context, R.color.black_primary);
                dateTextColor = ContextCompat.getColor(context, R.color.colorPrimary);
            } else {
                typeFace = Typeface.NORMAL;
                textColor = ContextCompat.getColor(context, R.color.black_secondary);
                dateTextColor = ContextCompat.getColor(context, R.color.black_secondary);
            }
            vh.titleTextView.setTypeface(null, typeFace);
            vh.subtitleTextView.setTypeface(null, typeFace);
            vh.dateTextView.setTypeface(null, typeFace);
            vh.subtitleTextView.setTextColor(textColor);
            vh.dateTextView.setTextColor(dateTextColor);

            // Without an image URL, the blue avatar drawable is set as the background.
            if (!TextUtils.isEmpty(conversation.getImage())) {
                AppUtil.loadImage(context, vh.avatarImageView,
                        conversation.getImage(), R.drawable.sd_avatar_blue, null, null);
            } else {
                vh.avatarImageView.setBackgroundResource(R.drawable.sd_avatar_blue);
            }
        }

        @Override
        public int getItemCount() {
            return displayConversations.size();
        }

        public ChatConversation getItemByPosition(int position) {
            return displayConversations.get(position);
        }

        /**
         * Today shows a time of day, exactly one day ago shows the yesterday string, and anything
         * older shows a date. The today check and both formatted values use the device's default
         * time zone.
         */
        private String getCreatedAtFormatted(int conversationCreatedAt) {
            TimeZone timeZone = TimeZone.getDefault();
            if (AppUtil.isToday(
                    ChatConversationsListFragment.this.getContext(),
                    conversationCreatedAt,
                    timeZone)) {
                return AppUtil.timeString(
                        context,
                        AppUtil.getDayMinutes(
                        ChatConversationsListFragment.this.getContext(),
                        conversationCreatedAt,
                        timeZone));
            } else if (AppUtil.daysSinceToday(
                    ChatConversationsListFragment.this.getContext(),
                    conversationCreatedAt) == -1) {
                return ChatConversationsListFragment.this.getString(R.string.timeYesterday);
            } else {
                return AppUtil.dateStringEEEMMMd(
                        ChatConversationsListFragment.this.getContext(),
                        conversationCreatedAt,
                        timeZone);
            }
        }
    }

    /**
     * The adapter exists only after onActivityCreated, so calling this earlier throws
     * NullPointerException.
     */
    public void filterResultsWithString(String query) {
        adapter.setQueryString(query);
    }
}
