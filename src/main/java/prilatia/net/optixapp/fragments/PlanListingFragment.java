/*
 * Shows one membership plan as a two-sided card inside a pager item. The front shows the price,
 * the period and one row per access entry; the back shows the description and restrictions, and
 * either face flips via two shared animator sets. Pressing select inside PlanOnboardingActivity
 * opens a start-date picker. Depending on the plan type, the flow then either finishes at once or
 * asks for a duration through a number picker that calls back onReturnNumber. finishPlanSelection
 * stamps start and expiry times on the chosen plan, returns it as the activity result and closes
 * the activity.
 */
package prilatia.net.optixapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Access;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.fragments.Dialogs.NumberPickerDialogFragment;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.FlipAnimation;

public class PlanListingFragment extends Fragment implements NumberPickerDialogFragment.NumberPickerDialogInterface {

	/**
	 * Step between values offered in the duration picker; with 1 the picker lists 0, 1, 2 … 12.
	 */
	public final static int DURATION_INTERVAL = 1;
	/**
	 * Ids passed to the number picker and handed back in onReturnNumber; both build the same 0 to
	 * 12 list, and the id only records which plan kind opened the picker.
	 */
	public final static int PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT = 10;
	public final static int PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT = 11;
	/**
	 * Fade duration in milliseconds for the selected-card overlay.
	 */
	private final static int FADE_ANIMATION_SPEED = 346;

	/**
	 * Start date chosen by the user; it is the picker's initial date and the only date
	 * finishPlanSelection reads.
	 */
	private Calendar selectedDate;
	/**
	 * Stays null until the select button is pressed; the date listener and finishPlanSelection
	 * dereference it.
	 */
	private MemberPlan selectedPlan;

	private View rootLayout;

	private View cardFront;
	private View cardBack;
	private LinearLayout frontCardView;
	private LinearLayout backCardView;
	private LinearLayout accessDetailLayout;

	/**
	 * Both sets are reused for flips in either direction; flipCard swaps their targets each time.
	 */
	private AnimatorSet mSetRightOut;
	private AnimatorSet mSetLeftIn;
	private FlipAnimation flipAnimation;
	private FlipAnimation backflipAnimation;
	/**
	 * Which face is showing; toggled on every flip and not kept in saved state, so a recreated
	 * view starts on the front.
	 */
	private boolean mIsBackVisible = false;
	/**
	 * The plan travels in the arguments bundle under "plan", which onCreateView reads back.
	 */
	public static PlanListingFragment newInstance(MemberPlan memberPlan) {
		PlanListingFragment f = new PlanListingFragment();

		Bundle b = new Bundle();
		b.putParcelable("plan", memberPlan);
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plan_viewpager_item, container, false);
		MemberPlan memberPlan = getArguments().getParcelable("plan");
		buildInitialLayout(v, memberPlan);

		// Restoring must come after buildInitialLayout, because that method resets selectedDate to
		// a fresh calendar and would overwrite the saved date.
		if (savedInstanceState != null) {
			selectedPlan = savedInstanceState.getParcelable("selectedPlan");
			Calendar savedDate = (Calendar) savedInstanceState.getSerializable("selectedDate");
			if (savedDate != null) {
				selectedDate = savedDate;
			}
		}

		// The card faces are looked up only when a plan was supplied, so animations and camera
		// distance are set up only in that case.
		if (cardFront != null && cardBack != null) {
			loadAnimations();
			changeCameraDistance();
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("selectedPlan", selectedPlan);
		outState.putSerializable("selectedDate", selectedDate);
	}

	private void buildInitialLayout(View view, MemberPlan memberPlan) {

		if (memberPlan != null) {

			// Default start date offered by the picker until the user picks another.
			selectedDate = AppUtil.getCalendarInstance(getContext());

			cardFront = view.findViewById(R.id.card_front);
			cardBack = view.findViewById(R.id.card_back);

			// Below API 21 the separate shadow view in each face is made visible; on newer
			// versions it keeps whatever the layout sets.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cardFront.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
				cardBack.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
			}

			frontCardView = (LinearLayout) cardFront.findViewById(R.id.plan_card_front_layout);
			backCardView = (LinearLayout) cardBack.findViewById(R.id.plan_card_back_layout);
			buildFrontCardLayout(frontCardView, memberPlan);
			buildBackCardLayout(backCardView, memberPlan);
		}
	}

	public void buildFrontCardLayout(LinearLayout view, final MemberPlan memberPlan) {
		if (memberPlan != null) {

			// Resize main card
			CardView mainContentLayout = (CardView) view.findViewById(R.id.card_main_content);
			// Card height is 73% of screen height, truncated to an int: a 2000px screen gives
			// 1460px, with 2dp margins on every side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppUtil.getScreenHeight(getContext()) * .73));
			params.setMargins(AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2));
			mainContentLayout.setLayoutParams(params);

			// An empty symbol is used when the venue or its symbol is null, so prices print with
			// no prefix.
			String currencySymbol = "";
			if (APIVenueService.venue != null && APIVenueService.venue.currencySymbol != null) {
				currencySymbol = APIVenueService.venue.currencySymbol;
			}

			// Plan title
			TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title_text_view);
			titleTextView.setText(memberPlan.planName);

			// Monthly Price
			TextView monthlyPriceTextView = (TextView) view.findViewById(R.id.price);
			TextView periodTextView = (TextView) view.findViewById(R.id.period);

			// A price of zero or below shows "Free". A positive price shows "per <period>" for
			// yearly and monthly plans and the readable time period for every other plan.
			if (memberPlan.price > 0) {
				monthlyPriceTextView.setText(AppUtil.formatCurrency(currencySymbol, memberPlan.price));
				if (memberPlan.isYearlyPlan() || memberPlan.isMonthlyPlan()) {
					periodTextView.setText(String.format("per %s",memberPlan.period));
				} else {
					periodTextView.setText(memberPlan.timePeriodReadable());
				}
			} else {
				monthlyPriceTextView.setText("Free");
				periodTextView.setText(memberPlan.timePeriodReadable());
			}

			// More info
			RelativeLayout infoButton = (RelativeLayout) view.findViewById(R.id.more_info);
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipCard();
				}
			});

			if (memberPlan.accessArrayList == null || memberPlan.accessArrayList.size() == 0) {
				TextView noAccessTextView = (TextView) view.findViewById(R.id.access_title);
				noAccessTextView.setText("No Access available");
			}

			accessDetailLayout = (LinearLayout) view.findViewById(R.id.access_detail_layout);

			// Access
			if (memberPlan.accessArrayList != null && memberPlan.accessArrayList.size() > 0) {

				// Up to two decimals with trailing zeros dropped: 10.0 prints "10" and 2.5 prints
				// "2.5".
				NumberFormat nf = new DecimalFormat("#.##");

				for (int i = 0; i < memberPlan.accessArrayList.size(); i++) {
					Access access = memberPlan.accessArrayList.get(i);
					if (access != null) {

						String title;
						String subtitle;
						// Stays -1 for unlimited access; CreateMemberPlanItemView treats exactly 0
						// as "no credit".
						float credit = -1.0f;
						title = MemberPlan.getPlanName(access.name, access.locationId);

						// A credit of -1 or below means unlimited. CAD credit is prefixed with the
						// currency symbol, so 50 with "$" and period "month" gives "$50 per
						// month"; other units put the unit's string form after the number.
						if (access.credit > -1) {
							credit = access.credit;
							if (access.unit == Access.CreditUnit.CAD) {
								subtitle = currencySymbol + nf.format(access.credit) + " per " + memberPlan.period;
							} else {
								subtitle = nf.format(access.credit) + " " + access.unit + " per " + memberPlan.period;
							}
						} else {
							subtitle = "Unlimited";
						}

						// A discount line is added only for a positive discount: 15 gives "15%
						// discount on extra usage".
						String memberDiscount = null;
						if (access.memberDiscount > 0) {
							memberDiscount = nf.format(access.memberDiscount) + "% discount on extra usage";
						}

						// The loop index sets the alternating row shade, so a null access entry
						// skipped here shifts no later row's shade.
						accessDetailLayout.addView(CreateMemberPlanItemView(title, subtitle, memberDiscount, false, i, credit));
					}
				}
			}

			// Select button
			Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPlan = (MemberPlan) memberPlan;

					// The date picker opens only when the host is PlanOnboardingActivity; any
					// other host just records the plan.
					if (getActivity() != null && getActivity() instanceof PlanOnboardingActivity) {

						DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme, dateListener, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
								selectedDate.get(Calendar.DAY_OF_MONTH));

						// The minimum date is today at midnight, so past days can't be picked
						// while today still can.
						Calendar calendar = AppUtil.getCalendarInstance(getContext());
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

						TextView titleTextView = new TextView(getContext());
						titleTextView.setText(getString(R.string.PlanCard_start_date));
						titleTextView.setTextSize(16);
						titleTextView.setPadding(AppUtil.dpToPixel(24), AppUtil.dpToPixel(24), 0, AppUtil.dpToPixel(12));
						titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
						titleTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

						dialog.setCustomTitle(titleTextView);
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * Writes the picked day into selectedDate and branches on plan type. A fixed-contract plan
	 * finishes with its day count, and a one-off plan finishes with 0. Any other plan opens the
	 * duration picker, whose answer arrives in onReturnNumber.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			selectedDate.set(Calendar.YEAR, year);
			selectedDate.set(Calendar.MONTH, monthOfYear);
			selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Only year, month and day are read later, so the cleared time fields do not affect
			// the stored dates.
			selectedDate.set(Calendar.HOUR, 0);
			selectedDate.set(Calendar.MINUTE, 0);
			selectedDate.set(Calendar.SECOND, 0);

			if (selectedPlan.hasFixedContractDuration()) {
				finishPlanSelection(selectedPlan.durationInDays);

			} else if (selectedPlan.isOneOffPlan()) {
				finishPlanSelection(0);

			} else {
				if (selectedPlan.isYearlyPlan()) {
					createNumberPickerDialog(getString(R.string.ScheduleCreate_duration), "", PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT);
				} else {
					createNumberPickerDialog(getString(R.string.ScheduleCreate_duration), "", PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT);
				}
			}
		}
	};

	public void buildBackCardLayout(LinearLayout view, MemberPlan memberPlan) {
		if (memberPlan != null) {

			// Resize main card
			CardView mainContentLayout = (CardView) view.findViewById(R.id.card_main_content);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppUtil.getScreenHeight(getContext()) * .73));
			params.setMargins(AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2), AppUtil.dpToPixel(2));

			mainContentLayout.setLayoutParams(params);

			// Description
			TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
			descriptionTextView.setText(memberPlan.description);

			// Restrictions
			TextView restrictionsTextView = (TextView) view.findViewById(R.id.restrictions);

			// Restrictions given as null or as the literal text "null" hide both the title and the
			// text.
			if (memberPlan.restrictions != null && !memberPlan.restrictions.equals("null")) {
				restrictionsTextView.setText(memberPlan.restrictions);
			} else {
				view.findViewById(R.id.restrictions_title).setVisibility(View.GONE);
				restrictionsTextView.setVisibility(View.GONE);
			}

			// More info
			RelativeLayout infoButton = (RelativeLayout) view.findViewById(R.id.more_info);
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipCard();
				}
			});
		}
	}

	/**
	 * Needs frontCardView, which is set only when the fragment was built with a non-null plan.
	 */
	public void setCardSelected(boolean selected) {

		View cardSelectedView = frontCardView.findViewById(R.id.card_selected);

		if (selected) {
			cardSelectedView.animate().alpha(1.0f).setDuration(FADE_ANIMATION_SPEED).start();
		} else {
			cardSelectedView.animate().alpha(0.0f).setDuration(FADE_ANIMATION_SPEED).start();
		}
	}

	/**
	 * Picks the row layout from three cases. With a discount and limited credit, a zero credit
	 * shows only the discount on the two-line layout, while any other credit uses the three-line
	 * layout. Every other row uses the two-line layout with the subtitle, or "No credit available"
	 * for zero credit.
	 */
	private View CreateMemberPlanItemView(String title, String subtitle, String subSubtitle, boolean showTopBorder, int position, float credit) {

		View itemView;

		if (subSubtitle != null && !subtitle.equalsIgnoreCase("Unlimited")) {
			if (credit == 0) {
				// Inflated with no parent, so layout_* attributes on the XML root are ignored when
				// the row is added to accessDetailLayout.
				itemView = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle, null);
				((TextView) itemView.findViewById(R.id.subtitleTextView)).setText(subSubtitle);
			} else {
				itemView = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle_subtitle, null);
				((TextView) itemView.findViewById(R.id.subtitleTextView)).setText(subtitle);
				((TextView) itemView.findViewById(R.id.subSubtitleTextView)).setText(subSubtitle);
			}
		} else {
			itemView = getActivity().getLayoutInflater().inflate(R.layout.list_item_center_w_title_subtitle, null);
			if (credit == 0) {
				((TextView) itemView.findViewById(R.id.subtitleTextView)).setText("No credit available");
			} else {
				((TextView) itemView.findViewById(R.id.subtitleTextView)).setText(subtitle);
			}
		}

		TextView titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setPadding(AppUtil.dpToPixel(10), 0, AppUtil.dpToPixel(10), 0);

		// Alternate row background
		if (position % 2 == 0) {
			itemView.findViewById(R.id.contentViewLayout).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_smoke));
		}
		return itemView;
	}

	/**
	 * Builds the value list, opens NumberPickerDialogFragment on the activity's fragment manager
	 * and sets this fragment as target, so the dialog's choice comes back through onReturnNumber.
	 */
	private void createNumberPickerDialog(String title, String optionSubtitle, int fragmentId) {
		FragmentManager fm = getActivity().getSupportFragmentManager();

		ArrayList<Integer> numberPickerIntValues = new ArrayList<>();
		int defaultIndex = 0;

		if (fragmentId == PlanListingFragment.PLAN_DURATION_MONTHLY_NUMBER_PICKER_FRAGMENT) {
			// timeIncrement runs 0 to 12 and duration equals timeIncrement × 1, giving 13 values,
			// 0 to 12.
			for (int timeIncrement = 0, duration = timeIncrement * DURATION_INTERVAL; duration <= 12; timeIncrement++, duration = timeIncrement * DURATION_INTERVAL) {
				numberPickerIntValues.add(duration);
			}
		} else if (fragmentId == PlanListingFragment.PLAN_DURATION_YEARLY_NUMBER_PICKER_FRAGMENT) {
			for (int timeIncrement = 0, duration = timeIncrement * DURATION_INTERVAL; duration <= 12; timeIncrement++, duration = timeIncrement * DURATION_INTERVAL) {
				numberPickerIntValues.add(duration);
			}
		}

		// The default is the first position holding 0, here index 0, shown as "No end date" by the
		// label helpers.
		for (int i = 0; i < numberPickerIntValues.size(); i++) {
			if (numberPickerIntValues.get(i) == 0) {
				defaultIndex = i;
				break;
			}
		}

		// Create and show the dialog.
		NumberPickerDialogFragment newFragment = NumberPickerDialogFragment.newInstance(title, numberPickerIntValues, defaultIndex, fragmentId);
		newFragment.setTargetFragment(this, 0);

		newFragment.show(fm, "numberPicker");
	}

	/**
	 * Camera distance is density × 8000, so density 2 gives 16000; a larger distance keeps the
	 * rotated faces from distorting. Hardware layers are set on both faces for the animation.
	 */
	private void changeCameraDistance() {
		int distance = 8000;
		float scale = getResources().getDisplayMetrics().density * distance;
		cardFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		cardBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		cardFront.setCameraDistance(scale);
		cardBack.setCameraDistance(scale);
	}

	private void loadAnimations() {
		mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.out_animation);
		mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.in_animation);
	}

	/**
	 * Going to the back, a listener hides the front once its out-animation ends. Going back to the
	 * front, the front is shown first and that listener is removed, so the incoming face is never
	 * hidden and listeners don't pile up.
	 */
	public void flipCard () {

		if (!mIsBackVisible) {
			mSetRightOut.setTarget(cardFront);
			mSetLeftIn.setTarget(cardBack);


			mSetRightOut.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					cardFront.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});

			mSetRightOut.start();
			mSetLeftIn.start();
            mIsBackVisible = true;

		} else {
			cardFront.setVisibility(View.VISIBLE);
			mSetRightOut.setTarget(cardBack);
			mSetLeftIn.setTarget(cardFront);
			mSetRightOut.removeAllListeners();

			mSetRightOut.start();
			mSetLeftIn.start();
            mIsBackVisible = false;

		}
	}

	@Override
	public void onReturnNumber(NumberPickerDialogFragment dialog, int selectedValue, int index, int fragmentId) {
		finishPlanSelection(selectedValue);
	}

	/**
	 * effectiveDate is the start of the picked day. expiryDate adds the duration in days for fixed
	 * contracts, is -1 for one-off plans, and otherwise adds years or months. A monthly plan with
	 * 3 chosen passes 3 with Calendar.MONTH.
	 */
	public void finishPlanSelection(int duration) {
		Intent returnIntent = new Intent();

		int year = selectedDate.get(Calendar.YEAR);
		int month = selectedDate.get(Calendar.MONTH);
		int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

		selectedPlan.effectiveDate = AppUtil.getStartTimeStamp(getContext(), year, month, dayOfMonth);

		if (selectedPlan.hasFixedContractDuration()) {
			selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, dayOfMonth, duration, Calendar.DAY_OF_YEAR);
		} else if (selectedPlan.isOneOffPlan()) {
			selectedPlan.expiryDate = -1;
		} else if (selectedPlan.isYearlyPlan()) {
			selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, dayOfMonth, duration, Calendar.YEAR);
		} else {
			selectedPlan.expiryDate = AppUtil.getEndTimeStamp(getContext(), year, month, dayOfMonth, duration, Calendar.MONTH);
		}

		returnIntent.putExtra("plan", selectedPlan);
		// When the activity is embedded in a parent activity, the result is set on the parent;
		// otherwise it is set on this activity, which is then finished either way.
		if (getActivity().getParent() == null) {
			getActivity().setResult(Activity.RESULT_OK, returnIntent);

		} else {
			getActivity().getParent().setResult(Activity.RESULT_OK, returnIntent);
		}
		getActivity().finish();
	}

	/**
	 * 0 gives "No end date", 1 gives "1 Month", 5 gives "5 Months", and negative values give an
	 * empty string.
	 */
	public static String getWhenMonthlyString(Context context, int index) {
		if (index == 0) {
			return "No end date";
		} else if (index >= 1) {
			if (index == 1) {
				return index + " Month";
			} else {
				return index + " Months";
			}
		}
		return "";
	}

	/**
	 * Same mapping as the monthly label, but in years: 1 gives "1 Year" and 3 gives "3 Years".
	 */
	public static String getWhenYearlyString(Context context, int index) {
		if (index == 0) {
			return "No end date";
		} else if (index >= 1) {
			if (index == 1) {
				return index + " Year";
			} else {
				return index + " Years";
			}
		}
		return "";
	}
}
