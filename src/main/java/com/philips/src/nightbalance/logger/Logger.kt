/*
 * Defines the four logging calls, and a companion that implements them too, so callers can log
 * through Logger itself. The companion builds one backing logger from BuildConfig.LOGGING_LEVEL
 * and forwards every call to it, so the level is fixed for the process.
 */
package com.philips.src.nightbalance.logger

import com.philips.src.nightbalance.BuildConfig

interface Logger {

	companion object: Logger{

		val logger: Logger = createLogger(BuildConfig.LOGGING_LEVEL)

		// 1 logs to logcat, 2 logs to a file, anything else disables logging
		private fun createLogger(loggingLevel: Int): Logger {
			return when (loggingLevel) {
				0 -> VoidLogger()
				1 -> LogcatLogger()
				2 -> FileLogger()
				else -> VoidLogger()
			}
		}

		override fun i(origin: String, msg: String?) = logger.i(origin, msg)

		override fun d(origin: String, msg: String?) = logger.d(origin, msg)
		override fun e(origin: String, msg: String?) = logger.e(origin, msg)
		override fun e(origin: String, msg: String?, err: Throwable?) = logger.e(origin, msg, err)
	}

	fun i(origin: String, msg: String?)

	fun d(origin: String, msg: String?)

	fun e(origin: String, msg: String?)

	fun e(origin: String, msg: String?, err: Throwable?)
}
