/*
 * Screen for adding, promoting or removing team members, run either in create mode (TYPE_CREATE,
 * with a Next button) or in edit mode (TYPE_EDIT, with a Save button that starts disabled). State
 * lives in TeamAddUserViewModel, built in onCreate after Dagger injection has supplied
 * teamRepository; the view is attached in onCreate, onResume and onActivityResult and detached in
 * onPause. List taps open either SearchInviteesActivity or an EditUserBottomSheetFragment, whose
 * button choice comes back through onReturnButton. The view model answers through the
 * TeamAddUserLifecycle.View callbacks, and back navigation hands "user" and "saved" to the caller.
 */
package prilatia.net.optixapp.teams.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.SearchInviteesActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.adapters.TeamUserListAdapter;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.EditUserBottomSheetFragment;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class TeamAddUserActivity extends GenericActivity implements TeamAddUserLifecycle.View,
    EditUserBottomSheetFragment.BottomSheetDialogFragmentInterface {

  private TeamAddUserLifecycle.ViewModel viewModel;
  private TeamUserListAdapter adapter;
  private ListView userListView;
  /**
   * Only the button for the current type is looked up; the other stays null, which
   * enableSaveButton checks for.
   */
  Button nextButton;
  Button saveButton;

  @Inject
  TeamRepository teamRepository;

  /**
   * Matched in onActivityResult to recognise the return from SearchInviteesActivity.
   */
  private static final int INVITEES_REQUEST_CODE = 2002;
  /**
   * Passed as the "type" extra and compared against viewModel.getActivityType().
   */
  public static int TYPE_CREATE = 0;
  public static int TYPE_EDIT = 1;

  /**
   * user and teamUsers are left out when null. The team is parceled without its members and
   * memberships lists.
   */
  public static Intent getStartingIntent(Context context, User user,
      @NonNull Organization team,
      ArrayList<User> teamUsers,
      int type) {
    Intent intent = new Intent(context, TeamAddUserActivity.class);
    if (user != null) {
      intent.putExtra("user", user);
    }
    intent.putExtra("team", team);
    if (teamUsers != null) {
      intent.putExtra("members", teamUsers);
    }
    intent.putExtra("type", type);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_team_add_user);
    // Must come before the view model is built, because teamRepository is null until injection
    // runs.
    PrilatiaApplication.appComponent(this).inject(this);

    viewModel = new TeamAddUserViewModel(PrilatiaApplication.instance(this), teamRepository);
    viewModel.onViewAttached(this);
    // getActivityType, used by the toolbar and button setup below, depends on the state read here,
    // so this must run first.
    viewModel.initState(getIntent());

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      if (viewModel.getActivityType() == TYPE_EDIT) {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_dark);
      }
      toolbar.setTitle(R.string.TeamAddUser_toolbar);
    }

    userListView = (ListView) findViewById(R.id.team_add_user_list);
    // Needs userListView assigned on the line above, because the adapter is set on it.
    setParticipantsList();

    userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // View type 2: the cell that opens the invitee search
        if (adapter.getItemViewType(position) == 2) {
          Intent i = new Intent(view.getContext(), SearchInviteesActivity.class);

          i.removeExtra("SELECTED_CONTACTS");

          // New participants are sent as SELECTED_CONTACTS and already-added ones as
          // EXCLUDE_CONTACTS, all typed PRILATIA_CONTACTS.
          ArrayList<ContactItem> newInvitees = new ArrayList<>();
          ArrayList<ContactItem> existingInvitees = new ArrayList<>();
          for (Participant participant : viewModel.getNewParticipants()) {
            ContactItem contactItem = new ContactItem();
            contactItem.emailAddress = participant.email;
            contactItem.lastname = participant.lastname;
            contactItem.firstname = participant.firstname;
            contactItem.imagePath = participant.imagePath;
            contactItem.phoneNumber = participant.phone;
            contactItem.userId = participant.userId;
            contactItem.type = ContactItemType.PRILATIA_CONTACTS;
            newInvitees.add(contactItem);
          }
          for (Participant participant : viewModel.getAddedParticipants()) {
            ContactItem contactItem = new ContactItem();
            contactItem.emailAddress = participant.email;
            contactItem.lastname = participant.lastname;
            contactItem.firstname = participant.firstname;
            contactItem.imagePath = participant.imagePath;
            contactItem.phoneNumber = participant.phone;
            contactItem.userId = participant.userId;
            contactItem.type = ContactItemType.PRILATIA_CONTACTS;
            existingInvitees.add(contactItem);
          }

          // The cast picks the putExtra(String, Parcelable[]) overload, so ContactItem must be
          // Parcelable.
          i.putExtra("SELECTED_CONTACTS",
              (Parcelable[]) newInvitees.toArray(new ContactItem[newInvitees.size()]));

          i.removeExtra("EXCLUDE_CONTACTS");
          i.putExtra("EXCLUDE_CONTACTS",
              (Parcelable[]) existingInvitees.toArray(new ContactItem[existingInvitees.size()]));
          startActivityForResult(i, INVITEES_REQUEST_CODE);

        } else if (adapter.getItemViewType(position) == 1) {
          // View type 1: an added participant that can be edited
          int actualPosition = position - viewModel.getHostParticipants().size();
          Participant participant = viewModel.getAddedParticipants().get(actualPosition);
          String title;
          // The title is first plus last name, the first name alone when the last is missing, or
          // the email when the first is missing; the literal "null" counts as missing. For
          // example, "Ana" with last name "null" gives "Ana".
          if (participant.firstname != null && !participant.firstname.equals("") && !participant.firstname.equals("null")) {
            if (participant.lastname == null || participant.lastname.equals("") || participant.lastname.equals("null")) {
              title = participant.firstname;
            } else {
              title = participant.firstname + " " + participant.lastname;
            }
          } else {
            title = participant.email;
          }

          // Stored so that the later bottom-sheet choice (set admin, revoke admin or delete) acts
          // on this participant.
          viewModel.setSelectedParticipant(participant);
          EditUserBottomSheetFragment editUserBottomSheetFragment =
              EditUserBottomSheetFragment.newInstance(title, participant.teamAdmin,
                  participant.imagePath);
          editUserBottomSheetFragment.show(getSupportFragmentManager(),
              editUserBottomSheetFragment.getTag());
        }
      }
    });

    if (viewModel.getActivityType() == TYPE_CREATE) {
      nextButton = (Button) findViewById(R.id.team_add_user_next_button);
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pushCreateTeamMethodsActivity();
        }
      });
      nextButton.setVisibility(Button.VISIBLE);
    }

    // Save starts grey and disabled until a change calls enableSaveButton; both Next and Save lead
    // to addParticipantsToTeam.
    if (viewModel.getActivityType() == TYPE_EDIT) {
      saveButton = (Button) findViewById(R.id.team_add_user_save_button);
      saveButton.setTextColor(ContextCompat.getColor(TeamAddUserActivity.this, R.color.black_quaternary));
      saveButton.setEnabled(false);
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pushCreateTeamMethodsActivity();
        }
      });
      saveButton.setVisibility(Button.VISIBLE);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reattached on every resume because onPause detaches the view.
    viewModel.onViewAttached(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    viewModel.onViewDetached();
  }

  /**
   * Does nothing in create mode, where saveButton is never assigned.
   */
  public void enableSaveButton() {
    if (saveButton != null) {
      saveButton.setTextColor(ContextCompat.getColor(TeamAddUserActivity.this, R.color.black_secondary));
      saveButton.setEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // onActivityResult runs before onResume, so the view is reattached here before any view-model
    // callback. Save is enabled for every result, including a cancelled one.
    viewModel.onViewAttached(this);
    enableSaveButton();
    if (requestCode == INVITEES_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        viewModel.returnedFromInviteeSelection(data);
        setParticipantsList();
      }
    } else if (requestCode == TeamProfileFormActivity.TEAM_PROFILE_INPUT_ACTIVITY) {
      // Returning from the profile form shows the loader while the team members are fetched again.
      showLoadingScreen();
      viewModel.getTeamMember();
    }
  }

  @Override
  public void onBackPressed() {
    Intent returnIntent = createReturnIntent();

    setResult(Activity.RESULT_OK, returnIntent);

    // When this activity has a parent, the result is also handed to that parent.
    if (getParent() == null) {
      setResult(Activity.RESULT_OK, returnIntent);
    } else {
      getParent().setResult(Activity.RESULT_OK, returnIntent);
    }
    finish();
  }

  private Intent createReturnIntent() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("user", viewModel.getUser());
    returnIntent.putExtra("saved", viewModel.getSaved());
    return returnIntent;
  }

  private void setAdminButtonClicked(boolean setAdmin) {
    enableSaveButton();
    viewModel.setAdmin(setAdmin);
    // Admin changes only redraw the rows, whereas removal rebuilds the adapter through
    // setParticipantsList.
    adapter.notifyDataSetChanged();
  }

  private void removeMemberButtonClicked() {
    enableSaveButton();
    viewModel.removeMemberFromParticipantsList();
    setParticipantsList();
  }

  private void pushCreateTeamMethodsActivity() {
    viewModel.addParticipantsToTeam();
  }

  @Override
  public void moveToNextActivity() {
    // Edit mode leaves through setIntent and then onBackPressed, returning "user" and "saved";
    // create mode hides the loader and opens the profile input page for the team.
    if (viewModel.getActivityType() == TYPE_EDIT) {
      setIntent();
    } else {
      hideLoadingScreen(false);
      OptixNavUtils.Organizations.showProfileInputPage(this, viewModel.getTeam());
    }
  }

  private void setIntent() {
    // Create mode opens TeamOverviewActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears any
    // activities above an existing instance, and passes create=true.
    if (viewModel.getActivityType() == TYPE_CREATE) {
      Intent intent = new Intent(this, TeamOverviewActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("user", viewModel.getUser());
      intent.putExtra("create", true);
      startActivity(intent);
    } else {
      onBackPressed();
    }
  }

  @Override
  public void setParticipantsList() {
    // A new adapter is built each time over the view model's current added and host lists.
    adapter = new TeamUserListAdapter(this, viewModel.getAddedParticipants(), viewModel.getHostParticipants(), true);
    userListView.setAdapter(adapter);
  }

  @Override
  public void onReturnButton(EditUserBottomSheetFragment dialog,
      EditUserBottomSheetFragment.ButtonClicked clicked) {
    // Any other button value is ignored.
    if (clicked == EditUserBottomSheetFragment.ButtonClicked.SetAdminButton) {
      setAdminButtonClicked(true);
    } else if (clicked == EditUserBottomSheetFragment.ButtonClicked.SetRevokeAdminButton) {
      setAdminButtonClicked(false);
    } else if (clicked == EditUserBottomSheetFragment.ButtonClicked.DeleteButton) {
      removeMemberButtonClicked();
    }
  }

  @Override
  public void showRefreshing(boolean refreshing, boolean animation) {
    if (refreshing) {
      showLoadingScreen(animation);
    } else {
      hideLoadingScreen(animation);
    }
  }

  @Override
  public void showError(int code, @NonNull String message, @NonNull String detail) {
    // Only the message and detail are shown, joined by a space; code is not used.
    Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show();
  }

}
