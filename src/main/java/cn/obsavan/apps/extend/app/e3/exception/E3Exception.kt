package cn.obsavan.apps.extend.app.e3.exception

import cn.obsavan.apps.extend.e3.run.RunLog

open class E3Exception: Exception {
    val log = RunLog()

    constructor(errcode: Int, msg: String){
        log.code = errcode
        // Code -5 gets a fixed parse-error title; the message still goes into the log body.
        if(errcode == -5){
            log.title = "解析语法出现问题"
        }else{
            log.title = msg
        }
        log.add(msg)
    }

    constructor(errcode: Int, name: String, msg: String){
        log.code = errcode
        log.title = name
        log.add(msg)
    }

    override fun toString(): String {
        return log.text
    }

    fun toLog(): RunLog {
        return log
    }
}
