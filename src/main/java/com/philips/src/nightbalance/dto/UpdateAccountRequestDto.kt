/*
 * Gathers optional account fields to update; every property defaults to null, so an instance can
 * be built naming only some fields.
 */
package com.philips.src.nightbalance.dto

data class UpdateAccountRequestDto(
    var firstName: String? = null,
    var lastName: String? = null,
    var phone: String? = null,
    var phonePrefix : String? = null,
    var dateOfBirth : String? = null,
    var mobilePhone: String? = null,
    var mobilePhonePrefix: String? = null,
    var language: String? = null,
    var country: String? = null,
    var timezone: String? = null,
    var consentApprovalTime: String? = null,
    var sharingOptions: SharingOptionsDto? = null,
    var automatedNotifications: AutomatedNotificationsDto? = null,
    var specialists: List<UpdateSpecialistDto>? = null,
    var distributor: Int? = null,
)
