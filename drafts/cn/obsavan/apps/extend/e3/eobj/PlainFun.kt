package cn.obsavan.apps.extend.e3.eobj

import cn.obsavan.apps.extend.mk.ClassAttr

/**
 * Class data of a core-library class, which a script uses but does not create.
 */
class PlainFun : ClassAttr()
