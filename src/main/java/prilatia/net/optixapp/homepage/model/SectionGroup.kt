/*
 * Defines a homepage group that nests other groups and passes empty link target and text.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class SectionGroup(type: String, title: String?, description: String?, pinned: Boolean?, @Expose var groups: List<Group>) : Group(type, title, description, "", "", pinned)
