/*
 * Guards every method annotated with ApiPermission. check takes the current servlet request and
 * response from RequestContextHolder and calls validApiPermission. If validation passes, the
 * target method runs; if it fails, the failure result is returned in its place. Either outcome is
 * then logged by proceedLog. Validation checks, in order: the three headers are present, appId
 * maps to a Miniprogram in WechatConfig, the SHA-256 signature of timestamp and app secret
 * matches, and the timestamp lies within one minute of now. Every rejection also sets HTTP 400 on
 * the response.
 */
package cn.net.brivedex.api.aspect;

import cn.net.brivedex.api.annotation.ApiPermission;
import cn.net.brivedex.api.enums.ErrCode;
import cn.net.brivedex.common.result.BriveDexResult;
import cn.net.brivedex.common.security.Digests;
import cn.net.brivedex.common.util.DateUtil;
import cn.net.brivedex.common.util.ObjectUtil;
import cn.net.brivedex.common.util.StringUtil;
import cn.net.brivedex.config.WechatConfig;
import cn.net.brivedex.pojo.Miniprogram;
import cn.net.brivedex.service.RedisService;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>
 * 功能描述：全局注解拦截器 全局请求日志
 * </p>
 */
@Aspect
@Component
public class ApiPermissionAspect {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RedisService redisService;

    @Autowired
    private WechatConfig wechatConfig;

    /**
     * Matches any method carrying ApiPermission; the Around advice below also binds that
     * annotation instance so its attributes can be read.
     */
    @Pointcut("@annotation(cn.net.brivedex.api.annotation.ApiPermission)")
    public void permissionCheckPointCut() {
    }

    /**
     * 校验 ApiPermission 注解的接口权限，校验通过则执行业务逻辑，否则返回校验失败结果
     *
     * @param pjp Spring提供的动态参数
     * @param apiPermission 接口上的权限注解
     * @return 业务返回值或校验失败结果
     * @throws Throwable
     */
    @Around("permissionCheckPointCut() && @annotation(apiPermission)")
    public Object check(ProceedingJoinPoint pjp, ApiPermission apiPermission) throws Throwable {
        Object returnObj = null;

        // requireNonNull throws NullPointerException when the advised method is called outside a
        // servlet request thread, because no request attributes are bound there.
        ServletRequestAttributes ra = (ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes());
        HttpServletRequest request = ra.getRequest();
        HttpServletResponse response = ra.getResponse();

        BriveDexResult result = validApiPermission(apiPermission, request, response);

        // On failure pjp.proceed is never called, so the annotated method does not run and its
        // caller receives the BriveDexResult as the return value.
        if (result.isSuccess()) {
            // 继续执行业务逻辑
            returnObj = pjp.proceed();
        }else{
            // 中断业务逻辑，返回校验失败
            returnObj =  result;
        }

        // 打印日志
        proceedLog(request, pjp, apiPermission, returnObj);

        return returnObj;
    }

    /**
     * 接口校验规则
     * 请求接口格式示例
     * GET http://127.0.0.1:8080/api/getAccessToken
     * 请求头 header:
     * JsonHeader 1.自定义字段 appId
     * JsonHeader 2.自定义字段 timestamp
     * JsonHeader 3.自定义字段 signature  signature = sha256(timestamp, appSecret)
     * @param apiPermission
     * @param request
     * @param response
     * @return
     */
    public BriveDexResult validApiPermission(ApiPermission apiPermission, HttpServletRequest request, HttpServletResponse response) {

        // When required is false, no header is read or checked and the request always passes.
        boolean required = apiPermission.required();
        if (!required) {
            return BriveDexResult.success();
        }

        String appIdHeader = request.getHeader("appId");
        String timestampHeader = request.getHeader("timestamp");
        String signatureHeader = request.getHeader("signature");
        logger.info("接口请求 appId {} 时间戳 {} 签名值 {}", appIdHeader, timestampHeader, signatureHeader);

        // 请求参数不全
        if (StringUtil.isBlank(appIdHeader) || StringUtil.isBlank(timestampHeader) || StringUtil.isBlank(signatureHeader)) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return BriveDexResult.fail(ErrCode.api_400000.getValue(), ErrCode.api_400000.getLabel());
        }

        // appId
        Miniprogram miniprogram = wechatConfig.getMiniprogram(appIdHeader);
        // The app secret comes only from WechatConfig, so an appId missing there fails before any
        // signature work is done.
        if (Objects.isNull(miniprogram)) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.info("接口请求账号不存在 账号 {} 错误码 {} 错误描述 {}", appIdHeader, ErrCode.api_400001.getValue(), ErrCode.api_400001.getLabel());
            return BriveDexResult.fail(ErrCode.api_400001.getValue(), ErrCode.api_400001.getLabel());
        }

        // 权限校验 signature
        // signature = sha256(timestamp, miniprogram.getAppSecret())
        String sha256Hex = Digests.sha256Hex(timestampHeader.getBytes(), miniprogram.getAppSecret().getBytes());
        // MessageDigest.isEqual compares whole arrays without stopping at the first differing
        // byte. Because the comparison is on the hex string's bytes, the header must match exactly
        // the text format that Digests.sha256Hex produces.
        if (!MessageDigest.isEqual(sha256Hex.getBytes(StandardCharsets.UTF_8), signatureHeader.getBytes(StandardCharsets.UTF_8))) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.info("接口请求验签失败 账号 {} 错误码 {} 错误描述 {}", appIdHeader, ErrCode.api_400002.getValue(), ErrCode.api_400002.getLabel());
            return BriveDexResult.fail(ErrCode.api_400002.getValue(), ErrCode.api_400002.getLabel());
        }

        // 请求是否有效
        // 当前毫秒时间戳
        long nowLong = DateUtil.nowLong();
        // Long.valueOf throws NumberFormatException for a non-numeric timestamp. That exception
        // leaves check uncaught, and it can only happen once the signature has already matched.
        // Example: now = 1,000,000 and timestamp = 940,000 gives interval 60,000, which is
        // accepted; timestamp = 939,999 gives 60,001, which is rejected.
        Long interval = nowLong - Long.valueOf(timestampHeader);
        // 时间戳超过一分钟，无效的签名
        if (interval > 60000 || interval < -60000) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.info("接口请求失效 账号 {} 时间戳超时 {} 错误码 {} 错误描述 {}", appIdHeader, interval, ErrCode.api_400003.getValue(), ErrCode.api_400003.getLabel());
            return BriveDexResult.fail(ErrCode.api_400003.getValue(), ErrCode.api_400003.getLabel());
        }

        // The signature is checked before the age. A correctly signed but stale request therefore
        // gets api_400003, while a wrong signature gets api_400002 whatever its age.
        return BriveDexResult.success();
    }

    /**
     * Called after both the success and the failure branch, so each advised call logs one response
     * line. The appId is read again from the header, and returnObj is rendered through its
     * toString.
     */
    public void proceedLog(HttpServletRequest request, ProceedingJoinPoint pjp, ApiPermission apiPermission, Object returnObj) {
        String appIdHeader = request.getHeader("appId");
        logger.info("接口响应 appId {} 结果 {}", appIdHeader, returnObj);
    }

    /**
     * 打印切入点方法上 ApiPermission 注解的属性
     *
     * @param signature
     */
    private void printSignature(Signature signature) {
        // Only a MethodSignature exposes the intercepted Method. The annotation's required and
        // name values are written to standard output rather than to the logger.
        if (signature instanceof MethodSignature) {
            // 方法签名
            MethodSignature methodSignature = ObjectUtil.cast(signature);
            // 被拦截的方法
            Method method = methodSignature.getMethod();
            if (method.isAnnotationPresent(ApiPermission.class)) {
                ApiPermission apiPermission = method.getAnnotation(ApiPermission.class);

                System.out.println(apiPermission.required());
                System.out.println(apiPermission.name());

                System.out.println("=================== printSignature ====================");
            }

        }
    }

}
