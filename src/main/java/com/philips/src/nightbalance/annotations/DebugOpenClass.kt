/*
 * Runtime-retained class annotation, itself marked with OpenClass.
 */
package com.philips.src.nightbalance.annotations

@OpenClass
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class DebugOpenClass
