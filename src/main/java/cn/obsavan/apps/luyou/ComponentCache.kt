package cn.obsavan.apps.luyou

/**
 * Process-wide cache of shared helper instances (factories), keyed by their class name. Callers
 * look a key up and create and store the instance on first use.
 */
object ComponentCache {
    val instances = HashMap<String, Any>()

    /** The same map as [instances]. */
    val cache: HashMap<String, Any>
        get() = instances
}
