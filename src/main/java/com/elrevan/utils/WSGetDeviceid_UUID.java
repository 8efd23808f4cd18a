/*
 * Keeps a per-install id in a file in the app's private files directory. id reads the file; when
 * it is missing or empty, it writes a random UUID and reads it back. Reads and writes use UTF-8
 * and swallow IOExceptions, and a failed read returns "". Because the file lives in app storage,
 * clearing data or reinstalling produces a new id.
 */
package com.elrevan.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 设备 UUID: 保存在 files 目录的 INSTALLATION 文件中
 */
public class WSGetDeviceid_UUID {

    private static final String INSTALLATION = "INSTALLATION";

    // 是否已有保存的 UUID
    public static boolean hasId(Context context) {
        return !TextUtils.isEmpty(readInstallationFile(new File(context.getFilesDir(), INSTALLATION)));
    }

    // 保存的 UUID, 没有时生成并保存
    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        // Synchronizing on the class lets only one of two concurrent first calls in this process
        // write a UUID. Passing "" makes writeInstallationFile generate the UUID.
        if (TextUtils.isEmpty(readInstallationFile(installation))) {
            writeInstallationFile(installation, "");
        }
        // Reads the file again instead of returning the generated value, so a failed write yields
        // "" rather than an unsaved id.
        return readInstallationFile(installation);
    }

    // 读取文件内容, 文件不存在或读取失败返回 ""
    public static String readInstallationFile(File installation) {
        if (!installation.exists()) {
            return "";
        }
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 写入 id, id 为空时写入新的 UUID
    public static void writeInstallationFile(File installation, String id) {
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        try {
            FileOutputStream out = new FileOutputStream(installation);
            out.write(id.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
