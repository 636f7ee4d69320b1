/*
 * Integration tests, run against a live MySQL-compatible server, for MySQLUtil backup and restore,
 * the BackupUtil and RestoreUtil script runners, ResourceUtil and CompressUtil. Before each test a
 * uniquely named database is created with a two-row table t and an empty table u, and it is
 * dropped afterwards. Backup and restore configs share one set of connection settings and write
 * into a JUnit temporary directory. The mysqldump and mysql commands come from the properties that
 * PropertiesUtil loads. Parameterized tests repeat each scenario for every BackupWay constant.
 */
package cn.net.brivedex.common.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.mysql.config.BackupConfig;
import cn.net.brivedex.common.mysql.config.RestoreConfig;
import cn.net.brivedex.common.mysql.enums.BackupWay;
import cn.net.brivedex.common.mysql.util.CompressUtil;
import cn.net.brivedex.common.mysql.util.PropertiesUtil;
import cn.net.brivedex.common.mysql.util.ResourceUtil;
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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.slf4j.LoggerFactory;

/**
 * 需要 MySQL（test.sh 启动 MariaDB）：地址、端口、用户、密码取自系统属性 mysql.host 等或环境变量 MYSQL_HOST 等
 */
class MySQLUtilTest {

    static final String HOST = setting("mysql.host", "MYSQL_HOST", "127.0.0.1");
    /**
     * The port arrives as text, so a non-numeric value fails here when the class loads.
     */
    static final int PORT = Integer.parseInt(setting("mysql.port", "MYSQL_PORT", "3306"));
    static final String USER = setting("mysql.user", "MYSQL_USER", "brivedex");
    static final String PASSWORD = setting("mysql.password", "MYSQL_PASSWORD", "brivedex");
    static final Properties PROPS = PropertiesUtil.getProperties();
    static final String MYSQLDUMP = PROPS.getProperty("mysql.mysqldump.path");
    static final String MYSQL = PROPS.getProperty("mysql.mysql.path");

    @TempDir
    File dir;
    /**
     * JUnit makes a new instance for each test method by default, so every test gets its own
     * database name from the nanosecond clock in hex.
     */
    String db = "t014_" + Long.toHexString(System.nanoTime());

    static String setting(String property, String env, String def) {
        // A system property wins over the environment variable, which wins over the default; e.g.
        // with no mysql.port property and MYSQL_PORT=3307 the result is 3307.
        return System.getProperty(property, System.getenv().getOrDefault(env, def));
    }

    static void sql(String... statements) throws Exception {
        // Connects with no default schema so statements can create and drop databases and name
        // tables as db.table.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false", USER, PASSWORD);
             Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    int count() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + db + "?useSSL=false", USER, PASSWORD);
             Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from t")) {
            // A count query always returns exactly one row, so next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    @BeforeEach
    void createDatabase() throws Exception {
        // Table u stays empty; it exists so the table filters have something to include or leave
        // out.
        sql("create database " + db, "create table " + db + ".t (id int primary key, name varchar(20))",
                "insert into " + db + ".t values (1, 'a'), (2, 'b')", "create table " + db + ".u (id int)");
    }

    @AfterEach
    void dropDatabase() throws Exception {
        // If exists lets teardown succeed even when setup stopped before creating the database.
        sql("drop database if exists " + db);
    }

    BackupConfig backupConfig(String file) {
        return new BackupConfig().setMysqldumpPath(MYSQLDUMP).setHost(HOST).setPort(PORT).setUsername(USER)
                .setPassword(PASSWORD).setSqlFile(new File(dir, file));
    }

    RestoreConfig restoreConfig(String file) {
        return new RestoreConfig().setMysqlPath(MYSQL).setHost(HOST).setPort(PORT).setUsername(USER)
                .setPassword(PASSWORD).setSqlFile(new File(dir, file));
    }

    String dump(BackupConfig config, BackupWay way) throws Exception {
        BriveDexResult result = MySQLUtil.backupDb(config, way);
        assertTrue(result.isSuccess(), result.getTip());
        return FileUtil.readFileToString(config.getSqlFile(), "UTF-8");
    }

    @Test
    void isConnection() {
        assertTrue(MySQLUtil.isConnection(HOST, PORT, USER, PASSWORD).isSuccess());
        // Changing the password by one character must turn the result into a failure.
        assertFalse(MySQLUtil.isConnection(HOST, PORT, USER, PASSWORD + "x").isSuccess());
    }

    @ParameterizedTest
    @EnumSource(BackupWay.class)
    void backupDeleteRestore(BackupWay way) throws Exception {
        dump(backupConfig("db.sql").addDatabase(db), way);
        // Deleting row 1 leaves one row; restoring the earlier dump must bring the count back to
        // two.
        sql("delete from " + db + ".t where id = 1");
        assertEquals(1, count());
        BriveDexResult result = MySQLUtil.restoreDb(restoreConfig("db.sql").setDatabase(db), way);
        assertTrue(result.isSuccess(), result.getTip());
        assertEquals(2, count());
    }

    @ParameterizedTest
    @EnumSource(BackupWay.class)
    void optionsReachTheDump(BackupWay way) throws Exception {
        // Naming table t limits the dump to it, so u must be absent.
        String tables = dump(backupConfig("tables.sql").addDatabase(db).addTable("t"), way);
        assertTrue(tables.contains("CREATE TABLE `t`"));
        assertFalse(tables.contains("CREATE TABLE `u`"));

        // Ignored tables are named as database.table; the dump still carries the create statement
        // for the database itself.
        String ignores = dump(backupConfig("ignores.sql").addDatabase(db).addIgnoreTable(db + ".u"), way);
        assertTrue(ignores.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `" + db + "`"));
        assertTrue(ignores.contains("CREATE TABLE `t`"));
        assertFalse(ignores.contains("CREATE TABLE `u`"));

        String all = dump(backupConfig("all.sql").addDatabase(db).setAllDatabases(true), way);
        assertTrue(all.contains("`" + db + "`"));
        // With all databases set, the dump also holds the server's own mysql system database.
        assertTrue(all.contains("CREATE DATABASE /*!32312 IF NOT EXISTS*/ `mysql`"));
    }

    @ParameterizedTest
    @EnumSource(BackupWay.class)
    void restoreMissingFileFails(BackupWay way) {
        BriveDexResult result = MySQLUtil.restoreDb(restoreConfig("missing.sql"), way);
        assertFalse(result.isSuccess());
        // The error text of the R inside the result must name the missing file.
        assertTrue(((R) result.getData()).errMsg().contains("missing.sql"));
    }

    @Test
    void deprecatedBackupAndRestoreScripts() throws Exception {
        String sqlPath = new File(dir, "old.sql").getAbsolutePath();
        // BackupUtil returns its process result as an R inside the data of the result.
        R backup = (R) BackupUtil.backup(MYSQLDUMP, HOST, String.valueOf(PORT), USER, PASSWORD, db, sqlPath).getData();
        assertTrue(backup.isSuccess(), backup.errMsg());
        sql("delete from " + db + ".t");
        R restore = (R) RestoreUtil.restore(MYSQL, HOST, String.valueOf(PORT), USER, PASSWORD, db, sqlPath).getData();
        assertTrue(restore.isSuccess(), restore.errMsg());
        assertEquals(2, count());
    }

    @Test
    void deprecatedScriptsFailOnWrongPassword() throws Exception {
        String sqlPath = new File(dir, "denied.sql").getAbsolutePath();
        assertFalse(BackupUtil.backup(MYSQLDUMP, HOST, String.valueOf(PORT), USER, PASSWORD + "x", db, sqlPath).isSuccess());
        assertFalse(RestoreUtil.restore(MYSQL, HOST, String.valueOf(PORT), USER, PASSWORD + "x", db, sqlPath).isSuccess());
    }

    @Test
    void deprecatedScriptsGetPasswordOutOfArguments() throws Exception {
        // The script prints its fifth argument and the MYSQL_PWD variable; the expected [][pw1]
        // shows an empty fifth argument and the password only in the environment.
        byte[] script = "#!/bin/sh\necho \"[$5][$MYSQL_PWD]\"\n".getBytes();
        R backup = (R) BackupUtil.backupFromInputStream(new ByteArrayInputStream(script), MYSQLDUMP, HOST, String.valueOf(PORT),
                USER, "pw1", new String[]{db}, null, null, "x.sql").getData();
        assertEquals("[][pw1]", backup.inputMsg().trim());
        R restore = (R) RestoreUtil.restoreFromInputStream(new ByteArrayInputStream(script), MYSQL, HOST, String.valueOf(PORT),
                USER, "pw1", db, "x.sql").getData();
        assertEquals("[][pw1]", restore.inputMsg().trim());
    }

    @Test
    void resourceThroughOwnClassLoader() throws Exception {
        Files.write(new File(dir, "only-here.txt").toPath(), "x".getBytes());
        URL[] urls = {ResourceUtil.class.getProtectionDomain().getCodeSource().getLocation(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation(), dir.toURI().toURL()};
        // A null parent limits the loader to these three locations, so only-here.txt is found only
        // if ResourceUtil resolves the name through its own class loader. The reflective call is
        // needed because the class is a separate copy in that loader, and close() fails if no
        // stream came back.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            ((InputStream) loader.loadClass(ResourceUtil.class.getName()).getMethod("getResource", String.class)
                    .invoke(null, "only-here.txt")).close();
        }
    }

    @Test
    void gzipDump() throws Exception {
        BackupConfig config = backupConfig("gz.sql").addDatabase(db);
        dump(config, BackupWay.lang);
        File sql = config.getSqlFile();
        // Gzip writes name.gz beside the dump and deletes the source, so a second call on the same
        // path must fail.
        assertTrue(CompressUtil.gzip(sql.getAbsolutePath()).isSuccess());
        assertTrue(new File(sql.getPath() + ".gz").isFile());
        assertFalse(sql.exists());
        assertFalse(CompressUtil.gzip(sql.getAbsolutePath()).isSuccess());
    }

    @Test
    void properties() {
        // The bundled properties give bare command names rather than full paths.
        assertEquals("mysqldump", MYSQLDUMP);
        assertEquals("mysql", MYSQL);
    }
}
