/*
 * Marks a device operation that timed out; it has no message or extra data.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class TimeoutOperationException extends DeviceConnectionException {}
