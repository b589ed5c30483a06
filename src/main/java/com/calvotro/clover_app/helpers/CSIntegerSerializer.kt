package com.calvotro.clover_app.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

/**
 * Lenient Int for Gson: numbers are truncated (12.7 gives 12), numeric strings are read as
 * numbers, and booleans give 1 or 0. Anything else is a JsonSyntaxException.
 */
class CSIntegerSerializer : JsonDeserializer<Int> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Int {
        if (json.isJsonPrimitive) {
            val primitive = json.asJsonPrimitive
            if (primitive.isBoolean) return if (primitive.asBoolean) 1 else 0
            if (primitive.isNumber) return primitive.asDouble.toInt()
            primitive.asString.trim().toDoubleOrNull()?.let { return it.toInt() }
        }
        throw JsonSyntaxException("Expected an int but was $json")
    }
}
