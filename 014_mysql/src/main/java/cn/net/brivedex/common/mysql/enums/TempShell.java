/*
 * Names the temporary backup and restore scripts as a base filename plus a separate suffix.
 */
package cn.net.brivedex.common.mysql.enums;

public enum TempShell {
    backup("mysql-backup",".sh"),
    restore("mysql-restore",".sh");

    private final String filename;
    /**
     * The suffix includes the leading dot, so joining filename and suffix gives mysql-backup.sh.
     */
    private final String suffix;

    TempShell(String filename, String suffix) {
        this.filename = filename;
        this.suffix = suffix;
    }

    public String getFilename() {
        return filename;
    }

    public String getSuffix() {
        return suffix;
    }
}
