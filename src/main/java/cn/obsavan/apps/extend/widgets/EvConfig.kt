package cn.obsavan.apps.extend.widgets

/**
 * State every E3V view carries: the attributes its layout code gave it (null until set), its
 * size in pixels (-2 wraps the content, -1 fills the parent) and whether it was stopped (killed),
 * after which its running code stops reporting results; and the dialog it is shown in, if any.
 */
class EvConfig {
    var attrs: HashMap<String, Any?>? = null
    var width = -2
    var height = -2
    var stopped = false
    var dialog: android.app.Dialog? = null
}
