/*
 * Runtime-retained function annotation carrying an HTTP status code, 200 on every use here.
 */
package com.philips.src.nightbalance.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SuccessfulResponse(val code: Int)
