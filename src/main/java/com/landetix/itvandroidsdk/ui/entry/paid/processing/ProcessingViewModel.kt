/*
 * Turns the local broadcasts from ProcessingService into ProcessingFragment view states on one
 * LiveData stream. Success carries the draw tickets, fail and error carry a reference id, and
 * too-long carries neither.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.processing

import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.landetix.itvandroidsdk.data.model.DrawTicket
import com.landetix.itvandroidsdk.ui.base.BaseViewModel

class ProcessingViewModel : BaseViewModel() {

    val viewStateStream: MutableLiveData<ProcessingFragment.ViewState> by lazy { MutableLiveData<ProcessingFragment.ViewState>() }

    fun onProcessingActionReceived(intent: Intent) {
        // Read for every action but used only by FAIL and ERROR; a missing extra shows as "-".
        val errorId = intent.getStringExtra(ProcessingService.EXTRA_ERROR_REFERENCE) ?: "-"
        // Any other action is ignored and posts nothing.
        when (intent.action) {
            ProcessingService.ACTION_SUCCESS -> {
                val drawTickets: ArrayList<DrawTicket> = intent.getParcelableArrayListExtra<DrawTicket>("ARG_DRAW_TICKETS")
                // postValue can be called off the main thread; if several values are posted before
                // the main thread runs, only the latest is delivered.
                viewStateStream.postValue(ProcessingFragment.ViewState(ProcessingFragment.ViewState.Status.SUCCESS, drawTickets = drawTickets))
            }
            ProcessingService.ACTION_TOO_LONG -> {
                viewStateStream.postValue(ProcessingFragment.ViewState(ProcessingFragment.ViewState.Status.TOO_LONG))
            }
            ProcessingService.ACTION_FAIL -> {
                viewStateStream.postValue(ProcessingFragment.ViewState(ProcessingFragment.ViewState.Status.ERROR, errorReferenceId = errorId))
            }
            // Same status as FAIL; the only difference is the reference, which is the PaymentError
            // errorId here and the transaction ID for FAIL.
            ProcessingService.ACTION_ERROR -> {
                viewStateStream.postValue(ProcessingFragment.ViewState(ProcessingFragment.ViewState.Status.ERROR, errorReferenceId = errorId))
            }
        }
    }
}
