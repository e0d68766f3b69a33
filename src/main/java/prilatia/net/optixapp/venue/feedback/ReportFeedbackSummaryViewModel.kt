/*
 * Collects a feedback report (the chosen issue, an optional camera picture path, a note and a
 * workspace id) and sends it through the repository. setIssue must run before reportIssue, which
 * dereferences the issue without a null check. The attach methods only store values and tell the
 * view an attachment was added. reportIssue logs an analytics event, then fetches the selected
 * location id and reports the issue with it. The cached picture is deleted after a successful
 * report, when an attachment action is cancelled, and when the view detaches.
 */
package prilatia.net.optixapp.venue.feedback

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

class ReportFeedbackSummaryViewModel @Inject constructor(
    private val app: PrilatiaApplication,
    private val repository: VenueRepository) : ReportFeedbackLifecycle.ViewModel {

    private var view: ReportFeedbackLifecycle.View? = null
    /**
     * Holds the report subscription; onViewDetached clears it, which disposes an in-flight report
     * so its result callbacks no longer run.
     */
    private val disposable = CompositeDisposable()

    private var issue: Issue? = null
    /**
     * Stays at this default unless attachWorkspace receives a non-negative id.
     */
    private var selectedWorkspaceId: Int = WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE
    private var currentPhotoPath: String? = null
    private var noteAttachment: String? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as ReportFeedbackLifecycle.View
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
        // Only the file is removed here; currentPhotoPath keeps its value.
        deleteTemporaryPictureFromCache()
    }

    override fun setIssue(intent: Intent?) {
        // The position extra is required, so a missing intent or extra fails at once rather than
        // leaving issue null.
        if (intent == null || !intent.hasExtra("extra:picker_issue_position")) {
            throw IllegalArgumentException("Start this activity with starter methods")
        }
        val position = intent.getIntExtra("extra:picker_issue_position", -1)
        // An IndexOutOfBoundsException from the lookup, for example from the -1 fallback, is
        // rethrown as IllegalArgumentException.
        try {
            this.issue = Issue.ALL_ISSUES[position]
        } catch (e: IndexOutOfBoundsException) {
            throw IllegalArgumentException(
                "You must pass position within bounds of all available issues in ${Issue.ALL_ISSUES}")
        }
    }

    override fun getIssue(): Issue? = issue

    override fun getNoteAttachment(): String? = noteAttachment

    override fun getWorkspaceAttachment(): Int = selectedWorkspaceId

    override fun attachPicture(file: File) {
        this.currentPhotoPath = file.path
        view?.showAttachmentAdded(ReportFeedbackLifecycle.Attachment.PICTURE)
    }

    override fun attachNote(note: String) {
        noteAttachment = note
        view!!.showAttachmentAdded(ReportFeedbackLifecycle.Attachment.NOTE)
    }

    override fun attachWorkspace(workspaceId: Int) {
        // A negative id is ignored and the earlier selection is kept, but the view is still
        // notified below.
        if (workspaceId > -1) {
            this.selectedWorkspaceId = workspaceId
        }

        view?.showAttachmentAdded(ReportFeedbackLifecycle.Attachment.WORKSPACE)
    }

    override fun onAttachmentActionCancelled() {
        // Removes the cached file, then forgets the path.
        deleteTemporaryPictureFromCache()
        currentPhotoPath = null
    }

    override fun reportIssue(selectedOption: Int) {
        // The option must index the issue's options. For an issue with 3 options, 0 to 2 pass and
        // 3 throws.
        if (selectedOption < 0 || selectedOption >= issue!!.options.size) {
            throw IllegalArgumentException("You must pass valid option.")
        }
        issue = Issue.withSelectedOption(issue, selectedOption)
        when (issue!!.selectedOption) {
            Int.MIN_VALUE -> throw IllegalArgumentException("You must pass valid option.")
            else -> {
                // Copies the issue into a local val so the lambdas below use a fixed, non-null
                // value.
                val reportedIssue = issue ?: throw IllegalArgumentException("You must first select issue to report.")

                val params = mapOf(
                    "report_issue_type" to reportedIssue.title,
                    "reported_issue_item_id" to reportedIssue.options[selectedOption].title)
                Analytics.getInstance(app).trackEvent("report_issue", params)

                // The picture file is resolved once, so the success callback deletes the same file
                // that was sent.
                val picture = currentPhotoPath?.let { File(it) }
                // The location id is fetched first, and flatMap feeds it into reportIssue together
                // with the stored workspace, note and picture.
                disposable.add(
                    repository
                        .getSelectedLocationId()
                        .flatMap {
                            repository.reportIssue(
                                reportedIssue,
                                it,
                                selectedWorkspaceId,
                                noteAttachment,
                                picture)
                        }
                        .subscribe({
                            view?.setRefreshing(false, false, true)
                            view?.showIssueSuccessfullyReported()
                            // Deletes the uploaded picture, but currentPhotoPath still holds its
                            // path.
                            picture?.let { if (it.exists()) it.delete() }
                        }, {
                            Timber.e(it)
                            view?.setRefreshing(false, false, false)
                            view?.showIssueReportFailed()
                        }))

                // Turns refreshing on once the request is subscribed; both callbacks turn it off
                // again.
                view?.setRefreshing(true, false, true)
            }
        }
    }

    // Removes the temporary camera picture that is kept in the cache.
    private fun deleteTemporaryPictureFromCache() {
        // Does nothing when no picture was attached.
        currentPhotoPath?.let { path ->
            File(path).apply {
                if (exists()) {
                    delete()
                }
            }
        }
    }
}
