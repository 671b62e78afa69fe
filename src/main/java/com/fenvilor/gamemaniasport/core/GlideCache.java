/*
 * Glide module that puts Glide's disk cache in an images folder under the app's main directory
 * with a size cap, plus static helpers that empty the disk and memory caches.
 */
package com.fenvilor.gamemaniasport.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.utils.FileFormatUtils;

public class GlideCache extends AppGlideModule  {
    /**
     * 将磁盘缓存放到应用主目录下的 images 目录
     */

        @Override
        public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 定义缓存大小
        final String cachePath = FileFormatUtils.getMainDirectory().getPath() + "/" + "images";
        // 104857600 bytes is 100 × 1024 × 1024, that is 100 MiB.
        int cacheSize = 104857600; //100M 缓存大小
        builder.setDiskCache(new DiskLruCacheFactory(cachePath, cacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    /**
     * 清理图片缓存
     */
    public static void clearDishCache(final @NonNull Context context){
        // Glide rejects clearDiskCache on the main thread, so it runs on a new thread, and this
        // method returns before the clearing is done.
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }

    /**
     * 清理内存
     */
    public static void clearMemory(final @NonNull Context context){
        Glide.get(context).clearMemory();
    }
}
