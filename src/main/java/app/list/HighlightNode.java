/*
 * Mutable tree node for one highlighted row: text holds the row's colored text, closingTag an HTML
 * element's colored end tag kept apart from its children, key and value the JSON key and primitive
 * value, and parent and children link the tree, with each left null when unset.
 */
package app.list;

import android.text.SpannableString;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class HighlightNode {
    @Nullable
    public List<HighlightNode> children;
    @Nullable
    public String key;
    @Nullable
    public Object value;
    @Nullable
    public SpannableString text;
    @Nullable
    public HighlightNode parent;
    @Nullable
    public SpannableString closingTag;
}
