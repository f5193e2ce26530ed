/*
 * Storage keys the SNS manager uses to persist ARNs.
 */
package co.evrato.fancompanion.services.fcm

const val TOPICS_SUBSCRIPTIONS_ARN = "topics_subscriptions"

const val ENDPOINT_ARN = "endpoint_arn"
