/*
 * Implements UploadQueue for therapy data, keeping items in an in-memory queue that is loaded
 * lazily from SecureStorageManager and saved back after each change. enqueue and upload both call
 * doUpload, which takes the first element not already in flight and sends it through
 * TherapyDataApi on the io scheduler, handling the response on the main thread. Success removes
 * and saves the element, then starts the next upload; a 400 or 409 drops the element, while other
 * failures only release it for a later upload or enqueue call. removePackagesFromPreviousDevice
 * keeps only items whose serial number matches the paired device.
 */
package com.philips.src.nightbalance.storage

import com.google.gson.Gson
import com.philips.src.nightbalance.api.TherapyDataApi
import com.philips.src.nightbalance.dto.UploadTherapyDataDto
import com.philips.src.nightbalance.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response

import java.util.LinkedList
import java.util.Queue

private val TAG = PersistentUploadQueue::class.java.simpleName

class PersistentUploadQueue(private val therapyDataApi: TherapyDataApi,
                            private val secureStorageManager: SecureStorageManager):UploadQueue {

    internal lateinit var queue: Queue<UploadTherapyDataDto>
    /**
     * Elements with a request in flight, so that several doUpload calls pick different elements
     * and uploads can run in parallel.
     */
    private val elementsInUpload = LinkedList<UploadTherapyDataDto>()
    override fun enqueue(data: List<UploadTherapyDataDto>) {
        Logger.d(TAG, "Enqueue ${data.size} elements")

        synchronized(this) {
            loadQueueIfNeeded()
            Logger.i(TAG, Gson().toJson(data))
            queue.addAll(data)
            saveQueue()
        }
        // Runs outside the lock; getElementForUpload takes the lock itself when it picks an
        // element.
        doUpload()
    }

    override fun upload() {
        synchronized(this) {
            loadQueueIfNeeded()
        }
        doUpload()
    }

    override fun removePackagesFromPreviousDevice() {
        synchronized(this) {
            val pairedDeviceSerialNumber = secureStorageManager.loadBluetoothData().pairedDeviceSerialNumber
            loadQueueIfNeeded()
            // Keeps only exact matches: with serials A and B queued and A paired, only A's items
            // stay, and a null paired serial keeps only items whose serial is null.
            queue = LinkedList(queue.filter { pairedDeviceSerialNumber == it.serialNumber})
            saveQueue()
        }
    }

    private fun loadQueueIfNeeded(): Queue<UploadTherapyDataDto> {
        if (!::queue.isInitialized) {
            // A null result from storage leaves an empty queue, so later calls still find it
            // initialized.
            queue = LinkedList()
            val loadedQueue = secureStorageManager.loadQueue()
            Logger.d(TAG, "Loaded queue from storage: (${loadedQueue?.size ?: "null"}) elements")
            if (loadedQueue != null) {
                queue.addAll(loadedQueue)
            }
        }
        return queue
    }

    private fun saveQueue() {
        secureStorageManager.saveQueue(queue)
        Logger.d(TAG, "Saved upload queue")
    }

    private fun doUpload() {
        getElementForUpload()?.let { element ->
            Logger.d(TAG, "Element taken from queue. Uploading.")
            therapyDataApi.upload(element)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { elementUploaded(element, it) },
                            { throwable -> uploadFailed(element, throwable) }
                    )
        }
    }

    private fun getElementForUpload(): UploadTherapyDataDto? {
        synchronized(this) {
            // Returns null when every queued element is already uploading or the queue is empty,
            // which ends doUpload without a request.
            val element = queue.find { !elementsInUpload.contains(it) }
            element?.let { elementsInUpload.add(it) }
            return element
        }
    }

    private fun elementUploaded(element: UploadTherapyDataDto, response: Response<Void>) {
        if (response.code() == 200) {
            Logger.d(TAG, "Queue element uploaded")
            Logger.d(TAG, "Upload therapy data: " + Gson().toJson(element))
            synchronized(this) {
                queue.remove(element)
                elementsInUpload.remove(element)
                saveQueue()
            }
            // Chains to the next element not yet in flight until none is left.
            doUpload()
        } else {
            throw HttpException(response)
        }
    }

    private fun uploadFailed(element: UploadTherapyDataDto, e: Throwable) {
        Logger.e(TAG, "Upload failed", e)
        synchronized(this) {
            if (e is HttpException && (e.code() == 400 || e.code() == 409)) {
                // bad request or conflict - delete element
                queue.remove(element)
                saveQueue()
            }
            // No retry is scheduled here; the element stays queued and is sent again only on the
            // next upload or enqueue call.
            elementsInUpload.remove(element)
        }
    }

}
