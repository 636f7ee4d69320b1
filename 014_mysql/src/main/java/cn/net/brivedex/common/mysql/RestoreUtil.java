/*
 * Restores a MySQL database by running a shell script that is given the mysql client path,
 * connection details and an SQL file. restore and restoreFromInputStream both get a script File
 * from ResourceUtil, either the built-in restore script or a caller's stream, and pass it to
 * restoreFromFile. That method checks that the script exists and builds a fixed argument list with
 * an empty options slot. It then runs the script as an external process with the password in
 * MYSQL_PWD, deletes the script and wraps the result in a BriveDexResult.
 */
package cn.net.brivedex.common.mysql;

import cn.net.brivedex.common.exec.ProcessBuilderGenerate;
import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.exec.RuntimeGenerate;
import cn.net.brivedex.common.mysql.enums.MySQLShell;
import cn.net.brivedex.common.mysql.util.ResourceUtil;
import cn.net.brivedex.common.result.BriveDexResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 还原数据
 *
 */
@Deprecated
public class RestoreUtil {

    static Logger logger = LoggerFactory.getLogger(RestoreUtil.class);

    /**
     * 使用shell语句还原数据
     * shell 还原命令： (例如) {@link MySQLShell#restore}
     *
     */
    public static BriveDexResult restore(String mysqlPath, String host, String port, String username, String password,
                                      String database, String sqlPath) throws IOException {
        // The database argument goes into the options parameter of restoreFromFile, where it is
        // overwritten with an empty string, so it never reaches the script.
        File shellFile = ResourceUtil.getRestoreShell(MySQLShell.restore.getShell());
        return restoreFromFile(shellFile, mysqlPath, host, port, username, password, database, sqlPath);
    }

    /**
     * 从给定的InputStream中读取Shell命令并执行还原操作
     * shell 还原命令： (例如) {@link MySQLShell#restore}
     *
     */
    public static BriveDexResult restoreFromInputStream(InputStream shell, String mysqlPath, String host, String port, String username, String password,
                                             String database, String sqlPath) throws IOException {
        // The stream is turned into a script File the same way, so it receives the same seven
        // arguments as the built-in script.
        File shellFile = ResourceUtil.getRestoreShell(shell);
        return restoreFromFile(shellFile, mysqlPath, host, port, username, password, database, sqlPath);
    }

    public static BriveDexResult restoreFromFile(File shell, String mysqlPath, String host, String port, String username, String password,
                                              String options, String sqlPath) throws IOException {
        logger.debug("开始执行数据库还原： {}", shell);
        // A null or missing script yields an error result with no process run and nothing deleted.
        if (shell == null || !shell.exists()) {
            logger.error("还原脚本不存在");
            return BriveDexResult.error("还原脚本不存在");
        }
        logger.debug("还原脚本文件： {}", shell.getAbsolutePath());
        // cat is run on the script and waited for; its result is discarded.
        RuntimeGenerate.build().wait(true).exec(new String[]{"cat", shell.getAbsolutePath()});
        logger.debug("还原 mysqlPath： {}", mysqlPath);
        logger.debug("还原 host： {}", host);
        logger.debug("还原 port： {}", port);
        logger.debug("还原 username： {}", username);
        // Only a fixed mask is logged in place of the password.
        logger.debug("还原 password： {}", "******");
        // 传入的 options 不使用，固定传空选项
        options = "";
        logger.debug("还原 options： {}", options);
        logger.debug("还原 sqlPath： {}", sqlPath);
        // 执行 mysql
        String[] command = new String[]{
                // shell 脚本路径
                shell.getAbsolutePath(),
                // mysql 脚本路径
                mysqlPath,
                // 主机地址
                host,
                // 主机端口
                port,
                // 数据库用户名
                username,
                // 数据库密码（留空，经环境变量 MYSQL_PWD 传入）
                "",
                // 数据库选项
                options,
                // 导入的 sql 路径
                sqlPath
        };
        // Each array entry is one argument: the script path is the command, followed by the mysql
        // path, host, port, username, an empty password slot, the empty options string and the SQL
        // path. The real password travels only in MYSQL_PWD, and wait(true) blocks until the
        // process ends.
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(command)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("还原执行结果: {}", r.isSuccess());
        logger.debug("还原执行信息: {}", r.getInputStr());
        logger.error("还原执行错误: {}", r.getErrorStr());
        // 删除临时文件
        Files.delete(shell.toPath());
        // The script was deleted just before this check on both outcomes; if the delete throws
        // IOException, no result is returned.
        if (r.isSuccess()) {
            return BriveDexResult.success(r);
        }
        // On failure the result carries a fixed prefix plus r.errMsg(), along with r itself for
        // the process output.
        return BriveDexResult.error("还原失败：" + r.errMsg(), r);
    }
}
