/*
 * Lets the user browse public plans as swipeable cards in a ViewPager, with a row of dot
 * indicators in a horizontal RecyclerView beneath. onCreate injects the repositories, builds and
 * attaches the view model, and hands it the intent so it loads the onboarding assets. It then
 * copies the assets' public plans into the view model's plan list and builds the card layout from
 * that list. When a page is selected, the listener highlights that card and moves the dot row by
 * one dot width, plus corrections, once the selection passes the edge zones. The view model is
 * attached on resume and detached on pause. OK on an error dialog finishes the activity.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.PlanSelectorListAdapter;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanOnboardingActivity extends GenericActivity implements PlanOnboardingLifecycle.View {

    private TabDotListAdapter listAdapter;
    private PlanSelectorListAdapter planSelectorListAdapter;
    private PlanOnboardingLifecycle.ViewModel viewModel;
    private ViewPager viewPager;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    @Inject
    UserRepository userRepository;

    @Inject
    VenueRepository venueRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    PlansRepository plansRepository;

    /**
     * The assets extra is added only when it is non-null. The view model reads it under the same
     * key.
     */
    public static Intent getStartingIntent(Context context, OnBoardingAssets onBoardingAssets) {

        Intent intent = new Intent(context, PlanOnboardingActivity.class);
        if (onBoardingAssets != null) {
            intent.putExtra("on_boarding_assets", onBoardingAssets);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_card_selector_onboarding);
        getAppComponent().inject(this);

        getIntent();

        // The view model must be attached before initState. Assets must be loaded before the
        // public plans are read from them on the next lines.
        viewModel = new PlanOnboardingViewModel(PrilatiaApplication.instance(this), venueRepository, userRepository, paymentRepository, plansRepository);
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());
        viewModel.setPublicPlanList(viewModel.getOnBoardingAssets().publicPlans);


        // Toolbar will now take on default actionbar characteristics
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            assert (getSupportActionBar() != null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setTitle(R.string.OnBoardingOverview_plan_title);
        }

        showCardLayout(viewModel.getPublicPlanList());


    }


    @Override
    public void showCardLayout(final ArrayList<MemberPlan> plan) {
        // The first card starts as the selected plan, matching the dot adapter's default selection
        // of 0.
        viewModel.setSelectedPlan(0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        planSelectorListAdapter = new PlanSelectorListAdapter(getSupportFragmentManager(), PlanOnboardingActivity.this, plan);
        viewPager.setAdapter(planSelectorListAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                planSelectorListAdapter.selectFragment(position);


                // The remainder is how far the dot row sits past a whole dot. For example, with
                // ITEM_SIZE 64 and a scroll offset of 150, the remainder is 22.
                int offset = recyclerView.computeHorizontalScrollOffset() % TabDotListAdapter.ITEM_SIZE;
                if (position > listAdapter.getSelectedPosition()) {
                    if (offset > 0) {
                        // Moving forward, the remainder becomes the distance to the next whole
                        // dot. A remainder of 22 becomes 64 - 22 = 42.
                        offset = TabDotListAdapter.ITEM_SIZE - offset;
                    }
                    // A gap larger than 80% of a dot (51.2 px when ITEM_SIZE is 64) counts as
                    // already aligned, so no correction is added.
                    if (offset > TabDotListAdapter.ITEM_SIZE * 0.8) {
                        offset = 0;
                    }
                    // The row scrolls forward only for positions greater than 3 and less than size
                    // - 3. With 10 plans, that is only positions 4, 5 and 6.
                    if (position > Math.floor(3) && position < plan.size() - Math.floor(3)) {
                        listAdapter.incrementActualScrollPosition();
                        // Scrolls by one dot, plus the alignment correction, plus any extra dot
                        // that calculateExtraOffset returns when its recorded scroll step is out
                        // of sync.
                        recyclerView.smoothScrollBy(TabDotListAdapter.ITEM_SIZE + offset + listAdapter.calculateExtraOffset(position), 0);
                    }

                } else if (position < listAdapter.getSelectedPosition()) {
                    // Moving back, the remainder is used as it is, with no flip, because the row
                    // is already that far past the dot to its left.
                    if (offset > TabDotListAdapter.ITEM_SIZE * 0.8) {
                        offset = 0;
                    }
                    // Backward scrolling uses a window shifted by one, positions greater than 2
                    // and less than size - 4. With 10 plans, that is positions 3, 4 and 5.
                    if (position > Math.floor(3) - 1 && position < plan.size() - (Math.floor(3) + 1)) {
                        listAdapter.decrementActualScrollPosition();
                        recyclerView.smoothScrollBy(-(TabDotListAdapter.ITEM_SIZE + offset + listAdapter.calculateExtraOffset(position)), 0);
                    }
                }
                // Set last, because the comparisons above need the previous selection. It also
                // redraws every dot.
                listAdapter.setSelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        /**
         * Used in unison with post, every new view you are adding to your viewpager.
         * the first view is not correctly added without using 'post' because the fragment viewpager
         * delays adding the view. So using post we execute the selectFragment runnable object after
         * the view has been added and ensuring its length is correct.
         */
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                planSelectorListAdapter.selectFragment(0);
            }
        });
        // The 40 dp side padding, with clipping turned off, lets the neighbouring cards show at
        // the edges, with a 16 dp gap between cards.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(AppUtil.dpToPixel(40), 0, AppUtil.dpToPixel(40), 0);
        viewPager.setPageMargin(AppUtil.dpToPixel(16));


        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.tabRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        ViewGroup.LayoutParams recyclerParam = recyclerView.getLayoutParams();
        // With more plans than seven dots, the row is pinned to 150 dp, exactly seven dot widths,
        // so it must scroll. Otherwise it keeps its layout width.
        if (plan.size() > TabDotListAdapter.NUMBER_OF_ITEMS) {
            recyclerParam.width = AppUtil.dpToPixel(150);
            recyclerView.setLayoutParams(recyclerParam);
        }

        // Intercepting every touch keeps the user from dragging the dot row, so it moves only
        // through the pager listener.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }
        });

        // The page listener uses recyclerView and listAdapter, so both must be set here before any
        // page change reaches it.
        listAdapter = new TabDotListAdapter(this, plan);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // The toolbar's home arrow behaves like the back button. Other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already attached once, so the first resume attaches again and the view
        // model builds a fresh disposable container.
        viewModel.onViewAttached(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        viewModel.onViewDetached();

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The view model writes its state into the bundle before the superclass saves the
        // activity's own state.
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * Draws one dot per plan. Only the dot at selectedPosition uses the selected drawable.
     * actualScrollPosition records how many dot steps the row is taken to be scrolled, and the
     * page listener updates it.
     */
    private static final class TabDotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static final int NUMBER_OF_ITEMS = 7;
        /**
         * Integer division gives one dot's width in pixels, so seven dots fill the 150 dp row. If
         * 150 dp were 450 px, each dot would be 64 px.
         */
        static final int ITEM_SIZE = AppUtil.dpToPixel(150) / NUMBER_OF_ITEMS;
        private final LayoutInflater inflater;

        private int selectedPosition = 0;
        private int actualScrollPosition = 0;
        private final ArrayList<MemberPlan> planArrayList;

        TabDotListAdapter(final Context context, ArrayList<MemberPlan> planList) {

            inflater = LayoutInflater.from(context);
            this.planArrayList = planList;

        }

        public void setSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void incrementActualScrollPosition() {
            actualScrollPosition++;
        }

        public void decrementActualScrollPosition() {
            actualScrollPosition--;
        }

        public int getActualScrollPosition() {
            return actualScrollPosition;
        }

        /**
         * Maps a page to the scroll step the row should be at: 0 below position 3, size past size
         * - 3, otherwise position - 3. If this differs from the recorded step, it adopts the new
         * step and returns one extra dot width. With 10 plans and a recorded step of 1, position 4
         * maps to 1 and returns 0, while position 5 maps to 2 and returns ITEM_SIZE.
         */
        public int calculateExtraOffset(int position) {
            int calculatedPosition = position;
            //Edge Case for beginning
            if (position < Math.floor(3)) {
                calculatedPosition = 0;
                //Edge Case for end of dot scroller
            } else if (position > planArrayList.size() - Math.floor(3)) {
                calculatedPosition = planArrayList.size();
            } else {
                calculatedPosition -= Math.floor(3);
            }
            if (calculatedPosition != actualScrollPosition) {
                actualScrollPosition = calculatedPosition;
                return ITEM_SIZE;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = inflater.inflate(R.layout.tab_dot_layout, parent, false);
            // A fixed width per dot keeps the scroll arithmetic in the page listener in whole-dot
            // units.
            view.getLayoutParams().width = ITEM_SIZE;
            return new TabDot(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position,
                                     final List<Object> payload) {
            // Payloads are ignored, so every update does a full rebind.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final TabDot viewHolder = (TabDot) holder;
            if (selectedPosition == position) {
                viewHolder.view.setBackgroundResource(R.drawable.tab_indicator_selected);
            } else {
                viewHolder.view.setBackgroundResource(R.drawable.tab_indicator_default);
            }
            // Each dot view is tagged with its position as a string.
            viewHolder.itemView.setTag(position + "");

        }

        @Override
        public int getItemViewType(final int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return planArrayList.size();
        }

        class TabDot extends RecyclerView.ViewHolder {
            View view;

            TabDot(final View itemView) {
                super(itemView);
                view = itemView.findViewById(R.id.tabDot);
            }
        }
    }


    /**
     * Both the show and hide paths go to the loading screen from GenericActivity, passing the
     * animation flag through.
     */
    @Override
    public void showRefreshing(boolean loading, boolean shouldAnimate) {
        if (loading) {
            showLoadingScreen(shouldAnimate);
        } else {
            hideLoadingScreen(shouldAnimate);
        }
    }

    @Override
    public void showError(int errorCode, String message, String detail) {

        // The OK button closes the activity, so a failed request ends this onboarding step.
        ApiErrorDialogButton okAction =
                new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
        new ApiErrorDialogUtil(this, errorCode, message, detail,
                getString(R.string.OnBoardingPlan_fail), okAction, null, null);
    }

    public void close() {
        finish();
    }
}
