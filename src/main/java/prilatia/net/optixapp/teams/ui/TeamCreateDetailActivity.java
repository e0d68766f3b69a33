/*
 * Lets the user type a team name, creates the team through a view model, then moves on to the next
 * step. Tapping next, or the keyboard's done action, stores the name in the view model, rejects a
 * blank name and starts createTeam. The view model answers through teamAdded, showError and
 * showRefreshing. teamAdded starts either the payment methods screen or the add user screen for a
 * result, and when either one returns, the created team is deleted and the name field gets the
 * keyboard again.
 */
package prilatia.net.optixapp.teams.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsViewModel;
import prilatia.net.optixapp.teams.TeamRepository;

/**
 * Creates a team from the entered name, then pushes to the payment methods or add user screen.
 */
public class TeamCreateDetailActivity extends GenericActivity implements TeamCreateDetailLifecycle.View {

    /**
     * Request codes for the two follow-up screens. onActivityResult matches on them to tell that
     * the user came back from one of them.
     */
    public static final int CREATE_PAYMENT_METHOD = 495;
    public static final int CREATE_USER_LIST = 496;

    Button                nextButton;
    EditText              editTeamName;
    @Inject
    TeamRepository        teamRepository;
    private TeamCreateDetailLifecycle.ViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create_detail);
        // Injection must run before the view model is built, because the view model takes
        // teamRepository, which is null until injection.
        PrilatiaApplication.appComponent(this).inject(this);

        viewModel = new TeamCreateDetailViewModel(PrilatiaApplication.instance(this), teamRepository);
        viewModel.onViewAttached(this);

        setupDefaultToolbar(getString(R.string.TeamCreateDetail_toolbar));

        editTeamName = (EditText) findViewById(R.id.team_create_detail_editName);
        // The keyboard's done action goes through the next button's click so both paths run the
        // same code. nextButton is assigned further down, but it is read only when the action
        // fires, after onCreate has finished.
        editTeamName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        manuallyOpenKeyboard(true);

        nextButton = (Button) findViewById(R.id.team_create_detail_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manuallyOpenKeyboard(false);
                pushNextActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    /**
     * Shows the soft keyboard focused on the name field when open is true, and otherwise hides it
     * using that field's window token. Does nothing if the input service is unavailable.
     */
    private void manuallyOpenKeyboard(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (open) {
                editTeamName.requestFocus();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(editTeamName.getWindowToken(), 0);
            }
        }
    }

    private void pushNextActivity() {
        viewModel.setTeamName(editTeamName.getText().toString());

        // Both checks are needed: isEmpty catches null or "", and trim catches whitespace only.
        // For example, "   " trims to "" and is rejected with a toast, and the button stays
        // enabled.
        if (TextUtils.isEmpty(viewModel.getTeam().name) || "".equals(viewModel.getTeam().name.trim())) {
            Toast.makeText(getApplicationContext(), "No name given.", Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.createTeam();
        // Stays disabled until teamAdded or showError re-enables it, so a second tap can't start
        // another create while one is pending.
        nextButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from either follow-up screen, whatever the result code, deletes the team just
        // created and reopens the keyboard. The view is attached again first because the result
        // arrives before onResume.
        if (requestCode == CREATE_USER_LIST || requestCode == CREATE_PAYMENT_METHOD) {
            manuallyOpenKeyboard(true);
            viewModel.onViewAttached(this);
            viewModel.deleteTeam();
        }
    }

    @Override
    public void onBackPressed() {
        manuallyOpenKeyboard(false);
        Intent returnIntent = new Intent();
        // When this activity is hosted inside a parent, the result is set on the parent, otherwise
        // on this activity. Either way it is RESULT_OK with an empty intent.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }


    @Override
    public void teamAdded() {
        Intent newIntent;
        // The add user screen is used when the venue has payment methods turned off by speciality
        // or its payout gateway reports no payout method. Otherwise the payment methods screen
        // opens with the created team and its organization id.
        if (hasSpeciality("speciality.payment_methods_disabled") || !APIVenueService.venue.payoutGateway.payoutMethodAvailable()) {

            newIntent = TeamAddUserActivity.getStartingIntent(this, null, viewModel.getTeam(), null, TeamAddUserActivity.TYPE_CREATE);
            startActivityForResult(newIntent, CREATE_USER_LIST);
        } else {
            newIntent = PaymentMethodsActivity.Companion.getStartingIntent(this, viewModel.getTeam(), viewModel.getTeam().organizationId,
                    MainOptionItem.MainOptionItemType.AdminTeam, PaymentMethodsViewModel.FROM_CREATE_TEAM, null);
            startActivityForResult(newIntent, CREATE_PAYMENT_METHOD);
        }

        // On success, re-enabled only after the next screen has been launched.
        nextButton.setEnabled(true);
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
        // Shows the view model's message and detail together, then re-enables next so the user can
        // retry.
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show();
        nextButton.setEnabled(true);
    }
}
