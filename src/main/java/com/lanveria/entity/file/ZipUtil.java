/*
 * Extracts zip archives into a directory and packs a single file into a one-entry zip. unZip walks
 * the archive entry by entry and checks each target path against the destination before writing
 * it. It records the latest entry path it reached in filePath, which getFilePath returns
 * afterwards. zipFile reports success by returning the zip path, or null on failure. The
 * destination directory and last entry path live in instance fields, so concurrent unZip calls on
 * one instance share them.
 */
package com.lanveria.entity.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    private String filePath = "";

    private String fileDir = "";
    

    public ZipUtil()
    {
    }

    public String getFilePath()
    {
        return filePath;
    }

    public boolean unZip(String source)
    {
        // For "/sdcard/game/a.zip" the target is "/sdcard/game/"; when the source has no slash,
        // fileDir keeps its previous value, which is "" on a fresh instance.
        int endindex = source.lastIndexOf("/");
        if (endindex != -1)
        {
            fileDir = source.substring(0, endindex) + File.separator;
        }
        return unZip(source, fileDir);
    }

    public boolean unZip(String source, String destin)
    {
        // destin is joined to entry names by plain concatenation, so it needs a trailing
        // separator.
        fileDir = destin;
        int BUFFER = 4096;
        String strEntry;
        BufferedOutputStream os = null;
        ZipInputStream zis = null;
        try
        {
            FileInputStream fis = new FileInputStream(source);

            zis = new ZipInputStream(new BufferedInputStream(fis));

            ZipEntry zentry = null;

            while ((zentry = zis.getNextEntry()) != null)
            {
                byte data[] = new byte[BUFFER];

                strEntry = zentry.getName();

                filePath = fileDir + strEntry;
                
                File entryFile = new File(filePath);

                // An entry whose name resolves outside fileDir, such as "../x", aborts the whole
                // extraction with false; files already written stay on disk.
                if (!isInsideDir(fileDir, entryFile))
                {
                    throw new IOException("Zip entry outside target directory: " + strEntry);
                }

                File entryDir = entryFile.getAbsoluteFile().getParentFile();

                // Directory entries write nothing; their folders appear only as parents of file
                // entries, through mkdirs.
                if (!zentry.isDirectory())
                {
                    if (!entryDir.exists())
                    {
                        entryDir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);

                    os = new BufferedOutputStream(fos, BUFFER);

                    int count;

                    while ((count = zis.read(data, 0, BUFFER)) != -1)
                    {
                        os.write(data, 0, count);
                    }
                    os.flush();
                    os.close();
                }
            }
            zis.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeQuietly(os);
            closeQuietly(zis);
        }
        return true;
    }

    private static void closeQuietly(Closeable c)
    {
        try
        {
            if (c != null) c.close();
        }
        catch (IOException e)
        {
        }
    }
    
    private static boolean isInsideDir(String dir, File entryFile) throws IOException
    {
        // Appending "x" and taking the parent yields the directory itself whether or not dir ends
        // with a separator, and "" resolves to the working directory.
        File base = new File(dir + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            // The trailing separator keeps "/data/app" from matching "/data/app2/file".
            basePath = basePath + File.separator;
        }
        return entryFile.getCanonicalPath().startsWith(basePath);
    }

    public String zipFile(String sourcePath, String destZipPath) {
        File folder = new File(sourcePath);
        BufferedInputStream buffer = null;
        ZipOutputStream outZip = null;
        try {
            FileInputStream stream = new FileInputStream(folder);
            buffer = new BufferedInputStream(stream);
            byte[] bytes = new byte[1024];
            FileOutputStream outStream = new FileOutputStream(destZipPath);
            BufferedOutputStream buffOfStream = new BufferedOutputStream(outStream);
            outZip = new ZipOutputStream(buffOfStream);
            // The single entry is named after the source file alone, without its directories, so
            // extracting the zip yields one file at the top level.
            ZipEntry entry = new ZipEntry(folder.getName());
            outZip.putNextEntry(entry);
            int length;
            while (true) {
                length = buffer.read(bytes);
                if(length == -1){
                    break;
                }
                outZip.write(bytes, 0, length);
                outZip.flush();
            }
            buffer.close();
            outZip.close();
        }
        catch (FileNotFoundException e) {
            // A missing source file or an unopenable destination gives null.
            destZipPath = null;
        }
        catch (IOException e) {
            // 写了一半的zip删掉
            closeQuietly(outZip);
            // A read or write failure closes the stream and deletes the partly written zip before
            // null is returned.
            new File(destZipPath).delete();
            destZipPath = null;
        }
        finally {
            // After the normal closes above, these repeat close calls have no effect on the
            // already-closed streams.
            closeQuietly(buffer);
            closeQuietly(outZip);
        }
        
        return destZipPath;
    }
}
