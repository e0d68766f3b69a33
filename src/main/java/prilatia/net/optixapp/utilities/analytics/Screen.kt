/*
 * Describes a screen by its title, with fallback defaulting to empty.
 */
package prilatia.net.optixapp.utilities.analytics

data class Screen(val title: String, val fallback: String = "")
