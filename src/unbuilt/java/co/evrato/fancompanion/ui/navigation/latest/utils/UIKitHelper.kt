/*
 * Loads a layout spec from the bundled builder_instruction.json asset and parses it with
 * ParsingHelper, exposing the result as an Rx Observable that also stores the last parsed spec in
 * specModel.
 */
package co.evrato.fancompanion.ui.navigation.latest.utils

import android.content.Context
import co.evrato.fc.layout_components.models.SpecModel
import co.evrato.fc.layout_components.tools.ParsingHelper
import io.reactivex.Maybe
import io.reactivex.Observable
import org.json.JSONException
import java.io.IOException

class UIKitHelper {
    var specModel: SpecModel? = null

    fun readBuilderInstructions(context: Context): String? {
        // A missing or unreadable asset is logged and yields null instead of throwing.
        return try {
            context.assets.open("builder_instruction.json").bufferedReader().use {
                it.readText()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @Throws(JSONException::class)
    fun loadSpec(context: Context?): SpecModel? {
        // A null context or an unread file gives null; a JSONException from parsing still
        // propagates to the caller.
        return context?.run {
            readBuilderInstructions(context)?.run {
                ParsingHelper.parseSpec(this)
            }
        }
    }

    fun getFontsCachingObservable(context: Context): Observable<String> {
        return ParsingHelper.cacheFontsObservable(context)
    }

    fun getSpecObservable(context: Context?): Observable<SpecModel> {
        // Maybe.fromCallable completes empty when loadSpec returns null, so nothing is emitted and
        // specModel stays unchanged; a thrown JSONException becomes an error signal.
        return Maybe.fromCallable<SpecModel> { loadSpec(context) }.toObservable().doOnNext {
            specModel = it
        }
    }
}
