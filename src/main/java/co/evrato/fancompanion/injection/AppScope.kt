/*
 * Scope annotation for `AppComponent`: a binding marked with it keeps one instance per component.
 */
package co.evrato.fancompanion.injection

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
