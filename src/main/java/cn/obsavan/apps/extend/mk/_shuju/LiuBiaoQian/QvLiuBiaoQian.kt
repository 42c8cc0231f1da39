package cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian

/**
 * The 流标签 (tag flow) module's class, whose @MethodTag/@ClickAction members KrCardEditor lists for
 * scripts. This version's module runtime has no tag-flow view (QvUtils.createView builds none; the
 * views in the tree belong to other versions, on runtimes that exist nowhere), so it offers no script
 * members and the editor lists none.
 */
class QvLiuBiaoQian
