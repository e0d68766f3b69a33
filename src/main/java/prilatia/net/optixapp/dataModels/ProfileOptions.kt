/*
 * Parses the profile fields list from a JSON object and, through its companion, decides which user
 * profile fields are shown and builds the row list for a profile screen. Every visibility decision
 * is a lookup of a key made from a field prefix such as "profile.phone" plus a suffix, passed to
 * Specialities.hasSpeciality. displayField combines those lookups for the public/private and
 * onboarding modes. addUserPropertyItems calls displayField for each field to emit header rows and
 * option rows in a fixed order. The returned list mixes HeaderItem, OptionItem and
 * MultiOptionItem, so whatever consumes it must handle all three types.
 */
package prilatia.net.optixapp.dataModels

import android.content.Context
import org.json.JSONObject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.adapters.HeaderItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.utilities.AppUtil

/**
 * Holds one ProfileField per entry of the "fields" array of the given JSON, in array order.
 */
class ProfileOptions(jsonObject: JSONObject) {

    /**
     * Filled once during construction and empty when the JSON has no "fields" array.
     */
    val profileFields: ArrayList<ProfileField>

    init {
        profileFields = ArrayList()
        // optJSONArray returns null rather than throwing when the key is absent or not an array,
        // so in that case the list stays empty.
        val fieldsJsonArray = jsonObject.optJSONArray("fields")
        if (fieldsJsonArray != null) {
            val length = fieldsJsonArray.length()
            for (i in 0 until length) {
                // optJSONObject yields null for an entry that is not a JSON object, and that null
                // is handed to ProfileField unchanged.
                val obj = fieldsJsonArray.optJSONObject(i)
                profileFields.add(ProfileField(obj))
            }
        }
    }

    companion object {

        /**
         * Common prefix of each field key; each constant below appends the field name, so
         * DISPLAY_PROFILE_PHONE is "profile.phone", and the helpers below append a further suffix
         * to that.
         */
        const val DISPLAY_PROFILE = "profile."
        const val DISPLAY_PROFILE_BIO = DISPLAY_PROFILE + "bio"
        const val DISPLAY_PROFILE_PHONE = DISPLAY_PROFILE + "phone"
        const val DISPLAY_PROFILE_TWITTER = DISPLAY_PROFILE + "twitter"
        const val DISPLAY_PROFILE_CITY = DISPLAY_PROFILE + "city"
        const val DISPLAY_PROFILE_IMAGE = DISPLAY_PROFILE + "image"
        const val DISPLAY_PROFILE_TITLE = DISPLAY_PROFILE + "title"
        const val DISPLAY_PROFILE_COMPANY = DISPLAY_PROFILE + "company"
        const val DISPLAY_PROFILE_SKILLS = DISPLAY_PROFILE + "skills"
        const val DISPLAY_PROFILE_LINKEDIN = DISPLAY_PROFILE + "linkedin"

        /**
         * For "profile.phone" this asks for the speciality "profile.phone.is_editable";
         * displayField hides any field that lacks it, in every mode.
         */
        @JvmStatic
        fun isFieldEditable(context: Context, fieldType: String): Boolean {
            return Specialities.with(context).hasSpeciality(fieldType + ".is_editable")
        }

        /**
         * The required flag is only passed into each row and has no effect on whether the row is
         * shown.
         */
        @JvmStatic
        fun isFieldRequired(context: Context, fieldType: String): Boolean {
            return Specialities.with(context).hasSpeciality(fieldType + ".is_required")
        }

        /**
         * Consulted by displayField only when isOnboarding is true.
         */
        @JvmStatic
        fun displayOnOnboarding(context: Context, fieldType: String): Boolean {
            return Specialities.with(context).hasSpeciality(fieldType + ".display_onboarding")
        }

        /**
         * displayField uses this lookup to split fields into a public set and a private set, so a
         * given field can pass in public mode or in private mode but never in both.
         */
        @JvmStatic
        fun isFieldPublic(context: Context, fieldType: String): Boolean {
            return Specialities.with(context).hasSpeciality(fieldType + ".display_profile")
        }

        /**
         * The field must be editable in every mode, its ".display_profile" flag must match
         * isPublic, and during onboarding ".display_onboarding" must also be present. Example:
         * with isPublic=false and isOnboarding=true, "profile.city" passes only if
         * "profile.city.display_profile" is absent while "profile.city.display_onboarding" and
         * "profile.city.is_editable" are present. Because && short-circuits, the later lookups are
         * skipped once one of them fails.
         */
        @JvmStatic
        fun displayField(context: Context, fieldType: String, isPublic: Boolean, isOnboarding: Boolean): Boolean {
            if (isPublic) {
                if (isOnboarding) {
                    return isFieldPublic(context, fieldType)
                            && displayOnOnboarding(context, fieldType)
                            && isFieldEditable(context, fieldType)
                } else {
                    return isFieldPublic(context, fieldType)
                            && isFieldEditable(context, fieldType)
                }
            } else {
                if (isOnboarding) {
                    return !isFieldPublic(context, fieldType)
                            && displayOnOnboarding(context, fieldType)
                            && isFieldEditable(context, fieldType)
                } else {
                    return !isFieldPublic(context, fieldType)
                            && isFieldEditable(context, fieldType)
                }
            }
        }

        /**
         * Builds rows in a fixed order: profile header, phone, city, company, title, skills, then
         * the information header with bio, then the social header with LinkedIn and Twitter. Each
         * field row appears only when displayField accepts it for the given mode, so the same user
         * yields different lists for public and private screens.
         */
        fun addUserPropertyItems(context: Context, userDetail: UserDetail?,
                                 highlightRequiredField: Boolean, isPublic: Boolean, isOnboarding: Boolean): ArrayList<Any> {

            val optionItemArrayList = ArrayList<Any>()
            // A null user gives an empty list, with no headers.
            if (userDetail == null) {
                return optionItemArrayList
            }
            // The section header is added only if at least one of these five fields will produce a
            // row below; bio is left out because it adds its own header.
            if (displayField(context, DISPLAY_PROFILE_PHONE, isPublic, isOnboarding)
                    || displayField(context, DISPLAY_PROFILE_CITY, isPublic, isOnboarding)
                    || displayField(context, DISPLAY_PROFILE_COMPANY, isPublic, isOnboarding)
                    || displayField(context, DISPLAY_PROFILE_TITLE, isPublic, isOnboarding)
                    || displayField(context, DISPLAY_PROFILE_SKILLS, isPublic, isOnboarding)) {
                optionItemArrayList.add(HeaderItem(context.getString(R.string.profile_section_title)))
            }

            if (displayField(context, DISPLAY_PROFILE_PHONE, isPublic, isOnboarding)) {
                // isEditable and isRequired are looked up again for the row itself, while
                // highlightRequiredField is passed through unchanged to every row.
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_PHONE)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_PHONE)
                // When AppUtil.isNull reports the value as absent, the row shows the placeholder
                // string and the last argument is true; otherwise it shows the stored value and
                // the last argument is false. The city, company, title, bio, LinkedIn and Twitter
                // rows below follow the same pattern.
                if (AppUtil.isNull(userDetail.phone)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionPhone),
                            context.getString(R.string.profileOptionNoPhone), R.drawable.ic_phone, isEditable,
                            isRequired,  highlightRequiredField, true)

                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionPhone),
                            userDetail.phone, R.drawable.ic_phone, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }
            // The city row goes directly after phone, keeping the order that the section header
            // check above covers.
            if (displayField(context, DISPLAY_PROFILE_CITY, isPublic, isOnboarding)) {
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_CITY)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_CITY)
                if (AppUtil.isNull(userDetail.city)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionCity),
                            context.getString(R.string.profileOptionNoCity), R.drawable.ic_city, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionCity),
                            userDetail.city, R.drawable.ic_city, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }
            if (displayField(context, DISPLAY_PROFILE_COMPANY, isPublic, isOnboarding)) {

                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_COMPANY)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_COMPANY)
                if (AppUtil.isNull(userDetail.company)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionCompany),
                            context.getString(R.string.profileOptionNoCompany), R.drawable.ic_company, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionCompany),
                            userDetail.company, R.drawable.ic_company, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }
            // The title field uses the position label, placeholder and icon.
            if (displayField(context, DISPLAY_PROFILE_TITLE, isPublic, isOnboarding)) {
                var optionItem: OptionItem? = null
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_TITLE)
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_TITLE)
                if (AppUtil.isNull(userDetail.title)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionPosition),
                            context.getString(R.string.profileOptionNoPosition), R.drawable.ic_position, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionPosition),
                            userDetail.title, R.drawable.ic_position, isEditable, isRequired,
                            highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }
            if (displayField(context, DISPLAY_PROFILE_SKILLS, isPublic, isOnboarding)) {
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_SKILLS)
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_SKILLS)
                // Copies skillsAsList into a new ArrayList so the row holds its own list. The row
                // is added even when the user has no skills, and its label is the fixed text
                // "Skills" rather than a string resource.
                val skillsArray = ArrayList(userDetail.skillsAsList)
                val skillsMultiOptionItem = MultiOptionItem(
                        "Skills", skillsArray, R.drawable.ic_skills, isEditable, isRequired, highlightRequiredField)
                optionItemArrayList.add(skillsMultiOptionItem)
            }

            if (displayField(context, DISPLAY_PROFILE_BIO, isPublic, isOnboarding)) {
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_BIO)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_BIO)
                // Unlike the first section, this header depends on bio alone and is added right
                // before the bio row, so it appears exactly when bio is displayed.
                optionItemArrayList.add(HeaderItem(context.getString(R.string.profileInformationTitle)))

                if (AppUtil.isNull(userDetail.bio)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionDescription),
                            context.getString(R.string.profileOptionNoDescription), R.drawable.ic_bio, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionDescription),
                            userDetail.bio, R.drawable.ic_bio, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }

            // The social header appears when LinkedIn or Twitter will be displayed, the same kind
            // of check that guards the first section header.
            if (displayField(context, DISPLAY_PROFILE_LINKEDIN, isPublic, isOnboarding) || displayField(context, DISPLAY_PROFILE_TWITTER, isPublic, isOnboarding)) {
                optionItemArrayList.add(HeaderItem(context.getString(R.string.profileSocialAccountsTitle)))
            }

            if (displayField(context, DISPLAY_PROFILE_LINKEDIN, isPublic, isOnboarding)) {
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_LINKEDIN)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_LINKEDIN)
                if (AppUtil.isNull(userDetail.linkedin)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionConnectLinkedIn),
                            context.getString(R.string.profileOptionNoConnectLinkedIn), R.drawable.ic_linkedin, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionConnectLinkedIn),
                            userDetail.linkedin, R.drawable.ic_linkedin, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }

            // Twitter is handled last, so its row, if shown, ends the list.
            if (displayField(context, DISPLAY_PROFILE_TWITTER, isPublic, isOnboarding)) {
                val isEditable = isFieldEditable(context, DISPLAY_PROFILE_TWITTER)
                var optionItem: OptionItem? = null
                val isRequired = isFieldRequired(context, DISPLAY_PROFILE_TWITTER)
                if (AppUtil.isNull(userDetail.twitter)) {
                    optionItem = OptionItem(context.getString(R.string.profileOptionConnectTwitter),
                            context.getString(R.string.profileOptionNoConnectTwitter), R.drawable.ic_twitter, isEditable,
                            isRequired,  highlightRequiredField, true)
                } else {
                    optionItem = OptionItem(context.getString(R.string.profileOptionConnectTwitter),
                            userDetail.twitter, R.drawable.ic_twitter, isEditable, isRequired,
                             highlightRequiredField, false)
                }
                optionItemArrayList.add(optionItem)
            }
            // The list is returned even when no field passed displayField, in which case it is
            // empty.
            return optionItemArrayList
        }
    }
}
