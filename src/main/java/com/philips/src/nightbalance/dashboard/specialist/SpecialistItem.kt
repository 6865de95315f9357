/*
 * Pairs an optional specialist with an optional hospital; either one may be null.
 */
package com.philips.src.nightbalance.dashboard.specialist

import com.philips.src.nightbalance.dto.HospitalDto
import com.philips.src.nightbalance.dto.SpecialistDto

data class SpecialistItem(
    val specialist: SpecialistDto?,
    val institution: HospitalDto?
)
