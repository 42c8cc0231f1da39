package cn.obsavan.apps.luyou.ad

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.AdSql
import org.litepal.LitePal
import java.io.File
import java.util.concurrent.locks.ReentrantLock

/**
 * The parsed rules of one rule file: id 0 is the user's own rules (AdManager.customRulePath), any other id
 * the AdSql of a downloaded list (AppData.adBlockPath + its name; its stop flag disables it). Each list is
 * sorted by key, keyless rules first, as AdManager's lookup needs.
 */
class AdFile(val id: Int) {
    val lock = ReentrantLock()
    var disabled = false

    // "@@" exception rules, and the blocking rules with the element hiding rules (w = 2).
    @Volatile var blockRules: List<AdReg> = emptyList()
        private set
    @Volatile var allRules: List<AdReg> = emptyList()
        private set
    // The blocking rules findRule checks a page's requests against (no element hiding rules).
    @Volatile var firstRules: List<AdReg> = emptyList()
        private set

    val filePath: String

    init {
        if (id == 0) {
            filePath = AdManager.customRulePath
        } else {
            val sql = LitePal.find(AdSql::class.java, id.toLong())
            disabled = sql?.stop ?: true
            filePath = AppData.adBlockPath + (sql?.name ?: "")
        }
        load(filePath)
    }

    fun load(path: String) {
        val block = ArrayList<AdReg>()
        val all = ArrayList<AdReg>()
        val f = File(path)
        if (f.isFile) f.forEachLine { line ->
            RuleParser.parse(line) { reg ->
                reg.f = id
                if (reg.e.isNotEmpty()) reg.w = 2
                if (reg.w == 1) block.add(reg) else all.add(reg)
            }
        }
        blockRules = block.sortedBy { it.k }
        allRules = all.sortedBy { it.k }
        firstRules = allRules.filter { it.w != 2 }
    }

    // The number of rules loaded.
    fun size(): Int = blockRules.size + allRules.size

    fun addRule(rule: String) {
        RuleParser.parse(rule) { reg ->
            reg.f = id
            if (reg.e.isNotEmpty()) reg.w = 2
            if (reg.w == 1) blockRules = (blockRules + reg).sortedBy { it.k }
            else allRules = (allRules + reg).sortedBy { it.k }
            firstRules = allRules.filter { it.w != 2 }
        }
    }

    // Adds the rule and appends its line to the file.
    fun addLine(rule: String) {
        addRule(rule)
        kotlin.runCatching { File(filePath).appendText(rule.trim() + "\n") }.onFailure { it.printStackTrace() }
    }

    // Drops every rule (the file itself is the caller's).
    fun clear() {
        blockRules = emptyList()
        allRules = emptyList()
        firstRules = emptyList()
    }

    // Drops the rules parsed from the same line as reg.
    fun removeRule(reg: AdReg) {
        blockRules = blockRules.filter { it.a != reg.a }
        allRules = allRules.filter { it.a != reg.a }
        firstRules = firstRules.filter { it.a != reg.a }
    }
}
