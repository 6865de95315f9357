package com.philips.src.nightbalance.consent

/**
 * Intent extra keys under which ConsentStorageController passes the policy and terms content.
 */
const val policyNoticeId = "policy.notice"
const val termsOfUseId = "terms.of.use"
const val openSourceLicenseId = "open.source"
