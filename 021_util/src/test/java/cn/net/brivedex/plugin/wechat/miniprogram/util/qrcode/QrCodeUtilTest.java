package cn.net.brivedex.plugin.wechat.miniprogram.util.qrcode;

import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;
import cn.net.brivedex.stubs.WechatStub;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class QrCodeUtilTest {

    static WechatStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new WechatStub(0, 7200).start();
        AccessTokenUtil.API_HOST = stub.getHost();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    static void assertImage(QrCodeUtil.ResponseObj res, int width) throws Exception {
        assertNull(res.getErrcode());
        assertNotNull(res.getImgFile());
        assertEquals(width, ImageIO.read(res.getImgFile()).getWidth());
    }

    @Test
    void createQRCode() throws Exception {
        assertImage(QrCodeUtil.createQRCode(stub.newToken(), "pages/index", 200), 200);
    }

    @Test
    void getWxacode() throws Exception {
        assertImage(QrCodeUtil.getWxacode(stub.newToken(), "pages/index"), 430);
    }

    @Test
    void getUnlimited() throws Exception {
        assertImage(QrCodeUtil.getUnlimited(stub.newToken(), "a=1", "pages/index", false, "trial", 280, null, null, null), 280);
    }

    @Test
    void invalidTokenGivesErrcode() throws Exception {
        QrCodeUtil.ResponseObj res = QrCodeUtil.getWxacode("invalid", "pages/index");
        assertNull(res.getImgFile());
        assertEquals(40001, res.getErrcode());
        assertNotNull(res.getErrmsg());
    }
}
