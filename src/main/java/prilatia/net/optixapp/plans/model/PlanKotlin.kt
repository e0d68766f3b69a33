/*
 * Holds one plan as read from JSON by Gson and passed between Android components as a Parcelable.
 * Credit, unit, status and visibility arrive as raw private strings or codes, and computed getters
 * turn them into a float or enums on each read. Those getters have no backing field and are marked
 * to stay out of the parcel. The Builder, reached through create, fills the few fields it exposes
 * and puts zero, empty or default values in every other constructor argument.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PlanKotlin(
    @Expose val planId: Int,
    @Expose val name: String,
    @Expose val description: String,
    @Expose val locationId: Int,
    @Expose @SerializedName("credit") private val _credit: String?,
    @Expose @SerializedName("unit") private val _unit: String?,
    @Expose val parentId: Int,
    @Expose val workspaceType: String?,
    @Expose val wsId: Int,
    @Expose val wsTypeId: Int,
    @Expose val mpId: Int,
    @Expose val opId: Int,
    @Expose val orgId: Int,
    @Expose @SerializedName("start_timestamp") val effectiveDate: Int,
    @Expose @SerializedName("end_timestamp") val expiryDate: Int,
    @Expose val period: String,
    @Expose val discount: Int,
    @Expose val memberDiscount: Int,
    @Expose val planPrice: Double,
    @Expose val price: Double,
    @Expose val total: Double,
    @Expose @SerializedName("status") private val _status: Int,
    @Expose @SerializedName("private") private val _visibility: Int,
    @Expose val individualUsage: Int,
    @Expose val usage: UsageKotlin? = null,
    @Expose val access: List<AccessKotlin> = emptyList(),
    @Expose val subscribers: List<SubscriberKotlin> = emptyList(),
    @Expose val setupFee: String? = null,
    @Expose val deposit: String? = null,
    @Expose val terms: String? = null,
    @Expose val restrictions: String? = null
) : Parcelable {
    
    // Unlimited credit is reported as NO_VALUE; unparsable values as 0
    @IgnoredOnParcel
    val credit: Float
        get() =
            when {
                // Unlimited is checked first, so "Unlimited" gives NO_VALUE (-1f) instead of a
                // parse failure.
                hasUnlimitedCredit() -> NO_VALUE
                else -> {
                    try {
                        // A null credit gives 0f, and "12.5" gives 12.5f.
                        _credit?.let { it.toFloat() }
                            ?: 0f
                    } catch (e: NumberFormatException) {
                        // Text such as "abc", or the Builder's default "", lands here and gives
                        // 0f.
                        0f
                    }
                }
            }
    
    /**
     * The match is case-sensitive, so "Days", null or any other text gives MONEY.
     */
    @IgnoredOnParcel
    val unit
        get() =
            when (_unit) {
                "days" -> CreditUnit.DAY
                "hours" -> CreditUnit.HOUR
                else -> CreditUnit.MONEY
            }
    
    @IgnoredOnParcel
    val status
        get() =
            when (_status) {
                // Code 0, which is the Builder default, or any code outside 1 to 3 gives UNKNOWN.
                1 -> Status.ACCEPTED
                2 -> Status.PENDING
                3 -> Status.DECLINED
                else -> Status.UNKNOWN
            }
    
    @IgnoredOnParcel
    val visibility
        get() =
            when (_visibility) {
                // Only code 1 is private, so 0 or any other value counts as public.
                1 -> Visibility.PRIVATE
                else -> Visibility.PUBLIC
            }
    
    @IgnoredOnParcel
    val type
        get() =
            when {
                // opId is checked first, so a plan with both ids positive is ORGANIZATION.
                opId > 0 -> Type.ORGANIZATION
                mpId > 0 -> Type.MEMBER
                else -> Type.NO_PLAN
            }
    
    /**
     * A missing usage gives 0.0 here and for creditRemaining.
     */
    @IgnoredOnParcel
    val creditUsed: Double
        get() = usage?.used ?: 0.0
    @IgnoredOnParcel
    val creditRemaining: Double
        get() = usage?.remaining ?: 0.0
    
    /**
     * Both ids must be negative. Built plans set both to 0, so they are never for all spaces.
     */
    @IgnoredOnParcel
    val isForAllSpaces: Boolean
        get() = wsId < 0 && wsTypeId < 0
    
    fun hasUnlimitedCredit(): Boolean {
        // The check ignores case, and a null credit returns false.
        return "unlimited" == _credit?.lowercase()
    }
    
    /**
     * The private constructor means a Builder is only made through the lambda constructor, so an
     * init block always runs.
     */
    class Builder private constructor() {
        var locationId: Int = 0
        var planId: Int = 0
        var status: Int = 0
        var visibility: Int = 0
        var name: String = ""
        var description: String = ""
        /**
         * An empty default credit parses to 0f in the credit getter.
         */
        var credit: String? = ""
        var unit: String? = ""
        
        /**
         * init runs after the field defaults above are set, so it can override any of them.
         */
        constructor(init: Builder.() -> Unit) : this() {
            init()
        }
        
        /**
         * The lambda runs with this builder as receiver. Its result replaces credit, and returning
         * this lets infix calls chain.
         */
        infix fun credit(init: Builder.() -> String?): Builder {
            credit = init.invoke(this)
            return this
        }
        
        infix fun unit(init: Builder.() -> String?): Builder {
            unit = init.invoke(this)
            return this
        }
        
        infix fun status(init: Builder.() -> Int): Builder {
            status = init.invoke(this)
            return this
        }
        
        infix fun visibility(init: Builder.() -> Int): Builder {
            visibility = init.invoke(this)
            return this
        }
        
        /**
         * Usage defaults to null and the lists to empty, so a built plan reports 0.0 credit used
         * and remaining.
         */
        fun build(): PlanKotlin {
            return PlanKotlin(
                planId = planId,
                name = name,
                description = description,
                locationId = locationId,
                _credit = credit,
                _unit = unit,
                parentId = 0,
                workspaceType = "",
                wsId = 0,
                wsTypeId = 0,
                mpId = 0,
                opId = 0,
                orgId = 0,
                effectiveDate = 0,
                expiryDate = 0,
                period = "",
                discount = 0,
                memberDiscount = 0,
                planPrice = 0.0,
                price = 0.0,
                total = 0.0,
                _status = status,
                _visibility = visibility,
                individualUsage = 0)
        }
    }
    
    companion object {
        /**
         * This sentinel marks unlimited credit, because the credit getter never returns a negative
         * value in any other case.
         */
        const val NO_VALUE: Float = -1f
        
        fun create(init: Builder.() -> Unit): PlanKotlin {
            return Builder(init).build()
        }
    }
    
    enum class Status {
        ACCEPTED,
        PENDING,
        DECLINED,
        UNKNOWN
    }
    
    enum class Visibility {
        PRIVATE,
        PUBLIC
    }
    
    enum class Type(val type: String) {
        NO_PLAN(""),
        ORGANIZATION("organization"),
        MEMBER("member");
    
        companion object {
            /**
             * The match is against the enum name, such as "MEMBER", and not the type string.
             * "member" gives NO_PLAN.
             */
            fun from(value: String?): Type {
                return values().firstOrNull { it.name == value }
                    ?: NO_PLAN
            }
            
            /**
             * A null value gives "NO_PLAN". Output from this method fed back into from returns the
             * same constant.
             */
            fun to(value: Type?): String {
                return value?.name
                    ?: NO_PLAN.name
            }
        }
    }
    
    enum class CreditUnit {
        DAY,
        HOUR,
        MONEY
    }
}
