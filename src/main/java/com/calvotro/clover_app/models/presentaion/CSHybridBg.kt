package com.calvotro.clover_app.models.presentaion

/**
 * Background settings of the whole ad; carried in the data, not read by the renderer.
 */
class CSHybridBg
