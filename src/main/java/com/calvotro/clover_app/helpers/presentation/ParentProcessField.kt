package com.calvotro.clover_app.helpers.presentation

/**
 * 插屏展示时父级 view 的布局方式
 */
data class ParentProcessField(var isParentSkipLongContent: Boolean = false, var isParentIncludeBottomInset: Boolean = false)
