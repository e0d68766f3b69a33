/*
 * Exception subclass with no constructor parameters, so it carries no message or cause.
 */
package com.estimote.scanning_sdk.exceptions

class EstimoteException : Exception()
