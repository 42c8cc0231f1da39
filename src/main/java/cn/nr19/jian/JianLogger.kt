/*
 * Routes callbacks through default methods, so an implementer overrides only what it needs.
 * syntaxError forwards to onError, which fans out to error, onFail and onFailure; onLog fans out
 * to log and onRecord. Overriding onError or onLog replaces that fan-out.
 */
package cn.nr19.jian

/**
 * 脚本日志监听。各回调都有空实现，只需覆写关心的部分：
 * 语法错误先到 syntaxError，运行错误到 onError（默认转给 error 与 onFail/onFailure），
 * 输出到 onLog（默认转给 log 与 onRecord）。
 */
interface JianLogger : OnJianParserListener {

    override fun onError(msg: String) {
        error(msg)
        onFail(msg)
        onFailure(msg)
    }

    override fun onLog(level: Int, msg: String, msg2: String, code: String) {
        log(level, msg, msg2, code)
        onRecord(level, msg, msg2, code)
    }

    fun syntaxError(msg: String) {
        onError(msg)
    }

    fun error(msg: String) {}

    fun onFail(msg: String) {}

    fun onFailure(msg: String) {}

    fun onInfo(msg: String) {}

    fun log(pos: Int, msg: String, msg2: String, code: String) {}

    fun onRecord(b: Int, msg: String, msg2: String, code: String) {}
}
