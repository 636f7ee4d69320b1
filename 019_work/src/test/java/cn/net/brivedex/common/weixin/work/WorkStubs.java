/*
 * Starts one WechatStub for the whole test module when the class loads, and points
 * WorkInnerUtil.API_HOST at it so that Work API calls reach the stub.
 */
package cn.net.brivedex.common.weixin.work;

import cn.net.brivedex.common.weixin.work.inner.server_api.util.WorkInnerUtil;
import cn.net.brivedex.stubs.WechatStub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * 本模块各测试共用的企业微信替身服务器（stubs 模块），凭证和票据有效期 5 秒
 */
public class WorkStubs {

    public static final WechatStub STUB = start();

    private static WechatStub start() {
        try {
            WechatStub stub = new WechatStub(0, 5).start();
            WorkInnerUtil.API_HOST = stub.getHost();
            return stub;
        } catch (IOException e) {
            // Unchecked, because a static field initializer cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 等待条件成立，最多 10 秒
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 100 tries at 100 ms each. On timeout it returns quietly, so callers must assert the
        // condition themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
