/*
 * Concrete BaseViewModel with no members, running on the default Main dispatcher.
 */
package com.landetix.itvandroidsdk.ui.base

class NoopViewModel : BaseViewModel()
