/*
 * Describes a host that opens code editors, object pickers and text inputs, with default methods
 * that delegate to static helpers in EditHostHelpers. A string value enters through showEditorFor,
 * is sorted into quoted text, a js block or plain code, and reaches showEditor, which by default
 * passes it to the card page's item menu. Implementers supply the card page, edit context and
 * result holder, plus the text and point inputs. The default choice path ends in showTextInput
 * with an empty prefill.
 */
package cn.obsavan.apps.extend.mk;

import android.app.Activity;

import cn.obsavan.apps.extend.mk.ClassAttr;

import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.apps.extend.kr.editor.CodeEditResult;
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext;
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MKEditHost {

    public final class EditHostHelpers {
        /** Opens the editor with a mode picked from the value: quoted text, a &lt;js&gt; block or plain code. */
        public static void openEditorWithDef(@NotNull MKEditHost host, @NotNull String def, @Nullable ClassAttr classAttr, @NotNull Function1<? super CodeEditResult, Unit> callback) {
            CodeEditResult codeEditResult = new CodeEditResult();
            // The length check keeps a lone "'" from matching both ends; the substring would then
            // throw. For example, "  'abc'  " trims to "'abc'", which gives mode 5 and code "abc".
            if (StringsKt.trim((CharSequence) def).toString().length() > 1 && StringsKt.startsWith(StringsKt.trim((CharSequence) def).toString(), "'", false) && StringsKt.endsWith(StringsKt.trim((CharSequence) def).toString(), "'", false)) {
                codeEditResult.index = 5;
                def = StringsKt.trim((CharSequence) def).toString();
                def = def.substring(1, def.length() - 1);
            } else if (StringsKt.startsWith(StringsKt.trim((CharSequence) def).toString(), "<js>", true) && StringsKt.endsWith(StringsKt.trim((CharSequence) def).toString(), "</js>", true)) {
                codeEditResult.index = 6;
                def = StringsKt.trim((CharSequence) def).toString();
                def = def.substring(4, def.length() - 5);
            } else {
                // Plain code is kept as given, with no trimming.
                codeEditResult.index = 0;
            }
            codeEditResult.setCode(def);
            host.showEditor(codeEditResult, classAttr, callback);
        }

        public static void showEditorWithDefaults(MKEditHost host, CodeEditResult codeEditResult, ClassAttr classAttr, Function1 oneArgFunction, int mask, Object obj) {
            // The editor gets a null result holder when bit 2 of mask is set. The obj argument is
            // not read.
            host.showEditor(codeEditResult, (mask & 2) != 0 ? null : classAttr, oneArgFunction);
        }

        @NotNull
        public static JianObjectSelectDialog buildSelectDialog(@NotNull MKEditHost host) {
            // The dialog is shown over the top activity, sized to the full screen width, and uses
            // the host's edit context.
            Activity activity = ActivityUtils.getTopActivity();
            int d = ScreenUtils.getScreenWidth();
            JianEditViewContext context = host.getEditContext();
            return new JianObjectSelectDialog(activity, d, context);
        }

        public static void showDefaultInput(@NotNull MKEditHost host, float x, float y, @NotNull Function1<? super String, Unit> callback) {
            // The input opens with an empty prefill.
            host.showTextInput(x, y, "", callback);
        }

        public static void forwardEditor(@NotNull MKEditHost host, @NotNull CodeEditResult def, @Nullable ClassAttr result, @NotNull Function1<? super CodeEditResult, Unit> callback) {
            TabPage cardHost = host.getCardHost();
            // With no card page, nothing opens and the callback is never called.
            if (cardHost != null) {
                cardHost.showItemMenu(def, result, callback);
            }
        }
    }

    @NotNull
    default JianObjectSelectDialog createSelectDialog() {
        return EditHostHelpers.buildSelectDialog(this);
    }

    @Nullable
    TabPage getCardHost();

    @NotNull
    JianEditViewContext getEditContext();

    @Nullable
    ClassAttr getResultHolder();

    default void showChoice(float x, float y, @NotNull Function1<? super String, Unit> result) {
        EditHostHelpers.showDefaultInput(this, x, y, result);
    }

    default void showEditor(@NotNull CodeEditResult code, @Nullable ClassAttr result, @NotNull Function1<? super CodeEditResult, Unit> callback) {
        EditHostHelpers.forwardEditor(this, code, result, callback);
    }

    /**
     * Routes a raw string through the mode detection in openEditorWithDef before it reaches
     * showEditor.
     */
    default void showEditorFor(@NotNull String code, @Nullable ClassAttr result, @NotNull Function1<? super CodeEditResult, Unit> callback) {
        EditHostHelpers.openEditorWithDef(this, code, result, callback);
    }

    void showPointInput(float x, float y, @NotNull Function1<? super String, Unit> result);

    void showTextInput(float x, float y, @NotNull String pre, @NotNull Function1<? super String, Unit> result);

    void showTextInputAt(float x, float y, @NotNull String pre, @NotNull Function1<? super String, Unit> result);
}
