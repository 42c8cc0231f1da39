package cn.obsavan.apps.extend.eon.eonobj

/**
 * A value node of EON text (key, k:v pair, string, e3/js/fun code...). Each writes itself back
 * as EON text through toString.
 */
interface EonValue
