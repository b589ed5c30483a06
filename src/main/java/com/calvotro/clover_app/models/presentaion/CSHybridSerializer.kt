/*
 * Turns one JSON object into the concrete hybrid element model named by its "style" field. Each
 * branch parses with innerGson, which carries boolean and integer adapters from the helpers
 * package. That Gson has no adapter for the base type, so the else branch fills base fields
 * directly instead of re-entering this deserializer. Syntax errors inside a branch, and any other
 * failure such as a non-object element, produce null instead of an exception.
 */
package com.calvotro.clover_app.models.presentaion

import com.calvotro.clover_app.helpers.CSBooleanSerializer
import com.calvotro.clover_app.helpers.CSIntegerSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class CSHybridSerializer : JsonDeserializer<CSAdBaseHybridModel>{
    /**
     * Built once per deserializer instance, with the helper adapters registered for both primitive
     * and boxed boolean and int fields.
     */
    private val innerGson: Gson = GsonBuilder().let { builder ->
        val booleanSerializer = CSBooleanSerializer()
        val integerSerializer = CSIntegerSerializer()
        builder.registerTypeAdapter(java.lang.Boolean.TYPE, booleanSerializer)
            .registerTypeAdapter(java.lang.Boolean::class.java, booleanSerializer)
            .registerTypeAdapter(java.lang.Integer::class.java, integerSerializer)
            .registerTypeAdapter(java.lang.Integer.TYPE, integerSerializer)
        builder.create()
    }

    override fun deserialize(
        jsonElement: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CSAdBaseHybridModel? {
        return try {
            // A missing key gives null and falls to the else branch. An explicit JSON null throws
            // on asString, and a non-object element throws on asJsonObject; both end in the outer
            // catch.
            val styleName = jsonElement.asJsonObject.get("style")?.asString
            when(styleName){
                // Each branch asks for its concrete class, so the subclass fields get filled; only
                // JsonSyntaxException is caught here, and it prints a trace.
                CSConfirmButtonHybridView.STYLE_NAME -> {
                    try {
                        innerGson.fromJson<CSConfirmButtonHybridView>(jsonElement, object : TypeToken<CSConfirmButtonHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                CSContainerHybridView.STYLE_NAME -> {
                    try {
                        innerGson.fromJson<CSContainerHybridView>(jsonElement, object : TypeToken<CSContainerHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                "title_subtitle" -> {
                    try {
                        innerGson.fromJson<CSTitleSubTitleHybridView>(jsonElement, object : TypeToken<CSTitleSubTitleHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                "background" -> {
                    try {
                        innerGson.fromJson<CSBackgroundHybridView>(jsonElement, object : TypeToken<CSBackgroundHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                "image" -> {
                    try {
                        innerGson.fromJson<CSImageHybridView>(jsonElement, object : TypeToken<CSImageHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                "video" -> {
                    try {
                        innerGson.fromJson<CSVideoPlayerHybridView>(jsonElement, object : TypeToken<CSVideoPlayerHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                "web" -> {
                    try {
                        innerGson.fromJson<CSWebHybridView>(jsonElement, object : TypeToken<CSWebHybridView>() {}.type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
                // Missing or unknown style is parsed as the base model
                else -> {
                    try {
                        // The named TypeToken subclass gives the same base type as an anonymous
                        // one would.
                        innerGson.fromJson<CSAdBaseHybridModel>(jsonElement, CSAdBaseHybridModelTypeToken().type)
                    }catch (ex: JsonSyntaxException){
                        ex.printStackTrace()
                        null
                    }
                }
            }

        }catch (ex: Exception){
            // Any other exception from the parsing above ends here and yields null.
            return null
        }
    }
}
