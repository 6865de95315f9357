/*
 * Runtime-retained function marker placed on the API calls here that send a request body.
 */
package com.philips.src.nightbalance.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PgpEncryptBody
