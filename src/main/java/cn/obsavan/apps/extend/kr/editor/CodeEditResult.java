/*
 * Holds an editor's result: an integer index and the code text, which default to zero and an empty
 * string until a constructor or setCode sets them.
 */
package cn.obsavan.apps.extend.kr.editor;

import org.jetbrains.annotations.NotNull;

public final class CodeEditResult {
    public int index=0;
    @NotNull
    public String code="";

    public CodeEditResult(){
    }
    public CodeEditResult(int index, @NotNull String value){
        this.index = index;
        this.code = value;
    }

    public final void setCode(@NotNull String code) {
        this.code = code;
    }
}
