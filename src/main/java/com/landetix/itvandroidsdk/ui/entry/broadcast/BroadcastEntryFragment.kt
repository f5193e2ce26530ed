/*
 * Base for broadcast entry screens: each subclass builds its view in setupView, which
 * onViewCreated calls only on a fresh creation. On recreation from saved state the screen skips
 * setup and navigates to the entry page. The shared repositories and corner radius are resolved
 * lazily on first use.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast

import android.os.Bundle
import android.view.View

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.base.BaseViewModel
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.utilities.EntryPage
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx

abstract class BroadcastEntryFragment<T : BaseViewModel> : BaseItvFragment<T>() {

    /**
     * Resolved on first access and then reused for the fragment's lifetime.
     */
    val cacheRepository: CacheRepository by lazy { RepositoryProvider.getCacheRepository() }
    /**
     * Needs the fragment attached when first read, since requireContext throws otherwise.
     */
    val configRepository: ConfigRepository by lazy { RepositoryProvider.getConfigRepository(requireContext()) }
    /**
     * Resolved lazily from a dimension resource, so it also needs an attached context on first
     * read.
     */
    val cornerRadius: Int by lazy { requireContext().dpToPx(R.dimen.itv_sponsor_image_corner_radius) }

    abstract fun setupView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A recreated fragment goes back to the entry page instead of resuming
        if (savedInstanceState != null) {
            // Neither the base view setup nor setupView runs on this path.
            changePage(EntryPage)
        } else {
            // The base setup runs before setupView, so subclasses can rely on it in setupView.
            super.onViewCreated(view, savedInstanceState)
            this.setupView()
        }
    }

}
