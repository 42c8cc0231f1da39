/*
 * Holds display state for one highlighted entry: its styled text, a root HighlightNode that starts
 * out empty, four boolean flags, and a mode string that starts as "1".
 */
package app.list;

import android.text.SpannableString;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HighlightState {
    @Nullable
    public SpannableString styledText;

    @NotNull
    public HighlightNode rootNode = new HighlightNode();
    public boolean folded;
    public boolean highlighted;
    public boolean expanded;
    public boolean selected;

    @NotNull
    public String mode = "1";

    public final void setMode(@NotNull String mode) {
        // Throws on null, so mode stays non-null as annotated; setRootNode below does the same for
        // rootNode.
        Intrinsics.checkNotNullParameter(mode, "<set-?>");
        this.mode = mode;
    }

    public final void setRootNode(@NotNull HighlightNode rootNode) {
        Intrinsics.checkNotNullParameter(rootNode, "<set-?>");
        this.rootNode = rootNode;
    }
}
