/*
 * Describes a token thread by id, name and state, plus a stop flag; every field is set from
 * outside, and nothing here reads a running thread.
 */
package cn.net.brivedex.pojo;

/**
 * 小程序令牌线程信息
 */
public class TokenThread {

    /** 线程 ID */
    private Long id;
    /** 线程名称 */
    private String name;
    /** 线程状态 */
    private Thread.State state;
    /** 是否中断：为 true 时线程在下次刷新令牌时停止 */
    private volatile boolean interrupt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Thread.State getState() {
        return state;
    }

    public void setState(Thread.State state) {
        this.state = state;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    /**
     * interrupt is volatile, so a value written here from one thread is seen by the next
     * isInterrupt call on another thread.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
