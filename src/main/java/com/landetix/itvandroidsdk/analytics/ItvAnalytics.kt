/*
 * Sends Google Analytics events for sign-in, competition, token, FAQ, sponsor, bundle, payment and
 * broadcast quiz actions, all under one fixed category. Every public log method goes through
 * sendEvent, which checks ItvConfig.analyticsEnabled, builds an event with an optional label and
 * value, and sends it through one shared tracker. init must run before any event is sent while
 * analytics is enabled, because the tracker is lateinit and sendEvent reads it without a check.
 * Payment events map a PaymentMethod or a method string onto the labels PayPal, Google or
 * EntryCredits and send nothing for any other input.
 */
package com.landetix.itvandroidsdk.analytics

import android.content.Context
import android.util.Log
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.PaymentBundle
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.data.model.Sponsor

/**
 * Analytics helper.
 */
object ItvAnalytics {

    private const val TAG = "ItvAnalytics"

    private const val CATEGORY = "Android"

    private lateinit var tracker: Tracker

    /**
     * Repeated calls keep the first tracker, and only the application context is passed to
     * GoogleAnalytics, not the caller's context.
     */
    fun init(context: Context) {
        if (!this::tracker.isInitialized) {
            tracker = GoogleAnalytics
                .getInstance(context.applicationContext)
                .newTracker(R.xml.itv_comps_tracker)
        }
    }

    fun logUserSignIn() {
        sendEvent("Sign In")
    }

    fun logUserSignOut() {
        sendEvent("Sign Out")
    }

    fun logCompetitionDisplayed(compId: Long) {
        sendEvent("Display Competition", value = compId)
    }

    fun logOtherCompetitionDisplayed(compId: Long) {
        sendEvent("Display Other Competition", value = compId)
    }

    fun logFreeEntrySuccess(compId: Long) {
        sendEvent("Free Entry Completed", value = compId)
    }

    fun logCompetitionEntered(compId: Long) {
        sendEvent("Enter Competition", value = compId)
    }

    fun logMyTokensDisplayed() {
        sendEvent("Open My Tokens")
    }

    fun logWhatAreTokensDisplayed() {
        sendEvent("Open What Are Tokens")
    }

    fun logFaqDisplayed() {
        sendEvent("Open FAQ")
    }

    fun logRequestNewPasscode() {
        sendEvent("Send New Passcode")
    }

    fun logSponsorLinkDisplayed(sponsor: Sponsor) {
        // The sponsor title becomes the label and the sponsor id becomes the value.
        sendEvent("Open Sponsor Link", sponsor.title, sponsor.id)
    }

    fun logPaymentBundleSelected(bundle: PaymentBundle) {
        // The label is the bundle id as text and the value is the bundle cost.
        sendEvent("Select Bundle", bundle.id.toString(), bundle.cost)
    }

    fun logOtherEntryRoutesDisplayed() {
        sendEvent("Open Other Entry Routes")
    }

    fun logPaymentInitiated(paymentMethod: PaymentMethod, amount: Long) {
        when (paymentMethod) {
            PaymentMethod.PAYPAL -> sendEvent("Initiate Payment", "PayPal", amount)
            PaymentMethod.GOOGLE_PAY -> sendEvent("Initiate Payment", "Google", amount)
            PaymentMethod.ENTRY_CREDIT -> sendEvent("Initiate Payment", "EntryCredits", amount)
            else -> {}
        }
    }

    fun logPaymentSuccess(amount: Long, method: String) {
        logPaymentDone("Payment Completed", amount, method)
    }

    fun logPaymentFailed(amount: Long, method: String) {
        logPaymentDone("Payment Failed", amount, method)
    }

    fun logBroadcastQuizStarted(compId: Long) {
        sendEvent("Broadcast Questions", value = compId)
    }

    fun logBroadcastOutOfTime(compId: Long) {
        sendEvent("Broadcast Timeout", value = compId)
    }

    fun logBroadcastSubmitScore(compId: Long) {
        sendEvent("Broadcast Submitscore", value = compId)
    }

    fun logBroadcastEntrySuccess(compId: Long) {
        sendEvent("Broadcast Entry Completed", value = compId)
    }

    fun logBroadcastNoCorrectAnswer(compId: Long) {
        sendEvent("Broadcast No Correct Answers", value = compId)
    }

    /**
     * Matching is a case-sensitive substring test checked in order, so "paypal" maps to PayPal,
     * while "PayPal" or a string matching none of the three sends no event; a string containing
     * both "paypal" and "google" is labelled PayPal.
     */
    private fun logPaymentDone(action: String, amount: Long, method: String) {
        when {
            method.contains("paypal") -> sendEvent(action, "PayPal", amount)
            method.contains("google") -> sendEvent(action, "Google", amount)
            method.contains("entry-credit") -> sendEvent(action, "EntryCredits", amount)
            else -> {
            }
        }
    }

    /**
     * When analytics is disabled this returns before the tracker is touched, so init is not needed
     * in that case; the label and value are set only when they are non-null.
     */
    private fun sendEvent(action: String, label: String? = null, value: Long? = null) {
        if (!ItvConfig.analyticsEnabled) {
            Log.d(TAG, "Analytics disabled. Not logging any events.")
            return
        }
        val eventBuilder = HitBuilders.EventBuilder()
            .setCategory(CATEGORY)
            .setAction(action)
        label?.let { eventBuilder.setLabel(it) }
        value?.let { eventBuilder.setValue(it) }
        tracker.send(eventBuilder.build())
        Log.d(TAG, "Action: $action, Label: $label, Value: $value")
    }
}
