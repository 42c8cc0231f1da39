package cn.obsavan.apps.extend.script.app

/** A piece of code of another kind inside a script: [type] "e2", "js", or E3 code otherwise. */
class EmbeddedCode(val type: String, val code: String)
