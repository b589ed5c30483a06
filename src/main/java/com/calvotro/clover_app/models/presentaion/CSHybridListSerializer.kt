/*
 * Deserializes a JSON array of hybrid elements, sending each entry through CSHybridSerializer via
 * a private Gson built on every call. Entries that fail to parse are dropped, so the list can be
 * shorter than the array. If the value is not an array, the result is null.
 */
package com.calvotro.clover_app.models.presentaion

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CSHybridListSerializer: JsonDeserializer<List<CSAdBaseHybridModel>> {
    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): List<CSAdBaseHybridModel>? {
        val gson = GsonBuilder()
            .registerTypeAdapter(CSAdBaseHybridModel::class.java, CSHybridSerializer())
            .create()
        return try {
            val contentModels = mutableListOf<CSAdBaseHybridModel>().apply {
                // asJsonArray throws on a non-array value, and the outer catch turns that into a
                // null result.
                val elementsArr = jsonElement.asJsonArray
                for(element in elementsArr){
                    val model: CSAdBaseHybridModel? = try {
                        // Asking for the base type is what makes this Gson use the registered
                        // CSHybridSerializer.
                        gson.fromJson<CSAdBaseHybridModel>(element, object : TypeToken<CSAdBaseHybridModel>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                    // Elements for which CSHybridSerializer returns null are skipped here as well.
                    model?.let {
                        this.add(it)
                    }
                }

            }
            contentModels
        }catch (ex: Exception){
            null
        }
    }
}
