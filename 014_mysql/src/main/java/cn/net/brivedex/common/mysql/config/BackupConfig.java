/*
 * Collects the settings for one backup run as mutable fields, each with a getter and a fluent
 * setter that returns this, so a config can be built in one chained expression. The four list
 * fields also have add methods that append one entry and rebuild the list if it was set to null.
 * Nothing is checked or copied: values are stored and returned exactly as given. The only derived
 * value is the SQL file's absolute path.
 */
package cn.net.brivedex.common.mysql.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupConfig {

    private String mysqldumpPath;

    private String host;
    /**
     * Stays 0 until setPort is called; no range check is made.
     */
    private int port;
    private String username;
    private String password;
    /**
     * Defaults to false; nothing here ties this flag to the databases or tables lists.
     */
    private boolean allDatabases;

    /**
     * Each list starts empty, but a setter can swap in null or a caller's own list, which is then
     * held directly, so later add calls change that caller's list.
     */
    private List<String> databases=new ArrayList<>();
    private List<String> tables = new ArrayList<>();
    private List<String> ignoreTables = new ArrayList<>();
    private List<String> otherOptions = new ArrayList<>();


    private File sqlFile;
    private String tempDir;

    public String getMysqldumpPath() {
        return mysqldumpPath;
    }

    public BackupConfig setMysqldumpPath(String mysqldumpPath) {
        this.mysqldumpPath = mysqldumpPath;
        return this;
    }

    public String getHost() {
        return host;
    }

    public BackupConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public int getPort() {
        return port;
    }

    public BackupConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public BackupConfig setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public BackupConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public boolean isAllDatabases() {
        return allDatabases;
    }

    public BackupConfig setAllDatabases(boolean allDatabases) {
        this.allDatabases = allDatabases;
        return this;
    }

    /**
     * Returns the live list, so edits made through it change this config.
     */
    public List<String> getDatabases() {
        return databases;
    }

    public BackupConfig setDatabases(List<String> databases) {
        this.databases = databases;
        return this;
    }

    public BackupConfig addDatabase(String database) {
        // Needed because setDatabases(null) is allowed; without this, a later addDatabase would
        // throw NullPointerException. The same guard appears in the other add methods.
        if (databases==null){
            databases = new ArrayList<>();
        }
        databases.add(database);
        return this;
    }

    public List<String> getTables() {
        return tables;
    }

    public BackupConfig setTables(List<String> tables) {
        this.tables = tables;
        return this;
    }
    public BackupConfig addTable(String table) {
        if(tables==null){
            tables=new ArrayList<>();
        }
        tables.add(table);
        return this;
    }

    public List<String> getIgnoreTables() {
        return ignoreTables;
    }

    public BackupConfig setIgnoreTables(List<String> ignoreTables) {
        this.ignoreTables = ignoreTables;
        return this;
    }
    public BackupConfig addIgnoreTable(String ignoreTable) {
        if(ignoreTables==null){
            ignoreTables=new ArrayList<>();
        }
        ignoreTables.add(ignoreTable);
        return this;
    }

    public List<String> getOtherOptions() {
        return otherOptions;
    }

    public BackupConfig setOtherOptions(List<String> otherOptions) {
        this.otherOptions = otherOptions;
        return this;
    }

    public BackupConfig addOtherOption(String otherOption) {
        if(otherOptions==null){
            otherOptions = new ArrayList<>();
        }
        otherOptions.add(otherOption);
        return this;
    }

    public File getSqlFile() {
        return sqlFile;
    }

    public BackupConfig setSqlFile(File sqlFile) {
        this.sqlFile = sqlFile;
        return this;
    }

    public String getSqlPath() {
        // Gives null rather than failing when no file was set.
        if(sqlFile==null) {
            return null;
        }else {
            // A relative file is resolved against the current working directory, so new
            // File("out.sql") used from /tmp gives /tmp/out.sql.
            return sqlFile.getAbsolutePath();
        }
    }

    public String getTempDir() {
        return tempDir;
    }

    public BackupConfig setTempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }
}
