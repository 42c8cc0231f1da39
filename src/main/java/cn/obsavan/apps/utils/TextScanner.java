/*
 * Matches text in source against lines of the asset text/m3tz, which the constructor reads once.
 * Callers set startIndex and endIndex, where endIndex is a length, then call findNextItem. On
 * true, currentItem holds the matched key and value, and endIndex holds that value's length. The
 * search is greedy: each match recurses to look for a longer one on later lines.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.App;
import cn.nr19.jian.utils.OItem;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.AssetUtils;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextScanner {

    @NotNull
    public final String source;
    @NotNull
    public final String content;
    public int startIndex;
    public int endIndex;
    public int matchIndex;
    @Nullable
    public OItem currentItem;

    @NotNull
    public StringBuilder output = new StringBuilder();

    public TextScanner(@NotNull String source) {
        this.source = source;
        String src = AssetUtils.readAssetText(App.companion.getAppContext(),"text/m3tz");
        // A missing asset throws here rather than leaving content null.
        Intrinsics.checkNotNull(src);
        this.content = src;
    }

    // Looks for lines of the form "key value" whose value equals a slice of the source
    // starting at startIndex; the slice is widened until it is as long as the value.
    public final boolean findNextItem() {
        boolean result = false;
        String value = this.source.substring(this.startIndex,this.startIndex + this.endIndex);
        Intrinsics.checkNotNullExpressionValue(value,"this as java.lang.String\u2026ing(startIndex, endIndex)");
        // indexOf treats a negative fromIndex as 0. Every call ends with matchIndex at -1, because
        // the innermost recursive call stops only when its search fails, so the next call restarts
        // at the beginning of content.
        this.matchIndex = this.content.indexOf(' ' + value, this.matchIndex);
        searchForMatch:
        while (this.matchIndex != -1) {
            boolean found = false;
            if (this.matchIndex != -1) {
                int lineStart = this.content.lastIndexOf("\n", this.matchIndex);
                int lineEnd = this.content.indexOf("\n", this.matchIndex);
                // Lines without a newline both before and after, such as the first line, are never
                // matched.
                if (lineStart != -1 && lineEnd != -1) {
                    // The character just before the newline is excluded: for "\nk1 ab\r\n" the
                    // line is "k1 ab".
                    String line = this.content.substring(lineStart + 1,lineEnd - 1);
                    Intrinsics.checkNotNullExpressionValue(line,"this as java.lang.String\u2026ing(startIndex, endIndex)");
                    String nameKey = StringUtilsKt.substringBefore(line," ");
                    if (nameKey != null) {
                        String nameValue = StringUtilsKt.substringAfter(line," ");
                        String nameV = nameValue==null?"":nameValue;
                        String partializedSource = this.source.substring(this.startIndex,this.startIndex + this.endIndex);
                        Intrinsics.checkNotNullExpressionValue(partializedSource,"this as java.lang.String\u2026ing(startIndex, endIndex)");
                        int stepCount = 0;
                        // Example: source "abc" with startIndex 0, endIndex 1 and value "ab": the
                        // slice "a" differs, stepCount 1 widens it to "ab", which matches, so
                        // currentItem becomes (k1, ab) and endIndex 2.
                        while (nameV.length() >= partializedSource.length()) {
                            if (Objects.equals(nameV, partializedSource)) {
                                this.currentItem = new OItem();
                                OItem oitem = this.currentItem;
                                oitem.setA(nameKey);
                                oitem.setV(nameV);
                                endIndex = this.currentItem.getV().length();
                                matchIndex = lineEnd;
                                // The recursive result is ignored; currentItem is overwritten only
                                // by an equal-or-longer match further down, so the last one found
                                // wins.
                                findNextItem();
                                found = true;
                                break;
                            }
                            stepCount++;
                            int nextTextLength = startIndex + endIndex + stepCount;
                            if (nextTextLength > source.length()) {
                                break;
                            }
                            partializedSource = source.substring(startIndex,nextTextLength);
                            Intrinsics.checkNotNullExpressionValue(partializedSource,"this as java.lang.String\u2026ing(startIndex, endIndex)");
                        }
                    }
                }
            }
            if (found) {
                result = true;
                break searchForMatch;
            } else {
                matchIndex = this.content.indexOf(' ' + value, matchIndex + 1);
            }
        }
        // currentItem is not cleared on failure, so after false it still holds any earlier match.
        return result;
    }
}
