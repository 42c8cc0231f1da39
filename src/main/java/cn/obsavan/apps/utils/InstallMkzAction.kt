/*
 * Delays installing the given mkz file through ExtendUtils.installMkzs until invoked, passing the
 * callback along.
 */
package cn.obsavan.apps.utils

import java.io.File

class InstallMkzAction(private val file:File, private val callback:(Boolean)->Unit): ()->Unit {

  override fun invoke() {
    ExtendUtils.installMkzs(file,callback)
  }
}
