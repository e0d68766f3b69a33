/*
 * Shows one member plan passed in through the launching intent and lets the user accept or decline
 * it. showBottomView turns the plan into rows: a credit row or progress bar for each access entry,
 * one per member when usage is tracked per person, then price, contract dates, setup fee, deposit,
 * terms and description. Accept and decline send a team request when the plan has an org id,
 * otherwise a user request, and this activity receives the answer through the callback interfaces
 * it implements. On success the plans are synced, a plan_changed result is set and the screen
 * closes; on failure it stays open so the user can try again.
 */
package prilatia.net.optixapp.activities.plans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Access;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Usage;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.PlansService;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.AutoResizeTextView;

/**
 * Receives the accept and decline outcomes for both the personal and the team request, so every
 * request started here reports back to this instance.
 */
public class PlanDetailActivity extends SimpleActiveBookingActivity implements
        APIUserService.APIUserService_AcceptPlan,
        APIUserService.APIUserService_DeclinePlan,
        APITeamService.APITeamService_acceptTeamPlan,
        APITeamService.APITeamService_declineTeamPlan

{

    /**
     * start() passes this code to startActivityForResult, so the caller matches it to read the
     * plan_changed result.
     */
    public static int REQUEST_CODE_PLAN_DETAIL_ACTIVITY = 5761;

    /**
     * Row container (container_bottom) that showBottomView appends access, date, fee and text rows
     * to, in that order.
     */
    private LinearLayout contentContainerLayout;
    /**
     * Read from the intent in onCreate; showBottomView and the accept and decline methods use it
     * without a null check, so the extra must be present.
     */
    private MemberPlan memberPlan;
    private User user;
    private APIUserService userService;
    private APITeamService teamService;

    /**
     * Set from the intent; it picks AppUtil.dateStringMMMD_YYYY over the _UTC variant for contract
     * dates and hides the progress chips on every progress row.
     */
    private boolean onBoarding = false;

    /**
     * Both extras are read back by onCreate under the same keys, "memberPlan" and "onBoarding".
     */
    public static void start(Activity activity, MemberPlan memberPlan, boolean onBoarding) {
        Intent i = new Intent(activity, PlanDetailActivity.class);
        i.putExtra("memberPlan", memberPlan);
        i.putExtra("onBoarding", onBoarding);
        // If an instance is already in the task it is brought to the front rather than created
        // again.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(i, REQUEST_CODE_PLAN_DETAIL_ACTIVITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        userService = new APIUserService(this);
        teamService = new APITeamService(this);

        // load member plan
        Intent i = getIntent();

        // The user, plan and onBoarding flag must be loaded before showBottomView runs, because it
        // reads all of them.
        user = APIAuthService.getAuthenticatedUser(this);
        memberPlan = i.getParcelableExtra("memberPlan");
        onBoarding = i.getBooleanExtra("onBoarding", false);

        setupDefaultToolbar(R.string.PlanDetail_toolbar);

        contentContainerLayout = (LinearLayout) findViewById(R.id.container_bottom);
        showBottomView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Fills the header and appends every row; it runs once from onCreate.
     */
    private void showBottomView(){
        ((AutoResizeTextView)findViewById(R.id.dialog_title_text_view)).setText(memberPlan.planName);

        // The subtitle is only set when the plan has a non-empty period.
        if (memberPlan.period != null && !memberPlan.period.equals(""))
            ((TextView)findViewById(R.id.dialog_subtitle_text_view)).setText(memberPlan.timePeriodReadable());

        ((Button)findViewById(R.id.decline_button)).setOnClickListener(null);
        ((Button)findViewById(R.id.decline_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeclineMemberPlan();
            }
        });

        ((Button)findViewById(R.id.accept_button)).setOnClickListener(null);
        ((Button)findViewById(R.id.accept_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptMemberPlan();
            }
        });

        /* add content view */
        LinearLayout layout = ((LinearLayout)findViewById(R.id.container_top));

        /* secondary container layout */
        LinearLayout secondaryContainerLayout = (LinearLayout)findViewById(R.id.secondary_container);
        // The secondary container is visible only while the plan is pending.
        if (memberPlan.status == MemberPlan.MEMBERPLAN_PENDING)
            secondaryContainerLayout.setVisibility(View.VISIBLE);
        else
            secondaryContainerLayout.setVisibility(View.GONE);


        String amountString = "";
        int remainingPercentage = 0;
        String currencySymbol = "";
        /* venue cuurencey symbol */
        if (APIVenueService.venue != null && APIVenueService.venue.currencySymbol != null)
            currencySymbol = APIVenueService.venue.currencySymbol;
        /* access */
        if (memberPlan.accessArrayList != null && memberPlan.accessArrayList.size() > 0) {
            // Only the first access (i == 0) gets the plan icon; the rest pass -1, which leaves
            // the icon unset.
            for (int i = 0; i < memberPlan.accessArrayList.size(); i++) {
                Access access =  memberPlan.accessArrayList.get(i);
                if (access != null) {
                    // "#.##" keeps up to two decimals and drops trailing zeros: 10.0 gives "10",
                    // 2.5 gives "2.5".
                    NumberFormat nf = new DecimalFormat("#.##");
                    String creditFormated = nf.format(access.credit);

                    // A credit of -1 or less means unlimited; any other credit starts as "credit
                    // of credit available", with the currency symbol in front for CAD units and
                    // the unit name after the number for other units.
                    if (access.credit > -1) {
                        remainingPercentage = (int) (access.credit / access.credit * 100);
                        if (access.unit == Access.CreditUnit.CAD)
                            amountString = ""+currencySymbol+creditFormated+" of "+currencySymbol + creditFormated+" available";
                        else
                            amountString = creditFormated+" of "+creditFormated+" "+ access.unit + " available";
                    }
                    else {
                        remainingPercentage = 100;
                        amountString = "Unlimited";
                    }

                    // Each usage with limited credit overwrites the percentage and text. With
                    // credit 10 and remaining 4 the percentage is (int)(4 / 10 * 100.0) = 40 and
                    // the text reads "4 of 10 <unit> available", so the last usage's values reach
                    // the rows added after this loop.
                    for (Usage usage: access.usages) {

                        if (usage != null && access.credit > -1){
                            remainingPercentage = (int) (usage.remaining / access.credit * 100.0);
                            if (access.unit == Access.CreditUnit.CAD)
                                amountString = ""+currencySymbol+nf.format(usage.remaining)+" of "+ currencySymbol + creditFormated + " available";
                            else
                                amountString = nf.format(usage.remaining)+" of "+ creditFormated + " " + access.unit + " available";
                        }

                        // Per-person plans add a header row for each usage; when members have
                        // usage and credit is limited, the header shows the allowance per period,
                        // e.g. "10 <unit>/<period>".
                        if (memberPlan.individualUsage == 1) {
                            if (usage != null && usage.memberUsage.size() > 0 && access.credit > -1) {
                                if (access.unit == Access.CreditUnit.CAD)
                                    amountString =  currencySymbol+creditFormated+"/"+memberPlan.period;
                                else
                                    amountString =  creditFormated+" "+access.unit+"/"+memberPlan.period;
                            }

                            if (i == 0)
                                contentContainerLayout.addView(CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, R.drawable.ic_plan, access.memberDiscount));
                            else
                                contentContainerLayout.addView(CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, -1, access.memberDiscount));

                            // One progress row per member usage, named from planMemberName; member
                            // index t is only used while it is within the size of planMemberId.
                            if (usage != null && usage.memberUsage.size() > 0 && access.credit > -1) {
                                for (int t = 0; t < usage.memberUsage.size(); t++) {
                                    if (t <= usage.planMemberId.size() - 1) {
                                        if (access.credit > -1)
                                            remainingPercentage = (int) (usage.memberUsage.get(t).remaining / access.credit * 100.0);

                                        if (access.unit == Access.CreditUnit.CAD)
                                            amountString = ""+currencySymbol+nf.format(usage.memberUsage.get(t).remaining)+" of "+currencySymbol + creditFormated+" available";
                                        else
                                            amountString = nf.format(usage.memberUsage.get(t).remaining)+" of "+ creditFormated + " " + access.unit + " available";
                                        contentContainerLayout.addView(CreateProgressMemberPlanItemView(usage.planMemberName.get(t), amountString, true, -1, remainingPercentage, 0));
                                    }
                                }
                            }
                        }
                    }
                    // Shared-usage plans get one row per access. A zero credit gives a plain row
                    // with a null subtitle, which CreateMemberPlanItemView turns into the discount
                    // text or "No credit available"; any other credit gives a progress row built
                    // from the values computed above.
                    if (memberPlan.individualUsage == 0) {
                        if (access.credit == 0) {
                            amountString = null;
                            if (i == 0)
                                contentContainerLayout.addView(CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, R.drawable.ic_plan, access.memberDiscount));
                            else
                                contentContainerLayout.addView(CreateMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, -1, access.memberDiscount));
                        } else {
                           if (i == 0)
                               contentContainerLayout.addView(CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, R.drawable.ic_plan, remainingPercentage, access.memberDiscount));
                           else
                               contentContainerLayout.addView(CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, -1, remainingPercentage, access.memberDiscount));
                        }
                    } else if (memberPlan.individualUsage == 1 && access.usages.size() == 0) {
                        if (i == 0)
                            contentContainerLayout.addView(CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, R.drawable.ic_plan, remainingPercentage, access.memberDiscount));
                        else
                            contentContainerLayout.addView(CreateProgressMemberPlanItemView(MemberPlan.getPlanName(access.name, access.locationId), amountString, true, -1, remainingPercentage, access.memberDiscount));
                    }

                }
            }
        }

        // A plan total of zero hides the price section entirely.
        if (memberPlan.total == 0)
            ((RelativeLayout)findViewById(R.id.monthly_price_layout)).setVisibility(View.GONE);


        if (memberPlan.individualUsage == 0) {
            ((TextView)findViewById(R.id.monthly_price)).setText(memberPlan.getActualPriceFormatted(currencySymbol));
        } else if (memberPlan.individualUsage == 1 && memberPlan.subscriberArrayList.size() > 0) {
            int subscribers = memberPlan.subscriberArrayList.size();
            String combinedPrice = memberPlan.getActualPriceFormatted(currencySymbol, subscribers)+" ("+subscribers+" x "+AppUtil.formatCurrency(currencySymbol, memberPlan.total)+" per person/"+memberPlan.timePeriodShort()+")";
            ((TextView)findViewById(R.id.monthly_price)).setText(combinedPrice);
        }

        // The date row is added only when both effective and expiry dates are non-zero; a negative
        // expiry date reads "No end date".
        if (memberPlan.effectiveDate != 0 && memberPlan.expiryDate != 0) {
            String expiryDate = "";
            if (memberPlan.expiryDate > -1) {
                if (onBoarding) {
                    expiryDate = AppUtil.dateStringMMMD_YYYY(this, memberPlan.expiryDate);
                } else {
                    expiryDate = AppUtil.dateStringMMMD_YYYY_UTC(this, memberPlan.expiryDate);
                }
            } else {
                expiryDate = "No end date";
            }

            String dateString = "";
            if (onBoarding) {
                dateString = AppUtil.dateStringMMMD_YYYY(this, memberPlan.effectiveDate) + " - " + expiryDate;
            } else {
                dateString = AppUtil.dateStringMMMD_YYYY_UTC(this, memberPlan.effectiveDate) + " - " + expiryDate;
            }
            contentContainerLayout.addView(CreateMemberPlanItemView("Contract date", dateString, false, R.drawable.ic_time));
        }

        // The setup fee, deposit, terms and description rows are skipped when the value is null,
        // empty, the text "null" or "0.00".
        if (memberPlan.setupFee != null && !memberPlan.setupFee.equals("") && !memberPlan.setupFee.equals("null") && !memberPlan.setupFee.equals("0.00"))
            contentContainerLayout.addView(CreateMemberPlanItemView("Setup fee", currencySymbol+memberPlan.setupFee, false, R.drawable.ic_invoice));

        if (memberPlan.deposit != null && !memberPlan.deposit.equals("") && !memberPlan.deposit.equals("null") && !memberPlan.deposit.equals("0.00"))
            contentContainerLayout.addView(CreateMemberPlanItemView("Deposit", currencySymbol+memberPlan.deposit, false));

        if (memberPlan.specialTerms != null && !memberPlan.specialTerms.equals("") && !memberPlan.specialTerms.equals("null") && !memberPlan.specialTerms.equals("0.00"))
            contentContainerLayout.addView(CreateMemberPlanItemView("Special terms", memberPlan.specialTerms, false, R.drawable.ic_info));

        if (memberPlan.description != null && !memberPlan.description.equals("") && !memberPlan.description.equals("null") && !memberPlan.description.equals("0.00"))
            contentContainerLayout.addView(CreateMemberPlanItemView("Description", memberPlan.description, false, R.drawable.ic_notes));

    }

    /**
     * The loading screen shown here is hidden by the callback: hideLoadingScreen(false) on
     * failure, or through planAccepted on success.
     */
    private void AcceptMemberPlan (){
        showLoadingScreen();
        // A positive org id sends the request to the team service with org and plan ids; otherwise
        // the user service is called with the plan id and the member id of the authenticated user.
        if (memberPlan.orgId > 0) {
            teamService.acceptTeamPlan(memberPlan.orgId, memberPlan.planId, this);
        }
        else {
            userService.acceptPlan(this, memberPlan.planId, user.memberId);
        }
    }

    /**
     * Mirrors AcceptMemberPlan; a successful decline also ends in planAccepted, called with false.
     */
    private void DeclineMemberPlan (){
        showLoadingScreen();
        if (memberPlan.orgId > 0) {
            teamService.declineTeamPlan(memberPlan.orgId, memberPlan.planId, this);
        }
        else {
            userService.declinePlan(this, memberPlan.planId, user.memberId);
        }
    }

    /**
     * Defaults the icon to -1, meaning no icon is set.
     */
    private View CreateMemberPlanItemView (String title, String subtitle, boolean showTopBorder){
        return CreateMemberPlanItemView(title, subtitle, showTopBorder, -1);
    }

    /**
     * Defaults the discount to 0, which selects the single-subtitle layout.
     */
    private View CreateMemberPlanItemView (String title, String subtitle, boolean showTopBorder, int id){
        return CreateMemberPlanItemView(title, subtitle, showTopBorder, id, 0);
    }

    /**
     * Inflates a two-subtitle layout only when there is both a discount and a subtitle; the second
     * line then shows the discount, e.g. 12.5 gives "12.5% discount on extra usage". Otherwise it
     * inflates the single-subtitle layout.
     */
    private View CreateMemberPlanItemView (String title, String subtitle, boolean showTopBorder, int id, float discount){
        NumberFormat nf = new DecimalFormat("#.##");
        View view;
        if (discount == 0) {
            view = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle, null);
        } else {
            if (subtitle == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_subtitle, null);
                ((TextView) view.findViewById(R.id.subtitleTextView)).setTextColor(ContextCompat.getColor(this, R.color.black_secondary));
                TextView secondSubtitleTextView = ((TextView) view.findViewById(R.id.secondSubtitleTextView));
                secondSubtitleTextView.setVisibility(View.VISIBLE);
                secondSubtitleTextView.setText(nf.format(discount) + "% discount on extra usage");
            }
        }
        TextView titleTextView = ((TextView) view.findViewById(R.id.titleTextView));
        titleTextView.setText(title);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // With no subtitle, a positive discount fills the subtitle with the discount text; a zero
        // or negative discount shows "No credit available".
        if (subtitle != null){
            ((TextView)view.findViewById(R.id.subtitleTextView)).setText(subtitle);
        } else {
            if (discount > 0){
                ((TextView)view.findViewById(R.id.subtitleTextView)).setText(nf.format(discount) + "% discount on extra usage");
            } else {
                ((TextView)view.findViewById(R.id.subtitleTextView)).setText("No credit available");
            }
        }
        if (id != -1)
            ((ImageView)view.findViewById(R.id.iconImageView)).setBackgroundResource(id);

        // The top padding view is checked for null before being shown.
        View sectionTopPadding = view.findViewById(R.id.sectionTopPadding);
        if (showTopBorder && sectionTopPadding != null)
            sectionTopPadding.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Inflates the same progress layout in both branches; only the visibility and text of the
     * second subtitle differ.
     */
    private View CreateProgressMemberPlanItemView (String title, String text, boolean showTopBorder, int id, int remainingPercentage, float discount) {
        NumberFormat nf = new DecimalFormat("#.##");
        View view;
        if (discount == 0){
            view = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_progress_line, null);
            view.findViewById(R.id.secondSubtitleTextView).setVisibility(View.GONE);
        } else {
            view = getLayoutInflater().inflate(R.layout.list_item_w_icon_title_subtitle_progress_line, null);
            TextView secondSubtitleTextView = ((TextView) view.findViewById(R.id.secondSubtitleTextView));
            secondSubtitleTextView.setVisibility(View.VISIBLE);
            secondSubtitleTextView.setText(nf.format(discount) + "% discount on extra usage");
        }

        TextView titleTextView = ((TextView) view.findViewById(R.id.titleTextView));
        titleTextView.setText(title);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        ((TextView)view.findViewById(R.id.subtitleTextView)).setText(text);
        float maxwidth = 100;
        // The gray track is 100 dp wide, and the coloured chip is 100 minus the percentage, capped
        // at 100. Remaining 70 gives a 30 dp chip, remaining 0 gives a full 100 dp chip, and a
        // negative percentage is clamped to 100.
        int calculatedWidth = Math.min((int)maxwidth-(int)(remainingPercentage/maxwidth*100), (int)maxwidth);
        view.findViewById(R.id.chip_view_gray).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(maxwidth), AppUtil.dpToPixel(6)));
        // Above 50 the chip is green, exactly 0 is red, and anything else (1 to 50, or negative)
        // is yellow.
        if (remainingPercentage > 50) {
            view.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_green);
            view.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(calculatedWidth), AppUtil.dpToPixel(6)));
        } else if (remainingPercentage == 0) {
            view.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_red);
            view.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(calculatedWidth), AppUtil.dpToPixel(6)));
        } else  {
            view.findViewById(R.id.chip_view_progress).setBackgroundResource(R.drawable.rounded_corner_layout_yellow);
            view.findViewById(R.id.chip_view_progress).setLayoutParams(new RelativeLayout.LayoutParams(AppUtil.dpToPixel(calculatedWidth), AppUtil.dpToPixel(6)));
        }

        if (id != -1)
            ((ImageView)view.findViewById(R.id.iconImageView)).setBackgroundResource(id);

        // Unlike the plain row, the padding view is cast and shown without a null check, so the
        // progress layout must contain it.
        if (showTopBorder)
            ((RelativeLayout)view.findViewById(R.id.sectionTopPadding)).setVisibility(View.VISIBLE);

        // During onboarding both chips are hidden, leaving only the text rows.
        if (onBoarding) {
            view.findViewById(R.id.chip_view_gray).setVisibility(View.GONE);
            view.findViewById(R.id.chip_view_progress).setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Shared success path for accept and decline. The flag only picks the toast text; sync, result
     * and finish run in both cases.
     */
    public void planAccepted (boolean accepted){
        if (accepted) {
            Toast.makeText(PlanDetailActivity.this, R.string.PlanDetail_accepted_plan, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(PlanDetailActivity.this, R.string.PlanDetail_declined_plan, Toast.LENGTH_LONG).show();
        }
        PlansService.sync(this);

        // The result is set before finish so that the caller receives plan_changed.
        setIntentResult();
        hideLoadingScreen(true);
        finish();
    }

    /**
     * Returns RESULT_OK with plan_changed=true. When this activity is embedded in a parent, the
     * parent's result is set too, so it reaches the parent's caller.
     */
    public void setIntentResult () {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("plan_changed",true);
        setResult(Activity.RESULT_OK, returnIntent);
        if(getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    @Override
    public void apiUserService_AcceptPlanSuccess() {
        planAccepted(true);
    }

    @Override
    public void apiUserService_AcceptPlanFailed(int code, String message, String detail) {
        // The screen stays open with the buttons still wired, so the user can retry. This toast
        // shows code, message and detail.
        hideLoadingScreen(false);
        Toast.makeText(PlanDetailActivity.this, code+": "+message+": "+detail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void apiUserService_DeclinePlanSuccess() {
        planAccepted(false);
    }

    @Override
    public void apiUserService_DeclinePlanFailed(int code, String message, String detail) {
        hideLoadingScreen(false);
        // Only the server message is shown here.
        Toast.makeText(PlanDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up button behaves like back, so leaving this way sets no plan_changed result.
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

    @Override
    public void APITeamService_acceptTeamPlanSuccess() {
        planAccepted(true);
    }

    @Override
    public void APITeamService_acceptTeamPlanFailed(String requestKey, int code, String message, String detail) {
        // Team failures show the message and detail, but not the code.
        hideLoadingScreen(false);
        Toast.makeText(PlanDetailActivity.this, message+" "+detail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void APITeamService_declineTeamPlanSuccess() {
        planAccepted(false);
    }

    @Override
    public void APITeamService_declineTeamPlanFailed(String requestKey, int code, String message, String detail) {
        hideLoadingScreen(false);
        Toast.makeText(PlanDetailActivity.this, message+" "+detail, Toast.LENGTH_SHORT).show();
    }
}
