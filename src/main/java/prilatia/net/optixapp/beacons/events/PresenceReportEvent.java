package prilatia.net.optixapp.beacons.events;

/**
 * Event for a presence report.
 * Contains no additional values.
 */
public class PresenceReportEvent {}
