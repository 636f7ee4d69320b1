/*
 * Binds the mini program entries listed under the `wechat` property prefix and looks one up by
 * appId. `getMiniprogram` does a linear scan, and `contain` and `notContain` only turn that
 * lookup's null or non-null result into a boolean. Other components read the whole list through
 * the getter.
 */
package cn.net.brivedex.config;

import cn.net.brivedex.common.util.CollectionUtil;
import cn.net.brivedex.common.util.StringUtil;
import cn.net.brivedex.pojo.Miniprogram;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "wechat")
public class WechatConfig {

    /**
     * Starts as an empty list, so a lookup before binding, or with nothing configured, returns
     * null instead of failing.
     */
    private List<Miniprogram> miniprograms = new ArrayList<>();

    public List<Miniprogram> getMiniprograms() {
        return miniprograms;
    }

    public void setMiniprograms(List<Miniprogram> miniprograms) {
        this.miniprograms = miniprograms;
    }

    /**
     * 根据 appId 获取小程序
     *
     * @param appId - 小程序 appId
     * @return - 小程序
     */
    public Miniprogram getMiniprogram(String appId) {
        Miniprogram miniprogram = null;
        // A blank appId or an empty list ends the lookup early with null.
        if (StringUtil.isBlank(appId) || CollectionUtil.isEmpty(miniprograms)) {
            return miniprogram;
        }
        for (Miniprogram e : miniprograms) {
            String appIdTmp = e.getAppId();
            // Entries whose own appId is blank are skipped, so they can never match.
            if (StringUtil.isBlank(appIdTmp)) {
                continue;
            }
            // Both sides are trimmed before comparing, so " wx1 " matches "wx1". With duplicate
            // appIds, the loop breaks on the first match and later entries are ignored.
            if (StringUtil.equals(appIdTmp.trim(), appId.trim())) {
                miniprogram = e;
                break;
            }
        }
        return miniprogram;
    }

    /**
     * Also true for a blank appId, because the lookup returns null for it.
     */
    public boolean notContain(String appId) {
        return Objects.isNull(getMiniprogram(appId));
    }

    public boolean contain(String appId) {
        return !notContain(appId);
    }

}
