/*
 * Defines the contract between the report-an-issue screen and its view model: the view model takes
 * the chosen issue from an Intent, collects note, picture and workspace attachments, and submits
 * the report, while the view shows per-attachment success or failure and the report's outcome.
 */
package prilatia.net.optixapp.venue.feedback;

import android.content.Intent;

import java.io.File;

import prilatia.net.optixapp.utilities.Lifecycle;

interface ReportFeedbackLifecycle {
    interface View extends Lifecycle.View {
        void showAttachmentAdded(Attachment attachment);
        void showAttachmentFailed(Attachment attachment);
        void detachAttachment(Attachment attachment);
        void showIssueReportFailed();
        void showIssueSuccessfullyReported();
        void setRefreshing(boolean enabled, boolean jumpTo, boolean thru);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void onAttachmentActionCancelled();
        void reportIssue(int workspaceIndex);
        void setIssue(Intent intent);
        Issue getIssue();
        void attachNote(String note);
        void attachWorkspace(int workspaceIndex);
        void attachPicture(File file);
        int getWorkspaceAttachment();
        String getNoteAttachment();
    }

    /**
     * Tells the View callbacks which kind of attachment an event concerns.
     */
    enum Attachment { NOTE, PICTURE, WORKSPACE }
}
