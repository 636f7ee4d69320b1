/*
 * Admin endpoint that prints diagnostics to standard output instead of returning them. For each
 * enabled mini program it prints the appId, the title, and the id, name and interrupt flag of its
 * token thread. The response carries no data, only a success result.
 */
package cn.net.brivedex.controller;

import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.BooleanUtil;
import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.pojo.TokenThread;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * cn.net.brivedex.controller.AdminController
 */
@RestController
@RequestMapping("admin")
public class AdminController {

    @Autowired
    private WechatConfig wechatConfig;

    @GetMapping("printMiniprogram")
    public BriveDexResult printMiniprogram() {

        List<Miniprogram> miniprograms = wechatConfig.getMiniprograms();
        for (Miniprogram miniprogram : miniprograms) {
            // Entries for which `BooleanUtil.isNotTrue` holds on `isEnable()` are skipped, so only
            // enabled mini programs are printed.
            if (BooleanUtil.isNotTrue(miniprogram.isEnable())) {
                continue;
            }
            System.out.println("miniprogram.getAppId() = " + miniprogram.getAppId());
            System.out.println("miniprogram.getTitle() = " + miniprogram.getTitle());
            // The token thread comes from the mini program entry itself, and its fields are
            // dereferenced directly in the lines that follow.
            TokenThread thread = miniprogram.getThread();
            System.out.println("thread.getId() = " + thread.getId());
            System.out.println("thread.getName() = " + thread.getName());
            System.out.println("thread.isInterrupt() = " + thread.isInterrupt());
        }

        // Success is returned whatever the loop printed, including when the list is empty.
        return BriveDexResult.success();
    }

}
