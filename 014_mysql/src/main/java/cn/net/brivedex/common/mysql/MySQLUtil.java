/*
 * Checks whether a MySQL server accepts a login by running a JDBC probe query, and sends backup
 * and restore requests to one of two helper classes chosen by a BackupWay value. Failures come
 * back as error results instead of exceptions: SQLException for the probe and IOException for
 * backup and restore. Each probe opens and closes its own connection, so the static logger is the
 * only shared state.
 */
package cn.net.brivedex.common.mysql;

import cn.net.brivedex.common.mysql.config.BackupConfig;
import cn.net.brivedex.common.mysql.config.RestoreConfig;
import cn.net.brivedex.common.mysql.enums.BackupWay;
import cn.net.brivedex.common.result.BriveDexResult;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MySQL 数据库常用工具类
 */
public class MySQLUtil {

    static Logger logger = LoggerFactory.getLogger(MySQLUtil.class);

    /**
     * 查看能否连接 MySQL 数据库
     *
     * @param ip       数据库 IP
     * @param port     数据库端口
     * @param user     连接用户
     * @param password 密码
     * @return 能连接返回成功结果，否则返回带错误信息的结果
     */
    public static BriveDexResult isConnection(String ip, int port, String user, String password) {
        // The URL names only host and port, with no schema, so the probe tests login to the server
        // rather than to any database; SSL is turned off.
        String url = "jdbc:mysql://" + ip + ":" + port + "?useSSL=false";
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = DriverManager.getConnection(url, user, password);
            stmt = conn.createStatement();
            // A trivial query confirms the session works past the handshake; the result set is not
            // read.
            stmt.executeQuery("select 1 from dual");
            logger.debug("MySQL 数据库允许访问：{} {}", ip, port);
            return BriveDexResult.success();
        } catch (SQLException e) {
            logger.error("MySQL 数据库无法访问：" + ip + " " + port, e);
            // Any SQLException from connecting, creating the statement or querying becomes an
            // error result carrying the driver message.
            return BriveDexResult.error(e.getMessage());
        } finally {
            // The statement is closed before the connection, and close failures are swallowed so
            // they cannot replace the result already chosen.
            try {
                if (Objects.nonNull(stmt)) {
                    stmt.close();
                }
                if (Objects.nonNull(conn)) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 使用 lang 方式执行备份 MySQL 数据库
     *
     * @param config 配置对象
     */
    public static BriveDexResult backupDb(BackupConfig config) {
        return backupDb(config, BackupWay.lang);
    }

    /**
     * 执行备份 MySQL 数据库
     *
     * @param config 配置对象
     */
    public static BriveDexResult backupDb(BackupConfig config, BackupWay backupWay) {
        BriveDexResult result;
        try {
            // Only the lang constant goes to MySQLLangUtil and every other BackupWay value goes to
            // MySQLShellUtil; a null backupWay throws NullPointerException from the switch, which
            // is not caught.
            switch (backupWay) {
                case lang:
                    result = MySQLLangUtil.backupDb(config);
                    break;
                default:
                    result = MySQLShellUtil.backupDb(config);
                    break;
            }
        } catch (IOException e) {
            // Only IOException is turned into an error result; other exceptions from the helpers
            // reach the caller.
            logger.error("备份 MySQL 异常", e);
            result = BriveDexResult.error(e.getMessage());
        }
        return result;
    }

    /**
     * 使用 lang 方式执行恢复 MySQL 数据库
     *
     * @param config 恢复配置对象
     */
    public static BriveDexResult restoreDb(RestoreConfig config) {
        return restoreDb(config, BackupWay.lang);
    }

    /**
     * 执行恢复 MySQL 数据库
     *
     * @param config 恢复配置对象
     */
    public static BriveDexResult restoreDb(RestoreConfig config, BackupWay backupWay) {
        BriveDexResult result;
        try {
            // Dispatch is the same as in backupDb: lang goes to MySQLLangUtil and any other value
            // goes to MySQLShellUtil.
            switch (backupWay) {
                case lang:
                    result = MySQLLangUtil.restoreDb(config);
                    break;
                default:
                    result = MySQLShellUtil.restoreDb(config);
                    break;
            }
        } catch (IOException e) {
            logger.error("还原 MySQL 异常", e);
            result = BriveDexResult.error(e.getMessage());
        }
        return result;
    }

}
