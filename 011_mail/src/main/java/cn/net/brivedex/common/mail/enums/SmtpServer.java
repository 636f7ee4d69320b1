/*
 * Holds a fixed table of SMTP host and port pairs, one per constant. Callers read them through the
 * getters. Every entry shown uses port 587, so adding a server with another port only needs a new
 * constant with that number.
 */
package cn.net.brivedex.common.mail.enums;

public enum SmtpServer {

    smtp_outlook("smtp.office365.com",587),
    smtp_yahoo("smtp.mail.yahoo.com.cn",587),
    smtp_hotmail("smtp.live.com",587),
    smtp_gmail("smtp.gmail.com",587),

    smtp_21cn("smtp.21cn.com",587),

    smtp_foxmail("smtp.foxmail.com",587),

    smtp_sina("smtp.sina.com.cn",587),
    smtp_sina_vip("smtp.vip.sina.com",587),
    smtp_sina_qiye("smtp.sina.net",587),

    smtp_tom("smtp.tom.com",587),

    smtp_sohu("smtp.sohu.com",587),
    smtp_sohu_qiye("mail.sohu.net",587),

    smtp_263("smtp.263.net",587),
    smtp_263cn("smtp.263.net.cn",587),

    smtp_qq("smtp.qq.com",587),
    smtp_qq_qiye("smtp.exmail.qq.com",587),

    smtp_126("smtp.126.com",587),

    smtp_163("smtp.163.com",587),
    smtp_163_qiye("smtp.qiye.163.com",587);

    private final String host;
    private final int port;

    /**
     * Fields are final and set only here, so each constant's values never change.
     */
    private SmtpServer(String host,int port){
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
