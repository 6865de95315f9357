/*
 * Runtime-retained marker that can be applied only to annotation classes.
 */
package com.philips.src.nightbalance.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class OpenClass
