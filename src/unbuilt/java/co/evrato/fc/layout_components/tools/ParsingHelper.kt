/*
 * Turns a raw spec JSON string into a SpecModel and hands the same data to ThemeGlobalHelper as a
 * GlobalThemeModel. parseSpec takes the "all" object, and prepareSpecJson flattens its reference
 * fields in place: each reference held as an object with a "data" array is replaced by the "id"
 * string of that array's first entry. The flattened string is then parsed twice with one shared
 * Gson, once into SpecModel and once into GlobalThemeModel, so both models see reference ids as
 * plain strings. The two cacheFonts methods only forward to ThemeGlobalHelper.
 */
package co.evrato.fc.layout_components.tools

import android.content.Context

import co.evrato.fc.layout_components.models.GlobalThemeModel
import co.evrato.fc.layout_components.models.SpecModel

import com.google.gson.Gson

import io.reactivex.Observable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ParsingHelper {

    @JvmField
    val gson : Gson = Gson()

    /**
     * Initialize themeGlobalHelper with given spec
     * @param specStringJson - Prepared spec in json string format
     */
    private fun initThemeGlobalHelper(specStringJson : String) {
        // Receives the already flattened string, so GlobalThemeModel is built from ids rather than
        // nested reference objects.
        ThemeGlobalHelper.setGlobalThemeModel(gson.fromJson(specStringJson, GlobalThemeModel::class.java))
    }

    /**
     * Extract reference id from reference if there is a reference for given value
     * @param json - The current json which need update
     * @return the updated string
     */
    private fun prepareSpecJson(json : JSONObject) : String {
        /** Typography_dictionary */
        if (json.has("typography_dictionary")) {
            // getJSONArray throws JSONException when the value is not an array, and that exception
            // propagates out of parseSpec.
            val typographyArray = json.getJSONArray("typography_dictionary")
            typographyArray?.let {
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val typographyObj = it.getJSONObject(i)
                        // Example: {"font_reference":{"data":[{"id":"f1"}]}} becomes
                        // {"font_reference":"f1"}. The is JSONObject check leaves values that are
                        // already strings untouched, so a second pass over the same JSON changes
                        // nothing.
                        if (typographyObj.has("font_reference") &&
                            typographyObj.get("font_reference") is JSONObject) {
                            val fontRef = typographyObj.getJSONObject("font_reference")
                            // Only the first entry of "data" is used; an empty array makes
                            // getJSONObject(0) throw JSONException, and a missing "data" key
                            // throws too.
                            val dataList = fontRef.getJSONArray("data")
                            typographyObj.put("font_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }

                        if (typographyObj.has("colour_reference") &&
                            typographyObj.get("colour_reference") is JSONObject) {
                            val colorRef = typographyObj.getJSONObject("colour_reference")
                            val dataList = colorRef.getJSONArray("data")
                            typographyObj.put("colour_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }
                    }
                }
            }
        }

        /** Appearance_dictionary */
        if (json.has("appearance_dictionary")) {
            // Each appearance entry can carry up to three references (background colour, border
            // colour, background gradient), and each is flattened on its own, so one can be an
            // object while another is already an id.
            val appearanceDictionaryArray = json.getJSONArray("appearance_dictionary")
            appearanceDictionaryArray?.let { it ->
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val appearanceObj = it.getJSONObject(i)
                        if (appearanceObj.has("background_colour_reference") &&
                            appearanceObj.get("background_colour_reference") is JSONObject) {
                            val colorRef = appearanceObj.getJSONObject("background_colour_reference")
                            val dataList = colorRef.getJSONArray("data")
                            appearanceObj.put("background_colour_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }

                        if (appearanceObj.has("border_colour_reference") &&
                            appearanceObj.get("border_colour_reference") is JSONObject) {
                            val borderColourRef = appearanceObj.getJSONObject("border_colour_reference")
                            val dataList = borderColourRef.getJSONArray("data")
                            appearanceObj.put("border_colour_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }

                        if (appearanceObj.has("background_gradient_reference") &&
                            appearanceObj.get("background_gradient_reference") is JSONObject) {
                            val gradientRef = appearanceObj.getJSONObject("background_gradient_reference")
                            gradientRef?.let {
                                val dataList = gradientRef.getJSONArray("data")
                                appearanceObj.put("background_gradient_reference", dataList?.getJSONObject(0)?.getString("id"))
                            }
                        }
                    }
                }
            }
        }

        /** Gradient_dictionary */
        if (json.has("gradient_dictionary")) {
            // Gradients hold their colour references one level deeper, inside each entry of a
            // "colours" array, so this block loops twice.
            val gradientDictionaryArray = json.getJSONArray("gradient_dictionary")
            gradientDictionaryArray?.let { it ->
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val gradientDictionary = it.getJSONObject(i)

                        // Only gradients whose "colours" is an array are rewritten; each colour
                        // entry must be an object, and only a "colour_reference" object in it is
                        // rewritten.
                        if (gradientDictionary.has("colours")) {
                            val gradientColours = gradientDictionary.get("colours")
                            if (gradientColours is JSONArray) {
                                val colourArray = gradientColours
                                colourArray?.let {
                                    val colourCount = it.length()
                                    if (colourCount > 0) {
                                        // The inner loop's i and it refer to the colours array and
                                        // shadow the outer gradient loop's variables.
                                        repeat(colourCount) { i ->
                                            val colourRef = it.getJSONObject(i)
                                            // return@repeat only skips this colour entry and goes
                                            // on with the next one; it does not leave the outer
                                            // loop.
                                            if (colourRef.opt("colour_reference") !is JSONObject) return@repeat
                                            val colourData = colourRef.getJSONObject("colour_reference")?.getJSONArray("data")
                                            colourRef.put("colour_reference", colourData?.getJSONObject(0)?.getString("id"))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /** Layouts_dictionary */
        if (json.has("layouts_dictionary")) {
            // Layouts flatten their appearance reference and their background contents overlay
            // gradient reference, each only when the value is an object.
            val layoutsDictionaryArray = json.getJSONArray("layouts_dictionary")
            layoutsDictionaryArray?.let {
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val layoutObj = it.getJSONObject(i)
                        if (layoutObj.has("appearance_reference") &&
                            layoutObj.get("appearance_reference") is JSONObject) {
                            val appearanceRef = layoutObj.getJSONObject("appearance_reference")
                            val dataList = appearanceRef.getJSONArray("data")
                            layoutObj.put("appearance_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }

                        if (layoutObj.has("background_contents_overlay_gradient_reference")) {
                            val typographyRef = layoutObj.get("background_contents_overlay_gradient_reference")
                            if (typographyRef is JSONObject) {
                                val dataList = typographyRef.getJSONArray("data")
                                layoutObj.put("background_contents_overlay_gradient_reference", dataList?.getJSONObject(0)?.getString("id"))
                            }
                        }
                    }
                }
            }
        }

        /** Theme_reactions_component_reaction_sets */
        if (json.has("theme_reactions_component_reaction_sets")) {
            // Reaction sets can hold a default and a selected typography reference.
            val reactionArray = json.getJSONArray("theme_reactions_component_reaction_sets")
            reactionArray?.let {
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val reaction = it.getJSONObject(i)
                        // The selected reference is only looked at when a default reference is
                        // present.
                        if (reaction.has("default_typography_reference")) {
                            if (reaction.get("default_typography_reference") is JSONObject) {
                                val typographyRef = reaction.getJSONObject("default_typography_reference")
                                val dataList = typographyRef?.getJSONArray("data")
                                reaction.put("default_typography_reference", dataList?.getJSONObject(0)?.getString("id"))
                            }
                            // opt returns null for a missing key, so the is JSONObject test fails
                            // and the entry is skipped without an exception.
                            if (reaction.opt("selected_typography_reference") is JSONObject) {
                                val typographyRef = reaction.getJSONObject("selected_typography_reference")
                                val dataList = typographyRef?.getJSONArray("data")
                                reaction.put("selected_typography_reference", dataList?.getJSONObject(0)?.getString("id"))
                            }
                        }
                    }
                }
            }
        }

        /** Theme_title_label_component_override_options */
        if (json.has("theme_title_label_component_override_options")) {
            // Title label overrides have only a typography reference to flatten.
            val titleLabelComponetArray = json.getJSONArray("theme_title_label_component_override_options")
            titleLabelComponetArray?.let { it ->
                val count = it.length()
                if (count > 0) {
                    repeat(count) { i ->
                        val titleLabelComp = it.getJSONObject(i)
                        if (titleLabelComp.has("typography_reference") &&
                            titleLabelComp.get("typography_reference") is JSONObject) {
                            val typographyRef = titleLabelComp.getJSONObject("typography_reference")
                            val dataList = typographyRef.getJSONArray("data")
                            titleLabelComp.put("typography_reference", dataList?.getJSONObject(0)?.getString("id"))
                        }
                    }
                }
            }
        }


        /** Other keys */
        json.keys().forEach { key ->
            if (key.contains("reference")) {
                if (json.get(key) is JSONObject) {
                    val tempJSON = json.getJSONObject(key)
                    val dataList = tempJSON.getJSONArray("data")
                    json.put(key, dataList?.getJSONObject(0)?.getString("id"))
                }
            }

            // Any top-level key containing "_contents" must hold an array of objects, otherwise
            // getJSONArray or getJSONObject throws; each element's "layout_reference" object is
            // flattened to its id.
            if (key.contains("_contents")) {
                val contentsArray = json.getJSONArray(key)
                contentsArray?.let { it ->
                    val contentsCount = it.length()
                    if (contentsCount > 0) {
                        repeat(contentsCount) { i ->
                            val contentObj = it.getJSONObject(i)
                            if (contentObj.has("layout_reference") && contentObj.get("layout_reference") is JSONObject) {
                                val layoutObj = contentObj.getJSONObject("layout_reference")
                                val dataList = layoutObj.getJSONArray("data")
                                contentObj.put("layout_reference", dataList?.getJSONObject(0)?.getString("id"))
                            }
                        }
                    }
                }
            }
        }

        // The passed JSONObject has been modified in place; the return value is its serialized
        // form, which both Gson parses read.
        return json.toString()
    }

    /**
     * Discards whatever ThemeGlobalHelper.cacheFonts returns; callers that need to observe the
     * caching use cacheFontsObservable.
     */
    fun cacheFonts(context: Context) {
        ThemeGlobalHelper.cacheFonts(context)
    }

    /**
     * Same delegation, but hands the Observable<String> from ThemeGlobalHelper back to the caller.
     */
    fun cacheFontsObservable(context: Context) : Observable<String> {
        return ThemeGlobalHelper.cacheFonts(context)
    }

  @Throws(JSONException::class)
  fun parseSpec(input: String): SpecModel {
    // Only the "all" object is read; every other top-level key of the input is ignored.
    val json = JSONObject(input).getJSONObject("all")
    val specJsonString = prepareSpecJson(json)
    // The model is parsed from the flattened string, so a malformed reference makes
    // prepareSpecJson throw before either model exists.
    val specModel = gson.fromJson(specJsonString, SpecModel::class.java)
    // Runs after the SpecModel parse; each parseSpec call passes a newly parsed GlobalThemeModel
    // to ThemeGlobalHelper.
    initThemeGlobalHelper(specJsonString)
    return specModel
  }

}
