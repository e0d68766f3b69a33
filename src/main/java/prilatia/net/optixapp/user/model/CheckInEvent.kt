/*
 * Empty class with no fields, constructor parameters or members.
 */
package prilatia.net.optixapp.user.model

class CheckInEvent
