/*
 * Screen for a one-to-one chat with another member. The starter intents carry the member's user
 * ID, name and image. onCreate hands those extras, or the saved bundle after recreation, to the
 * view model, which keeps that state and the message data. The view model is attached in onResume
 * and detached in onPause, and while attached it calls showPersonName, showMessages and
 * addNewMessage. The list follows new messages only when the user was already looking at the last
 * one.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.connect.di.ConnectInjector;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.CircleImageView;

public class ChatActivity extends GenericActivity implements ChatLifecycle.View {

    public static final String EXTRA_MEMBER_USER_ID = "extra:member_user_id";
    public static final String EXTRA_MEMBER_NAME = "extra:member_name";
    public static final String EXTRA_MEMBER_IMAGE = "extra:member_image";

    @Inject
    ChatActivityViewModel viewModel;

    private ChatAdapter chatAdapter;
    private RecyclerView recyclerView;
    private EditText formEditText;
    private TextView nameTextView;
    private CircleImageView imageView;

    /**
     * Reads the three extras from the conversation so that both starters build the same bundle.
     */
    public static Intent getStartingIntent(Context context, ChatConversation conversation) {
        return getStartingIntent(context,
                conversation.getChatPersonUserId(), conversation.getName(), conversation.getImage()
        );
    }

    /**
     * A chat must start through one of these methods. The view model rejects a missing bundle, and
     * also a bundle without the user ID or name.
     */
    public static Intent getStartingIntent(Context context, int memberUserId, String personName, String personImage) {
        Intent intent = new Intent(context, ChatActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MEMBER_USER_ID, memberUserId);
        bundle.putString(EXTRA_MEMBER_NAME, personName);
        bundle.putString(EXTRA_MEMBER_IMAGE, personImage);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        ConnectInjector.inject(this);

        setContentView(R.layout.activity_chat);
        setupToolbar();

        imageView = (CircleImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);

        // A first launch reads the intent extras. A recreated activity reads the saved bundle,
        // which storeState fills using the same keys.
        if (savedInstanceState == null) {
            viewModel.restoreState(getIntent().getExtras());
        }
        else {
            viewModel.restoreState(savedInstanceState);
        }

        chatAdapter = new ChatAdapter(this, APIAuthService.getAuthenticatedUser(this));
        setupRecyclerView(chatAdapter);
        setupFormLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching starts the first load and the periodic refresh. It throws if restoreState has
        // not supplied a user ID and name.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching cancels the view model's subscriptions and clears its view reference.
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys the starter intents use, so restoreState reads either source the
        // same way.
        viewModel.storeState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    // region Helpers
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupRecyclerView(RecyclerView.Adapter adapter) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short thread anchored to the bottom of the screen.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void setupFormLayout() {
        formEditText = (EditText) findViewById(R.id.formEditText);
        formEditText.requestFocus();

        ImageButton button = (ImageButton) findViewById(R.id.sendButton);
        OptixViewUtils.tintDrawable(button.getDrawable(), ContextCompat.getColor(this, R.color.black_secondary));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = formEditText.getText().toString();
                        viewModel.sendMessage(message);
                        // The field is cleared whatever the view model does with the text. The
                        // view model drops blank or whitespace-only text without sending it.
                        formEditText.setText("");
                        analytics().trackEvent("send_message");
                    }
                });
    }
    // endregion

    @Override
    public void showPersonName(String personName, String imageUrl) {
        assert getSupportActionBar() != null;
        nameTextView.setText(personName);

        // If there is no image URL, or the URL points at the default blue avatar, a bitmap of the
        // person's initials is shown instead of loading an image.
        if (AppUtil.isNull(imageUrl) || imageUrl.contains("sd_avatar_blue.png")) {
            String initials = "";

            if (personName.length() > 0) {
                // Splitting on runs of whitespace yields at most two initials. "Jane Smith" gives
                // "JS". " Jane" splits into an empty first word and "Jane", so only "J" is kept.
                String[] words = personName.split("\\s+");

                if (words.length > 0 && words[0].length() > 0) {
                    initials += words[0].charAt(0);
                }

                if (words.length > 1 && words[1].length() > 0) {
                    initials += words[1].charAt(0);
                }
            }

            final Bitmap bitmap = InitialAvatarImage.getBitmapFromInitial(this,
                    initials, AppUtil.dpToPixel(40.0f),
                    14, R.color.white, R.color.black_secondary_solid);

            imageView.setImageBitmap(bitmap);
        }
        else {
            AppUtil.loadImage(this, imageView, imageUrl, R.drawable.sd_avatar_blue, null);
        }
    }

    @Override
    public void addNewMessage(ChatMessage chatMessage) {
        // The last index is read before the adapter changes, so scrollToLastMessage can tell
        // whether the user was at the bottom.
        int lastItemPositionBeforeInsertion = getLastItemPosition();
        chatAdapter.addMessage(chatMessage);
        scrollToLastMessage(lastItemPositionBeforeInsertion);
    }

    @Override
    public void showMessages(List<ChatMessage> messages) {
        int lastItemPositionBeforeInsertion = getLastItemPosition();
        chatAdapter.setMessages(messages);
        scrollToLastMessage(lastItemPositionBeforeInsertion);
    }

    private int getLastItemPosition() {
        return recyclerView.getAdapter().getItemCount() - 1;
    }

    /**
     * Scrolls to the new last item only when the old last item was fully visible. With 5 messages,
     * lastItemPosition is 4: if item 4 is fully visible, adding one scrolls to index 5, but if the
     * user scrolled up to item 2, the list stays put. An empty list gives -1, which matches
     * RecyclerView's NO_POSITION when nothing is visible, so the first load scrolls to the end.
     */
    private void scrollToLastMessage(int lastItemPosition) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (lastVisible == lastItemPosition) {
            int positionToScroll = chatAdapter.getItemCount() - 1;
            layoutManager.scrollToPositionWithOffset(positionToScroll, 0);
        }
    }
}
