/*
 * Holds the web-script settings from the "webscript" preferences file, both defaulting to true
 * when unset; setEnabled persists the flag, updates the field and forwards it to PluginUtils.
 */
package cn.obsavan.apps.conf;

import cn.obsavan.apps.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

public final class WebScriptConfig {

    public boolean enabled = preferences().getBoolean("启用", true);

    public boolean checkUpdate = preferences().getBoolean("检测更新", true);

    public WebScriptConfig() {
        preferences().getBoolean("install", true);
    }

    @NotNull
    public final PrefsStore preferences() {
        return new PrefsStore("webscript");
    }

    public final void setEnabled(boolean enable) {
        preferences().putBoolean("启用", enable);
        this.enabled = enable;
        PluginUtils.INSTANCE.setEnabled(enable);
    }
}
