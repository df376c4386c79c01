/*
 * Stores cached images as files named after their URI inside one directory, with a size limit that
 * defaults to 50 MB. Every lookup, save or delete resolves the file through getFile, which also
 * refreshes the file's modification time, so modification order tracks recent use.
 * clearExpiredFile uses that order to drop the least recently touched half once the directory
 * passes 80% of the limit.
 */
package com.nordemex.core.cache;

import com.nordemex.core.utils.ZFFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

/**
 * 图片硬盘缓存
 */
public class ZFDiskCache {
    private static final String TEMP_IMAGE_POSTFIX = ".tmp";
    protected File CacheDir;

    private int MAX_SIZE;

    public ZFDiskCache(File cacheDir) {
        this(cacheDir, 50 * 1024 * 1024);
    }

    public ZFDiskCache(File cacheDir, int max_size) {
        this.CacheDir = cacheDir;
        this.MAX_SIZE = max_size;
    }

    public File getCacheDirectory() {
        return CacheDir;
    }

    public File get(String imageUri) {
        return getFile(imageUri);
    }

    /**
     * Writes to a '.tmp' sibling first and renames it only on success, so a failed or partial
     * write never appears under the real name; on failure the temporary file is deleted.
     */
    public boolean save(String imageUri, InputStream imageStream) {
        File imageFile = getFile(imageUri + TEMP_IMAGE_POSTFIX);
        boolean isSuccess = ZFFileUtils.saveFile(imageFile, imageStream);

        if (!isSuccess)
            imageFile.delete();
        else
            imageFile.renameTo(getFile(imageUri));

        return isSuccess;
    }

    public boolean delete(String imageUri) {
        File file = getFile(imageUri);
        return file.delete();
    }

    public void clear() {
        File[] files = CacheDir.listFiles();

        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    protected File getFile(String imageUri) {
        File file = new File(CacheDir, imageUri);

        if (file.exists())
            file.setLastModified(System.currentTimeMillis());

        return file;
    }

    //用于清理过期的缓存文件
    protected void clearExpiredFile() {
        long size = ZFFileUtils.getDirSize(this.CacheDir);
        List<File> files = ZFFileUtils.getDirFiles(this.CacheDir);

        if (files.size() == 0 || this.MAX_SIZE == 0)
            return;

        List<File> fs = Linq4j.asEnumerable(files)
                .orderBy(new Function1<File, Comparable>() {
                    @Override
                    public Comparable apply(File file) {
                        return file.lastModified();
                    }
                }).toList();

        // The default limit is 52,428,800 bytes, so pruning starts above 41,943,040; with 7 files
        // sorted oldest first, 7 / 2 = 3 of them are deleted.
        if (this.MAX_SIZE > 0 && size > this.MAX_SIZE * 0.8) {
            for (int i = 0; i < fs.size() / 2; i++) {
                File file = fs.get(i);
                ZFFileUtils.deleteFile(file);
            }
        }
    }
}
