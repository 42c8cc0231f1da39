package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in for the CodeEditor library's CssLanguage. */
public class CssLanguage extends Language {
    public CssLanguage() {
        super("css");
    }
}
