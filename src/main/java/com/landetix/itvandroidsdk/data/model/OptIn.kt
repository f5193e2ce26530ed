/*
 * Groups a person's title, name, surname and postcode with their opt-in state.
 */
package com.landetix.itvandroidsdk.data.model

data class OptIn(
                    val title: String,
                    val name: String,
                    val surname: String,
                    val postcode: String,
                    val optInState: OptInState)
