package cn.obsavan.apps.extend.e3.eobj


/**
 * Class data of a core-library class, which a script uses but does not create.
 */
class PlainFun : SuperData()
