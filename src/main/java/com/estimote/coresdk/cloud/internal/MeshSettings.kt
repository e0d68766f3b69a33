/*
 * Collects settings per advertiser through a builder and exposes them under an "advertisers" key
 * as pending_settings. Each advertiser maps to a one-element list holding a settings map, which
 * starts with index 1 and gains each setting added.
 */
package com.estimote.coresdk.cloud.internal

internal class MeshSettings private constructor(advertisers: Map<String, List<Map<String, Any>>>) {

    class Builder {
        private val advertisers: MutableMap<String, List<Map<String, Any>>> = mutableMapOf()

        /**
         * The previous map is copied and extended, so a repeated name replaces its older value.
         * For example, power 4 then power 2 on "a" leaves index 1 and power 2.
         */
        fun withAdvertiserSetting(advertiserName: String, settingName: String, settingValue: Any): Builder =
            advertisers.put(advertiserName, listOf(previousAdvertiserSettings(advertiserName) + (settingName to settingValue))).let { this }

        fun build() = MeshSettings(advertisers)

        private fun previousAdvertiserSettings(advertiserName: String) = advertisers.getOrDefault(advertiserName, listOf(createBaseAdvertiserSettings()))[0]

        private fun createBaseAdvertiserSettings(): Map<String, Any> = mapOf(("index" to 1))

        private infix fun String.to(second: Any): Pair<String, Any> = Pair(this, second)
    }

    val pending_settings: Map<String, Any> = mapOf("advertisers" to advertisers)
}
