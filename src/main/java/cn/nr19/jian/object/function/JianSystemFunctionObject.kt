/*
 * Supplies the built-in text, regex, time, random and math functions for the Jian script runtime,
 * plus a few value-conversion calls. Conversions arrive by name through pFun, and any name or
 * arity it doesn't handle goes to the JianObject implementation. Most other members are
 * self-contained helpers over String and return ARR or EON containers for list results. The e2/e2s
 * pairs hand rule extraction to RuleExtractor, and their two-argument forms first read the script
 * variable 源. 取左边 and 取右边 route through the shared Jian.systemFunctionObject, so a replacement
 * instance stored there changes their behaviour.
 */
package cn.nr19.jian.`object`.function

import cn.nr19.jian.DebugLog
import cn.nr19.jian.Jian
import cn.nr19.jian.RuleExtractor
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

open class JianSystemFunctionObject: JianObject {

    open fun 数组():ARR {
        return ARR()
    }

    open fun 数据():EON{
        return EON()
    }

    /**
     * Handles the four conversion names only when exactly one argument is given; any other name or
     * argument count reaches super.pFun at the end.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        when(name){
            "到文本" -> {
                if(pars.size == 1){
                    // Branches are tested top to bottom, so a value matching one of the three node
                    // types returns its value before the general Node branch is reached; unknown
                    // types, null included, become "".
                    return when(val item = pars[0]){
                        is String -> item
                        is Number -> item.toString()
                        is E3Node -> item.value
                        is JsNode -> item.value
                        is E2Node -> item.value
                        is Node -> item.toString()
                        else -> ""
                    }
                }
            }
            "到小数" -> {
                if(pars.size == 1){
                    return Jian.toDouble(pars[0])
                }
            }
            "到整数" -> {
                if(pars.size == 1){
                    return Jian.toInt(pars[0])
                }
            }
            "到逻辑" -> {
                if(pars.size == 1){
                    // Truthiness rules: a number is true unless it equals 0.0 (so NaN counts as
                    // true), a string only when non-empty, null is false and any other object is
                    // true.
                    return when(val item = pars[0]){
                        is Number -> item.toDouble() != 0.0
                        is String -> item.length > 0
                        is Boolean -> item
                        null -> false
                        else -> true
                    }
                }
            }
        }
        return super.pFun(data,name,pars)
    }

    /**
     * 规则解析，提取文本
     */
    @Throws(E2ParserException::class)
    open fun e2(lei: JianLeiApi, code: String, rule: String): String {
        return RuleExtractor.extract(lei, code, rule)
    }

    /**
     * 规则解析，提取所有匹配的内容
     */
    @Throws(E2ParserException::class)
    open fun e2s(lei: JianLeiApi, code: String, rule: String): ARR {
        // Copies every extracted item into a fresh ARR; a null result from extractAll yields an
        // empty ARR rather than null.
        val result = ARR()
        val list = RuleExtractor.extractAll(lei, code, rule)
        if (list != null) {
            for (item in list) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * 从当前变量（源）提取文本
     */
    @Throws(E2ParserException::class)
    fun e2(lei: JianLeiApi, rule: String): String {
        // A missing 源 variable becomes "", and the value is turned into text with the same rules
        // as 到文本 before extraction.
        val source = lei.getVar("源") ?: ""
        val code = when (source) {
            is String -> source
            is Number -> source.toString()
            is E3Node -> source.value
            is JsNode -> source.value
            is E2Node -> source.value
            is Node -> source.toString()
            else -> ""
        }
        return e2(lei, code, rule)
    }

    /**
     * 从当前变量（源）提取所有匹配的内容
     */
    @Throws(E2ParserException::class)
    fun e2s(lei: JianLeiApi, rule: String): ARR {
        val source = lei.getVar("源") ?: ""
        val code = when (source) {
            is String -> source
            is Number -> source.toString()
            is E3Node -> source.value
            is JsNode -> source.value
            is E2Node -> source.value
            is Node -> source.toString()
            else -> ""
        }
        return e2s(lei, code, rule)
    }

    open fun 删全部空(str:String):String{
        // Removes only the ASCII space character; tabs and newlines stay.
        return str.replace(" ","");
    }

    open fun 删首尾空(str:String):String{
        return str.trim()
    }

    open fun 删尾空(str:String):String{
        // Walks back from the last index while characters are whitespace; for "ab  " it stops at i
        // = 1 and returns "ab", and an all-whitespace or empty string ends with i = -1, giving "".
        var i = str.length-1;
        if(i >= 0)
        do {
            val c = str[i];
            if(c.isWhitespace()){
                i -= 1;
            }else {
                break;
            }

        }while (i >= 0)

        return str.subSequence(0, i+1).toString();
    }

    open fun 删首空(str:String):String{
        // Counts leading whitespace and cuts there, so "  ab" gives i = 2 and returns "ab"; if the
        // loop never meets a non-whitespace character the result is "".
        var i = 0;
        for(c in str){
            if(c.isWhitespace()){
                i+=1;
                continue;
            }
            return str.subSequence(i, str.length).toString();
        }
        return ""
    }

    open fun 到大写(str:String):String{
        return str.uppercase();
    }

    open fun 到小写(str:String):String{
        return str.lowercase()
    }

    open fun 取当前时间戳(lei: JianLeiApi):Long{
        // Whole seconds since the epoch, truncated by integer division.
        return System.currentTimeMillis()/1000;
    }

    open fun 取当前时间戳(ms: Boolean):Long{
        val currentTimeMillis = System.currentTimeMillis()
        if(ms){
            return currentTimeMillis
        }
        return currentTimeMillis/1000
    }

    open fun 取MD5值(str:String):String{
        return md5(str)
    }

    open fun md5(str: String): String {
        var result = ""
        try {
            var text: String = str
            // Empty input is hashed as "0", and input longer than 10240 characters is cut to its
            // first 10240 before hashing.
            if (text.length == 0) text = "0" else if (text.length > 1024 * 10) text = str.substring(0, 1024 * 10)
            val md5 = MessageDigest.getInstance("MD5")
            val bytes: ByteArray = md5.digest(text.toByteArray(charset("utf-8")))
            val hex = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // Masks the signed byte to 0..255 and pads values below 16, so the byte 0x0a
                // becomes "0a" and the digest is always 32 lowercase hex characters.
                val v = b.toInt() and 0xFF
                if (v < 16) hex.append("0")
                hex.append(Integer.toHexString(v))
            }
            return hex.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Reached only when a digest or charset exception was caught, giving "".
        return result
    }

    /**
     * 取文本
     */
    open fun 取文本(欲取其部分的文本:String,开始位置:Int,结束位置:Int):String{
        // Start is inclusive and end exclusive; out-of-range positions throw
        // StringIndexOutOfBoundsException from substring.
        return 欲取其部分的文本.substring(开始位置,结束位置);
    }

    open fun 取文本左边(欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        return 欲取其部分的文本.substring(0, 欲取出字符的数目)
    }

    open fun 取文本右边(欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        return 欲取其部分的文本.substring(欲取其部分的文本.length - 欲取出字符的数目)
    }

    open fun 取左边(str: String, lenght: Int): String {
        // Lazily creates and stores the shared instance on first use so later calls reuse it, and
        // a subclass already stored there receives the call.
        var instance = Jian.systemFunctionObject
        if (instance == null) {
            instance = JianSystemFunctionObject()
            Jian.systemFunctionObject = instance
        }
        return instance.取文本左边(str, lenght)
    }

    open fun 取右边(str: String, lenght: Int): String {
        var instance = Jian.systemFunctionObject
        if (instance == null) {
            instance = JianSystemFunctionObject()
            Jian.systemFunctionObject = instance
        }
        return instance.取文本右边(str, lenght)
    }

    open fun 取文本左边(欲取其部分的文本: String, 关键词: String): String {
        val z = 欲取其部分的文本.indexOf(关键词)
        // A keyword at index 0 is treated like a missing one, so both return ""; for "abc=1" and
        // "=" z is 3 and the result is "abc".
        if (z < 1) {
            return ""
        }
        return 欲取其部分的文本.substring(0, z)
    }

    open fun 取文本右边(欲取其部分的文本: String, 关键词: String): String {
        val z = 欲取其部分的文本.indexOf(关键词)
        if (z == -1) {
            return ""
        }
        // Skips past the keyword itself: "a=b=c" with "=" finds z = 1 and returns "b=c".
        return 欲取其部分的文本.substring(关键词.length + z)
    }

    // 从末尾倒找关键词
    open fun 取文本左边2(欲取其部分的文本: String, 关键词: String): String {
        // Uses the last occurrence, so "a=b=c" with "=" returns "a=b" here and "c" from 取文本右边2.
        val i = 欲取其部分的文本.lastIndexOf(关键词)
        if (i < 1) {
            return ""
        }
        return 欲取其部分的文本.substring(0, i)
    }

    // 从末尾倒找关键词
    open fun 取文本右边2(欲取其部分的文本: String, 关键词: String): String {
        val i = 欲取其部分的文本.lastIndexOf(关键词)
        if (i == -1) {
            return ""
        }
        return 欲取其部分的文本.substring(关键词.length + i)
    }

    open fun 取文本左边3(欲取其部分的文本: String, 关键词: String, 起始搜寻位置: Int): String {
        // Only the search starts at 起始搜寻位置; the returned text still begins at index 0.
        val z = 欲取其部分的文本.indexOf(关键词, 起始搜寻位置)
        if (z < 1) {
            return ""
        }
        return 欲取其部分的文本.substring(0, z)
    }

    open fun 取文本右边3(欲取其部分的文本: String, 关键词: String, 起始搜寻位置: Int): String {
        val z = 欲取其部分的文本.indexOf(关键词, 起始搜寻位置)
        if (z == -1) {
            return ""
        }
        return 欲取其部分的文本.substring(关键词.length + z)
    }

    open fun 取文本中间(欲取其部分的文本:String,左边:String,右边:String):ARR{
        val arr = ARR();
        // Any empty argument returns an empty ARR, which also keeps an empty marker from matching
        // at every position.
        if(欲取其部分的文本.length==0 || 左边.length==0 || 右边.length==0){
            return arr
        }
        var z = 欲取其部分的文本.indexOf(左边);
        while (z < 欲取其部分的文本.length){
            if(z==-1){
                break;
            }
            var 左边位置 = z;
            // Looks for the right marker only after the end of the left marker just found.
            z = 欲取其部分的文本.indexOf(右边, 左边.length + z);
            var 右边位置 = z;
            if(右边位置==-1){
                break;
            }
            val text = 欲取其部分的文本.substring(左边位置 + 左边.length, 右边位置);
            arr.add(text);
            // Resumes the left search one character past the right marker's start; for "[1][2]"
            // with "[" and "]" this collects "1" and "2", then indexOf returns -1 and the loop
            // ends.
            z = 欲取其部分的文本.indexOf(左边, z + 1)
        }
        return arr
    }

    /**
     * 取文本中间2
     */
    open fun 取文本中间2(欲取其部分的文本:String,左边:String,右边:String):String{
        if(欲取其部分的文本.length==0 || 左边.length==0 || 右边.length==0){
            return ""
        }
        // Only the first left marker and the first right marker after it are used, returning "" if
        // either is absent.
        var 左边位置 = 欲取其部分的文本.indexOf(左边);
        if(左边位置==-1){
            return ""
        }
        val 右边位置 = 欲取其部分的文本.indexOf(右边, 左边位置+左边.length);
        if(右边位置==-1){
            return ""
        }
        return 欲取其部分的文本.substring(左边位置 + 左边.length, 右边位置)
    }

    open fun 键对值(lei:JianLeiApi):EON{
        return EON()
    }


    /**
     *  是否为转义符
     */
    open fun 是否为转义符(code:String,position:Int):Boolean{
        // Counts the unbroken run of backslashes just before position; an odd count means the
        // character is escaped, so one backslash gives true and two give false because they escape
        // each other.
        var i = position-1;
        if(i<0){
            return false;
        }
        var z = code.substring(i,position);
        var num_lzf = 0;
        // 统计位置前连续的反斜杠数量
        while (z=="\\"){
            num_lzf +=1;
            i-=1;
            z = if(i>=0) code.substring(i,i+1) else "";
        }
        if(num_lzf % 2 == 1){
            return true;
        }
        return false
    }

    open fun 翻转文本(str:String):String{
        val arr = ArrayList<String>();

        for(c in str.indices){
            // Inserting each character at index 0 builds the list in reverse order, which is then
            // joined.
            arr.add(0,str[c].toString());
        }
        val sb = StringBuilder();
        for(c in arr){
            sb.append(c);
        }
        return sb.toString();
    }

    open fun 分割文本(str:String,split:String): ARR {
        // Kotlin's split treats the separator as literal text and keeps empty pieces, so "a,,b,"
        // with "," gives "a", "", "b", "".
        val arr = str.split(split);
        val retarr = ARR();
        for(c in arr){
            retarr.add(c)
        }
        return retarr;
    }

    // 取网页文本  去掉所有标签
    open fun 取网页文本(源码: String): String {
        // Matches opening and closing tags whose name starts with a word character; text between
        // tags and entities are left as they are, and tags such as comments that begin with "!"
        // don't match.
        val regex = "<(/|)\\w+[^>]*>"
        return Pattern.compile(regex).matcher(源码).replaceAll("")
    }

    // 取文本长度
    open fun 取文本长度(str: String): Int {
        return str.length;
    }

    open fun 长度(str: String): Int {
        return str.length
    }

    open fun 长度(str: Int): Int {
        // Counts characters of the decimal form, so a minus sign is included: -12 gives 3.
        return str.toString().length
    }

    // 正则读取
    open fun 正则读取(text: String,reg: String):List<List<String>>{
        val arr = ArrayList<List<String>>();
        if(text.length==0 || reg.length==0){
            return arr
        }
        // MULTILINE lets ^ and $ match at each line boundary.
        val r = Pattern.compile(reg, Pattern.MULTILINE)
        val m = r.matcher(text)
        while (m.find()){
            val t = ArrayList<String>()
            val a = m.group()
            t.add(a)
            val num = m.groupCount()
            var k = 0
            while (k < num){
                // If any group did not take part in the match, the method returns at once with
                // only the earlier complete matches; the current and later matches are dropped.
                val group = m.group(++k) ?: return arr
                t.add(group)
            }
            arr.add(t)
        }
        return arr
    }

    open fun 正则匹配(str: String, rule: String): ARR {
        val arr = ARR()
        try {
            val matcher = Pattern.compile(rule).matcher(str)
            while (matcher.find()) {
                val groups = ARR()
                // Group 0 (the whole match) comes first, followed by each capture group, with
                // unmatched groups stored as "".
                for (i in 0 until matcher.groupCount() + 1) {
                    groups.add(matcher.group(i) ?: "")
                }
                arr.add(groups)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr
    }

    open fun 正则比较(欲比较文本: String, 正则表达式: String): Boolean {
        // Exact text equality wins before any regex is compiled, so two equal strings (even both
        // empty) compare true.
        if (欲比较文本 == 正则表达式) {
            return true
        }
        try {
            if (欲比较文本.isEmpty()) {
                return false
            }
            // Case-insensitive find, so a match anywhere in the text is enough; an invalid pattern
            // returns false in the catch.
            return Pattern.compile(正则表达式, Pattern.CASE_INSENSITIVE).matcher(欲比较文本).find()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    open fun 比较(欲比较文本: String, 比较文本: String, 无视大小写: Boolean): Boolean {
        return 欲比较文本.equals(比较文本, 无视大小写)
    }

    // 寻找文本2，跳过被转义的匹配
    open fun 寻找文本2(code: String,key: String?,fromIndex: Int): Int {
        var s = fromIndex;
        while (true){
            // A null key throws through the !! operator; an escaped occurrence moves the search
            // one character on, so in a\"b" searching for a quote from 0 skips index 2 and returns
            // 4.
            var num = code.indexOf(key!!,s);
            if(num == -1){
                return -1;
            }
            if(是否为转义符(code,num)){
                s = num+1
            }else {
                return num;
            }
        }
    }

    open fun 寻找文本(被搜寻的文本: String, 欲寻找的文本: String): Int {
        return 被搜寻的文本.indexOf(欲寻找的文本)
    }

    open fun 寻找文本(被搜寻的文本: String, 欲寻找的文本: String, 起始搜寻位置: Int): Int {
        return 被搜寻的文本.indexOf(欲寻找的文本, 起始搜寻位置)
    }

    open fun 寻找文本(被搜寻的文本: String, 寻找文本: String, 起始位置: Int, 区分大小写: Boolean): Int {
        // The flag goes into Kotlin's ignoreCase parameter, so passing true makes the search
        // case-insensitive.
        return 被搜寻的文本.indexOf(寻找文本, 起始位置, 区分大小写)
    }

    open fun 倒找文本(str: String, v: String): Int {
        return str.lastIndexOf(v)
    }

    open fun 文本替换(str: String, old: String, to: String): String {
        return str.replace(old, to)
    }

    open fun 文本替换2(str: String, start: Int, end: Int, to: String): String {
        // An end beyond the string length returns ""; otherwise [start, end) is replaced, so
        // "abcdef", 1, 3, "X" gives "aXdef".
        if (str.length < end) {
            return ""
        }
        return str.substring(0, start) + to + str.substring(end)
    }

    // 按正则替换
    open fun 文本替换3(str: String, old: String, to: String): String {
        // old is compiled as a regex and to is a regex replacement string, so $ and backslash in
        // it are treated specially.
        val s = Regex(old).replace(str, to)
        DebugLog.log("文本替换3")
        return s
    }

    open fun 替换文本(str: String, old: String, to: String): String {
        return str.replace(old, to)
    }

    open fun URL解码(源码: String, 编码: String): String {
        if (源码.isEmpty()) {
            return ""
        }
        var result = 源码
        try {
            // URLDecoder also turns "+" into a space; an unsupported encoding leaves the input
            // unchanged.
            result = URLDecoder.decode(源码, 编码)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    open fun evalJS(lei: JianLeiApi, 源: String, 脚本: String): String {
        // The script runs against a new JianLei rather than the caller's lei, with 源 handed to the
        // factory.
        return JsFactory(源, JianLei(), "").p(脚本)
    }

    open fun 时间到文本(i: Int, str: String): String {
        return 时间戳到文本(i.toLong(), str)
    }

    open fun 时间到文本(time: Long, pattern: String): String {
        return 时间戳到文本(time, pattern)
    }

    open fun 时间戳到文本(time: Long, pattern: String): String {
        // 10 位以内视为秒级时间戳
        val l = if (time.toString().length <= 10) time * 1000 else time
        return SimpleDateFormat(pattern).format(Date(l))
    }

    open fun 取随机数(min: Int, max: Int): Int {
        // Both bounds are inclusive, negative ones too. For example, 1..6 gives random*6+1 in
        // [1,7), floored to 1..6.
        return Math.floor(Math.random() * (max - min + 1) + min).toInt()
    }

    open fun 取随机数(min: Long, max: Long): Long {
        // Same inclusive-bounds formula as the Int version, computed in double arithmetic.
        return Math.floor(Math.random() * (max - min + 1L) + min).toLong()
    }

    open fun 随机数(min: Int, max: Int): Int {
        // Same computation as 取随机数 for Int bounds.
        return Math.floor(Math.random() * (max - min + 1) + min).toInt()
    }

    open fun 随机数(min: Long, max: Long): Long {
        return Math.floor(Math.random() * (max - min + 1L) + min).toLong()
    }

    open fun 取绝对值(i: Int): Int {
        // Math.abs leaves Int.MIN_VALUE negative because its positive value doesn't fit; the Long
        // form behaves the same for Long.MIN_VALUE.
        return Math.abs(i)
    }

    open fun 取绝对值(i: Long): Long {
        return Math.abs(i)
    }

    open fun 取绝对值(i: Float): Double {
        // The absolute value is taken as Float and then widened to Double.
        return Math.abs(i).toDouble()
    }

    open fun 取绝对值(i: Double): Double {
        return Math.abs(i)
    }

    open fun 弧度转角度(i: Double): Double {
        return Math.toDegrees(i)
    }

    open fun 角度转弧度(i: Double): Double {
        return Math.toRadians(i)
    }

    open fun 求余弦(i: Double): Double {
        // Input is in radians; see 角度转弧度 to convert degrees.
        return Math.cos(i)
    }

    open fun 求反余弦(i: Double): Double {
        // Returns NaN for input outside [-1, 1], as does 求反正弦.
        return Math.acos(i)
    }

    open fun 求反正切(i: Double): Double {
        return Math.atan(i)
    }

    open fun 求反正弦(i: Double): Double {
        return Math.asin(i)
    }

    open fun 求自然对数(i: Double): Double {
        // Natural logarithm: 0 gives negative infinity and negative input gives NaN.
        return Math.log(i)
    }

}
