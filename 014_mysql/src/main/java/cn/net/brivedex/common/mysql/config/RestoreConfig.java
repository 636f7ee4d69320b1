/*
 * Holds the settings for one restore run as mutable fields with fluent setters that return this,
 * so calls can be chained. It keeps a single database name instead of lists. Only the options list
 * can be grown one entry at a time. The SQL file's absolute path is derived on demand, and nothing
 * is validated or copied.
 */
package cn.net.brivedex.common.mysql.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreConfig {

    private String mysqlPath;

    private String host;
    /**
     * Stays 0 until setPort is called; no range check is made.
     */
    private int port;
    private String username;
    private String password;
    private String database;


    /**
     * Starts empty, but setOtherOptions can replace it with null or a shared list that is then
     * stored as given.
     */
    private List<String> otherOptions = new ArrayList<>();

    private File sqlFile;

    public String getMysqlPath() {
        return mysqlPath;
    }

    public RestoreConfig setMysqlPath(String mysqlPath) {
        this.mysqlPath = mysqlPath;
        return this;
    }

    public String getHost() {
        return host;
    }

    public RestoreConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public int getPort() {
        return port;
    }

    public RestoreConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public RestoreConfig setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public RestoreConfig setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getDatabase() {
        return database;
    }

    public RestoreConfig setDatabase(String database) {
        this.database = database;
        return this;
    }

    public List<String> getOtherOptions() {
        return otherOptions;
    }

    public RestoreConfig setOtherOptions(List<String> otherOptions) {
        this.otherOptions = otherOptions;
        return this;
    }
    public RestoreConfig addOtherOption(String otherOption) {
        // Recreates the list after setOtherOptions(null) so the add below cannot throw
        // NullPointerException.
        if (otherOptions==null){
            otherOptions=new ArrayList<>();
        }
        this.otherOptions.add(otherOption);
        return this;
    }

    public File getSqlFile() {
        return sqlFile;
    }

    public RestoreConfig setSqlFile(File sqlFile) {
        this.sqlFile = sqlFile;
        return this;
    }
    public String getSqlPath() {
        // Returns null while no file is set; otherwise the path is resolved against the working
        // directory.
        if (sqlFile==null){
            return null;
        }else {
            return sqlFile.getAbsolutePath();
        }
    }


    /**
     * Declared after the methods; Java field order does not affect use, and it defaults to null.
     */
    private String tempDir;

    public String getTempDir() {
        return tempDir;
    }

    public RestoreConfig setTempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }
}
