/*
 * Remote source contract: one network fetch of a location's homepage groups.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Single

import prilatia.net.optixapp.homepage.model.Group

interface HomepageRemoteStorage {

    fun getGroups(locationId: Int): Single<List<Group>>

}
