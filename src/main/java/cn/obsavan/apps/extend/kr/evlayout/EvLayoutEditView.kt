/*
 * Provides a visual layout editor. A layout script is parsed in edit mode into a tree of E3V views
 * inside contentFrame, and layoutData serializes that tree back into script text. A drawer holds
 * AttrView, which shows a breadcrumb path to the current container and an expandable row for each
 * E3V child of that container. Editing an attribute row writes the value into the view's ev.attrs
 * map and applies it with setProperty, so the map is what gets serialized. curEditObj marks the
 * selected view, and while showMask is on it also recolors that view's background.
 */
package cn.obsavan.apps.extend.kr.evlayout

import cn.obsavan.toolutils.listview.BaseListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.core.view.iterator
import androidx.drawerlayout.widget.DrawerLayout
import cn.wellalix.frame.vue.videoplayer.AttrAdapterListener
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvButton
import cn.obsavan.apps.extend.e3.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvImageView
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.e3.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.e3.run.EParser
import cn.obsavan.apps.extend.e3.run.RunContext
import cn.obsavan.apps.extend.kr.AttrClickListener
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.NavClickListener
import cn.obsavan.apps.extend.kr.editor.ParClickListener
import cn.obsavan.apps.extend.kr.editor.SaveClickListener
import cn.obsavan.apps.extend.kr.editor.UnClickListener
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewBinder
import cn.obsavan.utils.getY
import com.tugoubutu.liulanqi.R
import listener.MaskClickListener
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.utils.StringUtils

@SuppressLint("ViewConstructor")
class EvLayoutEditView(
  ctx:Context,
  override var fileData:KR.FileData,
):FrameLayout(ctx), KR{

  init {
    // Kotlin runs init blocks and property initializers in declaration order. This inflate
    // therefore has to come before the findViewById initializers below, or they would find
    // nothing.
    inflate(ctx, R.layout.qr_ev_layout_r,this)
  }

  val drawer: DrawerLayout = findViewById(R.id.layoutDrawer)
  val contentFrame: RelativeLayout = findViewById(R.id.frameContent)
  val frameAttr: FrameLayout = findViewById(R.id.frameMenu)
  val attrListView = AttrView(ctx, null, 2)
  /**
   * Holds the run context from the last renderLayout call. showDataMenu reuses it with !!, so
   * renderLayout must have run before layout code is edited from that menu.
   */
  var e3Data:RunContext?=null
  var eParser: EParser?=null
  /**
   * Assigned in the init block below. AddViewCallback forwards clicks on each newly added view to
   * it.
   */
  val onE3VOnClickListener: View.OnClickListener

  init {
    findViewById<View>(R.id.btnMenu).setOnClickListener(ParClickListener(this, 1))
    findViewById<View>(R.id.btnSave).setOnClickListener(SaveClickListener(this, 1))
    findViewById<View>(R.id.btnMask).setOnClickListener(MaskClickListener(this, 3))
    frameAttr.addView(attrListView)
    ViewBinder(attrListView, frameAttr)
    this.onE3VOnClickListener = E3vClickListener(this, 1)

  }


  /**
   * Walks the whole subtree depth-first, including non-E3V containers. Every E3V found is made
   * read-only and given a HideClickListener, which replaces any click listener it already had.
   */
  fun bindChildren(vg:ViewGroup?){
    vg ?: return
    val ite = vg.iterator()
    while (ite.hasNext()){
      val v = ite.next()
      if(v is E3V){
        setRead(v)
        v.setOnClickListener(HideClickListener(this, 0))
      }
      if(v is ViewGroup)
        bindChildren(v)
    }
  }

  // one line per view: '>' marks the nesting depth, followed by the type name and its .attr(value) calls
  fun buildLayoutCode(i:Int,v:E3V):String{
    // Every entry starts with a newline, so layoutData also begins with one.
    var r = "\n"
    for (x in 0 until i){
      r+= '>'
    }
    r+=v.typeName

    // Keys come out in HashMap iteration order, so attribute order in the output is not fixed. A
    // null attrs map writes only the type name.
    v.ev.attrs?.keys?.forEach {
      if(it.length>0 && it.isNotEmpty()){
        r += ".$it("
        val vv = v.ev.attrs!![it]
        // Only String values are quoted, with quotes and backslashes escaped; numbers and other
        // values are written through their string form.
        if(vv is String) {
          r += '"'
          r += vv.replace("\\", "\\\\").replace("\"", "\\\"")
          r += '"'
        }else {
          // A non-String value is appended as its string form: an Int 100 gives (100).
          r += vv
        }
        r+=')'
      }
    }
    // A scroll view's children are read from v.root rather than from the scroll view itself, so
    // the inner container is not written as a separate nesting level.
    if(v is EvScrollView){
      v.root.children.forEach {
        if(it is E3V)
          r+=buildLayoutCode(i+1,it)
      }
    }else
    if(v is ViewGroup) {
      val ite = v.iterator()
      while (ite.hasNext()){
        val vv = ite.next()
        if(vv is E3V)
          r+=buildLayoutCode(i+1, vv)
      }
    }
    return r
  }

  fun renderLayout(s:String,h:RunContext){
    contentFrame.removeAllViews()
    e3Data = h
    // An empty script is replaced by a default script with one linear panel whose height and width
    // are -1. That script is rendered through this same method.
    if(s.isEmpty()){
      renderLayout("线性面板.高度(-1).宽度(-1)",h)
      return
    }
    eParser = EParser(h,false).apply {
      this.editMode = true
    }
    // The script is wrapped in the layout tag inside an assignment before parsing. parseView
    // returns the root view, or null.
    val vv = eParser!!.parseView("界面=<布局>$s</布局>")
    if(vv != null){
      vv as View
      vv.setOnClickListener(UnClickListener(this, 2))
      // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the root fills the content frame.
      contentFrame.addView(vv,-1,-1)
      attrListView.setPath(contentFrame)
      vv.setVisibleState(true)
    }

    // This runs even when parsing returned null; the frame is then empty and nothing gets bound.
    bindChildren(contentFrame)
  }

  /**
   * Rebuilds script text from the top-level E3V children of contentFrame, each at depth 0.
   * showDataMenu shows this text and can feed an edited copy back to renderLayout.
   */
  val layoutData:String
    get(){
      var s = ""
      val ite = contentFrame.iterator()
      while (ite.hasNext()){
        val v = ite.next()
        if(v is E3V)
          s+=buildLayoutCode(0,v)
      }
      return s
    }

  override val filePath: String
    get() = fileData.path

  override fun onResume() {

  }

  fun setPath(str:String){
    attrListView.setPath(str)
  }


  /**
   * An inner class, so it can reach contentFrame, drawer and curEditObj of the enclosing editor.
   */
  inner class AttrView(ctx: Context, attrs: AttributeSet?, int: Int) : FrameLayout(ctx, null) {

    /**
     * Clipboard for the copy and paste attribute actions in the long-click menu. It holds the same
     * value objects as the source map.
     */
    val copyattr: HashMap<String, Any>
    val listAttr:EvEditorAttrList
    val listNav:ListView
    val navFrame:View
    val mHandler: Handler

    init {
      inflate(ctx, R.layout.qr_ev_layout_attr,this)
      copyattr = HashMap()
      listAttr = findViewById(R.id.listAttr)
      listNav = findViewById(R.id.listNav)
      navFrame = findViewById(R.id.navFrame)
      // msg.what carries the attribute row position, and refreshAttr applies that row to its view.
      mHandler = Handler { msg: Message ->
        val index = msg.what
        refreshAttr(index)
        true
      }

      listNav.setupList(NavAdapter(R.layout.qr_ev_layout_nav_item,listNav.list), 1, true)
      listNav.nAdapter?.clickListener = NavClickListener(this, this@EvLayoutEditView, 1)
      listAttr.nAdapter.clickListener = AttrClickListener(this, this@EvLayoutEditView, 1)

      listAttr.nAdapter.longClickListener = AttrAdapterListener(this, 4)

      // value edits are applied after a short delay, restarting the delay on each change
      listAttr.nAdapter.valueChangeListener = { what: Int, value: String ->
        if (listAttr.getAttr(what)?.value != value) {
          listAttr.getAttr(what)?.updateValue(value)
          if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what)
          }
          val message = Message()
          message.what = what
          message.arg1 = listNav.itemCount()
          mHandler.sendMessageDelayed(message, 300L)
        }
      }

      findViewById<View>(R.id.btnAdd).setOnClickListener(AddViewClickListener(this, this@EvLayoutEditView, ctx, 0))
    }

    /**
     * Shows the kk view on entries whose imgId is 0 and hides it otherwise. setPath sets imgId to
     * 1 on the last entry, the current container.
     */
    class NavAdapter(
      layout:Int, data:MutableList<ListItem>
    ): BaseListAdapter(layout, data){
      override fun convert(holder: ListViewHolder?, item: ListItem?) {
        super.convert(holder, item)
        holder ?: return
        item ?: return
        val kk = holder.getViewOrNull(R.id.kk) ?: return
        kk.visibility = if(item.imgId==0) {
          View.VISIBLE
        }else {
          View.GONE
        }
      }
    }

    fun onItemClick(editView: EvLayoutEditView,
                    adapter: ListAdapter,
                    view: View,
                    i: Int) {
      // Dispatches on the row type. Attribute rows point to their view through findEvAt.
      val item = listAttr.list[i] as AttrItem
      // 0: view entry, 3: option picker, 6: manage child views, others: text input
      when (item.type) {
        // Toggles whether the view's attribute rows are shown and makes the view current; with
        // showMask on, that highlights it.
        0 -> {
          if (item.expanded) {
            collapseItem(item, i)
          } else {
            expandItem(item, i)
          }
          editView.curEditObj = item.e3v
        }
        3 -> {
          // The touch x and the row's y place the popup menus that follow. The y!! calls throw if
          // getY returns null.
          val x = listAttr.downX
          val y = getY(view)
          when (item.sign) {
            "对齐", "面板对齐" -> {
              // lsv holds the values written into the script, and ls holds localized labels in the
              // same order. The picked index o maps to lsv, so the stored value does not depend on
              // the display language.
              val lsv = listOf(
                "居中",
                "垂直居中",
                "水平居中",
                "左上",
                "左下",
                "右上",
                "右下",
                "中下",
                "中上",
                "中左",
                "中右"
              )
              val ls = arrayOf(
                App.getString(R.string.居中),
                App.getString(R.string.垂直居中),
                App.getString(R.string.水平居中),
                App.getString(R.string.左上),
                App.getString(R.string.左下),
                App.getString(R.string.右上),
                App.getString(R.string.右下),
                App.getString(R.string.中下),
                App.getString(R.string.中上),
                App.getString(R.string.中左),
                App.getString(R.string.中右)
              )

              DiaUtils.listMenu(x, y!!, { o: Int ->
                item.updateValue(lsv[o])
                refreshAttr(i)
              }, *ls)
            }
            "方向" -> {
              val x = listAttr.downX
              val y = getY(view)
              val ls = arrayOf(
                App.getString(R.string.水平),
                App.getString(R.string.垂直)
              )
              // Index 0 stores the first value; any other index stores the second.
              DiaUtils.listMenu(x, y!!, { o ->
                var a = "水平"
                if (o != 0) {
                  a = "垂直"
                }
                item.updateValue(a)
                refreshAttr(i)
              }, *ls)
            }
            "可视" -> {
              val ls2 = arrayOf(
                App.getString(R.string.真),
                App.getString(R.string.假),
                App.getString(R.string.透明)
              )
              // Index 0 stores the first of the three values, index 1 the second, and anything
              // else the third.
              DiaUtils.listMenu(x, y!!, { o ->
                var a = "透明"
                if (o == 0) a =
                  "真" else if (o == 1) a = "假"
                item.updateValue(a)
                refreshAttr(i)
              }, *ls2)
            }
            "图片" -> {
              editView.showImagePicker(x, y!!, true, item.value) { o: String ->
                item.updateValue(o)
                refreshAttr(i)
              }
            }
            "染色", "背景", "字体颜色" -> {
              val ls = arrayOf(
                App.getString(R.string.建议颜色),
                App.getString(R.string.常用颜色),
                App.getString(R.string.颜色板)
              )
              // Choices 0 and 1 open a second menu of named values, mapped the same way through
              // lsv. Choice 2 opens a color tool seeded with the current value parsed as a color.
              DiaUtils.listMenu(x, y!!, { o ->
                when (o) {
                  0 -> {
                    val lsv = listOf(
                      "底色", "底色2", "标题色", "提示色", "正文色", "名称色", "水波纹"
                    )
                    val ls2 = arrayOf(
                      App.getString(R.string.底色),
                      App.getString(R.string.底色) + "2",
                      App.getString(R.string.标题色),
                      App.getString(R.string.提示色),
                      App.getString(R.string.正文色),
                      App.getString(R.string.名称色),
                      App.getString(R.string.水波纹)
                    )
                    DiaUtils.listMenu(x, y, { i3 ->
                      item.updateValue(lsv[i3])
                      refreshAttr(i)
                    }, *ls2)
                  }
                  1 -> {
                    val lsv = listOf(
                      "红色", "黄色", "蓝色", "绿色", "紫色", "青色", "黑色", "白色", "灰色", "棕色"
                    )
                    val la = arrayOf(
                      App.getString(R.string.红色),
                      App.getString(R.string.黄色),
                      App.getString(R.string.蓝色),
                      App.getString(R.string.绿色),
                      App.getString(R.string.紫色),
                      App.getString(R.string.青色),
                      App.getString(R.string.黑色),
                      App.getString(R.string.白色),
                      App.getString(R.string.灰色),
                      App.getString(R.string.棕色)
                    )
                    DiaUtils.listMenu(x, y, { i3 -> item.updateValue(lsv[i3]);refreshAttr(i); }, *la)

                  }
                  2 -> {
                    Widget.showColorTools(
                      DimenUtils.parseColor(item.value), false
                    ) { color: Int ->
                      var r = ""
                      // If the conversion throws, r stays empty and an empty value is stored.
                      try {
                        r = androidx.lifecycle.y.t(color)
                      } catch (e: Exception) {
                        e.printStackTrace()
                      }
                      item.updateValue(r)
                      refreshAttr(i)
                    }
                  }
                }
              }, *ls)
            }
            "样式" -> {
              // The style menu opens only when the row belongs to an ImageView; otherwise the
              // method returns without showing anything.
              val view2 = findEvAt(i)
              if(view2 !is ImageView) return

              val ls = arrayOf("居中","居中缩放","缩放")
              val lsv = listOf("居中","居中缩放","缩放")
              DiaUtils.listMenu(x,y!!,{item.updateValue(lsv[it]);refreshAttr(i)},*ls)
            }
          }
        }
        // The child-management row switches the panel to the view that owns this row, so its own
        // children become the rows shown.
        6 -> {
          val v = findEvAt(i)
          if(v==null) return
          setPath(v as ViewGroup)
        }
        else -> {
          // Any other row type focuses the value field of that row for text input.
          val etView = listAttr.nAdapter.getViewByPosition(i, R.id.value)
          if (etView is EditText) {
            StringUtils.showInput(etView, true, etView, false)
          }
        }
      }
    }

    /**
     * Walks up from row i to the nearest row that has a view, which is the view row owning an
     * expanded attribute row. Example: with view row 3 expanded over rows 4 to 9, findEvAt(7)
     * returns row 3's view. It returns null if no such row lies at or above i.
     */
    fun findEvAt(i: Int): E3V? {
      var i = i
      while (i >= 0) {
        if (listAttr.getAttr(i)?.e3v != null) {
          return listAttr.getAttr(i)!!.e3v!!
        }
        --i
      }
      return null
    }

    fun onItemLongClick(
      adapter: ListAdapter,
      view: View,
      i: Int
    ): Boolean {
      // Only view rows (type 0) get the menu. The method always returns false.
      val item = listAttr.list[i] as AttrItem
      val x = listAttr.downX
      val y = getY(view)
      if (item.type == 0) {
          val ls = arrayOf(
            App.getString(R.string.上移),
            App.getString(R.string.下移),
            App.getString(R.string.复制属性),
            App.getString(R.string.粘贴属性),
            App.getString(R.string.删除)
          )
          DiaUtils.listMenu(
            x,
            y!!,
            { ix ->
              when(ix){
                0,1->{
                  // ci is the view's index in its real parent. The row list and the child order
                  // are moved together so they stay in step.
                  val pp = (item.e3v as View).parent as ViewGroup
                  val ci = pp.indexOfChild(item.e3v as View)
                  if(ci==-1)return@listMenu

                  // The view is removed first and re-added at its new index. At either boundary it
                  // is re-added at ci, leaving the order unchanged.
                  pp.removeView(item.e3v as View)
                  if(ix==0){
                    if(i==0){
                      App.toast(App.getString(R.string.不能再上移了))
                      pp.addView(item.e3v as View, ci)
                    }else{
                      if(item.expanded)
                        // Collapsing first makes removeAt(i) remove the view row itself rather
                        // than one of its attribute rows.
                        collapseItem(item, i)

                      listAttr.list.removeAt(i)
                      // Searches upward past the attribute rows of an expanded neighbour. Example:
                      // with rows A(0), A's attributes (1 to 3) and B(4), moving B up stops at i3
                      // = 0; A is collapsed and B is inserted at 0.
                      var i3 = i-1
                      var ni: AttrItem? = listAttr.getAttr(i3)
                      while (ni != null && ni.e3v == null){
                        i3--
                        ni = listAttr.getAttr(i3)
                      }

                      if(ni!=null && ni.e3v!=null) {
                        if(ni.expanded) {
                          collapseItem(ni, i3)
                        }

                        listAttr.list.add(i3, item)
                      }
                      listAttr.refresh()
                      pp.addView(item.e3v as View, ci-1)
                    }
                  }else{
                    if(item.expanded)
                      collapseItem(item, i)

                    // Collapsing has already happened above, so the size checked here reflects
                    // collapsed rows.
                    if(i==listAttr.list.size-1){
                      App.toast(App.getString(R.string.已经是末位了))
                      pp.addView(item.e3v as View, ci)
                    }else{
                      // Since the item is collapsed, the next row is a view row. It is collapsed
                      // too, so after removeAt(i) the item can go directly after it at i + 1.
                      val n = listAttr.list[i+1] as AttrItem
                      if(n.expanded) {
                        collapseItem(n, i+1)
                      }
                      listAttr.list.removeAt(i)
                      listAttr.list.add(i+1,item)

                      pp.addView(item.e3v as View,ci+1)
                    }
                    listAttr.refresh()
                  }
                }

                2->{
                  copyattr.clear()
                  // Copy replaces the whole clipboard with the view's current attributes; attrs
                  // must be non-null.
                  copyattr.putAll(item.e3v!!.ev.attrs!!)
                }
                3->{
                  // Paste applies each pair with setProperty and also stores it in attrs so it is
                  // serialized. An exception on one key is ignored and the rest still apply.
                  // selectEv rebuilds the panel after each key.
                  copyattr.forEach {
                    try {
                      item.e3v?.setProperty(it.key,it.value)
                      item.e3v?.ev?.attrs?.put(it.key,it.value)
                      selectEv(item.e3v!!)
                    }catch (e:Exception){

                    }
                  }
                }
                // Delete runs only when the confirm dialog returns 0. It removes the view, then
                // its expanded rows, then its own row.
                4 -> DiaUtils.confirm(App.getString(R.string.删除确认)){ if(it==0) {
                  ((item.e3v as View).parent as ViewGroup).removeView(item.e3v as View)
                  if(item.expanded) {
                    collapseItem(item, i)
                  }
                  listAttr.list.removeAt(i)
                  listAttr.refresh()
                } }
              }
            }, *ls
          )
      }
      return false
    }

    /**
     * Inserts the prepared attribute rows directly after row i, in their stored order.
     */
    fun expandItem(item:AttrItem,i:Int){
      item.expanded = true
      var index = i+1
      item.children?.forEach {
        listAttr.list.add(index++,it)
      }
      listAttr.refresh()
    }

    /**
     * Removes rows after i until the next type-0 row or the end of the list. createItem rows use
     * types 1, 2, 3 and 5, so they are never taken for view rows.
     */
    fun collapseItem(item:AttrItem,i:Int){
      DimenUtils.hideInput(listAttr, true)
      item.expanded = false
      val index = i+1
      while (true){
        val next = listAttr.getAttr(index)
        if (next == null || next.type == 0) break
        listAttr.list.removeAt(index)
      }
      listAttr.refresh()
    }

    /**
     * Redraws row position first, then applies its value to the owning view.
     */
    fun refreshAttr(position: Int) {
      listAttr.re(position)
      reView(position)
    }

    /**
     * Must run on the main thread; from any other thread it reposts itself through App.runOnUi.
     */
    fun reView(i: Int) {
      if( DimenUtils.isMainThread()) {
        val item = listAttr.getAttr(i) ?: return
        val view = findEvAt(i) ?: return
        // Type 1 rows are stored as Int, and text that does not parse becomes 0: "12" stores 12,
        // while "abc" stores 0. Other types are stored as the raw string.
        if (item.type == 1) {
          var ii = 0
          try {
            ii = Integer.parseInt(item.value)
          } catch (e1: Exception) {
          }
          view.ev.attrs!![item.sign] = ii
        } else {
          view.ev.attrs!![item.sign] = item.value
        }

        view.setProperty(item.sign, view.ev.attrs!![item.sign]!!)
        curEditObj = view
        view.setVisibleState(true)
      }else{
        App.runOnUi {
          reView(i)
        }
      }
    }

    /**
     * Switches the panel to the view's parent and expands the view's row. The return inside the
     * inline forEach exits selectEv after the first match.
     */
    fun selectEv(obj: E3V) {
      val par = (obj as View).parent as ViewGroup
      setPath(par)
      var item: AttrItem?
      (0 until listAttr.list.size).forEach {
        item = listAttr.getAttr(it)
        if(item?.e3v==obj){
          expandItem(listAttr.getAttr(it)!!,it)
          return
        }
      }
    }

    var curVg :ViewGroup?=null
    var preHeight :Int=0

    /**
     * Builds the breadcrumb list: g, then each E3V ancestor inserted in front, then the
     * frame-level entry at index 0. Example: g inside E3V P inside the content frame gives [frame,
     * P, g]. The last entry gets imgId 1.
     */
    fun setPath(g: ViewGroup) {
      curVg = g
      listNav.clearItems()
      if (g is E3V) {
        var item = ListItem(g.typeName)
        item.obj = g
        listNav.addItem(item)

        var gv = g.parent
        while (gv is ViewGroup) {
          if (gv is E3V) {
            item = ListItem(gv.typeName)
            item.obj = gv
            listNav.insertItem(0, item)
          }
          gv = gv.parent
        }
      }
      listNav.insertItem(0, ListItem(App.getString(R.string.框架层)))
      (listNav.list[listNav.itemCount() - 1] as ListItem).imgId = 1
      listAttr.items.clear()
      listAttr.refresh()
      var vg1 = g
      // A scroll view lists the children of its first child, which must be a LinearLayout for this
      // cast to succeed.
      if (g is EvScrollView) {
        vg1 = g.getChildAt(0) as LinearLayout
      }
      val ite = vg1.iterator()
      while (ite.hasNext()){
        val child = ite.next()
        if (child is E3V) {
          val vvg = child
          // Each E3V child gets a collapsed view row. Its attribute rows are built now but are
          // inserted only when the row is expanded.
          val item = AttrItem()
          item.name = vvg.typeName
          item.type = 0
          item.e3v = vvg
          item.expanded = false
          val ls = ArrayList<AttrItem>()
          val i = vvg.ev.attrs
          // If attrs is null, children is an empty list and expanding the row adds nothing.
          if (i != null) {
            ls.add(createItem("标识", 2, i, "请避免发生同名标识"))
            ls.add(AttrItem(4))
            if(vvg is EvButton || vvg is EvTextView || vvg is EvEditView || vvg is EvEdit2View || vvg is EvSwitchView || vvg is EvCheckbox) {
              ls.add(createItem("文本", 2, i, ""))
              if(vvg is EvSwitchView || vvg is EvCheckbox){
                ls.add(createItem("选中", 5, i, ""))
              }else{
                if(vvg is EvEdit2View || vvg is EvEditView){
                  ls.add(createItem("提示", 2, i, ""))
                }
              }
              ls.add(createItem("字体大小", 1, i, ""))
              ls.add(createItem("字体颜色", 3, i, ""))
              ls.add(createItem("最大行数", 1, i, ""))
              ls.add(createItem("粗体", 5, i, ""))
              ls.add(createItem("斜体", 5, i, ""))
              ls.add(createItem("对齐", 3, i, ""))
            }else{
              if (vvg is EvLinearLayout || vvg is EvScrollView) {
                ls.add(AttrItem(6,App.getString(R.string.管理子视图)))
                ls.add(AttrItem(4))
                ls.add(createItem("对齐", 3, i, ""))
                ls.add(createItem("方向", 3, i, ""))
              }else if (vvg is EvImageView) {
                ls.add(createItem("样式", 3, i, ""))
                ls.add(createItem("图片", 3, i, ""))
                ls.add(createItem("染色", 3, i, ""))

              }
            }
            val p = vvg.parent
            // The weight row appears only when the view's parent is a LinearLayout.
            if (p is LinearLayout) {
              ls.add(AttrItem(4))
              ls.add(createItem("权重", 1, i, ""))
            }
            ls.add(AttrItem(4))
            ls.add(createItem("宽度", 1, i, ""))
            ls.add(createItem("高度", 1, i, ""))
            ls.add(createItem("外距", 2, i, "不一致则 左,上,右,下"))
            ls.add(createItem("内距", 2, i, "具体请看帮助"))
            ls.add(AttrItem(4))
            ls.add(createItem("可视", 3, i, ""))
            ls.add(createItem("背景", 3, i, ""))
            ls.add(createItem("透明度", 1, i, "0-100"))
            ls.add(AttrItem(4))
            ls.add(createItem("x", 1, i, ""))
            ls.add(createItem("y", 1, i, ""))
            ls.add(createItem("面板对齐", 3, i, ""))
            ls.add(createItem("最小高度", 1, i, ""))
            ls.add(createItem("最大高度", 1, i, ""))
            ls.add(createItem("最小宽度", 1, i, ""))
            ls.add(createItem("最大宽度", 1, i, ""))
          }
          item.children = ls
          listAttr.add(item)
        } else {
          App.toast("出错了？？" + child.javaClass)
        }
      }
    }

    /**
     * Reads the current value from the attrs map, using an empty string when the key is missing.
     * Example: Int 100 becomes "100".
     */
    fun createItem(k: String, j: Int, i: HashMap<String, Any>,s:String?): AttrItem {
      var v = i[k]
      if(v==null) v=""
      return AttrItem(k, j, v.toString(),s)

    }

    // path is a dash-separated list of child indexes below the content frame
    fun setPath(path: String) {
      if(path.isEmpty()) return
      var view: View

      view = contentFrame

      // The leading 0 first descends into the content frame's first child. Example: "2-1" goes to
      // frame child 0, then its child 2, then that child's child 1. An index that is out of range
      // stops the descent at the last view reached.
      val ls =( "0-$path").split("-")
      for (s in ls) {
        if(s.isEmpty()) continue
        val p = s.toInt()

        if (view !is ViewGroup) return
        if (view.childCount > p) {
          view = view.getChildAt(p)
        } else break
      }
      // The view is selected only when the walk ends on an E3V.
      if(view is E3V) {
        selectEv(view)
        drawer.q(Gravity.RIGHT)
      }
    }
  }

  /**
   * Code views are set read-only. Edit views lose their cursor and both kinds of focus, so they do
   * not take input while the layout is being edited.
   */
  fun setRead(e3v:E3V){
    if(e3v is EvCodeEditView) {
      e3v.setReadOnly(true)
    }else if(e3v is EvEditView || e3v is EvEdit2View){
      var v:EditText? = null
      if(e3v is EvEditView){
        v = e3v
      }else if(e3v is EvEdit2View){
        v = e3v.mText
      }
      if(v!=null){
        v.setCursorVisible(false)
        v.isFocusable = false
        v.isFocusableInTouchMode = false
      }
    }
  }


  companion object{

    /**
     * Shows the serialized layout. Choice 0 copies it, and choice 1 opens it in a code editor and
     * re-renders the edited text with the stored e3Data.
     */
    fun showDataMenu(vi:EvLayoutEditView,v:View){
      val s = vi.layoutData

      DiaUtils.showConfirm(s, App.getString(R.string.复制), App.getString(R.string.编辑)) { id: Int ->
        when (id) {
          0 ->DimenUtils.copyText(s)
          1 ->Widget.editCode("JS", s) { s1: String -> vi.renderLayout(s1,vi.e3Data!!) }
        }
      }
    }
  }




  var showMask:Boolean=false

  /**
   * With showMask on, assigning the same view does nothing. Otherwise the previous view's
   * background is restored from its attrs (an empty value if it has none), and the new view gets a
   * highlight color and is selected in the panel. The highlight is not written into attrs, so
   * layoutData never contains it. With showMask off, the value is only stored.
   */
  var curEditObj:E3V?=null
    set(f1){
      if (showMask){
        if(f1==field) return

        field?.let {
          val vx = it.ev.attrs?.get("背景")
          it.setProperty("背景",vx?:"")
        }

        field = f1
        if (f1 != null && showMask) {
          f1.setProperty("背景","#FF3D6AB7")
        }
        field?.let {
          attrListView.selectEv(it)
        }
      }else{
        field = f1
      }
    }
}
