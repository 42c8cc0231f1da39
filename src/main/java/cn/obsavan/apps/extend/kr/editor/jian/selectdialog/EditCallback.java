package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import app.script.ast.ScriptNode;
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 修改完成的回调
 */

public interface EditCallback {

    /**
     * 修改完成时调用
     */
    public void complete();

    /**
     * @return 返回上下文
     */
    @NotNull
    public JianEditViewContext getContext();

    /**
     * 替换 item
     * [oldItem] 要替换的item，
     * [newItem] 替换值
     */
    public void replaceItem(@NotNull ScriptNode oldItem, @Nullable ScriptNode newItem);

}
