package cn.obsavan.apps.utils;

import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;

public final class CharsetUtils {
    /**
     * The result is always encoded from text with charset. bytes is only handed to Intrinsics.checkNotNullExpressionValue with
     * bytesMessage.
     */
    public static byte[] toBytes(byte[] bytes, String bytesMessage, String text, Charset charset, String resultMessage) {
        Intrinsics.checkNotNullExpressionValue(bytes,bytesMessage);
        byte[] result = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(result,resultMessage);
        return result;
    }
}
