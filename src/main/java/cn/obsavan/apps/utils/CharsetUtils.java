package cn.obsavan.apps.utils;

import com.bumptech.glide.load.engine.n_2;

import java.nio.charset.Charset;

public final class CharsetUtils {
    /**
     * The result is always encoded from text with charset. bytes is only handed to n_2.h with
     * bytesMessage.
     */
    public static byte[] toBytes(byte[] bytes, String bytesMessage, String text, Charset charset, String resultMessage) {
        n_2.h(bytes,bytesMessage);
        byte[] result = text.getBytes(charset);
        n_2.h(result,resultMessage);
        return result;
    }
}
