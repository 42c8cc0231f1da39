/*
 * Script error that records a code, name and message in an ErrorInfo, which toLog exposes.
 */
package cn.obsavan.apps.extend.app.e3.exception

import cn.obsavan.apps.extend.script.app.ErrorInfo

open class E3Exception: Exception {
    val log = ErrorInfo()

    constructor(errcode: Int, msg: String){
        log.code = errcode
        // Code -5 always gets a fixed syntax-parsing name, ignoring msg.
        if(errcode == -5){
            log.name = "解析语法出现问题"
        }else{
            log.name = msg
        }
        log.setMessage(msg)
    }

    constructor(errcode: Int, name: String, msg: String){
        log.code = errcode
        log.name = name
        log.setMessage(msg)
    }

    override fun toString(): String {
        // The name is shown only when it differs from the message, so the one-argument-message
        // case prints once.
        return if (log.name == log.message) log.message else log.name + "\n" + log.message
    }

    fun toLog(): ErrorInfo {
        return log
    }
}
