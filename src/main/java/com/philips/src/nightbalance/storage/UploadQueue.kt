/*
 * Contract for queuing therapy data uploads, sending them, and dropping earlier-device packages.
 */
package com.philips.src.nightbalance.storage

import com.philips.src.nightbalance.dto.UploadTherapyDataDto

interface UploadQueue {
    fun upload()

    fun enqueue(data: List<UploadTherapyDataDto>)

    fun removePackagesFromPreviousDevice()
}
