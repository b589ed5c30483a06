/*
 * A Gson deserializer that turns loosely typed JSON values into a Boolean instead of failing.
 */
package com.calvotro.clover_app.helpers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Lenient Boolean for Gson: true, 1, "1" and "true" read as true; other values as false.
 */
class CSBooleanSerializer : JsonDeserializer<Boolean> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Boolean {
        // Arrays and objects read as false rather than throwing.
        if (!json.isJsonPrimitive) return false
        val primitive = json.asJsonPrimitive
        return when {
            primitive.isBoolean -> primitive.asBoolean
            // Any nonzero number reads as true: 2 and 0.5 give true, while 0 and 0.0 give false.
            primitive.isNumber -> primitive.asDouble != 0.0
            else -> primitive.asString.asBoolean()
        }
    }
}
