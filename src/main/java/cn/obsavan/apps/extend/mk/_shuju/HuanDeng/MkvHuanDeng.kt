package cn.obsavan.apps.extend.mk._shuju.HuanDeng

/**
 * The 幻灯片 (slideshow) module's class, whose @MethodTag/@ClickAction members HuanDengAttrView lists
 * for scripts. This version's module runtime has no slideshow view (QvUtils.createView builds none;
 * the views in the tree belong to other versions, on runtimes that exist nowhere), so it offers no
 * script members and the editor lists none.
 */
class MkvHuanDeng
