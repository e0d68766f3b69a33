/*
 * Cache contract for homepage groups keyed by location id; reads may complete empty.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import prilatia.net.optixapp.homepage.model.Group

interface HomepageLocalStorage {

    fun getGroups(locationId: Int): Maybe<List<Group>>

    fun putGroups(locationId: Int, groups: List<Group>)
}
