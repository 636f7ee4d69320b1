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

        CacheUtil.shutdown();
        assertEquals(Status.STATUS_SHUTDOWN, first.getStatus());

        Configuration configuration = new Configuration().name("second")
                .defaultCache(new CacheConfiguration().maxEntriesLocalHeap(100));
        CacheManager second = CacheUtil.getManager(configuration);
        assertSame(second, CacheUtil.cacheManager);
        assertEquals(Status.STATUS_ALIVE, second.getStatus());
        assertNull(CacheUtil.getCache("users").get("id"));
        CacheUtil.shutdown();
    }
}
