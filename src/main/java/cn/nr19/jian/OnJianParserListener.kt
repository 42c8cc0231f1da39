package cn.nr19.jian

/**
 * 执行脚本时接收报错与输出
 */
interface OnJianParserListener {

    /** 脚本报错（语法错误或运行错误），msg 已带位置说明 */
    fun onError(msg: String) {}

    /** 脚本输出，level 为级别或位置 */
    fun onLog(level: Int, msg: String, msg2: String, code: String) {}
}
