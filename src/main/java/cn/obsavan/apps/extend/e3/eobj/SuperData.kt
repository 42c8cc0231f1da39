package cn.obsavan.apps.extend.e3.eobj

/**
 * What the Jian visual editor (e3/edit) knows of the class being edited: its variables, functions
 * and events (taken from its rows by [update]), the classes it can use, and the class data it sits
 * in ([parent], [superData]), whose members it lists after its own.
 */
open class SuperData {
    var parent: SuperData? = null
    var superData: SuperData? = null

    /** Hook functions the class offers to be filled in, name to body (插件: 开始加载, 页面创建完毕 ...) */
    val functions = HashMap<String, String>()

    val varList = ArrayList<EnVar>()
    val funList = ArrayList<EnFun>()
    val eventMap = LinkedHashMap<String, List<JianTagArg>>()
    val classList = ArrayList<JianTagDataValue>()

    private fun ups(): List<SuperData> = listOfNotNull(parent, superData).filter { it !== this }

    fun vars(): List<EnVar> {
        val res = ArrayList<EnVar>(varList)
        ups().forEach { res.addAll(it.vars()) }
        return res
    }

    fun funs(): List<EnFun> {
        val res = ArrayList<EnFun>(funList)
        ups().forEach { res.addAll(it.funs()) }
        return res
    }

    fun events(): Map<String, List<JianTagArg>> {
        val res = LinkedHashMap<String, List<JianTagArg>>()
        ups().forEach { res.putAll(it.events()) }
        res.putAll(eventMap)
        return res
    }

    fun classes(): List<JianTagDataValue> {
        val res = ArrayList<JianTagDataValue>(classList)
        ups().forEach { res.addAll(it.classes()) }
        return res
    }

    /** Takes the class's own variables, functions and events from its rows */
    fun update(data: JianTagData) {
        varList.clear()
        funList.clear()
        eventMap.clear()
        for (obj in data.items) {
            when (obj) {
                is EnVar -> varList.add(obj)
                is EnFun -> funList.add(obj)
                is EnEvent -> eventMap[obj.name] = ArrayList(obj.pars)
            }
        }
    }
}
