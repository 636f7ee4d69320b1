/*
 * Lists the two backup ways, each with a fixed display title that getTitle returns.
 */
package cn.net.brivedex.common.mysql.enums;

public enum BackupWay {
    shell("脚本方式"),
    lang("Lang方式");

    private final String title;

    BackupWay(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
