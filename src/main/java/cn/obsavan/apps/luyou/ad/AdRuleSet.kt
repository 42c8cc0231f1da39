package cn.obsavan.apps.luyou.ad

/**
 * A request address as AdManager looks rules up for it (RuleParser.parse(url)): the keys of its words, its
 * type code (RuleParser.typeOf) and its host.
 */
class AdRuleSet {
    var url = ""
    var host = ""
    var type = ""
    val keys = LinkedHashSet<Long>()
}
