/*
 * Holds the state of the plan step of onboarding: the assets handed in through the launching
 * Intent, the list of public plans that the view supplies, and the plan the user picks from that
 * list. initState reads the "on_boarding_assets" extra, and getOnBoardingAssets returns it.
 * onViewAttached stores the view and creates a fresh CompositeDisposable, which onViewDetached
 * clears, so attach must come before detach. setSelectedPlan resolves a position against whatever
 * list was last set, so the list has to be in place before a position is chosen.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.VenueRepository;

public class PlanOnboardingViewModel implements PlanOnboardingLifecycle.ViewModel {

    /**
     * Null until onViewAttached runs and again after onViewDetached.
     */
    private PlanOnboardingLifecycle.View view;
    /**
     * Created anew on each attach; onViewDetached calls clear on it, which needs an earlier
     * attach.
     */
    private CompositeDisposable disposable;
    private final OnBoardingRequestManager requestManager;

    /**
     * Starts as an empty list, so reading it before any set returns an empty list rather than
     * null.
     */
    private ArrayList<MemberPlan> planArrayList = new ArrayList<>();
    /**
     * Null until setSelectedPlan is called.
     */
    private MemberPlan selectedPlan;
    private OnBoardingAssets onBoardingAssets;


    PlanOnboardingViewModel(PrilatiaApplication application, VenueRepository venueRepository, UserRepository userRepository, PaymentRepository paymentRepository, PlansRepository plansRepository) {
        this.requestManager = new OnBoardingRequestManager(application, venueRepository, userRepository, paymentRepository, plansRepository);
    }

    @Override
    public void initState(Intent intent) {
        Bundle bundle = intent.getExtras();
        // If the key is absent, onBoardingAssets keeps its previous value, which is null on a
        // fresh instance.
        if (bundle.containsKey("on_boarding_assets")) {
            onBoardingAssets = (OnBoardingAssets) bundle.get("on_boarding_assets");
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        this.view = (PlanOnboardingLifecycle.View) callback;
        disposable = new CompositeDisposable();
    }

    @Override
    public void onViewDetached() {
        this.view = null;
        disposable.clear();
    }

    /**
     * Writes nothing to the bundle, so the plan list and the selection are not carried across
     * recreation.
     */
    @Override
    public void saveState(Bundle bundle) {
    }

    @Override
    public OnBoardingAssets getOnBoardingAssets() {
        return onBoardingAssets;
    }

    @Override
    public void setPublicPlanList(ArrayList<MemberPlan> planArrayList) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
        // up here.
        this.planArrayList = planArrayList;
    }

    @Override
    public ArrayList<MemberPlan> getPublicPlanList() {
        return planArrayList;
    }

    @Override
    public void setSelectedPlan(int position) {
        // Positions outside 0 to size minus one throw IndexOutOfBoundsException. The plan object
        // is stored, so replacing the list later leaves the selection unchanged.
        selectedPlan = planArrayList.get(position);
    }

    @Override
    public MemberPlan getSelectedPlan() {
        return selectedPlan;
    }
}
