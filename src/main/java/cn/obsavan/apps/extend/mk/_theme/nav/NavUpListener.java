/*
 * Callback that receives a Page together with two int values.
 */
package cn.obsavan.apps.extend.mk._theme.nav;

import cn.obsavan.theme.app.Page;

import org.jetbrains.annotations.NotNull;

public interface NavUpListener {
    void up(@NotNull Page page, int first, int second);
}
