/*
 * File-backed text cache split by a sort name. Each key is hashed with DimenUtils.getMD5 into the
 * file <cachePath><sort>/<hash>.tmp holding UTF-8 text, and a LitePal CacheSql row keyed by (sign,
 * sort) records the write time and lifetime. writeCache writes the file before saving the row, and
 * readCache consults the row first, so a file without a row is never returned.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.sql.CacheSql;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.DimenUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public final class CacheStore {
    @NotNull
    public final String sort;
    @NotNull
    public final String cacheDir;

    public CacheStore(@NotNull String sort) {
        this.sort = sort;
        AppData appData = AppData.INSTANCE;
        String newPath = (AppData.cachePath+sort+"/");
        File file=new File(newPath);
        // The mkdirs result is not checked here; writeCache tries again to create the parent
        // directory before each write.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            file.isDirectory();
        }
        this.cacheDir = newPath;
    }

    @Nullable
    public final String readCache(@NotNull String str) {
        boolean result = false;
        String url = DimenUtils.getMD5(str);
        Intrinsics.checkNotNullExpressionValue(url,"getMD5(str)");
        CacheSql cache = LitePal.where("sign=? and sort=?",url,this.sort).findFirst(CacheSql.class);
        if (cache == null) {
            return null;
        }
        // stime is a lifetime in seconds measured from time in milliseconds, and -1 means no
        // expiry. Example: time 1,000,000 with stime 60 expires once the clock passes 1,060,000;
        // only the row is deleted, and the .tmp file stays until the same key is written again.
        if (cache.stime != -1) {
            if (cache.time + cache.stime * 1000 < System.currentTimeMillis()) {
                cache.delete();
                return null;
            }
        }
        String path = this.cacheDir + url + ".tmp";
        String content = null;
        try {
            result = new File(path).exists();
        } catch (Exception e) {
        }
        if (!result) {
            return null;
        }
        Intrinsics.checkNotNullParameter(path,"path");
        try {
            result = new File(path).exists();
        } catch (Exception e) {
            result = false;
        }
        if (result) {
            try {
                FileInputStream inputStream = new FileInputStream(new File(path));
                byte[] bao = new byte[inputStream.available()];
                inputStream.read(bao);
                inputStream.close();
                content = new String(bao, kotlin.text.Charsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays null if reading throws, so an unreadable file looks like a miss.
        return content;
    }

    public final boolean writeCache(@Nullable String str, int stime, @Nullable String content) {
        boolean result = false;
        try {
            if (!StringUtilsKt.isEmpty(str)) {
                String url = DimenUtils.getMD5(str);
                Intrinsics.checkNotNullExpressionValue(url,"getMD5(url)");
                String path = this.cacheDir + url + ".tmp";
                File file = new File(path);
                boolean writeTrue = false;
                // A null content is stored as an empty file, so a later read returns "" rather
                // than null.
                if(content == null) {
                    content = "";
                }
                try {
                    String pfile = file.getParent();
                    File mfile = new File(pfile);
                    if(!mfile.exists()) {
                        mfile.mkdirs();
                    } else {
                        mfile.isDirectory();
                    }
                    boolean cretrut = file.exists()?true:file.createNewFile();
                    if(cretrut) {
                        // FileOutputStream truncates an existing file, so rewriting a key replaces
                        // its old content.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            byte[] bao = content.getBytes(kotlin.text.Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bao,"this as java.lang.String).getBytes(charset)");
                            fos.write(bao);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        writeTrue = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(writeTrue) {
                    CacheSql c = LitePal.where("sign=? and sort=?",url,this.sort).findFirst(
                            CacheSql.class);
                    // Reusing the existing row keeps one row per (sign, sort), and resetting time
                    // restarts the entry's lifetime on every write.
                    if(c == null) {
                        c = new CacheSql();
                    }
                    c.sign = url;
                    c.sort = this.sort;
                    c.time = System.currentTimeMillis();
                    c.stime = stime;
                    c.save();
                    result = true;
                }
            } else {
                // An empty key is refused before any hashing or disk access.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean writeCacheNoExpiry(@Nullable String str, @Nullable String txt) {
        // -1 is the value readCache treats as never expiring.
        return writeCache(str,-1,txt);
    }
}
