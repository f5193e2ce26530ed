/*
 * Records one transaction's id, its Result state and its draw tickets, which default to an empty
 * list when the constructor is called without them.
 */
package com.landetix.itvandroidsdk.data.model

data class TransactionStatus(
    val transactionId: String,
    val result: Result,
    val drawTickets: List<DrawTicket> = emptyList()
) {

    /**
     * jsonName is the string form of each state and can differ from the constant name; for
     * example, COMPLETED maps to "successful", not "completed".
     */
    enum class Result(val jsonName: String) {
        PENDING("pending"),
        COMPLETED("successful"),
        BEFORE_PAYMENT("before-payment"),
        FAILED("failed"),
        PAYMENT_TIMED_OUT("payment-timed-out"),
        ENTERED("entered"),
        ANSWERED_CORRECTLY("answered-correctly"),
        ANSWERED_INCORRECTLY("answered-incorrectly"),
        OUT_OF_TIME("out-of-time"),
        EXIT_WITHOUT_ANSWER_SUBMIT("exit-without-answer-submit"),
        EXIT_WITHOUT_FORM_SUBMIT("exit-without-form-submit"),
        ANSWER_TIMEOUT("answer-timeout"),
        UNKNOWN("unknown");
    }
}
