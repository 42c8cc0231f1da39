/*
 * A clickable text span that draws as opaque, underlined, colored text. When tapped, it reads one
 * of two text assets, chosen by the wrapped URLSpan's URL, and passes the text to
 * DiaUtils.showPlainText.
 */
package cn.obsavan.ativitity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.AssetUtils;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;


import org.jetbrains.annotations.NotNull;

public final class PolicyLinkSpan extends ClickableSpan {
    public final URLSpan span;
    public final MainActivity activity;

    public PolicyLinkSpan(URLSpan uRLSpan, MainActivity mainActivity) {
        this.span = uRLSpan;
        this.activity = mainActivity;
    }

    @Override
    public void updateDrawState(@NotNull TextPaint textPaint) {
        textPaint.setColor(Color.argb(255, 54, 92, 124));
        textPaint.setUnderlineText(true);
    }

    @Override
    public void onClick(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Objects.equals lets a null URL fall through to the second asset rather than throw.
        if (Objects.equals(this.span.getURL(), "fuwu")) {
            DiaUtils diaUtils = DiaUtils.INSTANCE;
            String readText = AssetUtils.readText(this.activity, "text/fuwu");
            // Newlines become <br/> only for this asset; in both branches a missing asset shows as
            // an empty string.
            diaUtils.showPlainText(readText != null ? readText.replace("\n", "<br/>") : "");
            return;
        }
        DiaUtils diaUtils = DiaUtils.INSTANCE;
        String readText = AssetUtils.readText(this.activity, "text/yinsi");
        diaUtils.showPlainText(readText != null ? readText : "");
    }
}
