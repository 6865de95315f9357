/*
 * Uploads firmware-upgrade records one at a time from a list kept in SecureStorageManager, so
 * pending items stay stored until they are sent. enqueue stores a record and starts upload, which
 * sends the head of the stored list through FirmwareApi on the io scheduler and handles the result
 * on the main thread. A success removes that item and chains to the next one; a failure schedules
 * a retry on the main-thread Handler. The uploading flag, always changed under synchronized(this),
 * keeps a single chain running, and dispose cancels both a pending retry and the request.
 */
package com.philips.src.nightbalance.storage

import android.os.Handler
import android.os.Looper

import com.philips.src.nightbalance.api.FirmwareApi
import com.philips.src.nightbalance.dto.FirmwareUpgradeInfoDto
import com.philips.src.nightbalance.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response

class FirmwareUpgradeQueue(private val firmwareApi: FirmwareApi,
                           private val secureStorageManager: SecureStorageManager)
    : Disposable {

    private val TAG = FirmwareUpgradeQueue::class.java.simpleName
    /**
     * Retry delay in milliseconds: 60 * 1000 = 60000, logged as 60s.
     */
    private val reuploadInterval = 60 * 1000L
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    private var disposable: Disposable? = null
    // Set while a request is in flight or a retry is scheduled, so only one upload chain runs.
    private var uploading = false

    fun start() {
        if (secureStorageManager.getFirmwareUpgradeData().isNotEmpty()) {
            upload()
        } else {
            Logger.d(TAG, "Firmware queue is empty. Nothing to send.")
        }
    }

    fun enqueue(firmwareUpdate: FirmwareUpgradeInfoDto) {
        synchronized(this) {
            val previousElements = secureStorageManager.getFirmwareUpgradeData()
            // Indexes grow from the last stored item: if it has index 4 the new one gets 5, and an
            // empty list starts at 0.
            firmwareUpdate.setIndex(previousElements.lastOrNull()?.index?.plus(1) ?: 0)
            secureStorageManager.addFirmwareUpgradeData(firmwareUpdate)
            Logger.d(TAG, "Enqueued firmware data item: $firmwareUpdate, " +
                          "there are ${previousElements.size} items in the upload queue.")
            upload()
        }
    }

    private fun upload() {
        synchronized(this) {
            // Reads the stored list fresh each time instead of caching it, so items added by
            // enqueue are seen.
            val firmwareQueue = secureStorageManager.getFirmwareUpgradeData().toMutableList()
            if (uploading || firmwareQueue.isEmpty()) {
                return
            }

            uploading = true
            val firmwareElement = firmwareQueue.first()
            Logger.d(TAG, "Uploading firmware data item: $firmwareElement")
            disposable = firmwareApi.sendFirmwareUpgradeInfo(firmwareElement)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response -> elementUploaded(firmwareElement, response) },
                            { throwable -> uploadFailed(firmwareElement, throwable) }
                    )
        }
    }

    private fun elementUploaded(element: FirmwareUpgradeInfoDto, response: Response<Void>) {
        synchronized(this) {
            // A non-200 response is raised as an error instead of taking the removal path, so the
            // item stays stored.
            if (response.code() != 200) {
                throw HttpException(response)
            }

            val firmwareQueue = secureStorageManager.getFirmwareUpgradeData().toMutableList()
            firmwareQueue.remove(element)
            Logger.d(TAG, "Firmware data uploaded: $element, there are ${firmwareQueue.size} elements left.")
            secureStorageManager.saveFirmwareUpgradeData(firmwareQueue.toTypedArray())

            // Cleared before calling upload again, since upload returns at once while the flag is
            // set.
            uploading = false
            upload()
        }
    }

    private fun uploadFailed(element: FirmwareUpgradeInfoDto, error: Throwable?) {
        synchronized(this) {
            Logger.e(TAG, "Uploading firmware upgrade data failed with $element " +
                         "because of ${error?.message}, will try to reupload in ${reuploadInterval/1000}s")

            // The retry also clears the flag first, for the same reason, then uploads the current
            // head of the list again.
            mainThreadHandler.postDelayed({ synchronized(this) { uploading = false; upload() } }, reuploadInterval)
        }
    }

    override fun dispose() {
        // Passing null removes every pending retry posted to this handler.
        mainThreadHandler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        disposable = null
        uploading = false
    }

    override fun isDisposed(): Boolean {
        // Also true before the first upload, since disposable stays null until a request is
        // started.
        return disposable == null
    }

}
