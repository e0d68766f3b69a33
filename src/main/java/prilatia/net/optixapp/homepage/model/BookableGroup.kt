/*
 * Group carrying WorkspaceItem entries under the shared Group header; only items is declared here,
 * with @Expose.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class BookableGroup(
        type: String,
        title: String?,
        description: String?,
        linkTarget: String?,
        linkText: String?,
        pinned: Boolean?,
        @Expose val items: List<WorkspaceItem>) : Group(type, title, description, linkTarget, linkText, pinned)
