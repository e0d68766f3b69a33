/*
 * Edits a team's profile. initState takes the team from the launching intent, updateProfileDetail
 * writes the form values onto it and sends it through TeamRepository, and setTeamLogo uploads a
 * picked image and stores the returned URL as the logo. Calls must come in the order initState,
 * onViewAttached, then the edit methods, because those need the team and the CompositeDisposable
 * created on attach. Request failures go through handleErrors, which shows an error and stops the
 * refresh indicator.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.services.ImageUploadService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PhotoUtil

class TeamProfileFormViewModel(
    private val app: PrilatiaApplication,
    private val teamRepository: TeamRepository
) : TeamProfileFormLifecycle.ViewModel {
    override var team: Organization? = null

    private var view: TeamProfileFormLifecycle.View? = null
    private lateinit var disposable: CompositeDisposable

    override fun initState(intent: Intent?) {
        intent?.apply {
            // Without a "team" extra the team stays null; updateProfileDetail then throws on
            // team!!, while setTeamLogo ends up in its catch block.
            if (extras != null && extras!!.containsKey("team"))
                team = extras!!.getParcelable("team")
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamProfileFormLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun updateProfileDetail(
        specialties: List<String>,
        industry: String,
        website: String,
        twitter: String,
        about: String,
        headquarterCity: String
    ) {
        view?.showRefreshing(true, true)

        // Text fields are trimmed, so "  Paris " is stored as "Paris", and specialties are stored
        // as given. The team is changed before the request, so these values stay on it whatever
        // the update result.
        team!!.apply {
            this.industry = industry.trim()
            this.profile = about.trim()
            this.website = website.trim()
            this.twitter = twitter.trim()
            this.specialties = specialties
            this.headquarter = headquarterCity.trim()
        }

        disposable.add(
            teamRepository.updateTeam(team!!)
                .subscribe(
                    { },
                    { t -> handleErrors(t) },
                    { view?.showRefreshing(false, true) }
                )
        )
    }

    override fun setTeamLogo(uri: Uri) {
        // With no attached view nothing happens, and the image at uri is not deleted.
        if (view != null) {
            view?.showRefreshing(true, true)

            try {
                // A null result from the decode is handled like a decode that throws.
                PhotoUtil.decodeSampledBitmapFromUri(app, uri, 1280, 1280)?.let {
                    // The image at uri is deleted on success, on error and in the catch block, so
                    // it is removed on every path once a view is attached.
                    disposable.add(
                        teamRepository.setTeamLogo(team!!.organizationId, it)
                            .subscribe(
                                { url ->
                                    ImageUploadService.deleteImage(uri)
                                    team!!.logo = url
                                },
                                { t ->
                                    ImageUploadService.deleteImage(uri)
                                    handleErrors(t)
                                },
                                { view?.showRefreshing(false, false) }
                            )
                    )
                } ?: throw IllegalArgumentException("Invalid image")
            } catch (e: Exception) {
                ImageUploadService.deleteImage(uri)
                Toast.makeText(app, "Invalid image", Toast.LENGTH_LONG).show()
                view?.showRefreshing(false, false)
            }
        }
    }

    private fun handleErrors(t: Throwable) {
        if (t is VolleyNetworkException)
            view?.showError(t.code, t.errorMessage, t.detail)
        else
            view?.showError(-999, "Error on updating team profile", "Error occurred while updating team profile")

        view?.showRefreshing(false, false)
    }
}
