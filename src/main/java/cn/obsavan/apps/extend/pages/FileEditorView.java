/*
 * Shows one file's text in an editable CodeEditor, the only child of this FrameLayout, and writes
 * the editor text back to the file on reset. The constructor reads the file once, from fileData's
 * full path. Because getDefaultPath reads fileData on every call, setFileData changes where reset
 * writes but does not reload the editor. The remaining KR methods forward to KR.DefaultImpls with
 * this view as the receiver.
 */
package cn.obsavan.apps.extend.pages;
import cn.obsavan.apps.extend.kr.KR;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import com.github.ahmadaghazadeh.editor.widget.CodeEditor;
import cn.obsavan.utils.UrlUtils;

import com.blankj.utilcode.util.FileIOUtils;

import java.util.LinkedHashMap;

import com.github.ahmadaghazadeh.editor.processor.language.CssLanguage;
import com.github.ahmadaghazadeh.editor.processor.language.EditorLanguage;
import com.github.ahmadaghazadeh.editor.processor.language.HtmlLanguage;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ViewConstructor"})
public final class FileEditorView extends FrameLayout implements KR {
  @NotNull
  public KR.FileData fileData;
  @NotNull
  public CodeEditor editor;

  @Override
  @NotNull
  public String getDefaultPath() {
    return getFileData().getFullPath();
  }

  public FileEditorView(@NotNull Context context, @NotNull KR.FileData file) {
    super(context);
    new LinkedHashMap<>();
    this.fileData = file;
    // The extension of the full path alone picks the highlighter, so a path with no extension gets
    // the script language.
    String ext = UrlUtils.getExtension(getDefaultPath());
    CodeEditor codeEditor = new CodeEditor(context, null);
    this.editor = codeEditor;
    // Pick the highlighter from the file extension; anything unknown is treated as script
    codeEditor.setLanguage("js".equalsIgnoreCase(ext) ? new EditorLanguage() : ("html".equalsIgnoreCase(ext) || "htm".equalsIgnoreCase(ext)) ? new HtmlLanguage() : "css".equalsIgnoreCase(ext) ? new CssLanguage() : new EditorLanguage());
    codeEditor.setReadOnly(false);
    codeEditor.setShowExtendedKeyboard(Boolean.TRUE);
    // The text is loaded only here; edits stay in the editor until reset saves them.
    codeEditor.setText(FileIOUtils.readFile2String(getDefaultPath()), 1);
    addView(codeEditor);
  }

  @Override
  @NotNull
  public String toAbsolutePath(@NotNull String path) {
    // The view passes itself so the shared implementation can resolve paths against its file data.
    return KR.DefaultImpls.toAbsolutePath(this, path);
  }

  // KR's other members with bodies, as Kotlin's implementers get them.
  @Override
  @NotNull
  public String toRelativePath(@NotNull String filePath) {
    return KR.DefaultImpls.toRelativePath(this, filePath);
  }

  @Override
  public void pickFile(float x, float y, @NotNull String ext, boolean relativePath, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
    KR.DefaultImpls.pickFile(this, x, y, ext, relativePath, callback);
  }

  @Override
  public void pickAnyFile(float x, float y, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
    KR.DefaultImpls.pickAnyFile(this, x, y, callback);
  }

  @Override
  public void chooseSource(float x, float y, boolean withNetwork, @NotNull String defaultValue, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
    KR.DefaultImpls.chooseSource(this, x, y, withNetwork, defaultValue, callback);
  }

  @Override
  public void reset() {
    // The whole file is overwritten with the editor text, and a null text is written as an empty
    // string, which leaves an empty file.
    String defaultPath = getDefaultPath();
    String text = this.editor.getText();
    FileIOUtils.writeFileFromString(defaultPath, text == null ? "" : text);
  }

  // This overload ignores extensions and opens the any-file picker, unlike the five-argument
  // pickFile, which passes ext and relativePath on.
  @Override
  public void pickFile(float x, float y, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onPicked) {
    KR.DefaultImpls.pickAnyFile(this, x, y, onPicked);
  }

  @Override
  @NotNull
  public KR.FileData getFileData() {
    return this.fileData;
  }

  // Returns the editor, not this frame.
  @NotNull
  public final CodeEditor getRoot() {
    return this.editor;
  }

  public void setFileData(@NotNull KR.FileData fileData) {
    this.fileData = fileData;
  }

  // Only the reference changes: the editor added in the constructor remains the displayed child,
  // while getRoot and reset use the new one from then on.
  public final void setRoot(@NotNull CodeEditor codeEditor) {
    this.editor = codeEditor;
  }
}
