/*
 * Reads one profile field's settings from a JSON object once, at construction, and exposes them
 * read-only through getters that return the raw int flags.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONObject;

/**
 * How the venue treats one profile field (e.g. "phone"). The flags are ints, 1 meaning on, as
 * Specialities stores them.
 */
public final class ProfileField {
    private final String field;
    private final int editable;
    private final int required;
    private final int displayProfile;
    private final int displayOnboarding;

    public ProfileField(JSONObject jObj) {
        // optString gives an empty string when "field" is absent.
        this.field = jObj.optString("field");
        // Each flag that is missing or can't be read as a number defaults to 0, meaning off.
        this.editable = jObj.optInt("is_editable", 0);
        this.required = jObj.optInt("is_required", 0);
        this.displayProfile = jObj.optInt("display_profile", 0);
        this.displayOnboarding = jObj.optInt("display_onboarding", 0);
    }

    public String getField() {
        return field;
    }

    public int isEditable() {
        return editable;
    }

    public int isRequired() {
        return required;
    }

    public int getDisplayProfile() {
        return displayProfile;
    }

    public int getDisplayOnboarding() {
        return displayOnboarding;
    }
}
