package prilatia.net.optixapp.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.JobTest;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.adapters.MultiOptionItem;
import prilatia.net.optixapp.adapters.OptionItem;
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.connect.directory.DirectoryActivity;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.teams.ui.FlexSearchActivity;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/** Community and people: teams, directories, chat, profiles. */
public class PeopleTest extends JobTest {

    /** The conversations list, a chat with the host; a message sent is listed, on the server too. */
    @Test
    public void sendAMessageInAChat() {
        member("member@example.com");
        ActivityController<? extends Activity> conversations = open(new Intent(app, ConversationsActivity.class));
        RecyclerView list = conversations.get().findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("Hi Mia, your locker key is at the front desk."));
        assertTrue(texts(list).contains("Ana Costa"));
        assertTrue("sent yesterday", texts(list).contains(app.getString(R.string.timeYesterday)));
        list.getChildAt(0).performClick();
        Intent chatIntent = nextStarted();

        ActivityController<? extends Activity> chat = open(chatIntent);
        RecyclerView messages = chat.get().findViewById(R.id.recyclerView);
        waitUntil(() -> texts(messages).contains("Hi Mia, your locker key is at the front desk."));
        ((EditText) chat.get().findViewById(R.id.formEditText)).setText("Thanks, I'll pick it up.");
        chat.get().findViewById(R.id.sendButton).performClick();
        waitUntil(() -> texts(messages).contains("Thanks, I'll pick it up."));

        // the host's conversations, from the server, have it
        signIn("host@example.com", "hostpass");
        RecyclerView hosts = open(new Intent(app, ConversationsActivity.class)).get().findViewById(R.id.recyclerView);
        waitUntil(() -> row(hosts, "Mia Stone", "Thanks, I'll pick it up.") != null);
    }

    /**
     * A new chat: the member picker leaves me out; the picked member's chat opens, a blank message
     * isn't sent and a real one starts the conversation on their side.
     */
    @Test
    public void startANewChatFromThePicker() {
        member("member@example.com");
        ActivityController<? extends Activity> conversations = open(new Intent(app, ConversationsActivity.class));
        conversations.get().findViewById(R.id.fab).performClick();
        Intent pick = nextStarted();
        ActivityController<? extends Activity> picker = open(pick);
        View page = picker.get().getWindow().getDecorView();
        waitUntil(() -> texts(page).contains("Leo Park"));
        RecyclerView members = recycler(page); // the layout's fragment tag gives the list its own id
        assertFalse(texts(members).contains("Mia Stone"));
        for (int i = 0; i < members.getChildCount(); i++) {
            if (texts(members.getChildAt(i)).contains("Leo Park")) {
                members.getChildAt(i).findViewById(R.id.contentLayout).performClick();
            }
        }
        assertTrue(picker.get().isFinishing());
        shadowOf(conversations.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        Intent chatIntent = nextStarted();
        assertEquals(102, chatIntent.getIntExtra(ChatActivity.EXTRA_MEMBER_USER_ID, 0));

        ActivityController<? extends Activity> chat = open(chatIntent);
        RecyclerView messages = chat.get().findViewById(R.id.recyclerView);
        EditText form = chat.get().findViewById(R.id.formEditText);
        form.setText("   ");
        chat.get().findViewById(R.id.sendButton).performClick();
        form.setText("Lunch walk at one?");
        chat.get().findViewById(R.id.sendButton).performClick();
        waitUntil(() -> texts(messages).contains("Lunch walk at one?"));
        assertFalse(texts(messages).contains("   "));

        signIn("leo@example.com", "secret");
        RecyclerView leos = open(new Intent(app, ConversationsActivity.class)).get().findViewById(R.id.recyclerView);
        waitUntil(() -> row(leos, "Mia Stone", "Lunch walk at one?") != null);
    }


    /**
     * A member's profile shows their bio, skills, team and public custom property; its
     * button opens a chat with them.
     */
    @Test
    public void viewAMembersProfile() {
        member("leo@example.com");
        // as OptixNavUtils.Connect.showMemberProfile starts it from the directory
        ActivityController<? extends Activity> profile = open(new Intent(app, UserProfileViewActivity.class).putExtra("Member",
                new Member(201, 101, "Mia", "Stone", "member@example.com", "", null, null, null, "Bright Labs", "Product designer")));
        RecyclerView options = profile.get().findViewById(R.id.options_recycler_view);
        waitUntil(() -> texts(options).contains("Designing calm software."));
        List<String> shown = texts(options);
        assertTrue(shown.toString(), shown.contains("Design") && shown.contains("Research"));
        assertTrue(shown.toString(), shown.contains("Flat white"));
        assertFalse("a private property stays hidden", shown.contains("T-shirt size"));
        assertTrue(shown.contains("Bright Labs"));

        profile.get().findViewById(R.id.start_chat_button).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(101, chat.getIntExtra(ChatActivity.EXTRA_MEMBER_USER_ID, 0));
    }



    /** On my own profile the button opens my profile editor, and my team's row opens the team's page. */
    @Test
    public void myOwnProfileEditsAndLeadsToMyTeam() {
        member("member@example.com");
        ActivityController<? extends Activity> profile = open(new Intent(app, UserProfileViewActivity.class).putExtra("Member",
                new Member(201, 101, "Mia", "Stone", "member@example.com", "", null, null, null, "Bright Labs", "Product designer")));
        profile.get().findViewById(R.id.start_chat_button).performClick();
        assertEquals(MyProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        RecyclerView options = profile.get().findViewById(R.id.options_recycler_view);
        waitUntil(() -> texts(options).contains(app.getString(R.string.user_profile_team_label)));
        clickRow(options, app.getString(R.string.user_profile_team_label));
        Intent team = nextStarted();
        assertEquals(TeamProfileActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(301, team.getIntExtra("team_id", -1));
    }

    /**
     * On my profile the bio is changed through its dialog and a skill is added through the
     * skills search; both are saved (users/update) and a fresh profile screen shows them. A photo
     * from the gallery is uploaded (users/picture/mobile), and the editor opens again showing it.
     */
    @Test
    public void editMyBioSkillsAndPhoto() throws Exception {
        User me = member("member@example.com");
        Intent intent = new Intent(app, MyProfileActivity.class).putExtra("user", me); // as OptixNavUtils.Connect.showMyProfile
        ActivityController<? extends Activity> profile = open(intent);
        RecyclerView options = profile.get().findViewById(R.id.profileOptionsListView);
        waitUntil(() -> texts(options).contains("Designing calm software."));

        clickRow(options, app.getString(R.string.profileOptionDescription));
        typeInDialog(profile, "Designing calm, useful software.");
        waitUntil(() -> texts(options).contains("Designing calm, useful software."));

        clickRow(options, null); // the skills
        Intent search = nextStarted();
        assertEquals(FlexSearchActivity.class.getName(), search.getComponent().getClassName());
        ActivityController<? extends Activity> flex = open(search);
        ((EditText) flex.get().findViewById(R.id.input_new_item_edit_text)).setText("Kot");
        ViewGroup suggestions = flex.get().findViewById(R.id.suggestionflexboxLayout);
        waitUntil(() -> texts(suggestions).contains("Kotlin"));
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            if (texts(suggestions.getChildAt(i)).contains("Kotlin")) {
                suggestions.getChildAt(i).findViewById(R.id.chip_background).performClick();
            }
        }
        flex.get().findViewById(R.id.save_button).performClick();
        assertTrue(flex.get().isFinishing());
        shadowOf(profile.get()).receiveResult(search, Activity.RESULT_OK, shadowOf(flex.get()).getResultIntent());
        waitUntil(() -> texts(options).contains("Kotlin"));

        RecyclerView reloaded = open(intent).get().findViewById(R.id.profileOptionsListView);
        waitUntil(() -> texts(reloaded).contains("Designing calm, useful software."));
        assertTrue(texts(reloaded).containsAll(Arrays.asList("Design", "Research", "Kotlin")));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.get().findViewById(R.id.changeProfileImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // the gallery
        Intent gallery = nextStarted();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> APIAuthService.getAuthenticatedUser(app).imageLgPath.startsWith(BuildConfig.API_URL));
        ImageView shown = open(intent).get().findViewById(R.id.profileCircleImageView);
        // Picasso hands its loaded images over in batches, every 200 ms of the clock
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() != null;
        });
    }

    /** In the skills search, one backspace from the keyboard takes back one letter. */
    @Test
    public void aKeyboardBackspaceInTheSkillsSearchDeletesOneLetter() {
        member("member@example.com");
        Intent search = new Intent(app, FlexSearchActivity.class) // as OptixNavUtils.Misc.openFlexSearch
                .putExtra("current_chips", new ArrayList<>(Arrays.asList("Design")))
                .putExtra("flex_search_type", 1);
        EditText field = open(search).windowFocusChanged(true).get().findViewById(R.id.input_new_item_edit_text);
        field.setText("Kotx");
        field.setSelection(4);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kot", field.getText().toString());
    }

    /** A camera that returns without saving its photo leaves my profile open with the failure message. */
    @Test
    public void aCameraPhotoThatWasNotSavedShowsTheFailure() {
        ActivityController<? extends Activity> profile = open(new Intent(app, MyProfileActivity.class).putExtra("user", member("member@example.com")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.get().findViewById(R.id.changeProfileImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // the camera
        Intent camera = nextStarted();
        for (File file : app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            file.delete();
        }
        shadowOf(profile.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("Failed to retrieve photo", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A public custom property keeps to its length rule: a value that is too long is refused in
     * the dialog, a fitting one is saved and members see it on my profile.
     */
    @Test
    public void aPublicPropertyKeepsToItsLengthAndShowsOnMyProfile() {
        User me = member("member@example.com");
        ActivityController<? extends Activity> profile = open(new Intent(app, MyProfileActivity.class).putExtra("user", me));
        RecyclerView options = profile.get().findViewById(R.id.profileOptionsListView);
        waitUntil(() -> texts(options).contains("Flat white"));
        clickRow(options, "Favourite coffee");
        typeInDialog(profile, "A double shot with oat milk, cinnamon and honey");
        TextInputLayout field = profile.get().getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.textInputLayout);
        assertEquals(app.getString(R.string.TextInputDialog_text_length_error), String.valueOf(field.getError()));
        typeInDialog(profile, "Cortado");
        waitUntil(() -> texts(options).contains("Cortado"));

        member("leo@example.com");
        RecyclerView shown = open(new Intent(app, UserProfileViewActivity.class).putExtra("Member",
                new Member(201, 101, "Mia", "Stone", "member@example.com", "", null, null, null, "Bright Labs", "Product designer")))
                .get().findViewById(R.id.options_recycler_view);
        waitUntil(() -> texts(shown).contains("Cortado"));
    }

    /**
     * Private details list the venue's custom properties; a size is chosen for the T-shirt
     * property (properties/saveValue) and a fresh screen shows it.
     */
    @Test
    public void chooseACustomPropertyValue() {
        member("member@example.com");
        Intent intent = new Intent(app, MyPrivateDetailActivity.class); // as the menu starts it
        ActivityController<? extends Activity> details = open(intent);
        RecyclerView options = details.get().findViewById(R.id.profileOptionsListView);
        waitUntil(() -> texts(options).contains("T-shirt size"));
        assertTrue(texts(options).contains("member@example.com"));

        clickRow(options, "T-shirt size");
        waitUntil(() -> details.get().getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = details.get().getFragmentManager().findFragmentByTag("dialog").getView();
        ListView sizes = dialog.findViewById(R.id.dialogListView);
        sizes.performItemClick(null, 1, 0); // M
        dialog.findViewById(R.id.dialogOKButton).performClick();
        waitUntil(() -> texts(options).contains("M"));

        RecyclerView reloaded = open(intent).get().findViewById(R.id.profileOptionsListView);
        waitUntil(() -> texts(reloaded).contains("T-shirt size"));
        assertTrue(texts(reloaded).contains("M"));
    }


    /**
     * The member directory lists the members shown on it; the skills filter narrows it to
     * those with a chosen skill, and a member opens their profile.
     */
    @Test
    public void filterTheDirectoryBySkill() {
        member("member@example.com");
        ActivityController<? extends Activity> directory = open(new Intent(app, DirectoryActivity.class)); // as OptixNavUtils.Connect.openDirectory
        RecyclerView list = directory.get().findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("Leo Park"));
        assertTrue(texts(list).containsAll(Arrays.asList("Mia Stone", "Ana Costa")));
        assertFalse("not shown on the directory", texts(list).contains("Sam Ortiz"));

        chip(list.getChildAt(0), app.getString(R.string.filter_user_skills_chip)).performClick();
        waitUntil(() -> ((FragmentActivity) directory.get()).getSupportFragmentManager()
                .findFragmentByTag("skills_filter_dialog_fragment") != null);
        View filter = ((FragmentActivity) directory.get()).getSupportFragmentManager()
                .findFragmentByTag("skills_filter_dialog_fragment").getView();
        ((EditText) filter.findViewById(R.id.input_new_item_edit_text)).setText("Kot");
        ViewGroup suggestions = filter.findViewById(R.id.suggestionflexboxLayout);
        waitUntil(() -> texts(suggestions).contains("Kotlin"));
        chip(suggestions, "Kotlin").performClick();
        TextView done = filter.findViewById(R.id.doneButton);
        waitUntil(() -> app.getString(R.string.filter_show_filtered_user, 1).equals(done.getText().toString()));
        done.performClick();
        waitUntil(() -> !texts(list).contains("Mia Stone"));
        assertTrue(texts(list).contains("Leo Park"));
        assertFalse(texts(list).contains("Ana Costa"));

        list.getChildAt(1).findViewById(R.id.contentLayout).performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(102, ((Member) profile.getParcelableExtra("Member")).getUserId());

        // Turned sideways, the directory keeps a single list.
        directory.recreate();
        waitUntil(() -> true);
        assertEquals(1, ((ViewGroup) directory.get().findViewById(R.id.fragment_container)).getChildCount());
    }


    /** The team directory lists the venue's teams; a team opens its profile with its people. */
    @Test
    public void openATeamFromTheTeamDirectory() {
        member("leo@example.com");
        ActivityController<? extends Activity> teams = open(new Intent(app, TeamDirectoryActivity.class)); // as OptixNavUtils.Organizations.showTeamDirectoryList
        RecyclerView list = teams.get().findViewById(R.id.recyclerView);
        waitUntil(() -> texts(list).contains("Bright Labs"));
        list.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(301, intent.getIntExtra("team_id", -1));

        ActivityController<? extends Activity> profile = open(intent);
        waitUntil(() -> "Bright Labs".equals(((TextView) profile.get().findViewById(R.id.teamTitleTextView)).getText().toString()));
        View page = profile.get().getWindow().getDecorView();
        assertTrue(texts(page).containsAll(Arrays.asList("A small studio building mobile apps.", "Design", "Mobile")));
        RecyclerView people = profile.get().findViewById(R.id.peopleRecyclerView);
        assertEquals(2, people.getAdapter().getItemCount());
    }


    /**
     * My teams list the team I administer (a detail closed with no result keeps the list);
     * its detail opens the members, where another member is made an admin and saved
     * (organizations/admins/add); the members reload shows it.
     */
    @Test
    public void makeATeamMemberAnAdmin() {
        member("member@example.com");
        ActivityController<? extends Activity> overview = open(TeamOverviewActivity.getStartingIntent(app));
        waitUntil(() -> teamRow(overview, "Bright Labs") >= 0);
        teamList(overview).performItemClick(null, teamRow(overview, "Bright Labs"), 0);
        Intent detailIntent = nextStarted();
        shadowOf(overview.get()).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        assertTrue(teamRow(overview, "Bright Labs") >= 0);
        ActivityController<? extends Activity> members = open(teamMembers(detailIntent));
        ListView list = members.get().findViewById(R.id.team_add_user_list);
        waitUntil(() -> participant(list, 102) >= 0);
        assertFalse(((Participant) list.getAdapter().getItem(participant(list, 102))).teamAdmin);
        assertFalse("editing members saves, it has no next step", members.get().findViewById(R.id.team_add_user_next_button).isShown());
        list.performItemClick(null, participant(list, 102), 0);
        waitUntil(() -> true);
        Fragment sheet = ((FragmentActivity) members.get()).getSupportFragmentManager().getFragments().get(0);
        ((ListView) sheet.getView().findViewById(R.id.bottom_user_listView)).performItemClick(null, 0, 0); // Make administrator
        members.get().findViewById(R.id.team_add_user_save_button).performClick();
        waitUntil(() -> members.get().isFinishing());

        // a fresh team detail loads the members from the server
        ListView reloaded = open(teamMembers(detailIntent)).get().findViewById(R.id.team_add_user_list);
        waitUntil(() -> participant(reloaded, 102) >= 0);
        assertTrue(((Participant) reloaded.getAdapter().getItem(participant(reloaded, 102))).teamAdmin);

        // the team card's billing street opens the address search with the team's address in its field
        open(detailIntent).get().findViewById(R.id.team_detail_payment_method).performClick();
        Activity card = open(nextStarted()).get();
        TextView street = card.findViewById(R.id.address_street_layout).findViewById(R.id.subtitleTextView);
        waitUntil(() -> "12 Quay Street".equals(street.getText().toString()));
        card.findViewById(R.id.address_street_layout).performClick();
        Activity search = open(nextStarted()).get();
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        assertEquals("12 Quay Street", field.getQuery().toString());
    }


    /**
     * A team needs a name, and a free one (after a taken one Next works again); a named one is
     * created (the venue takes cards, so its payment method comes next), renamed on its detail
     * (organizations/update), and deleted when its creation is backed out of.
     */
    @Test
    public void createRenameAndBackOutOfATeam() {
        User me = member("member@example.com");
        ActivityController<? extends Activity> create = open(new Intent(app, TeamCreateDetailActivity.class).putExtra("user", me));
        EditText name = create.get().findViewById(R.id.team_create_detail_editName);
        name.setText("   ");
        create.get().findViewById(R.id.team_create_detail_next_button).performClick();
        assertEquals("No name given.", ShadowToast.getTextOfLatestToast());
        name.setText("Bright Labs");
        create.get().findViewById(R.id.team_create_detail_next_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Name taken"));
        assertTrue(create.get().findViewById(R.id.team_create_detail_next_button).isEnabled());
        name.setText("Night Owls");
        create.get().findViewById(R.id.team_create_detail_next_button).performClick();
        Intent payment = nextStarted();
        assertEquals(PaymentMethodsActivity.class.getName(), payment.getComponent().getClassName());

        ActivityController<? extends Activity> overview = open(TeamOverviewActivity.getStartingIntent(app));
        waitUntil(() -> teamRow(overview, "Night Owls") >= 0);
        teamList(overview).performItemClick(null, teamRow(overview, "Night Owls"), 0);
        ActivityController<? extends Activity> detail = open(nextStarted());
        detail.get().findViewById(R.id.team_detail_profile).performClick();
        typeInDialog(detail, "Night Owls Studio");
        ActivityController<? extends Activity> renamed = open(TeamOverviewActivity.getStartingIntent(app));
        waitUntil(() -> teamRow(renamed, "Night Owls Studio") >= 0);

        shadowOf(create.get()).receiveResult(payment, Activity.RESULT_CANCELED, null);
        long deleted = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > deleted);
        ActivityController<? extends Activity> after = open(TeamOverviewActivity.getStartingIntent(app));
        waitUntil(() -> teamRow(after, "Bright Labs") >= 0);
        long listed = System.currentTimeMillis() + 1000; // each admin team is added as its own answer comes
        waitUntil(() -> System.currentTimeMillis() > listed);
        assertEquals(-1, teamRow(after, "Night Owls Studio"));
    }

    // ---- helpers

    /** My teams' list, once the teams have come (the screen adds it then). */
    private static ListView teamList(ActivityController<? extends Activity> overview) {
        return overview.get().findViewById(R.id.team_overview_list);
    }

    /** The row of the team with that name on my teams, or -1. */
    private static int teamRow(ActivityController<? extends Activity> overview, String name) {
        ListView list = teamList(overview);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            MainOptionItem item = (MainOptionItem) list.getAdapter().getItem(i);
            if (item.itemType != MainOptionItem.MainOptionItemType.Header && name.equals(item.title)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens a team's detail, waits for its members and opens the members screen from it. */
    private Intent teamMembers(Intent detailIntent) {
        ActivityController<? extends Activity> detail = open(detailIntent);
        ViewGroup people = detail.get().findViewById(R.id.team_detail_user_list).findViewById(R.id.contentLayout);
        waitUntil(() -> people.getChildCount() == 2);
        detail.get().findViewById(R.id.team_detail_user_list).performClick();
        return nextStarted();
    }

    /** The row of the team member with that user id, or -1. */
    private static int participant(ListView list, int userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((Participant) list.getAdapter().getItem(i)).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a list that shows both texts, or null. */
    private static View row(RecyclerView list, String first, String second) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = texts(list.getChildAt(i));
            if (shown.contains(first) && shown.contains(second)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first list under a view. */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable body of the chip with that title among a layout's chips. */
    private static View chip(View chips, String title) {
        ViewGroup group = (ViewGroup) ((chips instanceof ViewGroup && chips.findViewById(R.id.flexboxLayout) != null)
                ? chips.findViewById(R.id.flexboxLayout) : chips);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(title)) {
                return group.getChildAt(i).findViewById(R.id.chip_background);
            }
        }
        throw new AssertionError("no chip " + title + " in " + texts(group));
    }

    /** Clicks the profile row with that title, or the skills row for null. */
    private static void clickRow(RecyclerView list, String title) {
        texts(list);
        ProfileOptionsAdapter adapter = (ProfileOptionsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItemAt(i);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title == null && item instanceof MultiOptionItem) {
                row.findViewById(R.id.flexboxLayout).performClick();
                return;
            } else if (title != null && item instanceof OptionItem && title.equals(((OptionItem) item).title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Types into the text dialog that a screen shows and presses its OK. */
    private static void typeInDialog(ActivityController<? extends Activity> screen, String text) {
        waitUntil(() -> screen.get().getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = screen.get().getFragmentManager().findFragmentByTag("dialog").getView();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText(text);
        dialog.findViewById(R.id.dialogOKButton).performClick();
    }

    /**
     * Signs in as a member who has accepted the current terms (else every screen starts the terms
     * screen first) and loads the venue, without which screens start MainActivity over.
     */
    private User member(String email) {
        User user = signIn(email, "secret");
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, String.valueOf(TermsUpdateActivity.TERMS_VERSION));
        loadVenueInfo();
        return user;
    }

    /** The texts shown under a view; a list is laid out tall enough to show all its rows. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof RecyclerView && view.getHeight() < 20000) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
