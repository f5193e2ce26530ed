/*
 * Abstract fragment type adding nothing to BaseItvFragment, bound to BaseViewModel subclasses.
 */
package com.landetix.itvandroidsdk.ui.base

abstract class BrightcoveItvFragment<T : BaseViewModel> : BaseItvFragment<T>()
