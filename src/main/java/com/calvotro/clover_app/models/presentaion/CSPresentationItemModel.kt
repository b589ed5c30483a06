package com.calvotro.clover_app.models.presentaion

import android.app.Activity

import com.google.gson.annotations.JsonAdapter

open class CSPresentationItemModel(presentationName: String): CSPresentationConditionsModel() {
    var presentationName: String = presentationName
    var status: Int = 0
    var groups: List<String>? = null
    var priority: Int = 10
    var remove_groups_in_queue: List<String>? = null
    var removed_if_has_groups_in_queue: List<String>? = null

    /**
     * Parsed by CSHybridSerializer instead of Gson's default reflection.
     */
    @JsonAdapter(CSHybridSerializer::class)
    var hybrid: CSAdBaseHybridModel? = null

    /**
     * One condition object as the data gives it; the parser copies it into raw_conditions.
     */
    var conditions: CSPresentationConditionsModel? = null

    /**
     * All must hold for the item to show; when null the item itself is checked as its condition.
     */
    var raw_conditions: List<CSPresentationConditionsModel>? = null

    /**
     * Must be assigned before showPresentation(activity) is called, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    @Transient
    lateinit var showPresentation: (activity: Activity, presentation: CSPresentationItemModel) -> Boolean

    public fun showPresentation(activity: Activity): Boolean {
        return showPresentation(activity, this)
    }
}
