package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in for the CodeEditor library's HtmlLanguage. */
public class HtmlLanguage extends Language {
    public HtmlLanguage() {
        super("html");
    }
}
