package cn.net.brivedex.common.mysql5;

import com.google.common.io.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Copies classpath scripts to executable temp files. Each call creates a new file, so concurrent
 * runs never share a script.
 */
public class ResourceUtil {

    static Logger logger = LoggerFactory.getLogger(ResourceUtil.class);

    /**
     * 获取备份 shell 文件
     * @param shellFile shell 文件位置
     * @throws IOException
     */
    public static File getBackupShell(String shellFile) throws IOException {
        // 获取脚本文件
        InputStream shell = getResource(shellFile);
        // 创建一个临时文件
        File file = File.createTempFile("mysql5backup", ".sh");
        // 内容写入文件
        FileUtils.copyInputStreamToFile(shell, file);
        // 执行权限
        file.setExecutable(true);
        // commons-io copyInputStreamToFile closes the resource stream. BackupUtil and RestoreUtil
        // delete the temp file after use.
        logger.debug("临时脚本是：{}", file.getAbsolutePath());
        return file;
    }


    /**
     * 获取备份 shell 文件
     * @param shellInputStream shell 流
     * @throws IOException
     */
    public static File getBackupShell(InputStream shellInputStream) throws IOException {
        // Copied in 1024-byte chunks. The executable bit is needed because the file runs directly
        // as the first command element.
        File file = File.createTempFile("mysql5backup", ".sh");
        int i;
        byte[] bytes = new byte[1024];
        try (OutputStream out = new FileOutputStream(file)) {
            while ((i = shellInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, i);
            }
        }
        file.setExecutable(true);
        // The caller's stream is closed here after the copy, so it cannot be reused.
        shellInputStream.close();
        logger.debug("临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    /**
     * 获取还源 shell 文件
     * @param shellFile 脚本位置
     * @throws IOException
     */
    public static File getRestoreShell(String shellFile) throws IOException {
        // 获取脚本文件
        InputStream shell = getResource(shellFile);
        // 创建一个临时文件
        File file = File.createTempFile("mysql5restore", ".sh");
        // 内容写入文件
        FileUtils.copyInputStreamToFile(shell, file);
        // 执行权限
        file.setExecutable(true);
        logger.debug("临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    /**
     * 获取还原 shell 文件
     * @param shellInputStream 脚本流
     * @throws IOException
     */
    public static File getRestoreShell(InputStream shellInputStream) throws IOException {
        // 创建一个临时文件
        File file = File.createTempFile("mysql5restore", ".sh");
        int i;
        byte[] bytes = new byte[1024];
        try (OutputStream out = new FileOutputStream(file)) {
            while ((i = shellInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, i);
            }
        }
        file.setExecutable(true);
        shellInputStream.close();
        logger.debug("临时脚本是：{}", file.getAbsolutePath());
        return file;
    }

    /**
     * 读取资源
     * @param fileResource 资源地址
     * @throws IOException
     */
    public static InputStream getResource(String fileResource) throws IOException {
        // Delegates to getResource_01, so its missing-resource behaviour applies to every caller.
        return getResource_01(fileResource);
    }

    /**
     * 读取资源 普通
     * @param fileResource 资源地址
     * @throws IOException
     */
    public static InputStream getResource_01(String fileResource) throws IOException {
        // The path is relative to the classpath root, with no leading slash. A missing resource
        // gives a null URL, and url.getPath then throws NullPointerException rather than
        // IOException.
        URL url = ResourceUtil.class.getClassLoader().getResource(fileResource);
        logger.debug("Shell 资源脚本： {}", url.getPath());
        return url.openStream();
    }

    /**
     * 读取资源 类加载器
     * @param fileResource 资源地址
     * @throws IOException
     */
    public static InputStream getResource_02(String fileResource) throws IOException {
        // Returns null instead of throwing when the resource is missing.
        return ResourceUtil.class.getClassLoader().getResourceAsStream(fileResource);
    }

    /**
     * 读取资源 guava 工具
     * @param fileResource 资源地址
     * @throws IOException
     */
    public static InputStream getResource_03(String fileResource) throws IOException {
        // Guava throws IllegalArgumentException when the resource is missing.
        URL url = Resources.getResource(fileResource);
        return url.openStream();
    }

    /**
     * 读取资源 spring 工具
     * @param fileResource 资源路径
     * @throws IOException
     */
    public static InputStream getResource_04(String fileResource) throws IOException {
        // getInputStream throws FileNotFoundException when the path is not on the classpath.
        Resource resource = new ClassPathResource(fileResource);
        return resource.getInputStream();
    }

}
