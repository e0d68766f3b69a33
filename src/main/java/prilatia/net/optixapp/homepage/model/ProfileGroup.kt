/*
 * Defines a homepage group whose Gson-exposed payload is a list of profile items, passing the
 * shared group fields to Group.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

class ProfileGroup(type: String, title: String?, description: String?, linkTarget: String?, linkText: String?, pinned: Boolean?, @Expose val items: List<ProfileItem>) : Group(type, title, description, linkTarget, linkText, pinned) {
}
