package cn.net.brivedex.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 功能描述：接口权限注解，由 ApiPermissionAspect 校验请求头 appId、timestamp、signature
 * </p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPermission {

    /** 接口名称 */
    String name() default "";

    /** 是否校验权限 */
    boolean required() default true;
}
