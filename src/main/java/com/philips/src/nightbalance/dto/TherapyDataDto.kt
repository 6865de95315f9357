/*
 * Holds three non-null therapy values; as a plain class, equality compares references.
 */
package com.philips.src.nightbalance.dto

class TherapyDataDto(val supineValue: Int, val usageValue: String, val responsesValue: Int)
