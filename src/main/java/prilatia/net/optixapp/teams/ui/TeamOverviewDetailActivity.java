/*
 * Shows and edits one team, the Organization passed in the starting intent, as an Android screen.
 * The screen covers the team's name and logo, the website, Twitter, about, industry and
 * headquarter cells, member avatars, payment method, plans, specialty chips, a directory-privacy
 * switch and a delete button. The activity is the View half of TeamOverviewDetailLifecycle:
 * onCreate builds a TeamOverviewDetailViewModel over the injected repositories, attaches itself
 * and starts the loads, and the overridden View callbacks redraw each section. Edits leave through
 * text-input dialogs, child activities started for result and the photo picker delegate, and come
 * back through onReturnText and onActivityResult. The view model is attached in onResume and
 * onActivityResult and detached in onPause, and leaving by back or after deletion finishes with
 * RESULT_OK and the team in an extra.
 */
package prilatia.net.optixapp.teams.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.activities.more.ProfilePhotoLifecycle;
import prilatia.net.optixapp.activities.plans.PlanDetailActivity;
import prilatia.net.optixapp.adapters.MainOptionItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.TeamMembership;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.ChipView;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * Plays four roles: the lifecycle View the view model calls, the receiver of
 * TextInputDialogFragment results, the profile photo view, and the ChipView listener, whose three
 * callbacks only log.
 */
public class TeamOverviewDetailActivity extends GenericActivity implements
        TeamOverviewDetailLifecycle.View,
        TextInputDialogFragment.TextInputDialogInterface,
        ProfilePhotoLifecycle.View,
        ChipView.ChipActionListener {

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to choose what to
     * reload.
     */
    public static final int OPEN_ADD_USER_LIST = 40280;
    public static final int OPEN_ADD_PAYMENT_LIST = 40282;
    /**
     * Dialog type ids, passed as the fragment id to CreateTextInputDialog, returned as dialogType
     * in onReturnText, forwarded to updateProfileDetail and stored so updateTeamDetails knows
     * which cell to redraw.
     */
    public static final int CHANGE_TEAM_NAME = 7;
    public static final int CHANGE_TEAM_WEBSITE = 8;
    public static final int CHANGE_TEAM_TWITTER = 9;
    public static final int CHANGE_TEAM_ABOUT = 10;
    public static final int CHANGE_TEAM_INDUSTRY = 11;
    public static final int CHANGE_TEAM_HEADQUARTER = 12;

    /**
     * Drives deleteButtonClicked; it stays Undefined until setTeamPlans runs, and in that state
     * the delete button shows nothing.
     */
    public enum TeamStatus {
        Undefined,
        Active,
        InActive
    }

    private TeamOverviewDetailLifecycle.ViewModel viewModel;
    /**
     * Type of the last submitted dialog; starting at CHANGE_TEAM_NAME means an updateTeamDetails
     * call before any dialog redraws the name cell.
     */
    private int currentDialogFragmentType = CHANGE_TEAM_NAME;
    /**
     * Its result callback is set in onCreate, it receives OK activity results in onActivityResult,
     * and it is released in onDestroy.
     */
    private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();

    private TeamStatus teamStatus;

    /**
     * Filled by the appComponent injection in onCreate, which has to run before the view model is
     * built because it takes both repositories.
     */
    @Inject TeamRepository teamRepository;
    @Inject PaymentRepository paymentRepository;

    /**
     * Kept as fields because updateTeamDetails and setPhotoImageView reach these views after
     * onCreate returns.
     */
    CircleImageView profileCircleImageView;
    Button changeButton;
    TextView profileCellTitle;

    /**
     * The team rides in the "team" extra of the returned intent; onCreate hands the whole intent
     * to viewModel.initState.
     */
    public static Intent getStartingIntent(Context context, Organization team) {
        Intent intent = new Intent(context, TeamOverviewDetailActivity.class);
        intent.putExtra("team", team);
        return intent;
    }

    /**
     * Order matters: the layout must exist before any findViewById, injection before the view
     * model, and initState before the first getTeam call, which the toolbar title already needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_overview_detail);
        PrilatiaApplication.appComponent(this).inject(TeamOverviewDetailActivity.this);

        viewModel = new TeamOverviewDetailViewModel(PrilatiaApplication.instance(this),teamRepository, paymentRepository);
        // Attached before initState and the loads, so a callback the view model makes during them
        // reaches this activity.
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());

        setupDefaultToolbar(viewModel.getTeam().name);

        View profile = findViewById(R.id.team_detail_profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name dialog has an empty subtitle, is prefilled with the current name, and
                // passes singleLine true and allowEmpty false.
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        getString(R.string.TeamOverviewDetail_profile_title_change),
                        "",
                        viewModel.getTeam().name+"",
                        CHANGE_TEAM_NAME,
                        true,
                        false);
            }
        });

        profileCellTitle = (TextView) profile.findViewById(R.id.titleTextView);
        profileCellTitle.setText(viewModel.getTeam().name);

        profileCellTitle = (TextView) profile.findViewById(R.id.titleTextView);
        profileCellTitle.setText(viewModel.getTeam().name);
        TextView profileCellTitleDescription = (TextView) profile.findViewById(R.id.subtitleTextView);
        profileCellTitleDescription.setText("Tap to edit name");
        profileCircleImageView = (CircleImageView) findViewById(R.id.team_detail_profile_circle_image);
        changeButton = (Button) findViewById(R.id.team_detail_profile_image_button);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageCaptureDialog();
            }
        });
        // The logo from the intent team, with the team placeholder drawable as the fallback image.
        AppUtil.loadImage(this,profileCircleImageView,viewModel.getTeam().logo,R.drawable.ic_team_placeholder,null);

        // The payment section is made visible only when the venue lacks the
        // payment-methods-disabled speciality and its payout gateway reports a payout method;
        // otherwise the holder keeps its layout visibility and no cards are requested.
        if (!hasSpeciality("speciality.payment_methods_disabled") &&
                APIVenueService.venue.payoutGateway.payoutMethodAvailable()) {
            LinearLayout paymentMethodViewHolder = (LinearLayout) findViewById(R.id.team_detail_payment_method_holder);
            paymentMethodViewHolder.setVisibility(View.VISIBLE);
            // Draws the "No payment method" state until the view model reports a card through
            // setPaymentMethod.
            setPaymentMethod(null);
            viewModel.getCardsForOrganization();
        }
        Button deleteButton = (Button) findViewById(R.id.delete_team_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonClicked();
            }
        });
        // Delete stays inert until setTeamPlans sets Active or InActive from the loaded plans.
        teamStatus = TeamStatus.Undefined;
        // These draw the first state from the intent team: detail cells with values or hints,
        // avatars only if the view model already has members, and the privacy cell labelled but
        // not yet checked.
        setTeamDetails();
        setUserList();
        setPrivacyDetails(null);

        // A picked or captured photo is previewed and sent to the view model; a failure shows a
        // toast.
        photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
            @Override public void onSuccess(@NotNull File file) {
                TeamOverviewDetailActivity.this.showAttachedPicture(Uri.fromFile(file));
            }
            @Override public void onError(@NotNull Throwable t) {
                showAttachedPictureFailed();
            }
        });

        // The loading screen goes up before the four requests; taking it down is left to
        // showRefreshing(false, ...) calls from the view model.
        showRefreshing(true, false);
        viewModel.getTeamDetail();
        viewModel.getTeamMember();
        viewModel.getTeamPlans();
        // Chips come from the intent team; a later buildFieldFlexLayout call from the view model
        // rebuilds them.
        buildFieldFlexLayout(viewModel.getTeam());

    }

    @Override protected void onResume() {
        super.onResume();
        // Paired with the detach in onPause, so the view model only calls back into this activity
        // while it is in the foreground.
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override protected void onDestroy() {
        // The delegate is released before super.onDestroy, while the activity is still intact.
        photoDelegate.release();
        super.onDestroy();
    }


    /**
     * Reuses the shared overflow menu and retitles its action_my_booking item to open the team
     * profile, which onOptionsItemSelected handles.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_overflow, menu);
        MenuItem myBookingMenu = menu.findItem(R.id.action_my_booking);
        myBookingMenu.setTitle(getString(R.string.TeamOverviewDetail_see_team_profile));
        return true;
    }

    /**
     * Redraws the payment cell from a card or, for null, from a placeholder, and rewires its click
     * to the payment methods screen on every call.
     */
    @Override
    public void setPaymentMethod(PaymentMethod pm) {

        View paymentMethodView = (View) findViewById(R.id.team_detail_payment_method);

        TextView paymentCellTitle = (TextView)paymentMethodView.findViewById(R.id.paymentNameTextView);
        TextView paymentCellId = (TextView)  paymentMethodView.findViewById(R.id.paymentIdTextView);
        TextView paymentCellBetweenTitle = (TextView)  paymentMethodView.findViewById(R.id.paymentBetweenTextView);
        TextView paymentCellSubTitle = (TextView) paymentMethodView.findViewById(R.id.paymentDefaultTextView);
        ImageView paymentCellIcon = (ImageView) paymentMethodView.findViewById(R.id.paymentImageView);

        // The default subtitle is shown in both branches.
        paymentCellSubTitle.setVisibility(View.VISIBLE);

        if (pm != null) {
            paymentCellBetweenTitle.setVisibility(View.VISIBLE);
            paymentCellId.setVisibility(View.VISIBLE);
            paymentCellTitle.setText(pm.typeName);
            paymentCellId.setText(pm.last4);
            // Padding is reset to zero because the null branch adds 6dp padding to this same
            // ImageView, and it would otherwise carry over once a card arrives.
            paymentCellIcon.setPadding(0,0,0,0);
            int id = AppUtil.getCardImageResource(pm);
            paymentCellIcon.setImageResource(id);
        } else {
            paymentCellBetweenTitle.setVisibility(View.GONE);
            paymentCellId.setVisibility(View.GONE);
            paymentCellTitle.setText("No payment method");
            paymentCellIcon.setImageResource(R.drawable.ic_payment_methods);
            // The generic payment icon is tinted secondary black, and the next line pads its top,
            // right and bottom by 6dp but not its left.
            OptixViewUtils.tintDrawable(paymentCellIcon.getDrawable(), ContextCompat
                    .getColor(this,R.color.black_secondary));
            paymentCellIcon.setPadding(0, AppUtil.dpToPixel(6F), AppUtil.dpToPixel(6F), AppUtil
                    .dpToPixel(6F));
        }
        paymentMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushSetPaymentMethodActivity();
            }
        });
    }

    /**
     * Lays the members out as one row of overlapping-spaced round avatars, replacing the tail with
     * a "+N" badge when the row runs out of width. Nothing is drawn while getMembers is null.
     */
    @Override
    public void setUserList() {
        if (viewModel.getMembers() != null) {
            View userListView = (View) findViewById(R.id.team_detail_user_list);
            ImageView userListCellIcon = (ImageView) userListView.findViewById(R.id.iconImageView);
            userListCellIcon.setBackgroundResource(R.drawable.ic_dark_capacity);
            RelativeLayout contentLayout = (RelativeLayout) userListView.findViewById(R.id.contentLayout);
            // Clears earlier thumbnails so that repeated calls after a member reload do not stack
            // avatars.
            contentLayout.removeAllViews();
            RelativeLayout bottomPadding = (RelativeLayout) userListView.findViewById(R.id.sectionBottomPadding);
            bottomPadding.setVisibility(View.VISIBLE);
            View bottomBorder = userListView.findViewById(R.id.sectionBottomBorder);
            bottomBorder.setVisibility(View.VISIBLE);
            // The width is read from the last measure pass, so it reflects the container as laid
            // out at call time.
            int width = contentLayout.getMeasuredWidth();
            int x = 0;
            int y = 0;
            int diameter = AppUtil.dpToPixel(40F);
            // A negative offset makes the step between thumbnails diameter - offset, that is 40dp
            // + 2dp = 42dp, leaving a 2dp gap.
            int offset = AppUtil.dpToPixel(-2F);
            int borderSize = AppUtil.dpToPixel(2F);
            for (int i = 0; i < viewModel.getMembers().size(); i++) {
                CircleImageView thumb;
                RelativeLayout.LayoutParams invViewLP = new RelativeLayout.LayoutParams(diameter, diameter);
                User member = viewModel.getMembers().get(i);
                thumb = new CircleImageView(this);
                thumb.setBorderWidth(borderSize);
                thumb.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                // Places a badge when the thumbnail after this one would not fit and this is not
                // the last member. With a 200dp width and 5 members, x goes 0, 42, 84, 126; at 126
                // the check gives 126 + 42 + 40 = 208 > 200, so the fourth slot shows "+2",
                // counting itself and the one after.
                if (x + diameter - offset + diameter > width && i < viewModel.getMembers().size() - 1) {
                    thumb.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(getApplicationContext(), "+" + (viewModel.getMembers().size() - i), diameter, 12, R.color.white, R.color.black_secondary));
                    // Setting i to the list size ends the loop once this badge has been added
                    // below.
                    i = viewModel.getMembers().size();
                } else if (member.imagePath.contains("sd_avatar_blue.png")) {
                    // Initials are the first letters of the first and last names, skipping null,
                    // empty or literal "null" values; the email's first character is used only
                    // when both names give nothing. For example, "Ana" with no last name gives
                    // "A".
                    String initials = "";
                    if (member.firstname != null && !member.firstname.equals("null") && !member.firstname.equals("")) {
                        initials += member.firstname.charAt(0);
                    }
                    if (member.lastname != null && !member.lastname.equals("null") && !member.lastname.equals("")) {
                        initials += member.lastname.charAt(0);
                    }
                    if (initials.length() == 0 && member.email != null && !member.email.equals("null") && !member.email.equals("")) {
                        initials += member.email.charAt(0);
                    }
                    thumb.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(getApplicationContext(),initials , diameter, 12, R.color.white, R.color.black_secondary) );
                } else {
                    // Any other member has their image loaded, with the default avatar as the
                    // placeholder.
                    AppUtil.loadImage(getApplicationContext(), thumb, member.imagePath, R.drawable.sd_avatar_blue, null);
                }

                // Each thumbnail is placed by its left margin inside the RelativeLayout; y never
                // changes, so all thumbnails sit in a single row.
                invViewLP.setMargins(x, y, 0, 0);
                thumb.setLayoutParams(invViewLP);
                contentLayout.addView(thumb);
                x += diameter - offset;
            }
            userListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the member editor with the current list; its result reloads members in
                    // onActivityResult.
                    pushAddUserActivity(viewModel.getMembers());
                }
            });
        }
    }
    /**
     * Rebuilds the specialty area each call: a grey hint when the team has no specialties,
     * otherwise one chip per non-empty entry.
     */
    @Override
    public void buildFieldFlexLayout(Organization team) {

        FlexboxLayout flexBox = findViewById(R.id.flexboxLayout);
        flexBox.removeAllViews();

        if (team.getTeamSpecialty().isEmpty()) {
            TextView hintTextView= new TextView(this);
            hintTextView.setTextSize(16F);
            hintTextView.setText("Add your team's specialties");
            hintTextView.setPadding(AppUtil.dpToPixel(4F),AppUtil.dpToPixel(14F),AppUtil.dpToPixel(4F),AppUtil.dpToPixel(14F));
            hintTextView.setTextColor(ContextCompat.getColor(this, R.color.black_quaternary));
            flexBox.addView(hintTextView);
        } else {
            for (String suboption : team.getTeamSpecialty()) {
                if (!suboption.equals("")) {
                    ChipView chipView = new ChipView(this, suboption, ChipView.CHIP_TYPE_NORMAL);
                    chipView.setOnChipListener(this);
                    flexBox.addView(chipView);
                }
            }
        }

        // Tapping the box opens the flex search with the specialties of the team passed in here;
        // onActivityResult reads the edited list from the "saved_chips" extra under
        // FLEX_SEARCH_RESULT.
        flexBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptixNavUtils.Misc.openFlexSearch(TeamOverviewDetailActivity.this,
                        team.getTeamSpecialty(),
                        FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY);
            }
        });
    }

    /**
     * Rebuilds the plan rows and sets teamStatus, which decides whether the team may be deleted.
     */
    @Override
    public void setTeamPlans(final ArrayList<MemberPlan> plans) {
        LinearLayout teamPlanLayout = (LinearLayout) findViewById(R.id.team_detail_plan_layout);
        LinearLayout teamPlanList = (LinearLayout) findViewById(R.id.team_detail_plan_list);
        teamPlanList.removeAllViews();
            LayoutInflater inflater= getLayoutInflater();
        // The status counts every plan in the list, declined ones included, while the loop below
        // draws a row only for the plans that are not declined.
        if (plans.size() == 0) {
            teamPlanLayout.setVisibility(View.GONE);
            teamStatus = TeamStatus.InActive;
        } else {
            teamPlanLayout.setVisibility(View.VISIBLE);
            teamStatus = TeamStatus.Active;
        }

        for (int i = 0; i < plans.size(); i++) {
            final MemberPlan plan = plans.get(i);
            if (plan.status != MemberPlan.MEMBERPLAN_DECLINED) {
                // Inflated with a null parent and added through addView, so the list's own layout
                // params apply to the row.
                LinearLayout rowView= (LinearLayout) inflater.inflate(R.layout.list_item_w_icon_title_subtitle, null);
                ImageView iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
                TextView title = (TextView) rowView.findViewById(R.id.titleTextView);
                TextView subtitle = (TextView) rowView.findViewById(R.id.subtitleTextView);
                RelativeLayout bottomPadding = (RelativeLayout) rowView.findViewById(R.id.sectionBottomPadding);
                bottomPadding.setVisibility(View.VISIBLE);
                title.setText(plan.planName);
                // The subtitle is the venue currency symbol, then the total, a slash and the
                // billing period.
                subtitle.setText(APIVenueService.venue.currencySymbol + plan.total + "/" + plan.period);
                // Only the plan at list index 0 gets the plan icon.
                if (i==0) {
                    iconImageView.setBackgroundResource(R.drawable.ic_plan);
                }
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onActivityResult reloads plans when a result arrives under
                        // REQUEST_CODE_PLAN_DETAIL_ACTIVITY.
                        PlanDetailActivity.start(TeamOverviewDetailActivity.this,plan,false);
                    }
                });
                teamPlanList.addView(rowView);
            }
        }
    }

    /**
     * Redraws just the cell for the last submitted dialog type, reading from viewModel.getTeam(),
     * so the view model's team must already hold the new value when this is called.
     */
    @Override
    public void updateTeamDetails() {
        if (currentDialogFragmentType == CHANGE_TEAM_NAME) {
            profileCellTitle.setText(viewModel.getTeam().name);
        } else if (currentDialogFragmentType == CHANGE_TEAM_WEBSITE) {
            setupWebsiteLayout();
        } else if (currentDialogFragmentType == CHANGE_TEAM_TWITTER) {
            setupTwitterLayout();
        } else if (currentDialogFragmentType == CHANGE_TEAM_ABOUT) {
            setupAboutLayout();
        } else if (currentDialogFragmentType == CHANGE_TEAM_INDUSTRY) {
            setupIndustryLayout();
        } else if (currentDialogFragmentType == CHANGE_TEAM_HEADQUARTER) {
            setupHeadquarterLayout();
        }
    }

    /**
     * Draws all five detail cells; each setup also replaces that cell's click listener.
     */
    private void setTeamDetails() {
        setupWebsiteLayout();
        setupTwitterLayout();
        setupAboutLayout();
        setupIndustryLayout();
        setupHeadquarterLayout();
    }

    /**
     * Shows the website or its hint and opens a dialog prefilled with the current text.
     */
    private void setupWebsiteLayout() {
        final View websiteDetailsLayout = (View) findViewById(R.id.team_detail_details_website);
        TextView websiteTitle = (TextView)  websiteDetailsLayout.findViewById(R.id.titleTextView);
        websiteTitle.setText(R.string.TeamProfileInput_website_link_title);
        final TextView websiteSubtitle = (TextView) websiteDetailsLayout.findViewById(R.id.subtitleTextView);
        websiteSubtitle.setText(viewModel.getTeam().website);
        if (AppUtil.isNull(viewModel.getTeam().website)) {
            websiteSubtitle.setText(R.string.TeamOverviewDetail_website_hint);
        }
        websiteDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The subtitle's own id is subtitleTextView, so View.findViewById returns the
                // subtitle itself here.
                String defaultText = ((TextView) websiteSubtitle.findViewById(R.id.subtitleTextView)).getText()+"";
                // The hint is not offered as editable text; a stored value equal to the hint text
                // is cleared the same way.
                if (defaultText.equals(getString(R.string.TeamOverviewDetail_website_hint))) {
                    defaultText = "";
                }
                // Single line with allowEmpty true, so the website can be set to an empty value.
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        "Change your website link",
                        "Please enter a new website link",
                        defaultText,
                        CHANGE_TEAM_WEBSITE,
                        true,
                        true);
            }
        });
    }

    /**
     * Same pattern as the website cell, for the Twitter handle, with the same single-line and
     * allowEmpty settings.
     */
    private void setupTwitterLayout() {
        final View twitterDetailsLayout = (View) findViewById(R.id.team_detail_details_twitter);
        TextView twitterTitle = (TextView)  twitterDetailsLayout.findViewById(R.id.titleTextView);
        twitterTitle.setText(R.string.TeamProfileInput_twitter_title);
        final TextView twitterSubtitle = (TextView)  twitterDetailsLayout.findViewById(R.id.subtitleTextView);
        twitterSubtitle.setText(viewModel.getTeam().twitter);
        if (AppUtil.isNull(viewModel.getTeam().twitter)) {
            twitterSubtitle.setText(R.string.TeamOverviewDetail_twitter_hint);
        }
        twitterDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String defaultText = ((TextView) twitterSubtitle.findViewById(R.id.subtitleTextView)).getText()+"";
                if (defaultText.equals(getString(R.string.TeamOverviewDetail_twitter_hint))) {
                    defaultText = "";
                }
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        "Change your Twitter handle",
                        "Please enter a new Twitter handle",
                        defaultText,
                        CHANGE_TEAM_TWITTER,
                        true,
                        true);
            }
        });
    }

    /**
     * Same pattern for the team description, but the dialog is multi-line.
     */
    private void setupAboutLayout() {
        final View aboutDetailsLayout = (View) findViewById(R.id.team_detail_details_about);
        TextView aboutTitle = (TextView)  aboutDetailsLayout.findViewById(R.id.titleTextView);
        aboutTitle.setText(R.string.TeamProfileInput_about_title);
        final TextView aboutSubtitle = (TextView)  aboutDetailsLayout.findViewById(R.id.subtitleTextView);
        aboutSubtitle.setText(viewModel.getTeam().profile);
        if (AppUtil.isNull(viewModel.getTeam().profile)) {
            aboutSubtitle.setText(R.string.TeamOverviewDetail_about_hint);
        }
        aboutDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String defaultText = ((TextView) aboutSubtitle.findViewById(R.id.subtitleTextView)).getText()+"";
                if (defaultText.equals(getString(R.string.TeamOverviewDetail_about_hint))) {
                    defaultText = "";
                }
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        "Change your team description",
                        "Please enter a new team description",
                        defaultText,
                        CHANGE_TEAM_ABOUT,
                        false,
                        true);
            }
        });
    }

    /**
     * Same pattern for the industry, using the TeamProfileInput hint string both for display and
     * for the comparison; the dialog is multi-line.
     */
    private void setupIndustryLayout() {
        final View industryDetailsLayout = (View) findViewById(R.id.team_detail_details_industry);
        TextView industryTitle = (TextView)  industryDetailsLayout.findViewById(R.id.titleTextView);
        industryTitle.setText(R.string.TeamProfileInput_industry_title);
        final TextView industrySubtitle = (TextView)  industryDetailsLayout.findViewById(R.id.subtitleTextView);
        industrySubtitle.setText(viewModel.getTeam().industry);
        if (AppUtil.isNull(viewModel.getTeam().industry)) {
            industrySubtitle.setText(R.string.TeamProfileInput_industry_hint);
        }
        industryDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String defaultText = ((TextView) industrySubtitle.findViewById(R.id.subtitleTextView)).getText()+"";
                if (defaultText.equals(getString(R.string.TeamProfileInput_industry_hint))) {
                    defaultText = "";
                }
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        "Change your team industry",
                        "Please enter a new team industry",
                        defaultText,
                        CHANGE_TEAM_INDUSTRY,
                        false,
                        true);
            }
        });
    }

    /**
     * Same pattern for the headquarter, with its own TeamProfileInput hint and a multi-line
     * dialog.
     */
    private void setupHeadquarterLayout() {
        final View headquarterDetailsLayout = (View) findViewById(R.id.team_detail_details_headquarter);
        TextView headquarterTitle = (TextView)  headquarterDetailsLayout.findViewById(R.id.titleTextView);
        headquarterTitle.setText(R.string.TeamProfileInput_headquarter_title);
        final TextView headquarterSubtitle = (TextView)  headquarterDetailsLayout.findViewById(R.id.subtitleTextView);
        headquarterSubtitle.setText(viewModel.getTeam().headquarter);
        if (AppUtil.isNull(viewModel.getTeam().headquarter)) {
            headquarterSubtitle.setText(R.string.TeamProfileInput_headquarter_hint);
        }
        headquarterDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String defaultText = ((TextView) headquarterSubtitle.findViewById(R.id.subtitleTextView)).getText()+"";
                if (defaultText.equals(getString(R.string.TeamProfileInput_headquarter_hint))) {
                    defaultText = "";
                }
                TeamOverviewDetailActivity.this.CreateTextInputDialog(
                        "Change your headquarter industry",
                        "Please enter a new team headquarter",
                        defaultText,
                        CHANGE_TEAM_HEADQUARTER,
                        false,
                        true);
            }
        });
    }

    /**
     * Returns the team under "deleted_team", not "team", so the caller can tell a deletion from a
     * normal return.
     */
    @Override
    public void teamDeleted() {
        Toast.makeText(this, "Team Deleted", Toast.LENGTH_SHORT).show();
        Intent returnIntent = createDeleteReturnIntent();
        // When this activity is embedded in a parent activity, the result must be set on the
        // parent for the caller to receive it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        this.finish();
    }

    /**
     * onCreate calls this with null to label the cell and wire the switch before the membership is
     * known; the switch then keeps its layout default.
     */
    @Override
    public void setPrivacyDetails(@Nullable final TeamMembership membership) {
        // The cell views are looked up on each call rather than cached, so every call rebinds the
        // title and listener.
        ViewGroup hideTeamCell = (ViewGroup) findViewById(R.id.hideTeamCell);
        TextView title = (TextView)hideTeamCell.findViewById(R.id.titleTextView);
        title.setText(R.string.TeamOverviewDetail_hide_team_title);
        SwitchCompat hideSwitchButton =
                (SwitchCompat) hideTeamCell.findViewById(R.id.switchButton);
        // The checked state means "hidden", so the view model receives the inverse, that is,
        // whether the team is listed. The listener is removed while a membership is applied and
        // attached after setChecked, so showing loaded data does not call updateTeamMembership.
        hideSwitchButton.setOnCheckedChangeListener(null);
        if (membership != null) hideSwitchButton.setChecked(!membership.listOnTeamDirectory());
        hideSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                viewModel.updateTeamMembership(!b);
            }
        });
    }

    private void CreateTextInputDialog(String title, String subtitle, String optionSubtitle, int fragmentId, boolean singleLine, boolean allowEmpty) {
        // The "dialog" tag guards against stacking a second input dialog while one is already
        // added.
        Fragment textInputFragment = this.getFragmentManager().findFragmentByTag("dialog");
        if (textInputFragment == null || !textInputFragment.isAdded()) {
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            // Adding to the back stack lets back dismiss the dialog by popping the transaction.
            ft.addToBackStack(null);
            // Plain text input; fragmentId comes back as dialogType in onReturnText.
            TextInputDialogFragment.newInstance(
                    title,
                    subtitle,
                    optionSubtitle,
                    fragmentId,
                     InputType.TYPE_CLASS_TEXT,
                    allowEmpty,
                    false,
                    singleLine)
                    .show(ft, "dialog");
        }
    }
    /**
     * Opens the member editor in edit mode for this team with the current members; the result
     * arrives under OPEN_ADD_USER_LIST.
     */
    private void pushAddUserActivity(ArrayList<User> members){
        Intent intent = TeamAddUserActivity.getStartingIntent(this, null, viewModel.getTeam(),
                members, TeamAddUserActivity.TYPE_EDIT );
        startActivityForResult(intent, OPEN_ADD_USER_LIST);
    }

    private void pushSetPaymentMethodActivity() {
        // Opens payment methods for the team's organizationId in the AdminTeam mode; the result
        // may carry an updated team under "team".
        Intent intent = PaymentMethodsActivity.Companion.getStartingIntent(this, viewModel.getTeam(), viewModel.getTeam().organizationId, MainOptionItem.MainOptionItemType.AdminTeam,-1, null);
        startActivityForResult(intent, OPEN_ADD_PAYMENT_LIST);
    }

    private void showImageCaptureDialog() {
        // Without permission no dialog is shown here; a granted read-storage request brings the
        // flow back through onRequestPermissionsResult.
        if (AppUtil.checkPermission(this)) {
            Dialogs.with(this)
                    .items(getString(R.string.report_issue_attach_picture_dialog_title), new CharSequence[]{getString(R.string.report_issue_capture_photo), getString(R.string.report_issue_pick_from_gallery)}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            //noinspection ConstantConditions
                            switch (which) {
                                case 0:
                                    // A false return from openCamera is reported as a failed
                                    // photo; the gallery branch has no such check.
                                    if (!photoDelegate.openCamera(TeamOverviewDetailActivity.this)) {
                                        showAttachedPictureFailed();
                                    }
                                    break;
                                case 1:
                                    photoDelegate.openGallery(TeamOverviewDetailActivity.this);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the read-external-storage request code is handled, and a grant reopens the
            // source picker.
            case AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageCaptureDialog();
                }
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onActivityResult runs before onResume, so the view model is attached here to let the
        // calls below reach this view.
        viewModel.onViewAttached(this);

        // A result that is not OK is ignored entirely, and the photo delegate does not see it
        // either.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPEN_ADD_USER_LIST) {
                // Members are reloaded whether or not the editor saved; "saved" only controls the
                // toast.
                boolean saved = data.getExtras().getBoolean("saved");
                if (saved) {
                    Toast.makeText(getApplicationContext(), "Users updated successfully", Toast.LENGTH_SHORT).show();
                }
                viewModel.getTeamMember();
            } else if (requestCode == OPEN_ADD_PAYMENT_LIST) {
                Bundle extras = data.getExtras();
                // A returned team replaces the view model's copy before the cards are reloaded for
                // it.
                if (extras != null && extras.getParcelable("team") != null) {
                    Organization team = extras.getParcelable("team");
                    if (team != null) {
                        viewModel.setTeam(team);
                    }
                }
                viewModel.getCardsForOrganization();
                // Started after a payment method change, with this activity as the context.
                ActiveOnBoardingCheckService.start(this);
            } else if (requestCode == PlanDetailActivity.REQUEST_CODE_PLAN_DETAIL_ACTIVITY) {
                viewModel.getTeamPlans();
            } else if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
                // An edited specialty list is sent to the view model as a whole.
                Bundle extras = data.getExtras();
                if (extras != null && extras.getStringArrayList("saved_chips") != null) {
                    ArrayList<String> chipList = extras.getStringArrayList("saved_chips");
                    if (chipList != null) {
                        viewModel.updateSpecialty(chipList);
                    }
                }

            }
            // The photo delegate sees every OK result after the request-specific branches,
            // whichever request code it carries. The super call at the top has already run.
            photoDelegate.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Home goes through onBackPressed, so the result intent is set there too.
            case android.R.id.home:
                onBackPressed();
            break;

            case R.id.action_my_booking:
                // Opens the team profile page for the team's organizationId.
                OptixNavUtils.Organizations.showTeamProfilePage(this, viewModel.getTeam().organizationId);
            break;

            default:
                handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    /**
     * Always finishes with RESULT_OK and the current team, which may hold edits, without calling
     * super.
     */
    @Override
    public void onBackPressed(){
        Intent returnIntent = createReturnIntent();
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        this.finish();
    }

    /**
     * The "team" key matches the extra that getStartingIntent writes.
     */
    private Intent createReturnIntent() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("team", viewModel.getTeam());
        return returnIntent;
    }

    private Intent createDeleteReturnIntent() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("deleted_team", viewModel.getTeam());
        return returnIntent;
    }
    /**
     * Receives the text submitted from any of the input dialogs on this screen. The dialog type is
     * stored before the update is sent, because updateTeamDetails reads it to choose the cell to
     * redraw. Surrounding spaces are trimmed, so "  Blue Room  " is sent as "Blue Room".
     */
    @Override
    public void onReturnText(TextInputDialogFragment dialog, int dialogType, String text) {
        // The loading screen is shown here; hiding it is left to showRefreshing calls from the
        // view model.
        showLoadingScreen();
        currentDialogFragmentType = dialogType;
        text = text.trim();
        viewModel.updateProfileDetail(text, dialogType);
    }

    private void setPhotoImageView(Uri uri) {
        // Previews the local file at once, without waiting for the upload.
        Picasso.with(this).load(uri).into(profileCircleImageView);
    }

    @Override
    public void showAttachedPictureFailed() {
        Toast.makeText(this, "Failed to get photo", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAttachedPicture(Uri uri) {
        setPhotoImageView(uri);
        // The same uri previewed above is handed to the view model.
        viewModel.setTeamLogo(uri);
    }


    /**
     * InActive, meaning no plans, asks for confirmation; Active only explains that the team is on
     * a plan; Undefined does nothing.
     */
    private void deleteButtonClicked() {
        if (teamStatus == TeamStatus.InActive) {
            showDeleteDialog(this, "Delete team?", "Are you sure you want to delete this team?");
        } else if (teamStatus == TeamStatus.Active) {
            showDialog(this, "Cannot delete team", "Your team is on a plan, please ask the venue administrator to assist with the cancellation");
        }
    }

    /**
     * OK calls viewModel.deleteTeam, which leads to teamDeleted; Cancel only closes the dialog.
     */
    public void showDeleteDialog(Activity mActivity, String title, String bodyText) {
        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(title, bodyText);
        dialog.withOk(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.deleteTeam();
            }
        });
        dialog.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * A plain alert whose OK button only dismisses it.
     */
    public void showDialog(Activity mActivity, String title, String bodyText) {
        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(this);
        dialog.alert(title, bodyText);
        dialog.withOk(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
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
    public void showError(int errorCode, String errorMessage, String errorLocation) {
        // Errors that arrive while the activity is not resumed are dropped without a dialog.
        if (!isActivityResumed()) {
            return;
        }

        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

                // nothing.
            }
        });
        // Built with a single OK button that does nothing; no further call is made on the object
        // here.
        new ApiErrorDialogUtil(this, errorCode, errorMessage, errorLocation, getString(R.string.TeamProfileInput_failed), okButton, null, null, null);
    }

    @Override
    public void onChipDeleteClicked(@NotNull String title) {
        Log.i("chipview","deleted: "+title);
    }

    @Override
    public void onChipClicked(@NotNull String title, int chipType) {
        Log.i("chipview","clicked: "+title);
    }

    @Override
    public void onChipAddClicked(@NotNull String title) {
        Log.i("chipview","clicked: "+title);
    }
}
