package prilatia.net.optixapp.bookings.model

/**
 * Signals a closed workspace, with a default message callers can replace.
 */
class WorkspaceClosedException(message: String = "Workspace is closed") : Exception(message)
