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
 * Runs mysqldump through a shell script copied out of the classpath into a temp file. The script
 * is deleted after the process has run, and the password reaches the child process only through
 * the MYSQL_PWD environment variable.
 */
public class BackupUtil {

    static Logger logger = LoggerFactory.getLogger(BackupUtil.class);

    /**
     * Classpath location of the script used by the array-based backup methods.
     */
    public static final String BACKUP_SH = "shell/mysql5_backup.sh";


    /**
     * Mysql备份，单库备份
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param database      数据库
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password, String database, String sqlPath) throws IOException {
        // 数据库列表
        String[] databases = {database};
        // Null tables and ignores become empty arrays in backupFromFile, so this dumps only the
        // one database via --databases.
        return backup(mysqldumpPath, host, port, username, password, databases, null, null, sqlPath);
    }


    /**
     * Mysql备份，单库备份，忽略部分表
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param database      数据库
     * @param sqlPath       备份文件地址
     * @param ignores       忽略表名，格式 </> 为：<数据库名>.<表名>，可有多个
     * @return 备份执行结果
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password, String database, String[] ignores, String sqlPath) throws IOException {
        // 数据库列表
        String[] databases = {database};
        // Same single-database dump with tables null; each ignore entry becomes its own
        // --ignore-table option.
        return backup(mysqldumpPath, host, port, username, password, databases, null, ignores, sqlPath);
    }

    /**
     * Mysql备份，支持：单库多表，多库，忽略部分表
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param databases     数据库列表
     * @param tables        表列表
     * @param ignores       忽略表名，格式 </> 为：<数据库名>.<表名>，可有多个
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static BriveDexResult backup(String mysqldumpPath, String host, String port, String username, String password, String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {

        // 获取脚本文件
        File shellFile = ResourceUtil.getBackupShell(BACKUP_SH);

        // The temp script made here is deleted inside backupFromFile, not by this method.
        return backupFromFile(shellFile, mysqldumpPath, host, port, username, password, databases, tables, ignores, sqlPath);

    }


    /**
     * 从命令流 Mysql备份，支持：单库多表，多库，忽略部分表
     *
     * @param shell         脚本文件
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param databases     数据库列表
     * @param tables        表列表
     * @param ignores       忽略表名，格式 </> 为：<数据库名>.<表名>，可有多个
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static BriveDexResult backupFromInputStream(InputStream shell, String mysqldumpPath, String host, String port, String username, String password, String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {

        // 获取脚本文件
        File backupShell = ResourceUtil.getBackupShell(shell);

        // backupFromFile deletes the file copied from the stream; getBackupShell has already
        // closed the stream itself.
        return backupFromFile(backupShell, mysqldumpPath, host, port, username, password, databases, tables, ignores, sqlPath);

    }


    /**
     * 从文件 Mysql备份，支持：单库多表，多库，忽略部分表
     *
     * @param shell         脚本文件
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param databases     数据库列表
     * @param tables        表列表
     * @param ignores       忽略表名，格式 </> 为：<数据库名>.<表名>，可有多个
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static BriveDexResult backupFromFile(File shell, String mysqldumpPath, String host, String port, String username, String password, String[] databases, String[] tables, String[] ignores, String sqlPath) throws IOException {

        // A missing script returns an error before anything runs, and nothing is deleted. Any
        // existing script passed in is deleted after it runs, so pass only a file that may be
        // thrown away.
        if (shell != null && shell.exists()) {
            logger.debug("脚本文件： {}", shell.getAbsolutePath());
        } else {
            logger.error("备份脚本不存在");
            return BriveDexResult.error("备份脚本不存在");
        }

        // 处理参数 database、tables、ignores 为空，值null ===》默认全库备份
        StringBuilder options = new StringBuilder();
        // Null or empty databases means a full dump. The array is replaced with an empty one so
        // the length check below cannot throw, and --databases is skipped.
        if (databases == null || databases.length == 0) {
            // --all-databases
            databases = new String[]{};
            options.append(" --all-databases ");
        }
        // All options go into one space-separated string, and names are appended as given without
        // quoting. Example: databases {"a","b"} with ignores {"a.t"} gives " --databases a b
        // --ignore-table=a.t ".
        if (databases.length > 0) {
            // --databases 多库
            options.append(" --databases ");
            for (String db : databases) {
                options.append(db).append(" ");
            }
        }
        if (tables == null || tables.length == 0) {
            tables = new String[]{};
        }
        // Table names are appended after the database names in the same option string.
        if (tables.length > 0) {
            // --tables 多表
            options.append(" --tables ");
            for (String tb : tables) {
                options.append(tb).append(" ");
            }
        }
        if (ignores == null || ignores.length == 0) {
            ignores = new String[]{};
        }
        // One --ignore-table option per entry, each in <数据库名>.<表名> form.
        if (ignores.length > 0) {
            // --ignore-table=<数据库名>.<表名> 忽略表
            for (String ig : ignores) {
                options.append(" --ignore-table=").append(ig).append(" ");
            }
        }

        // Fixed argument order: script, mysqldump path, host, port, username, an empty slot where
        // the password would go, the whole option string as a single argument, then the output
        // path.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", options.toString(), sqlPath};
        // Passing the password through MYSQL_PWD keeps it out of the child's argument list.
        // wait(true) blocks until the script ends, so its output can be read and the script
        // deleted afterwards.
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());

        logger.debug("备份执行信息: {}", r.getInputStr());

        logger.debug("备份执行错误: {}", r.getErrorStr());
        // 删除脚本
        Files.delete(shell.toPath());

        // The script is already deleted here, whether the dump succeeded or not. A failed delete
        // throws IOException, and then no result is returned.
        if (r.isSuccess()) {
            return BriveDexResult.success(r);
        }
        return BriveDexResult.error("备份失败：" + r.errMsg(), r);

    }


    /**
     * Mysql备份，单库备份
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param database      数据库
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static R backupDatabase(String mysqldumpPath, String host, String port, String username, String password, String database, String sqlPath) throws IOException {

        // 脚本文件
        File shell = ResourceUtil.getBackupShell("shell/mysql5_backup_database.sh");
        // The existence check only changes the log text. Unlike backupFromFile there is no early
        // return; getBackupShell as shown always returns a newly created file.
        logger.debug("脚本文件： {}", shell != null && shell.exists() ? shell.getAbsolutePath() : "脚本不存在");

        // Same argument layout as backupFromFile, with the database name in place of the option
        // string.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", database, sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.debug("备份执行错误: {}", r.getErrorStr());

        // 删除脚本
        Files.delete(shell.toPath());

        // Returns the raw process result rather than a BriveDexResult, so callers check isSuccess
        // themselves.
        return r;

    }

    /**
     * Mysql备份，多表
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param database      数据库
     * @param tables        表
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static R backupDatabaseTables(String mysqldumpPath, String host, String port, String username, String password, String database, String tables, String sqlPath) throws IOException {

        // 脚本文件
        File shell = ResourceUtil.getBackupShell("shell/mysql5_backup_database_tables.sh");
        logger.debug("脚本文件： {}", shell != null && shell.exists() ? shell.getAbsolutePath() : "脚本不存在");

        // tables is one string passed through unchanged; it is not split into names here.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", database, tables, sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.debug("备份执行错误: {}", r.getErrorStr());

        // 删除脚本
        Files.delete(shell.toPath());

        return r;

    }

    /**
     * Mysql备份，单库备份，忽略部分表
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param database      数据库
     * @param ignores       忽略表名，格式 </> 为：<数据库名>.<表名>，可有多个
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static R backupDatabaseIgnores(String mysqldumpPath, String host, String port, String username, String password, String database, String ignores, String sqlPath) throws IOException {

        // 脚本文件
        File shell = ResourceUtil.getBackupShell("shell/mysql5_backup_database_ignores.sh");
        logger.debug("脚本文件： {}", shell != null && shell.exists() ? shell.getAbsolutePath() : "脚本不存在");

        // ignores is one string passed through unchanged, unlike the array form, which builds
        // --ignore-table options.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", database, ignores, sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.debug("备份执行错误: {}", r.getErrorStr());

        // 删除脚本
        Files.delete(shell.toPath());

        return r;

    }


    /**
     * Mysql备份，多库备份
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param databases     数据库列表
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static R backupDatabases(String mysqldumpPath, String host, String port, String username, String password, String databases, String sqlPath) throws IOException {

        // 脚本文件
        File shell = ResourceUtil.getBackupShell("shell/mysql5_backup_databases.sh");
        logger.debug("脚本文件： {}", shell != null && shell.exists() ? shell.getAbsolutePath() : "脚本不存在");

        // databases is one string, not an array, and goes to the script unchanged.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", databases, sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.debug("备份执行错误: {}", r.getErrorStr());

        // 删除脚本
        Files.delete(shell.toPath());

        return r;

    }


    /**
     * Mysql备份，全库备份
     *
     * @param mysqldumpPath mysqldump 位置
     * @param host          数据库地址
     * @param port          数据库端口
     * @param username      数据库用户名
     * @param password      数据库密码
     * @param sqlPath       备份文件地址
     * @return 备份执行结果
     */
    public static R backupDatabaseAll(String mysqldumpPath, String host, String port, String username, String password, String sqlPath) throws IOException {

        // 脚本文件
        File shell = ResourceUtil.getBackupShell("shell/mysql5_backup_database_all.sh");
        logger.debug("脚本文件： {}", shell != null && shell.exists() ? shell.getAbsolutePath() : "脚本不存在");

        // No database argument: the script gets only the connection fields, the empty password
        // slot and the output path.
        String[] commands = {shell.getAbsolutePath(), mysqldumpPath, host, port, username, "", sqlPath};
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList(commands)).putEnv("MYSQL_PWD", password).wait(true).exec();
        logger.debug("备份执行结果: {}", r.isSuccess());
        logger.debug("备份执行信息: {}", r.getInputStr());
        logger.debug("备份执行错误: {}", r.getErrorStr());

        // 删除脚本
        Files.delete(shell.toPath());

        return r;

    }

}
