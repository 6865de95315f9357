/*
 * Holds the account data received in a response, and every field is nullable so that absent values
 * stay null. Being a data class, its equals and hashCode compare specialists by array reference.
 */
package com.philips.src.nightbalance.dto

data class AccountDataResponseDto(
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val dateOfBirth: String?,
    val phonePrefix: String?,
    val phone: String?,
    val mobilePhonePrefix: String?,
    val mobilePhone: String?,
    val language: String?,
    val country: String?,
    val timezone: String?,
    val sharingOptions: SharingOptionsDto?,
    val automatedNotifications: AutomatedNotificationsDto?,
    val serialNumber: String?,
    val uuid: String?,
    val specialists: Array<FullSpecialistDto>?,
    val distributor: DistributorDto?,
    val consentApprovalTime: String?
) {
    /**
     * This no-argument constructor builds an instance with all eighteen fields null, for code such
     * as reflection-based deserializers that must create the object before filling it.
     */
    constructor() : this(
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )
}
