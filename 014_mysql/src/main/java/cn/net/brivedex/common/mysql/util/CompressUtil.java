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
        R r = RuntimeGenerate.build().wait(true).exec("ls", "-sh", sqlPath);
        logger.debug("原文件大小结果: {}", r.isSuccess());
        logger.debug("原文件大小信息: {}", r.getInputStr());
        logger.error("原文件大小错误: {}", r.getErrorStr());

        String[] commands = {"gzip", sqlPath};
        logger.debug("压缩sql文件参数： {}", JacksonMapper.toJson(commands));
        R result = RuntimeGenerate.build().wait(true).exec(commands);
        logger.debug("压缩执行结果: {}", result.isSuccess());
        logger.debug("压缩执行信息: {}", result.getInputStr());
        logger.error("压缩执行错误: {}", result.getErrorStr());
        if (result.isSuccess()){
            R r1 = RuntimeGenerate.build().wait(true).exec("ls", "-sh", sqlPath+".gz");
            logger.debug("目标文件大小结果: {}", r1.isSuccess());
            logger.debug("目标文件大小信息: {}", r1.getInputStr());
            logger.error("目标文件大小错误: {}", r1.getErrorStr());
            return BriveDexResult.success("压缩成功", result );
        }else{
            return BriveDexResult.error("压缩失败", result);
        }
    }
}
