/*
 * Gives callers a way to get the shared core component; `DaggerComponentFactory` implements it.
 */
package co.evrato.fancompanion.injection.core

interface CoreComponentProvider {

    fun provideCoreComponent(): CoreComponent

}
