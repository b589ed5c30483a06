/*
 * Holds the conditions for showing a presentation, as Gson reads them from JSON. Every field is
 * nullable, so a key the data leaves out stays null. Several fields accept either of two key names
 * through the alternate list of SerializedName. sub_conditions nests further objects of this same
 * class.
 */
package com.calvotro.clover_app.models.presentaion

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

open class CSPresentationConditionsModel {
    @SerializedName(value = "timezones", alternate = ["on_tzs"])
    var timezones: List<Long>? = null

    @SerializedName(value = "schemes", alternate = ["on_schemes"])
    var schemes: List<String>? = null

    @SerializedName(value = "locales", alternate = ["on_locales"])
    var locales: List<String>? = null

    var on_bundle_versions: List<String>? = null

    var bundle_version_gt_or_eq: String? = null

    var bundle_version_lt_or_eq: String? = null

    var from_install_interval: Int? = null
    var from_update_interval: Int? = null
    var from_install_launch_times: Int? = null
    var from_update_launch_times: Int? = null

    var from_install_max_show_times: Int? = null

    var from_update_max_show_times: Int? = null

    var from_last_dismiss_interval: Int? = null

    var from_last_dismiss_launch_times: Int? = null

    var from_last_dismiss_groups_interval: Map<String, Int>? = null

    var from_last_dismiss_groups_launch_times: Map<String, Int>? = null

    var as_dismissed_after_foreground_times: Int? = null

    @SerializedName(value = "contains_in_global_variables", alternate = ["on_variants"])
    var contains_in_global_variables: List<String>? = null

    @SerializedName(value = "devices", alternate = ["on_devices"])
    var devices: List<String>? = null

    var ignore_schemes: List<String>? = null

    var triggers: List<String>? = null

    /**
     * Holds objects of this same class, so conditions can nest as deep as the JSON goes.
     */
    var sub_conditions: List<CSPresentationConditionsModel>? = null

    /**
     * Declared Long, so a value above Int.MAX_VALUE (2147483647) still parses; it is read from
     * either of two keys.
     */
    @SerializedName(value = "avaliable_from", alternate = ["time2d"])
    var avaliable_from: Long? = null

    @SerializedName(value = "avaliable_to", alternate = ["time2h"])
    var avaliable_to: Long? = null

    /**
     * The "_"-prefixed keys of the condition's JSON object, set by the parser.
     */
    @Transient
    var localVariables: MutableMap<String, JsonElement>? = null
}
