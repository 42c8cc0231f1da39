/*
 * Reads the file at main.fileData.path as an EON tree and fills the editor from it. Base fields go
 * into the main list first. Then, if a string 类型 node exists, a block queued with App.runLater
 * calls setType and walks vTypef: each ListCard is filled from the sub-node named by its sign, and
 * the search-engine card from the array under TYPENAME_SEARCHENGINE. Any exception while reading
 * or filling is printed. After that, the name and icon rows are set from the database record for
 * sqlId.
 */
package cn.obsavan.extend.studio.kr

import androidx.core.view.iterator
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.extend.studio.mk.card.ListCard
import cn.obsavan.extend.studio.utils.EdListJsonUtils
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal

//加载文件内容
class KrMainLoadFileContent(private val main: KrMain): () -> Unit {

    override fun invoke(){
        try {
            val fileStr = FileIOUtils.readFile2String(main.fileData.path)
            val mRoot = EONNode(fileStr)

            val id = mRoot.getStr("标识")
            // A missing or empty 标识 gets a newly generated id in the parsed tree only; this method
            // never writes the tree back to the file.
            if(id.isNullOrEmpty()){
                mRoot.put("标识", StrNode(EdListJsonUtils.generateId()))
            }

            //填充基本信息
            EdListJsonUtils.fillList(main.vConf.listView.list,mRoot)
            main.vConf.listView.refresh()

            //设置类型值
            val type = mRoot.get("类型") as?StrNode
            // Without a 类型 string node, none of the per-type cards are filled.
            if(type != null){
                App.runLater {
                    main.setType(type.value)

                    //循环 n、s 填充数据
                    for(k in main.vTypef.iterator()){
                        if(k is ListCard){
                            val typeValue = mRoot.get(k.sign)
                            // A card whose sign key is absent or is not an object node keeps its
                            // current rows.
                            if(typeValue !is EONNode){
                                continue
                            }
                            EdListJsonUtils.fillList(k.listView.list,typeValue)
                            k.listView.refresh()
                        }else if (k is KrMainSearchEngine){
                            //搜索引擎
                            val enginList = mRoot.getArrayObj(main.TYPENAME_SEARCHENGINE)?: continue

                            // Old engine rows are cleared before the saved ones are added, so
                            // reloading does not duplicate them; a missing array skips this step
                            // and leaves the old rows in place.
                            k.listView.list.clear()
                            for(item in enginList.datas){
                                if(item !is EONNode){
                                    continue
                                }
                                val si = KrMainSearchEngine.SearchItem().apply {
                                    url = item.getStr("地址") ?: ""
                                    name = item.getStr("名称") ?: ""
                                    encoding = item.getStr("编码") ?: ""
                                    post = item.getStr("POST") ?: ""
                                    // 类型 轻站 maps to 1; any other value, including a missing one,
                                    // maps to 0.
                                    this.type = item.getStr("类型").let {
                                        if(it == "轻站") 1 else 0
                                    }
                                    state = 0
                                }

                                k.listView.addItem(si)
                            }
                            k.ensurePlaceholders()
                        }
                    }
                }

            }


        }catch (e:Exception){
            e.printStackTrace()
        }

        // This sits outside the try, so it also runs after a parse failure and overwrites whatever
        // fillList put in the name and icon rows.
        val sql = LitePal.find(KuoZhanSql::class.java, main.sqlId)
        val card = main.mRoot.getChildAt(0)
        // Only a ListCard in the first child slot of mRoot receives these two rows.
        if(card is ListCard){
            card.listView.setRow(App.getString(R.string.名称),sql.name)
            card.listView.setRow(App.getString(R.string.图标),sql.img)
        }
    }
}
