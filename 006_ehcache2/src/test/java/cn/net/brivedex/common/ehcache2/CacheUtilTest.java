/*
 * Works through CacheUtil's shared static CacheManager. getCache and addCacheIfAbsent create a
 * cache on first use and return the same instance afterwards, and getManager with a Configuration
 * replaces the manager. Everything runs in one test because every step shares, and finally shuts
 * down, that single static manager.
 */
package cn.net.brivedex.common.ehcache2;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CacheUtilTest {

    @Test
    void cachesPutGetShutdownAndNewManager() {
        CacheManager first = CacheUtil.cacheManager;
        assertFalse(first.cacheExists("users"));
        Cache cache = CacheUtil.getCache("users");
        assertTrue(first.cacheExists("users"));
        assertSame(cache, CacheUtil.getCache("users"));
        cache.put(new Element("id", "张三"));
        assertEquals("张三", CacheUtil.getCache("users").get("id").getObjectValue());

        assertSame(CacheUtil.addCacheIfAbsent("orders"), CacheUtil.addCacheIfAbsent("orders"));

        // 不先 shutdown()：新的管理器按传入的配置建立，旧的关闭
        Configuration configuration = new Configuration()
                .defaultCache(new CacheConfiguration().maxEntriesLocalHeap(100))
                .cache(new CacheConfiguration("fromConfiguration", 10));
        CacheManager second = CacheUtil.getManager(configuration);
        assertSame(second, CacheUtil.cacheManager);
        assertEquals(Status.STATUS_SHUTDOWN, first.getStatus());
        assertEquals(Status.STATUS_ALIVE, second.getStatus());
        assertTrue(second.cacheExists("fromConfiguration"));
        // The new manager has no users cache from before, so getCache returns a new empty one and
        // the stored element is gone.
        assertNull(CacheUtil.getCache("users").get("id"));
        CacheUtil.shutdown();
        assertEquals(Status.STATUS_SHUTDOWN, second.getStatus());
    }
}
