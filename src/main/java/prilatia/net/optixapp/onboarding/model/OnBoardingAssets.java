/*
 * Holds what a member's onboarding flow may need to collect (a plan, a payment method, custom
 * property values and profile fields) and decides whether any of it is still missing. The first
 * constructor takes the member's full state. The second builds an empty object that carries only
 * whether onboarding is required. The Parcel constructor and writeToParcel carry the object
 * between Android components in one fixed field order. The static checks pair a "step needed" test
 * with a "step filled" test, and checkAllRequirements walks them in turn. selectedPlan,
 * paymentMethod and userDetail are the non-final fields, so they can be set after construction and
 * then re-checked.
 */
package prilatia.net.optixapp.onboarding.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.Property;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Contains requirements fo the onboarding screens
 */

public class OnBoardingAssets implements Parcelable {
    public static int ON_BOARDING_TEAM_ADMIN = 1;
    public static int ON_BOARDING_TEAM_USER = 2;
    public static int ON_BOARDING_NORMAL_USER = 3;

    /**
     * Gates every check: when false, checkAllRequirements returns false without looking at any
     * other field.
     */
    public final boolean onBoardingRequired;
    public final boolean userDetailRequired;
    public final boolean teamAdmin;
    public final boolean teamUser;
    public final boolean planRequired;
    public final boolean paymentRequired;
    public final ArrayList<MemberPlan> publicPlans;
    /**
     * Plans the member already holds; if this list is non-empty, the plan step counts as not
     * needed even when planRequired is true.
     */
    public final ArrayList<MemberPlan> memberPlans;
    @Nullable
    public UserDetail userDetail;
    public final ArrayList<CustomProperty> publicCustomProperties;
    public final ArrayList<CustomProperty> privateCustomProperties;
    /**
     * Never set by a constructor other than the Parcel one, so it starts null and isPlanSet
     * reports false until a plan is assigned.
     */
    public MemberPlan selectedPlan;
    public PaymentMethod paymentMethod;

    public final int memberId;
    public final int orgId;
    public final int type;
    public final int memberStatus;
    public final int memberPaymentMethodExempt;
    public final boolean activeOnBoarding;


    /**
     * Builds the object for a member who must go through onboarding: onBoardingRequired is fixed
     * to true and userDetailRequired to false, while the lists and objects are stored as passed
     * rather than copied.
     */
    public OnBoardingAssets(
            int memberId,
            int orgId,
            int type,
            int memberStatus,
            int memberPaymentMethodExempt,
            boolean teamAdmin,
            boolean teamUser,
            boolean planRequired,
            boolean paymentRequired,
            ArrayList<MemberPlan> publicPlans,
            ArrayList<MemberPlan> memberPlans,
            PaymentMethod paymentMethod,
            ArrayList<CustomProperty> publicCustomProperties,
            ArrayList<CustomProperty> privateCustomProperties,
            @Nullable UserDetail userDetail,
            boolean activeOnBoarding) {
        this.onBoardingRequired = true;
        this.userDetailRequired = false;
        this.teamAdmin = teamAdmin;
        this.teamUser = teamUser;
        this.planRequired = planRequired;
        this.paymentRequired = paymentRequired;
        this.publicPlans = publicPlans;
        this.memberPlans = memberPlans;
        this.publicCustomProperties = publicCustomProperties;
        this.privateCustomProperties = privateCustomProperties;
        this.userDetail = userDetail;
        this.paymentMethod = paymentMethod;
        this.memberId = memberId;
        this.orgId = orgId;
        this.type = type;
        this.memberStatus = memberStatus;
        this.memberPaymentMethodExempt = memberPaymentMethodExempt;
        this.activeOnBoarding = activeOnBoarding;
    }

    /**
     * Builds a placeholder with -1 for every id and code, false for every flag except the one
     * passed, and new empty lists. With empty lists the plan and custom-property loops find
     * nothing rather than meeting null.
     */
    public OnBoardingAssets(boolean onBoardingRequiredAssets) {
        this.onBoardingRequired = onBoardingRequiredAssets;
        this.userDetailRequired = false;
        this.teamAdmin = false;
        this.teamUser = false;
        this.planRequired = false;
        this.paymentRequired = false;
        this.publicPlans = new ArrayList<MemberPlan>();
        this.memberPlans = new ArrayList<MemberPlan>();
        this.publicCustomProperties = new ArrayList<CustomProperty>();
        this.privateCustomProperties = new ArrayList<CustomProperty>();
        this.paymentMethod = null;
        this.memberId = -1;
        this.orgId = -1;
        this.type = -1;
        this.memberStatus = -1;
        this.memberPaymentMethodExempt = -1;
        this.activeOnBoarding = false;
        this.userDetail = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value.
     */
    public OnBoardingAssets(Parcel in) {
        // Booleans travel as single bytes, and only a byte equal to 1 reads back as true.
        onBoardingRequired = in.readByte() == 1;
        userDetailRequired = in.readByte() == 1;
        teamAdmin = in.readByte() == 1;
        teamUser = in.readByte() == 1;
        planRequired = in.readByte() == 1;
        paymentRequired = in.readByte() == 1;
        // Each list is created empty first because readTypedList fills an existing list rather
        // than returning a new one.
        publicPlans = new ArrayList<MemberPlan>();
        in.readTypedList(publicPlans, MemberPlan.CREATOR);
        memberPlans = new ArrayList<MemberPlan>();
        in.readTypedList(memberPlans, MemberPlan.CREATOR);
        // These three may be null; writeParcelable records a null marker and readParcelable turns
        // it back into null. The class loader lets the framework find the concrete class.
        selectedPlan = in.readParcelable(MemberPlan.class.getClassLoader());
        paymentMethod = in.readParcelable(PaymentMethod.class.getClassLoader());
        userDetail = in.readParcelable(UserDetail.class.getClassLoader());
        publicCustomProperties = new ArrayList<CustomProperty>();
        in.readTypedList(publicCustomProperties, CustomProperty.CREATOR);
        privateCustomProperties = new ArrayList<CustomProperty>();
        in.readTypedList(privateCustomProperties, CustomProperty.CREATOR);
        memberId = in.readInt();
        orgId = in.readInt();
        type = in.readInt();
        memberStatus = in.readInt();
        memberPaymentMethodExempt = in.readInt();
        activeOnBoarding = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (onBoardingRequired ? 1 : 0));
        dest.writeByte((byte) (userDetailRequired ? 1 : 0));
        dest.writeByte((byte) (teamAdmin ? 1 : 0));
        dest.writeByte((byte) (teamUser ? 1 : 0));
        dest.writeByte((byte) (planRequired ? 1 : 0));
        dest.writeByte((byte) (paymentRequired ? 1 : 0));
        dest.writeTypedList(publicPlans);
        dest.writeTypedList(memberPlans);
        dest.writeParcelable(selectedPlan, flags);
        dest.writeParcelable(paymentMethod, flags);
        dest.writeParcelable(userDetail, flags);
        dest.writeTypedList(publicCustomProperties);
        dest.writeTypedList(privateCustomProperties);
        dest.writeInt(memberId);
        dest.writeInt(orgId);
        dest.writeInt(type);
        dest.writeInt(memberStatus);
        dest.writeInt(memberPaymentMethodExempt);
        dest.writeByte((byte) (activeOnBoarding ? 1 : 0));
    }

    /**
     * Lets Android rebuild instances from a Parcel and allocate typed arrays of them; Parcelable
     * implementations must expose this field.
     */
    public static final Creator<OnBoardingAssets> CREATOR = new Creator<OnBoardingAssets>() {
        @Override
        public OnBoardingAssets createFromParcel(Parcel in) {
            return new OnBoardingAssets(in);
        }

        @Override
        public OnBoardingAssets[] newArray(int size) {
            return new OnBoardingAssets[size];
        }
    };

    /**
     * Returns true when onboarding is required and at least one step is needed but not yet filled.
     * The checks short-circuit in order: payment, plan, public custom properties, private custom
     * properties, then profile fields. For example, with paymentRequired true and paymentMethod
     * null, it returns true before any plan or profile check runs.
     */
    public static boolean checkAllRequirements(Context context, OnBoardingAssets onBoardingAssets, boolean required) {
        if (onBoardingAssets.onBoardingRequired) {
            if (checkPaymentMethodRequirements(onBoardingAssets) && !isPaymentMethodSet(onBoardingAssets)) {
                return true;
            } else if (isPlanRequiredAndNotOriginallySet(onBoardingAssets) && !isPlanSet(onBoardingAssets)) {
                return true;
            } else if (checkPublicUserDetailDisplay(onBoardingAssets, required) && !isPublicUserDetailSet(onBoardingAssets)) {
                return true;
            } else if (checkPrivateUserDetailDisplay(onBoardingAssets, required) && !isPrivateUserDetailSet(onBoardingAssets)) {
                return true;
            } else if (checkUserDetailRequirements(context, required) && !isUserDetailSet(context, onBoardingAssets, required)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkPaymentMethodRequirements(OnBoardingAssets onBoardingAssets) {
        // Whether a payment method must be collected; only the constructor's flag decides this.
        return onBoardingAssets.paymentRequired;
    }

    public static boolean isPaymentMethodSet(OnBoardingAssets onBoardingAssets) {
        // Only null counts as unset; any PaymentMethod object, whatever its contents, satisfies
        // the step.
        return onBoardingAssets.paymentMethod != null;
    }

    public static boolean checkPlanRequirements(OnBoardingAssets onBoardingAssets) {
        return onBoardingAssets.planRequired;
    }

    public static boolean isPlanRequiredAndNotOriginallySet(OnBoardingAssets onBoardingAssets) {
        // Example: planRequired true with memberPlans holding 1 plan gives false, so the plan step
        // is skipped; with 0 plans it gives true.
        return checkPlanRequirements(onBoardingAssets) && onBoardingAssets.memberPlans.size() == 0;
    }

    public static boolean isPlanSet(OnBoardingAssets onBoardingAssets) {
        return onBoardingAssets.selectedPlan != null;
    }

    /**
     * True if either the public or the private profile fields have at least one field to collect.
     */
    public static boolean checkUserDetailRequirements(Context context, boolean required) {
        return checkUserDetailRequirements(context, true, required) ||
                checkUserDetailRequirements(context, false, required);
    }

    /**
     * Looks at eight fixed profile keys for one visibility side (public or private). With required
     * true, a field counts only if it is both displayed and marked required, so a displayed
     * optional field like bio gives false. With required false, being displayed is enough. Any one
     * counting field makes the result true.
     */
    public static boolean checkUserDetailRequirements(Context context, boolean publicField, boolean required) {
        boolean cityCheck, companyCheck, titleCheck, skillCheck, bioCheck, linkedinCheck, twitterCheck, phoneCheck;
        if (required) {
            cityCheck = ProfileOptions.displayField(context, "profile.city", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.city");
            companyCheck = ProfileOptions.displayField(context, "profile.company", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.company");
            titleCheck = ProfileOptions.displayField(context, "profile.title", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.title");
            skillCheck = ProfileOptions.displayField(context, "profile.skills", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.skills");
            bioCheck = ProfileOptions.displayField(context, "profile.bio", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.bio");
            linkedinCheck = ProfileOptions.displayField(context, "profile.linkedin", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.linkedin");
            twitterCheck = ProfileOptions.displayField(context, "profile.twitter", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.twitter");
            phoneCheck = ProfileOptions.displayField(context, "profile.phone", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.phone");
        } else {
            cityCheck = ProfileOptions.displayField(context, "profile.city", publicField, true);
            companyCheck = ProfileOptions.displayField(context, "profile.company", publicField, true);
            titleCheck = ProfileOptions.displayField(context, "profile.title", publicField, true);
            skillCheck = ProfileOptions.displayField(context, "profile.skills", publicField, true);
            bioCheck = ProfileOptions.displayField(context, "profile.bio", publicField, true);
            linkedinCheck = ProfileOptions.displayField(context, "profile.linkedin", publicField, true);
            twitterCheck = ProfileOptions.displayField(context, "profile.twitter", publicField, true);
            phoneCheck = ProfileOptions.displayField(context, "profile.phone", publicField, true);
        }
        return cityCheck || companyCheck || titleCheck || skillCheck || bioCheck || linkedinCheck || twitterCheck || phoneCheck;
    }

    /**
     * Both the public and the private side must be complete; one incomplete side makes the whole
     * result false.
     */
    public static boolean isUserDetailSet(Context context, OnBoardingAssets onBoardingAssets, boolean required) {
        return isUserDetailSet(context, onBoardingAssets, true, required) &&
                isUserDetailSet(context, onBoardingAssets, false, required);
    }

    /**
     * Uses the same per-field rule as checkUserDetailRequirements to choose which of the eight
     * fields must hold a value. It then confirms each chosen field is present on userDetail.
     */
    public static boolean isUserDetailSet(Context context, OnBoardingAssets onBoardingAssets, boolean publicField, boolean required) {
        if (onBoardingAssets.userDetail == null) {
            return true;
        } else {
            boolean cityCheck, companyCheck, titleCheck, skillCheck, bioCheck, linkedinCheck, twitterCheck, phoneCheck;

            if (required) {
                cityCheck = ProfileOptions.displayField(context, "profile.city", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.city");
                companyCheck = ProfileOptions.displayField(context, "profile.company", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.company");
                titleCheck = ProfileOptions.displayField(context, "profile.title", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.title");
                skillCheck = ProfileOptions.displayField(context, "profile.skills", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.skills");
                bioCheck = ProfileOptions.displayField(context, "profile.bio", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.bio");
                linkedinCheck = ProfileOptions.displayField(context, "profile.linkedin", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.linkedin");
                twitterCheck = ProfileOptions.displayField(context, "profile.twitter", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.twitter");
                phoneCheck = ProfileOptions.displayField(context, "profile.phone", publicField, true) && ProfileOptions.isFieldRequired(context, "profile.phone");
            } else {
                cityCheck = ProfileOptions.displayField(context, "profile.city", publicField, true);
                companyCheck = ProfileOptions.displayField(context, "profile.company", publicField, true);
                titleCheck = ProfileOptions.displayField(context, "profile.title", publicField, true);
                skillCheck = ProfileOptions.displayField(context, "profile.skills", publicField, true);
                bioCheck = ProfileOptions.displayField(context, "profile.bio", publicField, true);
                linkedinCheck = ProfileOptions.displayField(context, "profile.linkedin", publicField, true);
                twitterCheck = ProfileOptions.displayField(context, "profile.twitter", publicField, true);
                phoneCheck = ProfileOptions.displayField(context, "profile.phone", publicField, true);
            }

            // Each clause passes when its field is not chosen or AppUtil.isNull reports its value
            // as not null. For example, if only phone is chosen and phone is set, the result is
            // true even with city empty. Skills are read through getSkills() rather than a field.
            return (!cityCheck || !AppUtil.isNull(onBoardingAssets.userDetail.city)) &&
                    (!companyCheck || !AppUtil.isNull(onBoardingAssets.userDetail.company)) &&
                    (!titleCheck || !AppUtil.isNull(onBoardingAssets.userDetail.title)) &&
                    (!skillCheck || !AppUtil.isNull(onBoardingAssets.userDetail.getSkills())) &&
                    (!bioCheck || !AppUtil.isNull(onBoardingAssets.userDetail.bio)) &&
                    (!linkedinCheck || !AppUtil.isNull(onBoardingAssets.userDetail.linkedin)) &&
                    (!twitterCheck || !AppUtil.isNull(onBoardingAssets.userDetail.twitter)) &&
                    (!phoneCheck || !AppUtil.isNull(onBoardingAssets.userDetail.phone));
        }
    }

    /**
     * Returns true as soon as any property in any public group is flagged for display during
     * onboarding. It returns false when the list is empty or no property is flagged.
     */
    public static boolean checkPublicUserDetailDisplay(OnBoardingAssets onBoardingAssets, boolean required) {
        for (CustomProperty customProperty : onBoardingAssets.publicCustomProperties) {
            for (Property property : customProperty.getProperties()) {
                if (property.displayOnboarding()) {
                    if (required && property.isRequired()) {
                        return true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as the public version, but over the private custom property groups.
     */
    public static boolean checkPrivateUserDetailDisplay(OnBoardingAssets onBoardingAssets, boolean required) {
        for (CustomProperty customProperty : onBoardingAssets.privateCustomProperties) {
            for (Property property : customProperty.getProperties()) {
                if (property.displayOnboarding()) {
                    if (required && property.isRequired()) {
                        return true;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to isCustomPropertySet; it is complete when no required public property lacks a
     * value.
     */
    public static boolean isPublicUserDetailSet(OnBoardingAssets onBoardingAssets) {
        return isCustomPropertySet(onBoardingAssets.publicCustomProperties);
    }

    public static boolean isPrivateUserDetailSet(OnBoardingAssets onBoardingAssets) {
        return isCustomPropertySet(onBoardingAssets.privateCustomProperties);
    }

    /**
     * Returns false at the first property that is both required and has no value. Unrequired
     * properties never block. An empty list, or groups with no properties, gives true.
     */
    private static boolean isCustomPropertySet(ArrayList<CustomProperty> customProperties) {
        for (CustomProperty customProperty : customProperties) {
            for (Property property : customProperty.getProperties()) {
                if (!property.isValueSet() && property.isRequired()) {
                    return false;
                }
            }
        }
        return true;
    }
}
