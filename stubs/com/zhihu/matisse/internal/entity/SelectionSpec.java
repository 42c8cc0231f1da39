/*
 * Options are plain public fields with no reset, unlike the library's spec; only mimeTypes is read
 * here, by mimeTypeFilter.
 */
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/** Stand-in for Matisse's SelectionSpec: the one set of picker options. */
public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public Set<MimeType> mimeTypes;
    public boolean mediaTypeExclusive;
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable = 1;
    public int spanCount = 3;
    public int gridExpectedSize;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean hasInited;
    public int originalMaxSize = Integer.MAX_VALUE;
    public boolean showPreview = true;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    /** "image/jpeg,image/png,..." of mimeTypes, or "image/*" when none is set. */
    public String mimeTypeFilter() {
        if (mimeTypes == null || mimeTypes.isEmpty()) return "image/*";
        StringBuilder sb = new StringBuilder();
        for (MimeType t : mimeTypes) sb.append(sb.length() == 0 ? "" : ",").append(t);
        return sb.toString();
    }
}
