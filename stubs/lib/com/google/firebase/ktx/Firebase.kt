// Stand-in for Firebase's Kotlin entry point com.google.firebase.ktx.Firebase (not served by the registry): the
// receiver of the per-product extensions (Firebase.dynamicLinks).
package com.google.firebase.ktx

object Firebase
