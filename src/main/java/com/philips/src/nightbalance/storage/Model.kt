/*
 * Plain mutable holder for account-flow data, covering registration, account response, onboarding,
 * account update, a previous email and a first-login flag, each null until set.
 */
package com.philips.src.nightbalance.storage

import com.philips.src.nightbalance.annotations.DebugOpenClass
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.CreateAccountRequestDto
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto

@DebugOpenClass
class Model {

    var registrationData: CreateAccountRequestDto? = null
    var accountData: AccountDataResponseDto? = null
    var oldEmail: String? = null
    var onboardingDto: OnboardingDto? = null
    var isFirstLogin: Boolean? = null
    var updateAccountData: UpdateAccountRequestDto? = null

}
