/*
 * Placeholder Group of TYPE_UNKNOWN with null text fields; Group.invalid() creates it, and it is
 * filtered out of sections.
 */
package prilatia.net.optixapp.homepage.model

class InvalidGroup : Group(
        type = Group.TYPE_UNKNOWN,
        title = null,
        description = null,
        linkTarget = null,
        linkText = null,
        pinned = false
)
