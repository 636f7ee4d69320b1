package cn.net.brivedex.common.mysql5;

import cn.net.brivedex.common.exec.ProcessBuilderGenerate;
import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.result.BriveDexResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restores a dump file into one database with the mysql client through a temp script. It keeps the
 * same password and cleanup rules as BackupUtil.
 */
public class RestoreUtil {

    static Logger logger = LoggerFactory.getLogger(RestoreUtil.class);

    public static final String RESTORE_SH = "shell/mysql5_restore.sh";

    /**
     * Mysql 还原
     *
     * @param mysqlPath 可执行文件 mysql 位置
     * @param host      数据库地址
     * @param port      数据库端口
     * @param username  数据库用户名
     * @param password  数据库密码
     * @param database  数据库
     * @param sqlPath   备份文件地址
     * @return 还原执行结果
     */
    public static BriveDexResult restore(String mysqlPath, String host, String port, String username, String password, String database, String sqlPath) throws IOException {

        // 获取脚本文件
        File shellFile = ResourceUtil.getRestoreShell(RESTORE_SH);

        // The temp script made here is deleted inside restoreFromFile.
        return restoreFromFile(shellFile, mysqlPath, host, port, username, password, database, sqlPath);

    }

    /**
     * 从流 Mysql 还原
     *
     * @param shell     脚本文件
     * @param mysqlPath 可执行文件 mysql 位置
     * @param host      数据库地址
     * @param port      数据库端口
     * @param username  数据库用户名
     * @param password  数据库密码
     * @param database  数据库
     * @param sqlPath   备份文件地址
     * @return 还原执行结果
     */
    public static BriveDexResult restoreFromInputStream(InputStream shell, String mysqlPath, String host, String port, String username, String password, String database, String sqlPath) throws IOException {

        // 获取脚本文件
        File shellFile = ResourceUtil.getRestoreShell(shell);

        return restoreFromFile(shellFile, mysqlPath, host, port, username, password, database, sqlPath);

    }

    /**
     * 从文件 Mysql 还原
     *
     * @param shell     脚本文件
     * @param mysqlPath 可执行文件 mysql 位置
     * @param host      数据库地址
     * @param port      数据库端口
     * @param username  数据库用户名
     * @param password  数据库密码
     * @param database  数据库
     * @param sqlPath   备份文件地址
     * @return 还原执行结果
     */
    public static BriveDexResult restoreFromFile(File shell, String mysqlPath, String host, String port, String username, String password, String database, String sqlPath) throws IOException {

        // A missing script returns an error with nothing executed. Any existing script passed in
        // is deleted after it runs, so pass only a file that may be thrown away.
        if (shell != null && shell.exists()) {
            logger.debug("脚本文件： {}", shell.getAbsolutePath());
        } else {
            logger.error("备份脚本不存在");
            return BriveDexResult.error("备份脚本不存在");
        }


        // Argument order: script, mysql path, host, port, username, empty password slot, database,
        // dump file. The password reaches the child only through MYSQL_PWD.
        String[] commands = {shell.getAbsolutePath(), mysqlPath, host, port, username, "", database, sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());

        logger.debug("备份执行信息: {}", r.getInputStr());

        logger.debug("备份执行错误: {}", r.getErrorStr());
        // 删除脚本
        Files.delete(shell.toPath());

        // The script is already deleted here, whatever the result. A failed delete throws
        // IOException before this check.
        if (r.isSuccess()) {
            return BriveDexResult.success(r);
        }
        return BriveDexResult.error("还原失败：" + r.errMsg(), r);

    }

}
