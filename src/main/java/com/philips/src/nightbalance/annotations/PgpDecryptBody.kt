/*
 * Runtime-retained marker for functions, readable through reflection.
 */
package com.philips.src.nightbalance.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PgpDecryptBody
