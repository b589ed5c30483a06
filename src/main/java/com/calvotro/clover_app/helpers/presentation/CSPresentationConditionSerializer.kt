/*
 * Turns JSON into a CSAdItemModel using an inner Gson that applies the custom boolean and integer
 * deserializers. It then attaches "local variables", the keys that start with "_", taken from the
 * raw JSON. When raw_conditions exist, each condition gets the map from its matching array
 * element. A single conditions object is wrapped into a one-element raw_conditions first.
 * Otherwise the item itself gets the map from the root object. Any exception yields null.
 */
package com.calvotro.clover_app.helpers.presentation

import com.calvotro.clover_app.helpers.CSBooleanSerializer
import com.calvotro.clover_app.helpers.CSIntegerSerializer
import com.calvotro.clover_app.models.presentaion.CSAdItemModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class CSPresentationConditionSerializer :
    JsonDeserializer<CSAdItemModel> {
    /**
     * Built once in init, and deserialize parses through it rather than through the passed
     * context.
     */
    val gsonInner: Gson

    init {
        val builder = GsonBuilder()
        val booleanDeserializer = CSBooleanSerializer()
        val intDeserializer = CSIntegerSerializer()
        // Both the primitive and boxed classes are registered, so fields of either form go through
        // the custom deserializers.
        builder
            .registerTypeAdapter(Boolean::class.java, booleanDeserializer)
            .registerTypeAdapter(Boolean::class.javaObjectType, booleanDeserializer)
            .registerTypeAdapter(Int::class.java, intDeserializer)
            .registerTypeAdapter(Int::class.javaObjectType, intDeserializer)
        gsonInner = builder.create()
    }

    // 以 "_" 开头的字段作为局部变量收集
    private fun collectLocalVariables(json: JsonObject, outMap: MutableMap<String, JsonElement>) {
        // The map is cleared first because the caller reuses one map for every condition. Without
        // the clear, keys from an earlier condition would carry into the next.
        outMap.clear()
        // For example, {"_count":3,"max":5} puts only "_count" with its JsonElement 3 into outMap.
        json.keySet().filter { it.startsWith("_") }.forEach {
            outMap[it] = json.get(it)
        }
    }

    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CSAdItemModel? {
        return try {
            val adItem = try {
                // On a syntax error adItem is null, and the rest of the method then returns null.
                gsonInner.fromJson<CSAdItemModel>(jsonElement, object : TypeToken<CSAdItemModel>() {}.type)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
            val rootObject = jsonElement.asJsonObject
            val localVariables: MutableMap<String, JsonElement> = mutableMapOf()
            var updateCondition = false
            var conditionArray = JsonArray()
            if (adItem?.raw_conditions != null) {
                updateCondition = true
                // The parsed list and this JSON array are walked in parallel by index below.
                conditionArray = rootObject.get("raw_conditions").asJsonArray
            } else if (adItem?.conditions != null) {
                // 单个 conditions 转为 raw_conditions
                updateCondition = true
                // Example: "conditions":{...} becomes a one-element raw_conditions, and its JSON
                // object becomes element 0 of conditionArray.
                adItem.raw_conditions = listOf(adItem.conditions!!)
                conditionArray.add(rootObject.get("conditions").asJsonObject)
            }
            if (updateCondition) {
                adItem?.raw_conditions?.withIndex()?.forEach {
                    val conditionObject = conditionArray.get(it.index).asJsonObject
                    collectLocalVariables(conditionObject, localVariables)
                    // Copied because localVariables is cleared and refilled for the next
                    // condition.
                    it.value.localVariables = localVariables.toMutableMap()
                }
            } else {
                collectLocalVariables(rootObject, localVariables)
                // Assigned without copying, since the map is not reused after this.
                adItem?.localVariables = localVariables
            }
            return adItem
        } catch (ex: Exception) {
            // Covers a root or array element that is not a JSON object, among other failures.
            null
        }
    }
}
