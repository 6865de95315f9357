/*
 * An exception with no message or fields; only its type identifies it.
 */
package com.philips.src.nightbalance.ble

class InvalidResponseException : Exception() { }
