/*
 * Pairs the shared Group header with a list of ActionItem tiles; setCheckInToGroup checks for this
 * class when attaching check-in state.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ActionsGroup(
        type: String,
        title: String?,
        description: String?,
        linkTarget: String?,
        linkText: String?,
        pinned: Boolean?,
        @Expose val items: List<ActionItem>) : Group(type, title, description, linkTarget, linkText, pinned)
