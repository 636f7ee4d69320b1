/*
 * Compresses a SQL file by running the external gzip command, logging the size reported by ls -sh
 * before compression and, on success, after it. Each command runs through a RuntimeGenerate
 * builder, and the outcome is wrapped in a BriveDexResult that carries the raw R of the gzip run.
 */
package cn.net.brivedex.common.mysql.util;

import cn.net.brivedex.common.exec.R;
import cn.net.brivedex.common.exec.RuntimeGenerate;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.util.JacksonMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressUtil {
    static Logger logger = LoggerFactory.getLogger(CompressUtil.class);

    public static BriveDexResult gzip(String sqlPath) {
        R sourceSize = RuntimeGenerate.build().wait(true).exec("ls", "-sh", sqlPath);
        logger.debug("原文件大小结果: {}", sourceSize.isSuccess());
        logger.debug("原文件大小信息: {}", sourceSize.getInputStr());
        logger.error("原文件大小错误: {}", sourceSize.getErrorStr());

        // gzip replaces the file with one named sqlPath plus .gz, which is why the later size
        // check looks at that name rather than at sqlPath.
        String[] commands = {"gzip", sqlPath};
        logger.debug("压缩sql文件参数： {}", JacksonMapper.toJson(commands));
        R result = RuntimeGenerate.build().wait(true).exec(commands);
        logger.debug("压缩执行结果: {}", result.isSuccess());
        logger.debug("压缩执行信息: {}", result.getInputStr());
        logger.error("压缩执行错误: {}", result.getErrorStr());
        if (result.isSuccess()){
            R targetSize = RuntimeGenerate.build().wait(true).exec("ls", "-sh", sqlPath+".gz");
            logger.debug("目标文件大小结果: {}", targetSize.isSuccess());
            logger.debug("目标文件大小信息: {}", targetSize.getInputStr());
            logger.error("目标文件大小错误: {}", targetSize.getErrorStr());
            return BriveDexResult.success("压缩成功", result );
        }else{
            return BriveDexResult.error("压缩失败", result);
        }
    }
}
