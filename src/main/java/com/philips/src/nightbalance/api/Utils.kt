package com.philips.src.nightbalance.api

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Blocks the calling thread for up to 1.5 s; any IOException, including a timeout, reports no
 * connectivity. The system properties connectivity.probe.host and .port can point the probe elsewhere.
 */
fun isInternetAvailable(): Boolean {
    return try {
        val ipAddress = InetSocketAddress(System.getProperty("connectivity.probe.host", "8.8.8.8"), Integer.getInteger("connectivity.probe.port", 53))
        val sock = Socket()

        val timeout = 1500

        sock.connect(ipAddress, timeout)
        sock.close()

        true
    } catch (e: IOException) {
        false
    }
}
