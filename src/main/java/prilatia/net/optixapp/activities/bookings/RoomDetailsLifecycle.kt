/*
 * Defines the contract between the room details screen and its view model: the view shows a
 * workspace, favourite outcomes and errors, and the view model receives favourite toggles.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle

interface RoomDetailsLifecycle {

    interface View : Lifecycle.View {
        fun showWorkspaceInfo(workspace: Workspace)
        fun favoriteSuccess(workspaceId: Int)
        fun favoriteFailed(favorite: Boolean)
        fun showError(t: Throwable, fallbackMessage: String? = null)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun favoriteResource(favorite: Boolean)
    }
}
