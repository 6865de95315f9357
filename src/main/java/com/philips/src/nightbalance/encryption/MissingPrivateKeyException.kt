/*
 * Exception subclass with no message or cause, using the default constructor.
 */
package com.philips.src.nightbalance.encryption

class MissingPrivateKeyException: Exception()
