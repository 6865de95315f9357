package com.philips.src.nightbalance.logger

/**
 * Logger doing nothing. Useful for disabling logging.
 */
internal class VoidLogger : Logger {
    /**
     * Every call is discarded, but callers still build their arguments.
     */
    override fun i(origin: String, msg: String?) {}

    override fun d(origin: String, msg: String?) {}

    override fun e(origin: String, msg: String?) {}

    override fun e(origin: String, msg: String?, err: Throwable?) {}
}
