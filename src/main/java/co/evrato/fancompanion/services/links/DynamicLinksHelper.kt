/*
 * Builds a deep link that carries the element, event and project ids, asks Firebase Dynamic Links
 * to shorten it, and on success opens the system share chooser with the short link as plain text.
 * buildShareUrl is public, so the same long URL can be built without sharing. share returns before
 * the async task finishes, so callers get no result; failures only add a fixed message to the
 * Crashlytics log.
 */
package co.evrato.fancompanion.services.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import uk.co.evrato.lvis.core.LViS

class DynamicLinksHelper(private val context: Context) {

    /**
     * Used on the domain prefix so the applinks: form becomes an https URL.
     */
    private fun String.toHttpsUrl(): String {
        // Replaces the "applinks:" prefix with "https://"
        return this.replace("applinks:", "https://")
    }

    fun buildShareUrl(
        url: String?,
        uri: String?,
        elementId: String?,
        eventId: String?
    ): String {
        val projectId = LViS.getInstance().projectUuid
        // The query is percent-encoded (%3D is =, %26 is &) so it stays a single appUri value;
        // e.g. uri match, elementId e1, eventId v2 gives
        // /match?elementId%3De1%26eventId%3Dv2%26projectId%3D<projectUuid>%26source%3DappShare.
        val formattedUri = "/$uri?" +
                "elementId%3D$elementId%26" +
                "eventId%3D$eventId%26" +
                "projectId%3D$projectId%26" +
                "source%3DappShare"

        // A null or empty url falls back to the fixed default base.
        val baseUrl = if (url.isNullOrEmpty()) "https://www.broadcaster.example/show" else url

        return "$baseUrl/?appUri=$formattedUri"
    }

    private fun shareShortLink(uri: Uri?) {
        val shareIntent = Intent().apply {
            type = "text/plain"
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, uri.toString())
        }
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity, such as the application context.
        context.startActivity(Intent.createChooser(shareIntent, "Share").apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    private fun logShareFailure(exception: Exception) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("Unable to generate Firebase Dynamic share link")
    }

    fun share(title: String?, description: String?,
              imageUrl: String?, uri: String?,
              elementId: String?, eventId: String?,
              url: String?) {

        val link = Firebase.dynamicLinks.shortLinkAsync {
            val deepLink = Uri.parse(buildShareUrl(url, uri, elementId, eventId))
            this.link = deepLink
            domainUriPrefix = "applinks:companion-app.example".toHttpsUrl()

            androidParameters { }

            iosParameters("com.example.companion") {
                appStoreId = "YOUR_APP_STORE_ID"
            }

            socialMetaTagParameters {
                // Null or empty title, description and image are skipped, leaving those preview
                // tags unset.
                if (!title.isNullOrEmpty()) {
                    this.title = title
                }
                if (!description.isNullOrEmpty()) {
                    this.description = description
                }
                if (!imageUrl.isNullOrEmpty()) {
                    this.imageUrl = Uri.parse(imageUrl)
                }
            }
        }

        // These listeners run once shortening completes, after share has already returned.
        link.addOnSuccessListener { shortLink ->
            shareShortLink(shortLink.shortLink)
        }.addOnFailureListener { exception ->
            logShareFailure(exception)
        }
    }

    companion object {
        const val SOURCE = "source"
    }
}
