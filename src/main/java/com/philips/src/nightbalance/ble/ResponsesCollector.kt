/*
 * Builds complete responses from incoming frames: a frame that starts a response is parsed into a
 * packet, and later frames are appended to that packet's payload until it reaches its declared
 * length. The isResponsePayloadReceived flag carries state between calls and decides which of the
 * two paths a frame takes. Each call runs under a lock on the collector.
 */
package com.philips.src.nightbalance.ble

import com.philips.src.nightbalance.ble.synchronization.ProgressReceiver
import com.philips.src.nightbalance.logger.Logger

import java.util.LinkedList

class ResponsesCollector {

    private val Tag = ResponsesCollector::class.java.simpleName

    /**
     * Returns a copy, so callers can iterate it while frames keep arriving.
     */
    val responses get() = responsesList.toList()

    private val protocol = LunoaProtocol()
    private val responsesList: MutableList<ResponsePacket> = LinkedList()
    /**
     * True means the next frame starts a new packet. False means it continues the last one.
     */
    private var isResponsePayloadReceived = true

    /**
     * Returns whether the last response is now complete. If a frame throws, the exception is
     * logged and the flag stays as it was.
     */
    fun appendCheckingCompletePayload(bytes: ByteArray, progressReceiver: ProgressReceiver? = null) : Boolean = synchronized(this) {
        try {
            if (isResponsePayloadReceived) {
                val parsedResponse = protocol.parsePacket(bytes)
                responsesList.add(parsedResponse)
                isResponsePayloadReceived = isResponsePayloadReceived(parsedResponse)
            } else {
                // Payload arrives over several frames: append to the last response
                with(responsesList.last()) {
                    // A null payload throws here and is caught below. The appended frame is then
                    // dropped.
                    payload = ((payload ?: throw NullPointerException()).toByteArray() + bytes).toUbyteArray()
                    Logger.i(Tag, "Concatenating payload | Size to be reached: $payloadLength | Current size: ${payload?.size}")
                    propagateProgress(this, progressReceiver)
                    isResponsePayloadReceived = isResponsePayloadReceived(this)
                    if (isResponsePayloadReceived) {
                        Logger.i(Tag, "Whole payload received for response: $this")
                    }
                }
            }
        } catch (e: InvalidResponseException) {
            Logger.i(Tag, "Invalid token or size for frame: ${bytes.contentToString()}")
        } catch (e: InvalidCrcException) {
            Logger.i(Tag, "Invalid crc exception for frame: ${bytes.contentToString()}")
        } catch (e: NoSuchElementException) {
            Logger.i(Tag, "Nothing in response queue exception")
        } catch (e: NullPointerException) {
            Logger.i(Tag, "Payload might be null")
        }

        isResponsePayloadReceived
    }

    private fun propagateProgress(lastResponse: ResponsePacket, progressReceiver: ProgressReceiver?) {
        val payload = lastResponse.payload ?: return
        val payloadLength = lastResponse.payloadLength ?: return
        // The progress value is a whole percentage. For example, 50 of 200 bytes gives 25.
        progressReceiver?.substepProgressCompleted(((payload.size / payloadLength.toDouble()) * 100).toInt())
    }

    /**
     * A response is complete when it has neither a length nor a payload, or when the payload size
     * equals the length. A length with no payload yields false.
     */
    private fun isResponsePayloadReceived(response: ResponsePacket): Boolean =
        response.payloadLength == null && response.payload == null || response.payloadLength?.let { response.payload?.size == it.toInt() } ?: false

}
