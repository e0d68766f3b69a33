/*
 * Signs a member in on the password screen, which leads to the onboarding checklist, and then
 * works through checklist steps. A step is started from the checklist and shown by hand; after it
 * finishes, its result code and intent are handed back to the checklist controller, and current is
 * set back to the checklist before Done is clicked. The text helpers read a row's visible,
 * non-empty texts in depth-first layout order. The tests cover filling in a required phone number,
 * picking and paying for a plan, and keeping the picked plan when the checklist is rebuilt from
 * saved state and a parcelled intent.
 */
package prilatia.net.optixapp.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.login.LoginPasswordActivity;
import prilatia.net.optixapp.activities.plans.PlanActivity;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.home.HomeScreenTest;
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/** The member onboarding checklist after the first sign-in. */
public class OnboardingChecklistTest extends SignInScreens {

    /** The index-th shown text of a row, in layout order. */
    private static String text(View row, int index) {
        // Gathers all shown texts of the row and returns the one at index, or an empty string when
        // the row has fewer texts than that.
        List<String> texts = new ArrayList<>();
        collect(row, texts);
        return index < texts.size() ? texts.get(index) : "";
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and its whole subtree add nothing.
        if (!view.isShown()) return;
        // Empty texts are skipped, so an index counts only texts that have content.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited in order and depth first, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Signs in on the password screen, which leads to the checklist. */
    private ActivityController<? extends Activity> signInToChecklist(String email) {
        // The password screen is opened directly with the email extra, without going through the
        // email screen.
        loadVenueInfo();
        show(new Intent(app, LoginPasswordActivity.class).putExtra("email", email));
        type(R.id.passwordTextField, "secret");
        click(R.id.login_button);
        follow(OnboardingOverviewActivity.class);
        // current now holds the checklist, since follow just showed it.
        return current;
    }

    @Test
    public void missingRequiredPhoneIsFilledInFromTheChecklist() throws Exception {
        // The venue asks every member for a phone number; Mia has none yet, and her membership is still pending.
        restartServerWith("{\"field\": \"phone\", \"is_editable\": 1, \"is_required\": 0,",
                "{\"field\": \"phone\", \"is_editable\": 1, \"is_required\": 1,",
                "\"bio\": \"Designing calm software.\", \"type_id\": \"1\", \"status\": \"1\", \"member_status\": 1",
                "\"bio\": \"Designing calm software.\", \"type_id\": \"1\", \"status\": \"1\", \"member_status\": 2");
        // The server data pairs make the phone field required and give the member status 2.
        ActivityController<? extends Activity> checklist = signInToChecklist("member@example.com");
        ListView list = (ListView) checklist.get().findViewById(R.id.onBoarding_overview_list);
        // The list child at index 2 is the private details step: its first shown text is the
        // numbered title and its second is the subtitle.
        assertEquals("2. " + app.getString(R.string.OnBoardingOverview_private_user_detail_title), text(list.getChildAt(2), 0));
        assertEquals(app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title), text(list.getChildAt(2), 1));

        // The private details step: the phone row opens a text dialog, whose OK saves the number.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The step is read directly and opened with show rather than follow, which leaves the
        // checklist controller unpaused so it can take the result later.
        Intent step = shadowOf(app).getNextStartedActivity();
        assertEquals(UserDetailsOnboardingActivity.class.getName(), step.getComponent().getClassName());
        show(step);
        RecyclerView rows = (RecyclerView) current.get().findViewById(R.id.profileOptionsListView);
        View phoneRow = null;
        // Finds the row whose first text starts with the phone label; if no row matches, phoneRow
        // stays null and the click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), 0).startsWith(app.getString(R.string.profileOptionPhone))) phoneRow = rows.getChildAt(i);
        }
        assertTrue(phoneRow.performClick());
        // The dialog fragment under the tag "dialog" appears only after pending work has run, so
        // the test polls for it.
        waitUntil(() -> current.get().getFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((DialogFragment) current.get().getFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText("+351 210 000 111");
        assertTrue(dialog.findViewById(R.id.dialogOKButton).performClick());
        // Waits until OK has removed the dialog fragment before going on.
        waitUntil(() -> current.get().getFragmentManager().findFragmentByTag("dialog") == null);
        click(R.id.nextButton);
        // Next finishes the step; its result code and intent are then delivered by hand to the
        // checklist for the intent that started the step.
        assertTrue(current.get().isFinishing());
        shadowOf(checklist.get()).receiveResult(step, shadowOf(current.get()).getResultCode(), shadowOf(current.get()).getResultIntent());

        // Waits until the list has laid out its rows again with the updated step.
        waitUntil(() -> list.getChildAt(2) != null);
        assertEquals(app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title_done), text(list.getChildAt(2), 1));
        // current is switched back so that click finds the Done button on the checklist.
        current = checklist;
        click(R.id.doneButton);
        // Done subscribes the pending member first, then opens the home screen (the terms screens that started before are passed over).
        while (!HomeActivity.class.getName().equals(nextStarted().getComponent().getClassName())) continue;
        assertTrue(PersistenceUtil.isOnBoardingDone(app));
        // Signing in again reads the member back, so the phone saved through the dialog can be
        // checked.
        User mia = signIn();
        assertEquals("+351 210 000 111", mia.phone);
        // Finishing the checklist made her membership active.
        assertEquals(1, mia.status);
    }

    /**
     * At a venue that asks every member for a plan, Sam (no plan yet) picks one on the
     * checklist's plan cards, from today with no end date, sees its price and subscribes to it.
     */
    @Test
    public void aPlanIsPickedAndSubscribedFromTheChecklist() throws Exception {
        // Flips require_member_plan from 0 to 1, so the checklist gets a plan step.
        restartServerWith("\"require_member_plan\": 0", "\"require_member_plan\": 1");
        ActivityController<? extends Activity> checklist = signInToChecklist("sam@example.com");
        ListView list = (ListView) checklist.get().findViewById(R.id.onBoarding_overview_list);
        // Adapter item 3 is the plan step, titled with its number.
        OnBoardingOptionItem planRow = (OnBoardingOptionItem) list.getAdapter().getItem(3);
        assertEquals("3. " + app.getString(R.string.OnBoardingOverview_plan_title), planRow.title);
        // A null view is passed, so only the position and id select the row.
        list.performItemClick(null, 3, 3);
        Intent cards = follow(PlanOnboardingActivity.class);
        ViewGroup pager = current.get().findViewById(R.id.viewPager);
        View card = null;
        // Looks through the pager's cards for the one that shows the plan name; card stays null if
        // none does.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (HomeScreenTest.texts(pager.getChildAt(i)).contains("Meeting Hours 20")) card = pager.getChildAt(i);
        }
        assertTrue(card.findViewById(R.id.confirm_button).performClick());
        // from today (the picker's date), then "No end date", the duration picker's first value
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        android.support.v4.app.DialogFragment duration = (android.support.v4.app.DialogFragment)
                ((FragmentActivity) current.get()).getSupportFragmentManager().findFragmentByTag("numberPicker");
        // OK accepts the picker's first value, "No end date".
        duration.getDialog().findViewById(R.id.dialogOKButton).performClick();
        assertTrue(current.get().isFinishing());
        // Hands the plan screen's result back to the checklist, as the system would when the
        // started screen finishes.
        shadowOf(checklist.get()).receiveResult(cards, shadowOf(current.get()).getResultCode(), shadowOf(current.get()).getResultIntent());
        // Once the result is in, the plan row's title becomes the picked plan's name.
        assertEquals("3. Meeting Hours 20", ((OnBoardingOptionItem) list.getAdapter().getItem(3)).title);

        current = checklist;
        click(R.id.doneButton);
        follow(PlanPaymentConfirmationActivity.class);
        // All three amounts must show on the confirmation screen; 200.00 plus 20.00 is 220.00.
        waitUntil(() -> HomeScreenTest.texts(current.get().getWindow().getDecorView()).containsAll(Arrays.asList("$200.00", "$20.00", "$220.00")));
        // Cleared so that the next screen read is the one started by this Done, not an earlier
        // one.
        shadowOf(app).clearNextStartedActivities();
        click(R.id.doneButton);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Sam's plans now hold it
        View plans = open(PlanActivity.getStartingIntent(app)).get().getWindow().getDecorView();
        // The plans screen loads on its own, so the test polls until the picked plan is listed.
        waitUntil(() -> HomeScreenTest.texts(plans).contains("Meeting Hours 20"));
    }

    /**
     * Rotated after a plan is picked, the checklist still shows the plan: the system keeps the
     * saved state and hands the new screen the intent it was opened with, as delivered (a parcel).
     */
    @Test
    public void aPickedPlanStaysAfterTheChecklistIsRecreated() throws Exception {
        restartServerWith("\"require_member_plan\": 0", "\"require_member_plan\": 1");
        ActivityController<? extends Activity> checklist = signInToChecklist("sam@example.com");
        // The checklist's intent is written to a parcel before anything changes, to stand for the
        // intent the system hands a recreated screen.
        Parcel delivered = Parcel.obtain();
        checklist.getIntent().writeToParcel(delivered, 0);
        ListView before = (ListView) checklist.get().findViewById(R.id.onBoarding_overview_list);
        before.performItemClick(null, 3, 3);
        Intent cards = follow(PlanOnboardingActivity.class);
        ViewGroup pager = current.get().findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (HomeScreenTest.texts(pager.getChildAt(i)).contains("Meeting Hours 20")) pager.getChildAt(i).findViewById(R.id.confirm_button).performClick();
        }
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        ((android.support.v4.app.DialogFragment) ((FragmentActivity) current.get()).getSupportFragmentManager()
                .findFragmentByTag("numberPicker")).getDialog().findViewById(R.id.dialogOKButton).performClick();
        shadowOf(checklist.get()).receiveResult(cards, shadowOf(current.get()).getResultCode(), shadowOf(current.get()).getResultIntent());
        assertEquals("3. Meeting Hours 20", ((OnBoardingOptionItem) before.getAdapter().getItem(3)).title);

        Bundle saved = new Bundle();
        // Saves the instance state into the bundle and then destroys the old checklist, as a
        // rotation does.
        checklist.saveInstanceState(saved).destroy();
        // The parcel is rewound to its start before it is read back.
        delivered.setDataPosition(0);
        // A new checklist is built from the parcelled intent and set up with the saved bundle.
        ListView list = Robolectric.buildActivity(OnboardingOverviewActivity.class, Intent.CREATOR.createFromParcel(delivered))
                .setup(saved).get().findViewById(R.id.onBoarding_overview_list);
        assertEquals("3. Meeting Hours 20", ((OnBoardingOptionItem) list.getAdapter().getItem(3)).title);
    }
}
