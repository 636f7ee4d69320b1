/*
 * Integration tests for the mysql5 BackupUtil and RestoreUtil helpers, run against a live
 * MySQL-compatible server. Before each test two uniquely named databases are created and both are
 * dropped afterwards: the first holds a two-row table t and an empty table u, the second an empty
 * table v. Each backup variant writes a dump into a JUnit temporary directory. hasTables then
 * checks which of t, u and v the dump creates, so every variant is judged by the same three flags.
 */
package cn.net.brivedex.common.mysql5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * 需要 MySQL（test.sh 启动 MariaDB）：地址、端口、用户、密码取自系统属性 mysql.host 等或环境变量 MYSQL_HOST 等
 */
class Mysql5Test {

    static final String HOST = setting("mysql.host", "MYSQL_HOST", "127.0.0.1");
    /**
     * The port stays a string here because the helpers under test take it as text.
     */
    static final String PORT = setting("mysql.port", "MYSQL_PORT", "3306");
    static final String USER = setting("mysql.user", "MYSQL_USER", "brivedex");
    static final String PASSWORD = setting("mysql.password", "MYSQL_PASSWORD", "brivedex");
    static final Properties PROPS = PropertiesUtil.getProperties();
    static final String MYSQLDUMP = PROPS.getProperty("mysql.mysqldump.path");

    @TempDir
    File dir;
    String db = "t015_" + Long.toHexString(System.nanoTime());
    /**
     * A second database lets multi-database and whole-server dumps be told apart from
     * single-database ones.
     */
    String db2 = db + "_2";

    static String setting(String property, String env, String def) {
        return System.getProperty(property, System.getenv().getOrDefault(env, def));
    }

    static Connection connect() throws Exception {
        // No default schema is set, so queries name their tables as db.table.
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false", USER, PASSWORD);
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    @BeforeEach
    void createDatabases() throws Exception {
        sql("create database " + db, "create table " + db + ".t (id int primary key)", "insert into " + db + ".t values (1), (2)",
                "create table " + db + ".u (id int)", "create database " + db2, "create table " + db2 + ".v (id int)");
    }

    @AfterEach
    void dropDatabases() throws Exception {
        // Both drops use if exists so teardown still works when setup stopped partway.
        sql("drop database if exists " + db, "drop database if exists " + db2);
    }

    String path(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /** 备份成功并返回备份文件内容 */
    static String dumped(R r, String sqlPath) throws Exception {
        assertTrue(r.isSuccess(), r.errMsg());
        return FileUtil.readFileToString(new File(sqlPath), "UTF-8");
    }

    static String dumped(BriveDexResult result, String sqlPath) throws Exception {
        // Unwraps the process result that these helpers place in the result's data.
        return dumped((R) result.getData(), sqlPath);
    }

    static void hasTables(String dump, boolean t, boolean u, boolean v) {
        // Each flag must match exactly, so a table that should be left out fails the check as
        // surely as a missing one.
        assertEquals(t, dump.contains("CREATE TABLE `t`"));
        assertEquals(u, dump.contains("CREATE TABLE `u`"));
        assertEquals(v, dump.contains("CREATE TABLE `v`"));
    }

    @Test
    void backup() throws Exception {
        String one = path("one.sql");
        hasTables(dumped(BackupUtil.backup(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, one), one), true, true, false);

        String ignores = path("ignores.sql");
        // Ignored tables are named as database.table, so only t remains.
        hasTables(dumped(BackupUtil.backup(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, new String[]{db + ".u"}, ignores), ignores),
                true, false, false);

        String several = path("several.sql");
        // Null table and ignore lists dump both databases whole.
        hasTables(dumped(BackupUtil.backup(MYSQLDUMP, HOST, PORT, USER, PASSWORD, new String[]{db, db2}, null, null, several), several),
                true, true, true);

        String tables = path("tables.sql");
        // A table list of u keeps only that table, even though t is in the same database.
        hasTables(dumped(BackupUtil.backup(MYSQLDUMP, HOST, PORT, USER, PASSWORD, new String[]{db}, new String[]{"u"}, null, tables), tables),
                false, true, false);
    }

    @Test
    void backupFromInputStream() throws Exception {
        String sql = path("stream.sql");
        // Feeds the script named by BackupUtil.BACKUP_SH as a resource stream; the result must
        // match the plain single-database backup.
        BriveDexResult result = BackupUtil.backupFromInputStream(ResourceUtil.getResource_02(BackupUtil.BACKUP_SH),
                MYSQLDUMP, HOST, PORT, USER, PASSWORD, new String[]{db}, null, null, sql);
        hasTables(dumped(result, sql), true, true, false);
    }

    @Test
    void backupScripts() throws Exception {
        String sql = path("database.sql");
        hasTables(dumped(BackupUtil.backupDatabase(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, sql), sql), true, true, false);

        sql = path("tables.sql");
        hasTables(dumped(BackupUtil.backupDatabaseTables(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, "t", sql), sql), true, false, false);

        sql = path("ignores.sql");
        // Ignoring db.t leaves only u.
        hasTables(dumped(BackupUtil.backupDatabaseIgnores(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, db + ".t", sql), sql), false, true, false);

        sql = path("databases.sql");
        // Several databases are passed as one space-separated string.
        hasTables(dumped(BackupUtil.backupDatabases(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db + " " + db2, sql), sql), true, true, true);

        sql = path("all.sql");
        String all = dumped(BackupUtil.backupDatabaseAll(MYSQLDUMP, HOST, PORT, USER, PASSWORD, sql), sql);
        hasTables(all, true, true, true);
        // A whole-server dump also includes the server's own mysql database.
        assertTrue(all.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `mysql`"));
    }

    @Test
    void backupWithWrongPasswordFails() throws Exception {
        R r = BackupUtil.backupDatabase(MYSQLDUMP, HOST, PORT, USER, PASSWORD + "x", db, path("denied.sql"));
        assertFalse(r.isSuccess());
        // The server's refusal text must reach the error message.
        assertTrue(r.errMsg().contains("Access denied"));
    }

    @Test
    void restorePutsDumpBack() throws Exception {
        String sql = path("restore.sql");
        dumped(BackupUtil.backupDatabase(MYSQLDUMP, HOST, PORT, USER, PASSWORD, db, sql), sql);
        sql("delete from " + db + ".t");
        // Restores into the database whose table t was just emptied; the count check below expects
        // both rows back.
        R r = (R) RestoreUtil.restore(PROPS.getProperty("mysql.mysql.path"), HOST, PORT, USER, PASSWORD, db, sql).getData();
        assertTrue(r.isSuccess(), r.errMsg());
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from " + db + ".t")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void backupAndRestoreFailOnWrongPassword() throws Exception {
        assertFalse(BackupUtil.backup(MYSQLDUMP, HOST, PORT, USER, PASSWORD + "x", db, path("denied.sql")).isSuccess());
        assertFalse(RestoreUtil.restore(PROPS.getProperty("mysql.mysql.path"), HOST, PORT, USER, PASSWORD + "x", db, path("denied.sql")).isSuccess());
    }

    @Test
    void scriptsGetPasswordOutOfArguments() throws Exception {
        byte[] script = "#!/bin/sh\necho \"[$5][$MYSQL_PWD]\"\n".getBytes();
        // The fake script prints its fifth argument and MYSQL_PWD; [][pw1] shows the password
        // arrives only through the environment, for restore and backup alike.
        R restore = (R) RestoreUtil.restoreFromInputStream(new ByteArrayInputStream(script), "mysql", HOST, PORT, USER, "pw1", db, "x.sql").getData();
        assertEquals("[][pw1]", restore.inputMsg().trim());
        R backup = (R) BackupUtil.backupFromInputStream(new ByteArrayInputStream(script), MYSQLDUMP, HOST, PORT, USER, "pw1",
                new String[]{db}, null, null, "x.sql").getData();
        assertEquals("[][pw1]", backup.inputMsg().trim());
    }

    @Test
    void resourceThroughOwnClassLoader() throws Exception {
        Files.write(new File(dir, "only-here.txt").toPath(), "x".getBytes());
        URL[] urls = {ResourceUtil.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation(),
                org.springframework.core.io.Resource.class.getProtectionDomain().getCodeSource().getLocation(), dir.toURI().toURL()};
        // With no parent loader only these four locations are visible, so the file in the
        // temporary directory is reached only through ResourceUtil's own loader. The Spring core
        // jar is listed alongside the logging jar, and close() fails if no stream came back.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            ((InputStream) loader.loadClass(ResourceUtil.class.getName()).getMethod("getResource", String.class)
                    .invoke(null, "only-here.txt")).close();
        }
    }

    @Test
    void properties() {
        // The restore tests read the mysql command from the same properties.
        assertEquals("mysqldump", MYSQLDUMP);
        assertEquals("mysql", PROPS.getProperty("mysql.mysql.path"));
    }
}
