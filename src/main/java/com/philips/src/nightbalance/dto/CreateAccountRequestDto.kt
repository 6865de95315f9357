package com.philips.src.nightbalance.dto

/**
 * Data class for Create Account Request DTOs.
 */


data class CreateAccountRequestDto(
    /**
     * Username.
     */
    var username :String?                                                           = null,
        /**
     * Password.
     */
    var password :String?                                                           = null,
        /**
     * Consent Approval Time.
     */
    var consentApprovalTime: String?                                                = null,
        /**
     * First Name.
     */
    var firstName: String?                                                          = null,
        /**
     * Last Name.
     */
    var lastName: String?                                                           = null,
        /**
     * Country.
     */
    var country: String?                                                            = null,
        /**
     * Language.
     */
    var language: String?                                                           = null,
        /**
     * Adult.
     */
    var adult: Boolean                                                              = true

)
