/*
 * Wraps a single nullable encrypted string as a data holder.
 */
package com.philips.src.nightbalance.dto

data class EncryptedDto(val encrypted: String?)
