/*
 * Runs MySQL backup and restore through a shell script that ResourceUtil writes into the
 * configured temp directory, instead of calling the client directly. Each method obtains the
 * script and returns an error at once if it is missing, then logs the script's content by running
 * cat. It then builds a fixed eight-element argument array: script path, client path, host, port,
 * user, an empty password slot, all options joined into one string, and the SQL file path. The
 * password travels only in MYSQL_PWD, the logged copy masks slot 5, the script is deleted after
 * the run, and failures carry r.errMsg() in their message.
 */
package cn.net.brivedex.common.mysql;

import cn.net.brivedex.common.exec.ProcessBuilderGenerate;
import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.exec.RuntimeGenerate;
import cn.net.brivedex.common.mysql.config.BackupConfig;
import cn.net.brivedex.common.mysql.config.RestoreConfig;
import cn.net.brivedex.common.mysql.enums.MySQLShell;
import cn.net.brivedex.common.mysql.util.ResourceUtil;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.JacksonMapper;
import cn.net.brivedex.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行备份和恢复脚本
 *
 */
public class MySQLShellUtil {

    static Logger logger = LoggerFactory.getLogger(MySQLShellUtil.class);

    /**
     * Every option is padded with a space on both sides, so neighbouring options end up separated
     * by two spaces inside one string argument.
     */
    private final static String SPACE = " ";

    /**
     * 输出执行脚本结果信息
     */
    private static void printR(R r) {
        logger.debug("执行指令结果: {}", r.isSuccess());
        String inputStr = r.getInputStr();
        if (inputStr != null && inputStr.trim() != "" && inputStr.trim().length() > 0) {
            logger.debug("执行指令正常输出：\r\n{}", inputStr);
        }
        String errorStr = r.getErrorStr();
        if (errorStr != null && errorStr.trim() != "" && errorStr.trim().length() > 0) {
            logger.debug("执行指令警告或错误：\r\n{}", errorStr);
        }
        // Unlike the printR in MySQLLangUtil, this one also logs the exception text that R
        // reports.
        String exceptionStr = r.getExceptionStr();
        if (exceptionStr != null && exceptionStr.trim() != "" && exceptionStr.trim().length() > 0) {
            logger.debug("执行指令异常：\r\n{}", exceptionStr);
        }
    }

    /**
     * 执行备份 MySQL
     */
    public static BriveDexResult backupDb(BackupConfig config) throws IOException {

        File shell = ResourceUtil.getBackupShell(MySQLShell.backup.getShell(), config.getTempDir());
        logger.debug("执行 MySQL 数据库备份开始： {}", DateUtil.formatDayTime());
        logger.debug("开始执行数据库备份： {}", shell);

        // When the script is null or absent the method returns before running anything, so there
        // is no temp file to delete.
        if (shell == null || !shell.exists()) {
            logger.error("备份脚本不存在");
            return BriveDexResult.error("备份脚本不存在");
        }

        logger.debug("查看备份脚本文件： {}", shell.getAbsolutePath());
        // This cat run only logs the script text at debug level; its R is replaced by the outcome
        // of the real run below.
        R r = RuntimeGenerate.build().wait(true).exec(new String[]{"cat", shell.getAbsolutePath()});
        printR(r);

        String mysqldumpPath = config.getMysqldumpPath();
        String host = config.getHost();
        int port = config.getPort();
        String username = config.getUsername();
        String password = config.getPassword();
        StringBuilder options = new StringBuilder();
        List<String> databases = config.getDatabases();
        if (config.isAllDatabases()) {
            options.append(SPACE).append("--all-databases").append(SPACE);
        } else {
            // Same selection as the direct version: allDatabases wins, a null or empty list falls
            // back to --all-databases, and the empty replacement list stops --databases from being
            // added.
            if (databases == null || databases.isEmpty()) {
                databases = new ArrayList<>();
                options.append(SPACE).append("--all-databases").append(SPACE);
            }
            // 备份指定数据库
            if (databases.size() > 0) {
                options.append(SPACE).append("--databases").append(SPACE);
                for (String database : databases) {
                    options.append(SPACE).append(database).append(SPACE);
                }
            }
        }
        List<String> tables = config.getTables();
        if (tables == null || tables.isEmpty()) {
            tables = new ArrayList<>();
        }
        // 备份指定表
        if (tables.size() > 0) {
            options.append(SPACE).append("--tables").append(SPACE);
            for (String table : tables) {
                options.append(SPACE).append(table).append(SPACE);
            }
        }
        List<String> ignoreTables = config.getIgnoreTables();
        if (ignoreTables == null || ignoreTables.isEmpty()) {
            ignoreTables = new ArrayList<>();
        }
        // 过滤数据表
        if (ignoreTables.size() > 0) {
            for (String ignore : ignoreTables) {
                // For the ignore list [db.a, db.b] the options string grows by "
                // --ignore-table=db.a  --ignore-table=db.b ".
                options.append(SPACE).append("--ignore-table=").append(ignore).append(SPACE);
            }
        }
        List<String> otherOptions = config.getOtherOptions();
        if (otherOptions == null || otherOptions.isEmpty()) {
            otherOptions = new ArrayList<>();
        }
        // 其他 mysqldump 支持参数
        if (otherOptions.size() > 0) {
            for (String otherOption : otherOptions) {
                // Extra options go into the same single string, so their word boundaries depend on
                // how the script handles that one argument.
                options.append(SPACE).append(otherOption).append(SPACE);
            }
        }
        String sqlPath = config.getSqlPath();
        // Entries are positional arguments to the script, and the masking below relies on the
        // empty password slot sitting at index 5; adding or reordering entries must keep that
        // index in step.
        String[] commands = new String[]{
                shell.getAbsolutePath(),
                mysqldumpPath,
                host,
                String.valueOf(port),
                username,
                // 密码留空，经环境变量 MYSQL_PWD 传入
                "",
                options.toString(),
                sqlPath
        };
        // 日志中隐藏密码
        String[] logCommands = commands.clone();
        // Masking is done on a clone, so the array that is executed keeps its empty slot, while
        // the log shows ****** in place of the password.
        logCommands[5] = "******";
        logger.debug("备份脚本参数： {}", JacksonMapper.toJson(logCommands));
        // The script file itself is the program started, so it must be executable; MYSQL_PWD
        // carries the password because slot 5 stays empty.
        r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        printR(r);
        // 删除备份脚本
        Files.delete(shell.toPath());

        // The script has already been deleted before the result is checked. If Files.delete
        // throws, the IOException propagates and no result is returned, even though the process
        // already ran.
        if (r.isSuccess()) {
            logger.info("执行 MySQL 数据库备份成功： {}", DateUtil.formatDayTime());
            return BriveDexResult.success("备份成功", r);
        }
        // errMsg() is added to both the log line and the result message, so callers see the
        // failure reason without opening r.
        logger.error("执行 MySQL 数据库备份失败： {} {}", DateUtil.formatDayTime(), r.errMsg());
        return BriveDexResult.error("备份失败：" + r.errMsg(), r);
    }

    /**
     * 执行还原 MySQL
     */
    public static BriveDexResult restoreDb(RestoreConfig config) throws IOException {
        File shell = ResourceUtil.getRestoreShell(MySQLShell.restore.getShell(), config.getTempDir());
        logger.debug("执行 MySQL 数据库还原开始： {}", DateUtil.formatDayTime());
        logger.debug("开始执行数据库还原： {}", shell);

        if (shell == null || !shell.exists()) {
            logger.error("备份脚本不存在");
            return BriveDexResult.error("备份脚本不存在");
        }

        logger.debug("查看还原脚本文件： {}", shell.getAbsolutePath());
        R r = RuntimeGenerate.build().wait(true).exec(new String[]{"cat", shell.getAbsolutePath()});
        printR(r);

        String mysqlPath = config.getMysqlPath();
        String host = config.getHost();
        int port = config.getPort();
        String username = config.getUsername();
        String password = config.getPassword();
        StringBuilder options = new StringBuilder();
        String database = config.getDatabase();
        // 指定数据库
        if (StringUtil.isNotBlank(database)) {
            // A blank database adds no option, which leaves the target to the SQL file or the
            // client default.
            options.append(SPACE).append("--database=" + database).append(SPACE);
        }
        List<String> otherOptions = config.getOtherOptions();
        if (otherOptions == null || otherOptions.isEmpty()) {
            otherOptions = new ArrayList<>();
        }
        // 其他 mysql 支持参数
        if (otherOptions.size() > 0) {
            for (String otherOption : otherOptions) {
                options.append(SPACE).append(otherOption).append(SPACE);
            }
        }
        String sqlPath = config.getSqlPath();
        // Same eight-slot layout as the backup, with the mysql client path in slot 1; index 5 is
        // again the empty password slot that is masked below.
        String[] commands = new String[]{
                shell.getAbsolutePath(),
                mysqlPath,
                host,
                String.valueOf(port),
                username,
                // 密码留空，经环境变量 MYSQL_PWD 传入
                "",
                options.toString(),
                sqlPath
        };
        // 日志中隐藏密码
        String[] logCommands = commands.clone();
        logCommands[5] = "******";
        logger.debug("还原脚本参数： {}", JacksonMapper.toJson(logCommands));
        r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        printR(r);
        // 删除还原脚本
        Files.delete(shell.toPath());

        // As in the backup, the restore script has already been deleted at this point, whatever
        // the outcome.
        logger.debug("执行 MySQL 数据库还原结束： {}", DateUtil.formatDayTime());
        if (r.isSuccess()) {
            return BriveDexResult.success("还原成功", r);
        }
        return BriveDexResult.error("还原失败：" + r.errMsg(), r);
    }

}
