/*
 * Tests BucketUtil's create, list, exists and remove calls against a live S3-compatible server.
 * One setup before all tests stores a MinIO client in the static MinioConfig.client field. Every
 * test then uses fresh random bucket names, so tests stay independent of each other and of buckets
 * left by earlier runs.
 */
package cn.net.brivedex.common.minio;

import cn.net.brivedex.common.util.IdGen;
import io.minio.MinioClient;
import io.minio.messages.Bucket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs against the local S3 server (s3rver) that test.sh starts and names in S3_ENDPOINT.
 */
class BucketUtilTest {

    @BeforeAll
    static void client() {
        String endpoint = System.getenv("S3_ENDPOINT");
        // Stops the whole class early with a readable message instead of building a client on a
        // null endpoint.
        assertNotNull(endpoint, "S3_ENDPOINT is not set: run the tests through test.sh");
        MinioConfig.client = MinioClient.builder().endpoint(endpoint).credentials("S3RVER", "S3RVER").build();
    }

    private static String name() {
        // Gives an 18-character name: the prefix plus the first 16 characters of a new id.
        return "b-" + IdGen.uuid().substring(0, 16);
    }

    @Test
    void makeBucketCreatesANewOneAndKeepsOneThatExists() {
        String bucket = name();
        assertFalse(BucketUtil.bucketExists(bucket));
        assertTrue(BucketUtil.makeBucket(bucket));
        assertTrue(BucketUtil.bucketExists(bucket));
        // Making a bucket that already exists must still report true rather than fail.
        assertTrue(BucketUtil.makeBucket(bucket));
        assertTrue(BucketUtil.bucketExists(bucket));
    }

    @Test
    void listBucketsAndNamesHoldEveryBucket() {
        String a = name();
        String b = name();
        BucketUtil.makeBucket(a);
        BucketUtil.makeBucket(b);
        List<String> names = BucketUtil.listBuckets().stream().map(Bucket::name).collect(Collectors.toList());
        assertTrue(names.containsAll(Arrays.asList(a, b)));
        // Both listings must give the same names in the same order.
        assertEquals(names, BucketUtil.listBucketNames());
    }

    @Test
    void removeBucketDropsIt() {
        String bucket = name();
        BucketUtil.makeBucket(bucket);
        BucketUtil.removeBucket(bucket);
        assertFalse(BucketUtil.bucketExists(bucket));
        assertFalse(BucketUtil.listBucketNames().contains(bucket));
    }

    @Test
    void removingAnAbsentBucketRaisesAnUncheckedException() {
        // The fresh name was never created, so the removal targets a missing bucket.
        assertThrows(RuntimeException.class, () -> BucketUtil.removeBucket(name()));
    }
}
