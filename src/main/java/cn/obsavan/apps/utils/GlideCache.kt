/*
 * Declares GlideCache as an empty subclass of BaseModule.
 */
package cn.obsavan.apps.utils

import module.BaseModule

class GlideCache : BaseModule()
