/*
 * AdManager keeps the loaded ad-block rule files (AdFile) in one shared list guarded by a
 * read-write lock, and matches request URLs against their rules. resetAdFiles fills the list with
 * the custom file (id 0) and one file per AdSql row, and installSql swaps in a freshly downloaded
 * file after updateSql fetches it. matchAdRules and findRule give up while a writer holds the
 * lock. Otherwise they parse the URL and check, file by file, block rules before other rules.
 * Candidate rules are found by key through a binary search over k-sorted lists plus the k == 0
 * entries, and then checked by isRuleMatch.
 */
package cn.obsavan.apps.luyou.ad

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.toolutils.isEmpty
import cn.obsavan.toolutils.substringAfter
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.utils.AssetUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.RuleMatcher
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.tugoubutu.liulanqi.R
import okhttp3.Response
import org.litepal.LitePal
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

object AdManager {

    /**
     * Readers are the lookups and findFile; every change to adFiles takes the write lock, which is
     * public so outside code can take it too.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val readLock = rwLock.readLock()
    val writeLock = rwLock.writeLock()

    val customRulePath = AppData.adBlockPath + "custom.txt"
    /**
     * addCustomRule assumes index 0 is the custom file, which resetAdFiles adds first.
     */
    val adFiles = ArrayList<AdFile>()

    /**
     * Drops the rule from its in-memory AdFile; when no file has id reg.f, nothing happens, not
     * even the rewrite of the custom file.
     */
    fun deleteRule(reg: AdReg) {
        val file = findFile(reg.f) ?: return
        file.removeRule(reg)
        if (reg.f == 0) {
            // rewrite the custom rule file without the removed line
            val file2 = File(customRulePath)
            val sb = StringBuilder()
            var lines: ArrayList<String>? = null
            if (file2.exists()) {
                var reader: BufferedReader? = null
                try {
                    val list = ArrayList<String>()
                    reader = BufferedReader(InputStreamReader(FileInputStream(file2)))
                    while (true) {
                        val line = reader.readLine() ?: break
                        list.add(line)
                    }
                    lines = list
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        reader?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // A missing file or a failed read leaves lines null and returns without writing. Lines
            // equal to the trimmed original rule are dropped, every duplicate included, but a line
            // with its own surrounding spaces is kept.
            for (line in lines ?: return) {
                if (line != reg.a.trim()) {
                    sb.append(line)
                    sb.append("\n")
                }
            }
            FileIOUtils.writeFileFromString(file2, sb.toString())
        }
    }

    /**
     * Linear search; returning from inside the inline forEach leaves findFile directly, and
     * finally still releases the read lock.
     */
    fun findFile(id : Int):AdFile?{
        readLock.lock()
        try {
            adFiles.forEach {
                if(it.id == id) return it
            }
        } finally {
            readLock.unlock()
        }
        return null
    }

    fun addFile(file: AdFile){
        writeLock.lock()
        try {
            adFiles.add(file)
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Returns false when the list is empty, for example after resetAdFiles has cleared it but
     * before its background task has re-added file 0.
     */
    fun addCustomRule(rule:String):Boolean{
        writeLock.lock()
        try {
            val custom = adFiles.getOrNull(0) ?: return false
            custom.addLine(rule)
        } finally {
            writeLock.unlock()
        }
        return true
    }

    fun resetAdFiles(){
        writeLock.lock()
        try {
            adFiles.clear()
        } finally {
            writeLock.unlock()
        }
        // The clear above is synchronous but the refill runs on App.app.execute, so lookups in
        // between see no files; each addFile takes the write lock on its own.
        App.app.execute {
            addFile(AdFile(0))

            val sqls = LitePal.findAll(AdSql::class.java)
            for (sql in sqls) {
                addFile(AdFile(sql.id.toInt()))
            }
        }
    }

    /**
     * The switches m:set-ad writes: 禁用 on a list saves its AdSql's stop, on 自定义标记规则 the
     * enuserad preference. WebKt.onStart reads them as each page starts, so a change counts from the
     * next page load on.
     */
    fun readSwitches() {
        // Rows are read before locking; a file with no matching row stays disabled through the
        // default true.
        val stops = LitePal.findAll(AdSql::class.java).associate { it.id.toInt() to it.stop }
        readLock.lock()
        try {
            adFiles.forEach { it.disabled = if (it.id == 0) !AppConfigUtils.userAdEnabled else stops[it.id] ?: true }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Returns null when a writer holds the lock, when no host can be taken from the URL, when the
     * parsed rule set has no keys, or when any enabled file has a matching block rule. Otherwise
     * it returns every matching rule from allRules, which may be an empty list.
     */
    fun matchAdRules(url: String): List<AdReg>? {
        if (rwLock.isWriteLocked) return null

        readLock.lock()
        try {
            val ruleSet = RuleParser.parse(url)
            val requestItem = AdRequestWebsiteItem()
            requestItem.url = url
            // Falls back to substringAfter when substringBetween yields null; if both are null the
            // lookup returns null.
            requestItem.host = substringBetween(url,"://","/") ?: substringAfter(url,"://") ?: return null

            if(ruleSet.keys.size == 0 || url == "") return null
            val ls = ArrayList<AdReg>()

            adFiles.forEach {
                if(!it.disabled) {
                    //假如阻止规则中找到匹配规则将返回空
                    val blockReg = findFirstMatch(ruleSet,requestItem,it.blockRules)
                    if(blockReg != null) return null

                    val allReg = findAllMatches(ruleSet,requestItem,it.allRules)
                    ls.addAll(allReg)
                }
            }

            return ls

        } finally {
            readLock.unlock()
        }
    }

    /**
     * Parses string for the rule set but takes the host from webSite. Files are checked in list
     * order, so a first-rule match in an earlier file is returned before a later file's block
     * rules are ever checked.
     */
    fun findRule(string: String,webSite:String):AdReg? {
        if (rwLock.isWriteLocked) return null

        val ruleSet = RuleParser.parse(string)

        val requestItem = AdRequestWebsiteItem()
        requestItem.url = webSite
        requestItem.host = substringBetween(webSite,"://","/") ?: substringAfter(webSite,"://") ?: return null

        if(ruleSet.keys.size == 0 || webSite == "") return null

        readLock.lock()
        try {
            adFiles.forEach {
                if(!it.disabled) {
                    //假如阻止规则中找到匹配规则将返回空
                    val blockReg = findFirstMatch(ruleSet,requestItem,it.blockRules)
                    if(blockReg != null) return null

                    // Unlike matchAdRules, only firstRules are searched, and the first hit wins.
                    val allReg = findFirstMatch(ruleSet,requestItem,it.firstRules)
                    if(allReg != null){
                        return allReg
                    }
                }
            }
        } finally {
            readLock.unlock()
        }
        return null
    }

    /**
     * Checks the rules under each key of the rule set in key order, then the keyless k == 0 rules;
     * rules must be sorted by k.
     */
    private fun findFirstMatch(adRuleSet: AdRuleSet, requestItem: AdRequestWebsiteItem, rules:List<AdReg>):AdReg?{
        for (key in adRuleSet.keys) {
            val rrls = rules.getRulesByKey(key)
            rrls.forEach {
                if (isRuleMatch(it, adRuleSet, requestItem)) return it
            }
        }

        rules.getRulesByKey(0L).forEach {
            if (isRuleMatch(it, adRuleSet, requestItem)) return it
        }

        return null
    }

    /**
     * Same order as findFirstMatch, but collects every match instead of stopping.
     */
    private fun findAllMatches(adRuleSet: AdRuleSet, requestItem: AdRequestWebsiteItem, rules:List<AdReg>):List<AdReg>{
        val ls = ArrayList<AdReg>()
        for (key in adRuleSet.keys) {
            val rrls = rules.getRulesByKey(key)
            rrls.forEach {
                if (isRuleMatch(it, adRuleSet, requestItem)) ls.add(it)
            }
        }

        rules.getRulesByKey(0L).forEach {
            if (isRuleMatch(it, adRuleSet, requestItem)) ls.add(it)
        }

        return ls
    }

    /**
     * Three filters run in turn: one-character options in g, the domain list in gn, then the
     * pattern in r. In g, 1, 3, 5, 9 and D require the same type value, and 2, 4, 6, A and E
     * reject it. F rejects when the parsed host equals the page host, G when it differs, and other
     * characters are ignored.
     */
    private fun isRuleMatch(reg: AdReg, adRuleSet: AdRuleSet, requestItem: AdRequestWebsiteItem):Boolean{
        if(reg.g != ""){
            for (i in 0 until reg.g.length) {
                val s = reg.g.substring(i, i + 1)
                when (s) {
                    "1" -> if(adRuleSet.type != "1") return false
                    "2" -> if(adRuleSet.type == "1") return false
                    "3" -> if(adRuleSet.type != "3") return false
                    "4" -> if(adRuleSet.type == "3") return false
                    "5" -> if(adRuleSet.type != "5") return false
                    "6" -> if(adRuleSet.type == "5") return false
                    "9" -> if(adRuleSet.type != "9") return false
                    "A" -> if(adRuleSet.type == "9") return false
                    "D" -> if(adRuleSet.type != "D") return false
                    "E" -> if(adRuleSet.type == "D") return false
                    "F" -> if(adRuleSet.host == requestItem.host) return false
                    "G" -> if(adRuleSet.host != requestItem.host) return false
                }
            }
        }
        if (reg.gn != "") {
            var eHost = false
            // The appended "|" yields an empty last element, which the isEmpty check skips.
            for (eHosts in (reg.gn + "|").split("|")) {
                var eHosts = eHosts
                if (eHosts.isEmpty()) continue
                if (eHosts.endsWith("^")) {
                    eHosts = eHosts.substring(0, eHosts.length - 1)
                }
                var e = false
                if (eHosts.startsWith("~")) {
                    eHosts =
                        eHosts.substring(1)
                    e = true
                }

                if (requestItem.host.endsWith(eHosts)) {
                    if (eHosts.length != requestItem.host.length) {
                        var flag = true
                        val s = (substringBefore(requestItem.host, eHosts) ?: ".")
                        if (s.endsWith(".")) flag = false

                        if (flag) {
                            if (e) eHost = true
                            continue
                        }
                    }
                    if (e) return false
                    eHost = true
                    break
                }
                if (e) eHost = true
            }
            if (!eHost) return false
        }

        // A /.../ rule matches on exact equality, or else on a case-insensitive find. An invalid
        // pattern is caught and gives false, and the pattern is compiled again on every call.
        if(reg.r.startsWith("/") && reg.r.endsWith("/")){
            val url = adRuleSet.url
            val rule = reg.r.substring(1,reg.r.length-1)
            var bl = false
            if(url == rule)
                bl = true
            else {
                try {
                    if (isEmpty(url) || isEmpty(rule)) return false

                    val r = Pattern.compile(rule, Pattern.CASE_INSENSITIVE) //(?i:rule)
                    bl = r.matcher(url).find()
                } catch (ignored: java.lang.Exception) {
                    ignored.printStackTrace()
                }
            }
            return bl
        }

        var rule = reg.r
        // The trailing end anchor is stripped here for matching and checked again after a match,
        // using the untouched reg.r.
        if(rule.endsWith("|")) rule = rule.substring(0, rule.length - 1)
        // Domain anchor: the host part must start adRuleSet.host or follow a dot in it. For
        // ||ads.x.com^ against host cdn.ads.x.com, indexOf gives 4 and the character before it is
        // a dot, so the URL after :// is cut from offset 4 and matched. Against xads.x.com, the
        // only hit is at 1, after an x, so the search moves on, finds none and returns false.
        val bRes = if(rule.startsWith("||")){
            rule = rule.substring(2)
            val host = (substringBefore(rule,":")) ?: (substringBefore(rule,"/"))
            val vHost = if(host == null || host.contains("^")) (substringBefore(rule,"^") ?: rule) else host
            var iPos: Int = adRuleSet.host.indexOf(vHost)
            while (iPos != -1 && iPos != 0){
                if(adRuleSet.host.substring(iPos - 1,iPos) != "."){
                    iPos = adRuleSet.host.indexOf(vHost, iPos+1)
                }else break
            }
            if(iPos == -1) return false

            var vUrl = (substringAfter(adRuleSet.url,"://") ?: adRuleSet.url)
            vUrl = vUrl.substring(iPos)
            RuleMatcher.match(vUrl,rule,true)

        }else{
            if(rule.startsWith("|")){
                rule = rule.substring(1)
                RuleMatcher.match(adRuleSet.url,rule,true)
            }else{
                // Anchored rules and rules starting with http pass true to RuleMatcher, all others
                // pass false.
                if(!rule.startsWith("http")){
                    RuleMatcher.match(adRuleSet.url,rule,false)
                }else
                    RuleMatcher.match(adRuleSet.url,rule,true)
            }
        }

        // For an end-anchored rule the URL must also end with the text after the last "*". When
        // that gives null or holds "^", the text after the last "^" is used, or else the whole
        // rule. For ||x.com/a.js| that is x.com/a.js.
        if(bRes){
            if(reg.r.endsWith("|")){
                rule = reg.r.substring(0,reg.r.length-1).trimStart('|')
                var ruleRight = substringAfterLast(rule,"*")
                val ruleRightPost = if(ruleRight == null || ruleRight.contains("^")) (substringAfterLast(rule,"^") ?: rule) else ruleRight
                return adRuleSet.url.endsWith(ruleRightPost)
            }
            return true
        }
        return false
    }

    /**
     * Writes the downloaded text under adBlockPath plus the list name. On a write failure it saves
     * size -1 and returns false. The new AdFile is built outside the lock and appended at the end,
     * so the list order changes, and the file is missing from lookups until it is added.
     */
    fun installSql(sql: AdSql, code: String): Boolean {
        val path = AppData.adBlockPath + sql.name
        if(AssetUtils.exists(path)) {
            FileUtils.delete(path)
            FileUtils.delete(sql.sign)
        }
        if (!AssetUtils.writeFile(path, code)) {
            sql.size = -1
            sql.save()
            return false
        }
        writeLock.lock()
        try {
            val existIndex = adFiles.indexOfFirst { it.id == sql.id.toInt() }
            if (existIndex >= 0) {
                adFiles.removeAt(existIndex)
            }
        } finally {
            writeLock.unlock()
        }

        // sign is filled only once, from DimenUtils.getMd5 of the path, and then saved.
        if(sql.sign.isEmpty()){
            sql.sign = DimenUtils.getMd5(AppData.adBlockPath + sql.name)
            sql.save()
        }

        FileUtils.delete(AppData.adBlockPath + sql.sign)

        val file = AdFile(sql.id.toInt())
        sql.size = file.size()
        sql.save()

        writeLock.lock()
        try {
            adFiles.add(file)
        } finally {
            writeLock.unlock()
        }

        return true
    }

    /**
     * Size states seen here: 0 means a first install, -1 marks a download in flight or a failed
     * write, and -2 a failed first download. Any other value is kept on failure; for example, a
     * previous 120 is restored, while a previous 0 becomes -2.
     */
    fun updateSql(sql:AdSql,callback: (Boolean) -> Unit) {
        if(sql.size == 0){
            App.app.toast(R.string.开始安装请稍等)
        }else{
            App.app.toast(R.string.更新中)
            if(sql.size == -1) {
                // A size of -1 set less than 30000 ms ago returns without calling callback.
                if (System.currentTimeMillis() - sql.uptime < 30000) {
                    return
                }
            }
        }
        sql.uptime = System.currentTimeMillis()
        val c = sql.size
        sql.size = -1
        sql.save()
        NetUtils.get(sql.upurl, object : NetCallback {
            override fun onSuccess(code: String, extra: Long, response: Response?) {
                // If the row was deleted during the download, the result is dropped and callback
                // is never called.
                LitePal.find(AdSql::class.java,sql.id) ?: return
                callback.invoke(installSql(sql,code))
            }

            override fun onFailure(errmsg: String) {
                sql.size = if(c > 0) c else -2
                sql.save()
                callback.invoke(false)
            }
        })
    }

    /**
     * The list must be sorted by k ascending, with the k == 0 rules first; key 0 scans that
     * prefix. Other keys use a binary search and then widen around the hit. For ks 0,0,3,5,5,9 and
     * key 5: mid 2 holds k 3, so low becomes 3. Mid 4 then hits, index 3 is added on the left,
     * index 5 (k 9) stops the right side, and mid is added last.
     */
    private fun List<AdReg>.getRulesByKey(key:Long):List<AdReg>{
        val ls = ArrayList<AdReg>()
        if(key == 0L){
            this.forEach {
                if(it.k == 0L) ls.add(it)
                else return ls
            }
            return ls
        }

        var low = 0
        var high = this.size - 1
        // An empty list or a key above the largest k returns the empty result at once.
        if(this.size == 0 || key > this[high].k) return ls

        while(low <= high){
            val mid = (low + high) / 2
            if(key == this[mid].k){
                var leftMid = mid - 1
                while(leftMid >= 0 && this[leftMid].k == key){
                    ls.add(this[leftMid])
                    leftMid--
                }
                var rightMid = mid + 1
                while(rightMid < this.size && this[rightMid].k == key){
                    ls.add(this[rightMid])
                    rightMid++
                }
                ls.add(this[mid])
                return ls
            }else if(this[mid].k < key) low = mid + 1
            else if(this[mid].k > key) high = mid - 1
        }

        return ls
    }

}
