/*
 * Pairs a region value with the backend URL used for it.
 */
package com.philips.src.nightbalance.common

class Region(val value: String, val backendUrl: String)
