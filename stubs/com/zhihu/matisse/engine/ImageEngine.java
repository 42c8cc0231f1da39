package com.zhihu.matisse.engine;

/** Stand-in for Matisse's ImageEngine: what loads the thumbnails (unused by this picker). */
public interface ImageEngine {
}
