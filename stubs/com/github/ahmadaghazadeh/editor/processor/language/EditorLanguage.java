package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in for the CodeEditor library's EditorLanguage. */
public class EditorLanguage extends Language {
    public EditorLanguage() {
        super("text");
    }
}
