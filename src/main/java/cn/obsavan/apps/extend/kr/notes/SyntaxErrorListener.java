/*
 * Collects parser syntax errors into a TextView and flags the entry list as having an error. It
 * does not call the superclass, so nothing is printed to the console.
 */
package cn.obsavan.apps.extend.kr.notes;

import android.annotation.SuppressLint;
import android.widget.TextView;

import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyntaxErrorListener extends ConsoleErrorListener {
    @NotNull
    public final TextView output;
    @NotNull
    public final KrE3VList list;
    public SyntaxErrorListener(@NotNull TextView output,@NotNull KrE3VList list) {
        super();
        this.output = output;
        this.list = list;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void syntaxError(@Nullable Recognizer<?, ?> recognizer, @Nullable Object offendingSymbol, int line, int charPositionInLine, @NotNull String msg, @Nullable RecognitionException e) {
        // The fixed header is written only when the output is empty, so it appears once, before
        // the first error.
        if (this.output.getText().toString().length() == 0 ) {
            this.output.setText( "语法错误，请点击上方代码位置切换到错误位置");
        }

        this.output.setText(this.output.getText() + "\n\n" + line + ':' + charPositionInLine + ' ' + msg);
        this.list.setError(true);
    }
}
