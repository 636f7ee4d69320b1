/*
 * Calls the two third-party web controllers directly, with no web container, and checks the
 * strings each should return for the install config page and for page login.
 */
package cn.net.brivedex.common.weixin.work.third.web;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ThirdControllerTest {

    @Test
    void configPageAndLoginAnswer() {
        assertEquals("success", new ThirdInstallConfigController().configPage("AUTH_CODE", 600, "state"));
        assertEquals("login...", new ThirdPageLoginController().login("CODE", "state"));
    }
}
