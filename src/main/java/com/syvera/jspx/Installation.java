/*
 * Returns a per-install identifier. The first call in a process loads it from a file in the app's
 * files directory, writing a random UUID there first if the file is absent; later calls return the
 * cached string.
 */
package com.syvera.jspx;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装标识：首次调用时生成并保存在应用文件中，之后每次都相同
 */
public class Installation
{
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    public synchronized static String id(Context context)
    {
        if (sID == null)
        {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try
            {
                if (!installation.exists())
                {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                // The file is read back even right after it is written, so the returned ID is
                // always exactly the stored bytes, decoded with the default charset.
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
