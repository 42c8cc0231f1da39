package com.github.ahmadaghazadeh.editor.processor.language;

/** Stand-in for the CodeEditor library's Language: names the kind of code the editor holds. */
public class Language {
    private final String name;

    public Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
