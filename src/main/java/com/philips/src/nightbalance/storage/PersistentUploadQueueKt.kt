@file:JvmName("PersistentUploadQueueKt")

package com.philips.src.nightbalance.storage

/**
 * File-level tag shared by the PersistentUploadQueue log calls in this package.
 */
internal val TAG = PersistentUploadQueue::class.java.simpleName
