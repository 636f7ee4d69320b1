/*
 * Unchecked wrapper that carries only a cause, so its message is taken from that cause.
 */
package cn.net.brivedex.common.mail.apache.exception;

/**
 * 文件描述: 邮件异常
 */
public class MailException extends RuntimeException {

    public MailException(Throwable cause) {
        super(cause);
    }
}
