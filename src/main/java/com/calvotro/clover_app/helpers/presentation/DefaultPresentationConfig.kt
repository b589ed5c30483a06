package com.calvotro.clover_app.helpers.presentation

/**
 * 默认展示控制器的配置
 */
abstract class DefaultPresentationConfig{


    /**
     * 创建用户引导页控制器
     */
    abstract fun generateUserGuidePresentationController(): CSUserGuidePresentationController

    /**
     * 创建自定义用户隐私控制器
     */
    abstract fun generateUserPrivacyPresentationController(): CSUserPrivacyPresentationController


}
