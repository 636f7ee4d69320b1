/*
 * Backs up MySQL databases by running a shell script with mysqldump arguments. Every public
 * overload ends in backupFromFile. The single-database overloads wrap the name in an array, and
 * the array overloads get a script File from ResourceUtil, either from the built-in backup script
 * or from a caller's stream. backupFromFile checks that the script exists and folds the database,
 * table and ignore arrays into one option string. It then runs the script as an external process
 * with the password in the environment, deletes the script file and wraps the process result in a
 * BriveDexResult.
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
 * 备份数据
 *
 */
@Deprecated
public class BackupUtil {

    static Logger logger = LoggerFactory.getLogger(BackupUtil.class);

    /**
     * 使用shell命令备份数据
     * shell 备份命令： {@link MySQLShell#backup}
     *
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password,
                                     String database, String sqlPath) throws IOException {
        // With tables and ignores null, the options string holds only --databases with this one
        // name, followed by --opt.
        String[] databases = {database};
        return backup(mysqldumpPath, host, port, username, password, databases, null, null, sqlPath);
    }

    /**
     * 使用shell命令备份数据
     * shell 备份命令： {@link MySQLShell#backup}
     *
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password,
                                     String database, String[] ignores, String sqlPath) throws IOException {
        String[] databases = {database};
        // Tables are null here, so no --tables option is added, and each entry of ignores becomes
        // its own --ignore-table option.
        return backup(mysqldumpPath, host, port, username, password, databases, null, ignores, sqlPath);
    }

    /**
     * 使用shell命令备份数据
     * shell 备份命令： {@link MySQLShell#backup}
     *
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password,
                                     String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {
        // The script is built by ResourceUtil from the shell text of the MySQLShell.backup
        // constant, and backupFromFile deletes this file once the process has run.
        File shellFile = ResourceUtil.getBackupShell(MySQLShell.backup.getShell());
        return backupFromFile(shellFile, mysqldumpPath, host, port, username, password, databases, tables, ignores, sqlPath);
    }

    /**
     * 从给定的InputStream中读取Shell命令并产生备份
     * shell 备份命令： {@link MySQLShell#backup}
     *
     */
    public static BriveDexResult backupFromInputStream(InputStream shell, String mysqldumpPath, String host, String port, String username, String password,
                                                          String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {
        // The caller's stream becomes a script File the same way, and that script receives the
        // same seven arguments, in the same order, as the built-in one.
        File backupShell = ResourceUtil.getBackupShell(shell);
        return backupFromFile(backupShell, mysqldumpPath, host, port, username, password, databases, tables, ignores, sqlPath);
    }

    public static BriveDexResult backupFromFile(File shell, String mysqldumpPath, String host, String port, String username, String password,
                                             String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {
        logger.debug("开始执行数据库备份： {}", shell);
        // A null or missing script returns an error result before any process starts, and nothing
        // is deleted on this path.
        if (shell == null || !shell.exists()) {
            logger.error("备份脚本不存在");
            return BriveDexResult.error("备份脚本不存在");
        }
        logger.debug("备份脚本文件： {}", shell.getAbsolutePath());
        // Runs cat on the script and waits for it; the returned result is not used.
        RuntimeGenerate.build().wait(true).exec(new String[]{"cat", shell.getAbsolutePath()});
        logger.debug("备份 mysqldumpPath： {}", mysqldumpPath);
        logger.debug("备份 host： {}", host);
        logger.debug("备份 port： {}", port);
        logger.debug("备份 username： {}", username);
        // Only a fixed mask is logged in place of the password.
        logger.debug("备份 password： {}", "******");
        logger.debug("备份 database： {}", databases == null ? "" : Arrays.asList(databases));
        logger.debug("备份 tables： {}", tables == null ? "" : Arrays.asList(tables));
        logger.debug("备份 ignores： {}", ignores == null? "" : Arrays.asList(ignores));
        logger.debug("备份 sqlPath： {}", sqlPath);
        StringBuilder options = new StringBuilder();
        // 不指定数据库则备份所有数据库
        if (databases == null || databases.length == 0) {
            // Null is swapped for an empty array so the next check needs no null test; with
            // databases, tables and ignores all empty, the options end up as " --all-databases
            // --opt ".
            databases = new String[]{};
            options.append(" --all-databases ");
        }
        // Example: databases {"a","b"} and ignores {"a.t"} with no tables give " --databases a b
        // --ignore-table=a.t  --opt ".
        if (databases.length > 0) {
            options.append(" --databases ");
            for (String database : databases) {
                options.append(database).append(" ");
            }
        }
        if (tables == null || tables.length == 0) {
            tables = new String[]{};
        }
        // Table names follow the database part after --tables, so tables {"t1","t2"} add "
        // --tables t1 t2 ".
        if (tables.length > 0) {
            options.append(" --tables ");
            for (String table : tables) {
                options.append(table).append(" ");
            }
        }
        if (ignores == null || ignores.length == 0) {
            ignores = new String[]{};
        }
        // Each ignored entry gets its own --ignore-table= flag, with the name joined directly
        // after the equals sign.
        if (ignores.length > 0) {
            for (String ignore : ignores) {
                options.append(" --ignore-table=").append(ignore).append(" ");
            }
        }
        // --opt is appended last in every case, whatever else was chosen.
        options.append(" --opt ");
        // 执行备份
        String[] command = {
                // shell 脚本路径
                shell.getAbsolutePath(),
                // mysqldump 脚本路径
                mysqldumpPath,
                // 主机地址
                host,
                // 主机端口
                port,
                // 数据库用户名
                username,
                // 数据库密码（留空，经环境变量 MYSQL_PWD 传入）
                "",
                // 数据库选项 这里可以进行选项细节配置 默认值 --opt
                // -d 备份表不包含数据
                // -t 只备份数据不包含表
                // --add-drop-database
                // --add-drop-table
                options.toString(),
                // 导出的 sql 路径
                sqlPath
        };
        // The whole options text reaches the script as a single argument, and the password reaches
        // the process only through the MYSQL_PWD environment variable while its positional slot
        // stays an empty string. wait(true) blocks until the process ends, so r holds its outcome.
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(command)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.error("备份执行错误: {}", r.getErrorStr());
        // 删除临时文件
        Files.delete(shell.toPath());
        // The script file was deleted just before this check, so it is gone after both success and
        // failure; if the delete throws IOException, no result is returned.
        if (r.isSuccess()) {
            return BriveDexResult.success(r);
        }
        // On failure the message joins a fixed prefix with r.errMsg(), and r is attached so
        // callers can still read the process output.
        return BriveDexResult.error("备份失败：" + r.errMsg(), r);
    }
}
