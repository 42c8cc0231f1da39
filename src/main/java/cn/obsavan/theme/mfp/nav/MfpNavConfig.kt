package cn.obsavan.theme.mfp.nav

/**
 * The bottom bar's functions, as FunUtils.open codes: u1..u4 the four buttons, f1..f4 their long
 * presses, f0 the title's long press, v1..v5 the choices of the swipe-up panel (MfpNav2View).
 */
class MfpNavConfig(
    var u1: Int = 2,
    var u2: Int = 10,
    var u3: Int = 1,
    var u4: Int = 4,
    var f0: Int = 0,
    var f1: Int = 0,
    var f2: Int = 0,
    var f3: Int = 0,
    var f4: Int = 0,
    var v1: Int = 12,
    var v2: Int = 11,
    var v3: Int = 3,
    var v4: Int = 7,
    var v5: Int = 8
)
