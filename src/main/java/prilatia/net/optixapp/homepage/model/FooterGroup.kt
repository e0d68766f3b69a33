/*
 * A Group with empty header strings, pinned false and no items.
 */
package prilatia.net.optixapp.homepage.model

class FooterGroup : Group(
        type = "",
        title = "",
        description = "",
        linkTarget = "",
        linkText = "",
        pinned = false
)
