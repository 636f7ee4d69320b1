/*
 * Copies a backup or restore shell script into a new temporary file, marks it executable and
 * returns that file. The script comes either from a classpath path or from a caller's stream. The
 * backup and restore methods differ only in the TempShell entry that supplies the file name prefix
 * and suffix, and in the log text. Path-based variants open the script through getResource. Each
 * single-argument overload passes a null directory, which selects the system temporary directory.
 */
package cn.net.brivedex.common.mysql.util;

import cn.net.brivedex.common.mysql.enums.TempShell;
import cn.net.brivedex.common.util.BooleanUtil;
import cn.net.brivedex.common.util.StringUtil;

import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将 JAR 内的 Shell 脚本文件复制到临时文件，供备份和还原数据库使用
 */
public class ResourceUtil {
    static Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

    public static File getBackupShell(String shellFile) throws IOException {
        return getBackupShell(shellFile, null);
    }

    /**
     * 从 jar 包中读取 shell 脚本到一个临时文件中，然后执行这个临时文件
     */
    public static File getBackupShell(String shellFile, String tempDir) throws IOException {
        // The resource is opened before the temporary file is created, so a missing resource fails
        // without leaving an empty temp file behind.
        InputStream shell = getResource(shellFile);
        File file;
        // A blank or null tempDir uses the system temporary directory. Otherwise the directory,
        // with any missing parents, is created first so that createTempFile has somewhere to
        // write.
        if (StringUtil.isBlank(tempDir)) {
            file = File.createTempFile(TempShell.backup.getFilename(),
                    TempShell.backup.getSuffix());
        } else {
            File f = new File(tempDir);
            if (BooleanUtil.isNotTrue(f.exists())) {
                f.mkdirs();
            }
            file = File.createTempFile(TempShell.backup.getFilename(),
                    TempShell.backup.getSuffix(),
                    f);
        }
        FileUtils.copyInputStreamToFile(shell, file);
        // Marking the copy executable lets it be run directly as a script.
        file.setExecutable(true);
        logger.debug("备份数据库的临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    public static File getBackupShell(InputStream shellInputStream) throws IOException {
        return getBackupShell(shellInputStream, null);
    }

    public static File getBackupShell(InputStream shellInputStream, String tempDir) throws IOException {
        File file;
        if (StringUtil.isBlank(tempDir)) {
            file = File.createTempFile(TempShell.backup.getFilename(),
                    TempShell.backup.getSuffix());
        } else {
            File f = new File(tempDir);
            if (BooleanUtil.isNotTrue(f.exists())) {
                f.mkdirs();
            }
            file = File.createTempFile(TempShell.backup.getFilename(),
                    TempShell.backup.getSuffix(),
                    f);
        }
        // Copies in 1024-byte chunks. Arrays.copyOf trims each chunk to the bytes actually read,
        // so a 2500-byte script is written as 1024, 1024 and 452 bytes, with no leftover bytes
        // from the previous read.
        byte[] buffer = new byte[1024];
        int length = -1;
        while ((length = shellInputStream.read(buffer)) != -1) {
            // Each call opens a fresh sink, so APPEND mode is what keeps the earlier chunks. The
            // file starts empty because createTempFile has just created it.
            Files.asByteSink(file, FileWriteMode.APPEND).write(Arrays.copyOf(buffer, length));
        }
        file.setExecutable(true);
        // The caller's stream is closed here once it has been copied, so callers should not reuse
        // it.
        shellInputStream.close();
        logger.debug("备份数据库的临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    public static File getRestoreShell(String shellFile) throws IOException {
        return getRestoreShell(shellFile, null);
    }
    public static File getRestoreShell(String shellFile, String tempDir) throws IOException {
        InputStream shell = getResource(shellFile);
        File file;
        if (StringUtil.isBlank(tempDir)) {
            file = File.createTempFile(TempShell.restore.getFilename(),
                    TempShell.restore.getSuffix());
        } else {
            File f = new File(tempDir);
            if (BooleanUtil.isNotTrue(f.exists())) {
                f.mkdirs();
            }
            file = File.createTempFile(TempShell.restore.getFilename(),
                    TempShell.restore.getSuffix(), f);
        }
        FileUtils.copyInputStreamToFile(shell, file);
        file.setExecutable(true);
        logger.debug("还原数据库的临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    public static File getRestoreShell(InputStream shellInputStream) throws IOException {
        return getRestoreShell(shellInputStream, null);
    }

    /**
     * 从输入流中读取 shell 脚本到一个临时文件中，然后执行这个临时文件
     *
     * @param tempDir 临时脚本所在目录，为空时使用系统临时目录
     */
    public static File getRestoreShell(InputStream shellInputStream, String tempDir) throws IOException {
       File file;
        if (StringUtil.isBlank(tempDir)) {
            file = File.createTempFile(TempShell.restore.getFilename(),
                    TempShell.restore.getSuffix());
        } else {
            File f = new File(tempDir);
            if (BooleanUtil.isNotTrue(f.exists())) {
                f.mkdirs();
            }
            file = File.createTempFile(TempShell.restore.getFilename(),
                    TempShell.restore.getSuffix(), f);
        }
        byte[] buffer = new byte[1024];
        int length = -1;
        while ((length = shellInputStream.read(buffer)) != -1) {
            Files.asByteSink(file, FileWriteMode.APPEND).write(Arrays.copyOf(buffer, length));
        }
        file.setExecutable(true);
            // As in the backup variant, the supplied stream is closed after the copy.
            shellInputStream.close();


        logger.debug("还原数据库的临时脚本是：{}", file.getAbsolutePath());
        return file;
    }


    /**
     * Single entry point for resource loading, used by the shell-copy methods and by
     * PropertiesUtil. Switching the delegate here changes how all of them find files.
     */
    public static InputStream getResource(String fileResource) throws IOException {
        return getResource_01(fileResource);
    }

    /**
     * 通过本类的类加载器读取 classpath 中的资源
     */
    public static InputStream getResource_01(String fileResource) throws IOException {
        URL url = ResourceUtil.class.getClassLoader().getResource(fileResource);
        logger.debug("Shell 资源脚本： {}", url.getPath());
        return url.openStream();
    }

    /**
     * Unlike getResource_01, returns null instead of a stream when the resource is not found.
     */
    public static InputStream getResource_02(String fileResource) throws IOException {
        return ResourceUtil.class.getClassLoader().getResourceAsStream(fileResource);
    }

    /**
     * Resolves through Guava's Resources, which tries the context class loader first and throws
     * IllegalArgumentException when the resource is missing.
     */
    public static InputStream getResource_03(String fileResource) throws IOException {
        URL url = Resources.getResource(fileResource);
        return url.openStream();
    }
}
