/*
 * Checks entered PIN digits: a list saved by cachePassword takes priority in verifyPassword, and
 * only when none is cached does the subclass's verifyStoredPassword decide.
 */
package com.calvotro.clover_app.lock

/**
 * 密码验证控制器
 */
abstract class CSPasswordVerifyController {

  var cachedPassword: List<Int>? = null

  fun cachePassword(rawPassWord: List<Int>) {
    cachedPassword = rawPassWord
  }

  fun List<Int>.toNumberString(): String? {
    return takeIf { it.isNotEmpty() }
      ?.joinToString("")
  }

  fun verifyPassword(rawPassWord: List<Int>): Boolean {
    val cached = cachedPassword
    if (!cached.isNullOrEmpty()) {
      // Lists are compared as digit strings, e.g. [1,2,3,4] as "1234"; a match clears the cache,
      // while a mismatch keeps it for the next try.
      val isEqual = cached.toNumberString() == rawPassWord.toNumberString()
      if (isEqual) {
        cachedPassword = null
      }
      return isEqual
    }
    return verifyStoredPassword(rawPassWord)
  }

  /**
   * 是否已设置密码
   */
  abstract fun isPassWordExist(): Boolean

  /**
   * 保存设置的密码
   * @param rawPassWord 用户用来保存的密码
   */
  abstract fun savePassWord(rawPassWord: List<Int>)

  protected abstract fun verifyStoredPassword(rawPassWord: List<Int>): Boolean

  /**
   * 返回自定义错误提示文本
   * @param errorCode 错误代码
   * @return 如果为 null，则使用默认提示；否则使用自定义错误提示
   */
  open fun getCustomErrorHint(errorCode: Int): String? = null
}
