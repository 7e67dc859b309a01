package com.fenvero.acrophone.ui.setting;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Sizes and deletes the app's files on the storage card.
 */
public class DataClean {

    private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * The size of a file or folder (all it contains) as text, e.g. "12.5MB".
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * Bytes in a file, or in all files of a folder and its subfolders.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Total and free space of the storage card, as texts: [0] total, [1] free.
     */
    public static String[] readSystem() {
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSizeLong();
        long total = stat.getBlockCountLong() * blockSize;
        long free = stat.getAvailableBlocksLong() * blockSize;
        return new String[]{getFormatSize(total), getFormatSize(free)};
    }

    /**
     * Deletes the files in the folder at filePath and its subfolders; with deleteThisPath the
     * emptied folders go too (the folder itself included).
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        deleteFile(new File(filePath), deleteThisPath);
    }

    private static void deleteFile(File file, boolean deleteFolders) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, deleteFolders);
                }
            }
            if (deleteFolders) {
                file.delete();
            }
        } else {
            file.delete();
        }
    }

    /**
     * Deletes the pictures in the folder and its subfolders, leaving other files and the folders.
     */
    public static void deletePicByDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deletePicByDirectory(child);
            } else if (isPicture(child.getName())) {
                child.delete();
            }
        }
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String suffix : PICTURE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A number of bytes as text in B, KB, MB, GB or TB.
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) size + units[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
