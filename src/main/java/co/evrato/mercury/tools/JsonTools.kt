/*
 * Collects into one list the key names of a JSON object and of the objects directly nested in it.
 */
package co.evrato.mercury.tools

import org.json.JSONException
import org.json.JSONObject

object JsonTools {

    @Throws(JSONException::class)
    fun findAllKeysByJSONObject(json: JSONObject): ArrayList<String> {
        val keys = ArrayList<String>()
        val iter: Iterator<String> = json.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            keys.add(key)
            // Example: {a: {b: 1}, c: 2} gives [a, b, c]; each inner key is added right after its
            // parent, and repeated names are kept.
            if (json.get(key) is JSONObject) {
                // Adds the keys of one nested level only
                val innerJson = json[key] as JSONObject
                val innerIter: Iterator<String> = innerJson.keys()
                while (innerIter.hasNext()) {
                    keys.add(innerIter.next())
                }
            }
        }
        return keys
    }

}
