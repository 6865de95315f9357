/*
 * Plain holder pairing a country's display name with its phone prefix and code.
 */
package com.philips.src.nightbalance.common

class CountryOfResidence(val name: String, val phonePrefix: String, val code: String)
