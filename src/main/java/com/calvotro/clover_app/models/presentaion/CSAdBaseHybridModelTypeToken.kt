/*
 * Supplies a Gson TypeToken so the base hybrid model type can be named at runtime.
 */
package com.calvotro.clover_app.models.presentaion

import com.google.gson.reflect.TypeToken

class CSAdBaseHybridModelTypeToken : TypeToken<CSAdBaseHybridModel>()
