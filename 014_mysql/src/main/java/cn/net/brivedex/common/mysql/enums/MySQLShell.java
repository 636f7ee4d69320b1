/*
 * Pairs backup and restore with a fixed script path under shell/ and a short description.
 */
package cn.net.brivedex.common.mysql.enums;

/**
 * 导出和恢复 MySQL 语句
 */
public enum MySQLShell {
    backup("shell/mysql_backup.sh", "备份数据库"),
    restore("shell/mysql_restore.sh", "还原数据库");

    /**
     * Relative script path, for example shell/mysql_backup.sh for backup.
     */
    private final String shell;
    private final String desc;

    MySQLShell(String shell, String desc) {
        this.shell = shell;
        this.desc = desc;
    }

    public String getShell() {
        return shell;
    }

    public String getDesc() {
        return desc;
    }
}
