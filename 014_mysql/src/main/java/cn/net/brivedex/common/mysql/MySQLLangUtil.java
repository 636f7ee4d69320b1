/*
 * Turns a BackupConfig or RestoreConfig into an argument list for the mysqldump or mysql client
 * and starts that client directly as a child process, with no shell in between. Each method splits
 * the configured program path into leading tokens, then appends the connection flags, the
 * selection and extra options, and finally the output file or the source command. The password
 * reaches the child only through the MYSQL_PWD environment variable. The process is awaited and
 * its output is logged by printR. The returned BriveDexResult carries the R outcome, marked
 * success or error according to R.isSuccess.
 */
package cn.net.brivedex.common.mysql;

import cn.net.brivedex.common.exec.ProcessBuilderGenerate;
import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.mysql.config.BackupConfig;
import cn.net.brivedex.common.mysql.config.RestoreConfig;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySQLLangUtil {

    static Logger logger = LoggerFactory.getLogger(MySQLLangUtil.class);

    /**
     * 输出执行脚本结果信息
     */
    private static void printR(R r) {
        logger.debug("执行指令结果: {}", r.isSuccess());
        String inputStr = r.getInputStr();
        // Output is logged only when it has visible characters; the trimmed-length test is what
        // filters out whitespace-only text.
        if (inputStr != null && inputStr.trim() != "" && inputStr.trim().length() > 0) {
            logger.debug("执行指令正常输出：\r\n{}", inputStr);
        }
        String errorStr = r.getErrorStr();
        if (errorStr != null && errorStr.trim() != "" && errorStr.trim().length() > 0) {
            logger.debug("执行指令警告或错误：\r\n{}", errorStr);
        }
    }

    /**
     * 执行备份 MySQL
     */
    public static BriveDexResult backupDb(BackupConfig config) {
        logger.debug("执行 MySQL 数据库备份开始： {}", DateUtil.formatDayTime());
        List<String> ops = new ArrayList<>();
        String mysqldumpPath = config.getMysqldumpPath().trim();
        // Splitting on single spaces lets the path carry a prefix command or fixed flags. For
        // "mysqldump  --opt" the split gives mysqldump, an empty token and --opt, and the blank
        // check drops the empty token.
        String[] mysqldumpPathArray = mysqldumpPath.split(" ");
        for (String s : mysqldumpPathArray) {
            s = s.trim();
            if (StringUtil.isNotBlank(s)) {
                ops.add(s);
            }
        }
        ops.add("--host=" + config.getHost());
        ops.add("--port=" + config.getPort());
        ops.add("--user=" + config.getUsername());
        List<String> databases = config.getDatabases();
        // allDatabases takes precedence and the databases list is then ignored. Otherwise a null
        // or empty list also falls back to --all-databases, and swapping in an empty list keeps
        // the --databases branch from running, so the two flags never appear together.
        if (config.isAllDatabases()) {
            ops.add("--all-databases");
        } else {
            if (databases == null || databases.isEmpty()) {
                databases = new ArrayList<>();
                ops.add("--all-databases");
            }
            // 备份指定数据库
            if (databases.size() > 0) {
                ops.add("--databases");
                for (String database : databases) {
                    ops.add(database);
                }
            }
        }
        List<String> tables = config.getTables();
        // Tables are added after any database flags, one argument per name following --tables.
        if (tables == null || tables.isEmpty()) {
            tables = new ArrayList<>();
        }
        // 备份指定表
        if (tables.size() > 0) {
            ops.add("--tables");
            for (String table : tables) {
                ops.add(table);
            }
        }
        List<String> ignoreTables = config.getIgnoreTables();
        if (ignoreTables == null || ignoreTables.isEmpty()) {
            ignoreTables = new ArrayList<>();
        }
        // 过滤数据表
        if (ignoreTables.size() > 0) {
            for (String ignoreTable : ignoreTables) {
                // Each entry becomes its own --ignore-table argument, which mysqldump expects in
                // database.table form.
                ops.add("--ignore-table=" + ignoreTable);
            }
        }
        // 其他 mysqldump 支持参数
        List<String> otherOptions = config.getOtherOptions();
        if (otherOptions == null || otherOptions.isEmpty()) {
            otherOptions = new ArrayList<>();
        }
        if (otherOptions.size() > 0) {
            for (String otherOption : otherOptions) {
                // Extra options are passed verbatim, one list element per argument, without
                // splitting on spaces.
                ops.add(otherOption);
            }
        }
        // 备份文件路径
        ops.add("--result-file=" + config.getSqlPath());

        // 密码在环境变量指定，不能使用此参数
        R r = ProcessBuilderGenerate.build().commands(ops).putEnv("MYSQL_PWD", config.getPassword()).wait(true).exec();
        // Because the builder waits for the process, r already holds the final status and captured
        // output when it is logged here.
        printR(r);

        logger.debug("执行 MySQL 数据库备份完成： {}", DateUtil.formatDayTime());
        if (r.isSuccess()) {
            return BriveDexResult.success("备份成功", r);
        }
        return BriveDexResult.error("备份失败", r);
    }

    /**
     * 执行还原 MySQL
     */
    public static BriveDexResult restoreDb(RestoreConfig config) {
        logger.debug("执行 MySQL 数据库还原开始： {}", DateUtil.formatDayTime());
        List<String> ops = new ArrayList<>();
        String mysqlPath = config.getMysqlPath().trim();
        String[] mysqlPathArray = mysqlPath.split(" ");
        for (String s : mysqlPathArray) {
            s = s.trim();
            if (StringUtil.isNotBlank(s)) {
                ops.add(s);
            }
        }
        ops.add("--host=" + config.getHost());
        ops.add("--port=" + config.getPort());
        ops.add("--user=" + config.getUsername());
        // 指定数据库
        String database = config.getDatabase();
        // A blank database adds no option, which leaves the target database to the statements in
        // the SQL file or to the client default.
        if (StringUtil.isNotBlank(database)) {
            ops.add("--database=" + database);
        }
        // 其他 mysql 支持参数
        List<String> otherOptions = config.getOtherOptions();
        if (otherOptions == null || otherOptions.isEmpty()) {
            otherOptions = new ArrayList<>();
        }
        if (otherOptions.size() > 0) {
            for (String otherOption : otherOptions) {
                ops.add(otherOption);
            }
        }
        // 执行脚本
        ops.add("-e");
        // With -e the client runs "source <sqlPath>" as a single statement argument and reads the
        // SQL file itself; no shell is involved, so the path is not shell-quoted.
        ops.add("source " + config.getSqlPath());
        R r = ProcessBuilderGenerate.build().commands(ops).putEnv("MYSQL_PWD", config.getPassword()).wait(true).exec();
        printR(r);

        logger.debug("执行 MySQL 数据库还原结束： {}", DateUtil.formatDayTime());
        if (r.isSuccess()) {
            return BriveDexResult.success("还原成功", r);
        }
        return BriveDexResult.error("还原失败", r);
    }

}
