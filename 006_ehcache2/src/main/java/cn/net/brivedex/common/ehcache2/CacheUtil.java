/*
 * Wraps one shared Ehcache 2 CacheManager held in a public static field, which is created with
 * default settings when the class loads. The getManager overloads replace it: each shuts the
 * current manager down, then creates a new one from a configuration object, file name, URL or
 * stream. The cache helpers act on whichever manager the field holds at the time, and caches asked
 * for by name are created on first use.
 */
package cn.net.brivedex.common.ehcache2;

import java.io.InputStream;
import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <b>功能说明: ehcache 工具类</b>
 */
public class CacheUtil {
	private static Logger logger = LoggerFactory.getLogger(CacheUtil.class);
	/**
	 * 建立一个管理器. 每个cache由cachemanager管理 <br>
	 */
    public static CacheManager cacheManager = null;
	
	static {
		// Runs once at class load, so the static helpers have a manager without any setup call.
		cacheManager = getManager();
	}
	
	private static CacheManager getManager()
    {
        // CacheManager.create returns the process-wide singleton and builds it from the default
        // configuration lookup if none exists yet.
        return CacheManager.create();
    }
	
	public static CacheManager getManager(Configuration configuration)
    {
		// 单例已由静态块创建，create 会忽略传入的配置：先关闭它
		shutdown();
		cacheManager = CacheManager.create(configuration);
        return cacheManager;
    }
	
	public static CacheManager getManager(String configurationFileName)
    {
		shutdown();
		cacheManager = CacheManager.create(configurationFileName);
        return cacheManager;
    }
	
	public static CacheManager getManager(URL configurationFileURL)
    {
		shutdown();
		cacheManager = CacheManager.create(configurationFileURL);
        return cacheManager;
    }
	
	public static CacheManager getManager(InputStream inputStream)
    {
        shutdown();
        cacheManager = CacheManager.create(inputStream);
        return cacheManager;
    }
	
	public static void addCache(String cacheName)
    {
        cacheManager.addCache(cacheName);
    }
	
	public static Ehcache addCacheIfAbsent(String cacheName)
    {
        return cacheManager.addCacheIfAbsent(cacheName);
    }
	
	
	/**
     * 从当前默认的cacheManger获取cache <br>
     */
    public static Cache getCache(String cacheName) {
        return getCache(cacheManager, cacheName);
    }
	
	/**
     * 从传入的cacheManager获取cache, 不存在时先创建 <br>
     */
    public static Cache getCache(CacheManager cacheManager,
            String cacheName) {
        Cache cache = cacheManager.getCache(cacheName);
        // A missing cache is added with the manager's default cache settings, then looked up again
        // because addCache(String) returns nothing.
        if (cache == null) {
            cacheManager.addCache(cacheName);
            cache = cacheManager.getCache(cacheName);
        }
        return cache;
    }	
    
    /**
     * 关闭当前默认的cacheManager. 关闭之后需再次调用getManager方法获取可用的管理器
     */
    public static void shutdown()
    {
        shutdown(cacheManager);
    }
    
    /**
     * 关闭传入的cacheManger <br>
     * 注意: 关闭之后需再次调用getManager方法获取可用的管理器<br>
     */
    public static void shutdown(CacheManager cacheManager)
    {
        // A null manager is ignored, so shutting it down does nothing instead of failing.
        if(cacheManager == null)
        {
            return;
        }
        cacheManager.shutdown();
    }
	

}
