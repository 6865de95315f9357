/*
 * Holds the id of the next therapy record to fetch from the device.
 */
package com.philips.src.nightbalance.ble

import unsigned.Uint

class TherapyDataInfo(
        val nextRecordToReceive: Uint
)
