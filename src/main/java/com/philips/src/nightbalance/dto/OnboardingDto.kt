/*
 * Bundles optional single values and lists of institutions, specialists and distributors; every
 * field is mutable and defaults to null.
 */
package com.philips.src.nightbalance.dto

data class OnboardingDto(
        var institution: HospitalDto? = null,
        var specialist: SpecialistDto? = null,
        var distributor: DistributorDto? = null,
        var specialistList: List<SpecialistDto>?  = null,
        var institutionList: List<HospitalDto>? = null,
        var distributorList: List<DistributorDto>? = null
)
