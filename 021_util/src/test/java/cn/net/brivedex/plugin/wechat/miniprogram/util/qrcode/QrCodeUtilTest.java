/*
 * Checks QrCodeUtil's three mini program code calls against a local WechatStub. For each call, the
 * stub answers with a white JPEG of the requested width, or with errcode JSON for a bad token.
 * Tokens come from stub.newToken, so no token fetch is involved. The last test swaps API_HOST for
 * a bare HttpServer that records the request body to check how line_color is serialised, then
 * restores API_HOST in finally.
 */
package cn.net.brivedex.plugin.wechat.miniprogram.util.qrcode;

import cn.net.brivedex.common.util.JacksonMapper;
import cn.net.brivedex.plugin.wechat.miniprogram.util.accesstoken.AccessTokenUtil;
import cn.net.brivedex.stubs.WechatStub;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QrCodeUtilTest {

    static WechatStub stub;

    @BeforeAll
    static void start() throws Exception {
        // No app is registered, because these tests create tokens directly with newToken.
        stub = new WechatStub(0, 7200).start();
        AccessTokenUtil.API_HOST = stub.getHost();
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * A successful call has no errcode and an image file whose width matches the size asked for.
     */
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
        // No width is sent here, so the stub falls back to 430.
        assertImage(QrCodeUtil.getWxacode(stub.newToken(), "pages/index"), 430);
    }

    @Test
    void getUnlimited() throws Exception {
        // 280 is the requested width, and the stub draws a square with that side.
        assertImage(QrCodeUtil.getUnlimited(stub.newToken(), "a=1", "pages/index", false, "trial", 280, null, null, null), 280);
    }

    @Test
    void invalidTokenGivesErrcode() throws Exception {
        // The stub never issued this token, so it answers errcode 40001 as JSON and no image file
        // is made.
        QrCodeUtil.ResponseObj res = QrCodeUtil.getWxacode("invalid", "pages/index");
        assertNull(res.getImgFile());
        assertEquals(40001, res.getErrcode());
        assertNotNull(res.getErrmsg());
    }

    @Test
    void leavesNoStrayJpegTempFile() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Counts temporary-directory files ending in .JPEG before and after one call. Equal counts
        // show the call leaves no such file behind.
        FilenameFilter jpeg = (dir, name) -> name.endsWith(".JPEG");
        int before = tmp.list(jpeg).length;
        assertImage(QrCodeUtil.getWxacode(stub.newToken(), "pages/index"), 430);
        assertEquals(before, tmp.list(jpeg).length);
    }

    @Test
    void getUnlimitedSendsLineColorAsObject() throws Exception {
        // A one-element array lets the handler lambda pass the body back to the test thread.
        String[] got = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The \A delimiter makes next() return the whole body as one token.
            got[0] = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Any JSON reply will do, since the test checks only what was sent.
            byte[] b = "{\"errcode\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
        // The old host is saved and restored in finally, so later tests in the class still reach
        // the stub.
        String host = AccessTokenUtil.API_HOST;
        AccessTokenUtil.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            QrCodeUtil.LineColor color = new QrCodeUtil.LineColor();
            color.setR(1);
            color.setG(2);
            color.setB(3);
            QrCodeUtil.getUnlimited("t", "a=1", null, null, null, null, false, color, null);
        } finally {
            AccessTokenUtil.API_HOST = host;
            server.stop(0);
        }
        JsonNode lineColor = JacksonMapper.toNode(got[0]).get("line_color");
        // line_color must be a JSON object with r, g and b fields. The raw body is passed as the
        // failure message.
        assertTrue(lineColor.isObject(), got[0]);
        assertEquals(3, lineColor.get("b").asInt());
    }
}
