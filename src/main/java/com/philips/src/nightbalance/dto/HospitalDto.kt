/*
 * Pairs a hospital's id with its name, both nullable and mutable.
 */
package com.philips.src.nightbalance.dto

data class HospitalDto(var id: Int?, var name: String?)
