/*
 * Text passes straight to one EditText that fills the frame; unlike the library, setLanguage only
 * stores the language and setShowExtendedKeyboard does nothing.
 */
package com.github.ahmadaghazadeh.editor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.github.ahmadaghazadeh.editor.processor.language.Language;

/**
 * Stand-in for the ahmadaghazadeh CodeEditor: a monospaced multi-line edit box (no highlighting,
 * no extended keyboard).
 */
public class CodeEditor extends FrameLayout {
    private final EditText editor;
    private Language language;

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editor = new EditText(context);
        editor.setTypeface(Typeface.MONOSPACE);
        editor.setGravity(Gravity.TOP | Gravity.START);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editor.setHorizontallyScrolling(false);
        addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Language getLanguage() {
        return language;
    }

    public void setShowExtendedKeyboard(boolean show) {
    }

    public void setReadOnly(boolean readOnly) {
        editor.setFocusable(!readOnly);
        editor.setFocusableInTouchMode(!readOnly);
    }

    /** Replaces the text; flag is not used here. */
    public void setText(String text, int flag) {
        editor.setText(text);
    }

    public void setText(String text) {
        setText(text, 1);
    }

    public String getText() {
        return editor.getText().toString();
    }
}
