/*
 * Models one configurable property (a form field) with its options, stored values, validation
 * entries and permissions. Gson reads it through the exposed fields, and Android passes it between
 * components as a Parcelable. Helpers map selected option text to option ids, find which options
 * the stored values point at, and parse the first value as a date. createCustomOptionItem builds a
 * display title and subtitle, using isRequired for the star and letting pending edits override
 * stored values. The type string picks the keyboard input flags and the line mode.
 */
package prilatia.net.optixapp.dataModels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.onboarding.onBoardingUserDetails.UserDetailsOnboardingViewModel
import prilatia.net.optixapp.utilities.AppUtil

class Property (
    @field:Expose val propertyId: Int,
    @field:Expose val propertyGroupId: Int,
    @field:Expose val reference_type : String,
    @field:Expose val label: String,
    @field:Expose val description: String,
    @field:Expose val placeholder: String,
    @field:Expose val type: String,
    @field:Expose val isPublic: Boolean,
    @field:Expose val displayOnboarding: Int,
    @field:Expose val order: Int,
    @field:Expose val optionCount: Int,
    @field:Expose val options: List<Option> = listOf(),
    @field:Expose val rules: List<Rule> = listOf(),
    @field:Expose val values: List<Value> = listOf(),
    @field:Expose @field:SerializedName("validation") val validations: List<Validation>,
    @field:Expose val permissions: List<Permission>
): Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later field; any nonzero byte restores isPublic as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(Option),
        parcel.createTypedArrayList(Rule.CREATOR),
        parcel.createTypedArrayList(Value),
        parcel.createTypedArrayList(Validation.CREATOR),
        parcel.createTypedArrayList(Permission)
    ) {
    }

    /**
     * Each option is compared with every selected string by value text, so the result follows
     * option order, not selection order. For example, options "A"(id 5) and "B"(id 7) with
     * selection ["B","A"] give [5,7]. Unmatched strings are dropped, and a duplicate string adds
     * its id twice.
     */
    fun getOptionIds(selectedValues: ArrayList<String>) : ArrayList<Int>{
        val optionIdList = ArrayList<Int>()
        for(option in options){
            for(value in selectedValues){
                if(value == option.value){
                    optionIdList.add(option.propertyOptionId)
                }
            }
        }
        return optionIdList
    }

    /**
     * Value texts in option order, one per option, so positions line up with the indexes from
     * getSelectedValueIndex(es).
     */
    fun getOptionList(): ArrayList<String>{
        val stringOptionList = ArrayList<String>()
        options.forEach {
            stringOptionList.add(it.value)
        }
        return stringOptionList
    }

    /**
     * An empty values list counts as not set, as does any value with empty text.
     */
    fun isValueSet(): Boolean{
        if(values.isNotEmpty()){
            values.forEach {
                if(it.value.isEmpty()){
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Only the first value is used: it returns the position of the option with the same
     * propertyOptionId, or -1 for no values or no match. For example, option ids [3,8,9] and a
     * first value id of 8 give 1.
     */
    fun getSelectedValueIndex(): Int{
        if(values.isNotEmpty()){
            var index = 0
            for(item in options){
                if(item.propertyOptionId == values[0].propertyOptionId){
                    return index
                }
                index += 1
            }
        }
        return -1
    }

    /**
     * Adds, in option order, the index of every option whose id appears among the values; an
     * option matched by two values is added twice.
     */
    fun getSelectedValueIndexes(): ArrayList<Int>{
        val indexes = ArrayList<Int>()
        if(values.isNotEmpty()){
            var index = 0
            for(option in options){
                for(value in values){
                    if(option.propertyOptionId == value.propertyOptionId){
                        indexes.add(index)
                    }
                }
                index += 1
            }
        }
        return indexes
    }

    /**
     * Parses the first value as yyyy-MM-dd with an English locale; with no values, or on any parse
     * failure, the calendar from AppUtil is returned unchanged.
     */
    fun getSelectedDate(context: Context): Calendar{
        val calendar = AppUtil.getCalendarInstance(context)
        if(values.isNotEmpty()){
            try{
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                calendar.time = sdf.parse(values.firstOrNull()?.value?:"")
            } catch (e: Exception){ }
        }
        return calendar
    }

    /**
     * The subtitle joins stored value texts with ", ", for example "a, b". An entry in
     * tempValueArray with this propertyId replaces that text with its own values, and the last
     * matching entry wins. An empty result shows the placeholder, and the extra true flag is
     * passed only when highlighting is requested and the field is required.
     */
    fun createCustomOptionItem(tempValueArray : ArrayList<UserDetailsOnboardingViewModel.ModifiedCustomProperty> = ArrayList(), highlightRequiredField: Boolean = false): CustomOptionItem{
        var title = label
        var subTitle = ""
        if(isRequired()) title += " *"
        values.forEach {
            if(subTitle.isNotEmpty()) subTitle += ", "
            subTitle += it.value
        }
        for(modifiedProperty in tempValueArray){
            if(modifiedProperty.property.propertyId == this.propertyId){
                subTitle = ""
                for(modifiedValue in modifiedProperty.values){
                    if(subTitle.isNotEmpty()) subTitle += ", "
                    subTitle += modifiedValue
                }
            }
        }
        if(subTitle.isEmpty()){
            subTitle = placeholder
            if(highlightRequiredField && isRequired()) return CustomOptionItem(title,subTitle,this,true)
        }
        return CustomOptionItem(title,subTitle,this)
    }

    /**
     * Textarea gets multi-line capitalised text; date, select, text and unknown types fall back to
     * single-line text with sentence capitalisation.
     */
    fun getTextInputType(): Int{
        return when(type){
            PROPERTY_TYPE_NUMBER -> InputType.TYPE_CLASS_NUMBER
            PROPERTY_TYPE_TEXT_AREA -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            PROPERTY_TYPE_TEL -> InputType.TYPE_CLASS_PHONE
            PROPERTY_TYPE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
    }

    /**
     * Only textarea is multi-line, matching the multi-line flag getTextInputType gives it.
     */
    fun getSingleLineMode(): Boolean{
        return when(type){
            PROPERTY_TYPE_TEXT_AREA -> false
            else -> true
        }
    }

    /**
     * The first permission for venues_members with isAllowed 1 decides: during onboarding it also
     * needs displayOnboarding to be 1, and otherwise it is always shown. Without such a permission
     * the property is hidden.
     */
    fun showMemberProperty(isOnboarding: Boolean): Boolean{
        permissions.forEach {
            if(it.referenceType == "venues_members" && it.isAllowed == 1){
                return if(isOnboarding){
                    displayOnboarding()
                } else true
            }
        }
        return false
    }

    /**
     * Counts as required only when the validation value is exactly the string "true"; "1" or
     * "TRUE" do not count.
     */
    fun isRequired(): Boolean{
        validations.forEach {
            if(it.key == "required" && it.value == "true"){
                return true
            }
        }
        return false
    }

    fun displayOnboarding(): Boolean{
        return displayOnboarding == 1
    }

    /**
     * Lists are written as typed lists so the parcel constructor can rebuild them with each
     * element type's creator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(propertyId)
        parcel.writeInt(propertyGroupId)
        parcel.writeString(reference_type)
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeString(placeholder)
        parcel.writeString(type)
        parcel.writeByte(if (isPublic) 1 else 0)
        parcel.writeInt(displayOnboarding)
        parcel.writeInt(order)
        parcel.writeInt(optionCount)
        parcel.writeTypedList(options)
        parcel.writeTypedList(rules)
        parcel.writeTypedList(values)
        parcel.writeTypedList(validations)
        parcel.writeTypedList(permissions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        //Property types
        const val PROPERTY_TYPE_MULTIPLE = "multiple"
        const val PROPERTY_TYPE_SELECT = "select"
        const val PROPERTY_TYPE_DATE = "date"
        const val PROPERTY_TYPE_TEXT = "text"
        const val PROPERTY_TYPE_NUMBER = "number"
        const val PROPERTY_TYPE_TEXT_AREA = "textarea"
        const val PROPERTY_TYPE_EMAIL = "email"
        const val PROPERTY_TYPE_TEL = "tel"

        @JvmField
        val CREATOR: Parcelable.Creator<Property> = object : Parcelable.Creator<Property> {
            override fun createFromParcel(parcel: Parcel): Property {
                return Property(parcel)
            }

            override fun newArray(size: Int): Array<Property?> {
                return arrayOfNulls(size)
            }
        }
    }
}
