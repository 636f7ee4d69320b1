/*
 * Wraps bucket operations on the shared MinIO client in MinioConfig.client: checking existence,
 * creating a bucket if it is absent, listing buckets or their names, and removing a bucket. Each
 * method that calls the client logs any failure and rethrows it through Exceptions.unchecked, so
 * callers need no checked-exception handling. makeBucket builds on bucketExists, and
 * listBucketNames builds on listBuckets.
 */
package cn.net.brivedex.common.minio;

import cn.net.brivedex.common.util.BooleanUtil;
import cn.net.brivedex.common.util.Exceptions;

import io.minio.BucketExistsArgs;
import io.minio.MakeBucketArgs;
import io.minio.RemoveBucketArgs;
import io.minio.messages.Bucket;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucketUtil{

    private static Logger logger = LoggerFactory.getLogger(BucketUtil.class);
    /**
     * 检查存储桶是否存在
     * @param bucketName 存储桶名
     * @return boolean true:存在/false:不存在
     */
    public static boolean bucketExists(String bucketName) {
        try {
            return MinioConfig.client.bucketExists(BucketExistsArgs.builder().bucket(bucketName).build());
        }catch (Exception e){
            logger.error("检查存储桶是否存在 发生异常",e);
            throw Exceptions.unchecked(e);
        }
    }
 
    /**
     * 创建存储桶
     * @param bucketName 存储桶名
     */
    public static boolean makeBucket(String bucketName) {
        try {
            // A failure in bucketExists is already logged and rethrown unchecked there; the catch
            // below logs it once more before rethrowing.
            boolean exists = bucketExists(bucketName);
            // The bucket is created only when it is absent, so an existing bucket is not an error.
            if(BooleanUtil.isFalse(exists)) {
                MinioConfig.client.makeBucket(MakeBucketArgs.builder().bucket(bucketName).build());
            }
            // This message and the true result come both when the bucket was just created and when
            // it already existed.
            logger.debug("Bucket '{}' is successfully created.", bucketName);
            return true;
        }catch (Exception e){
            logger.error("创建存储桶 发生异常",e);
            throw Exceptions.unchecked(e);
        }
 
    }
 
    /**
     * 列出所有存储桶
     */
    public static List<Bucket> listBuckets() {
        try{
            return MinioConfig.client.listBuckets();
        }catch (Exception e){
            logger.error("列出所有存储桶 发生异常",e);
            throw Exceptions.unchecked(e);
        }
    }
 
    /**
     * 列出所有存储桶名称
     */
    public static List<String> listBucketNames() {
        List<String> bucketListNames = new ArrayList<>();
        List<Bucket> buckets = listBuckets();
        // If the server reports no buckets, the loop does nothing and the result is an empty list.
        for (Bucket bucket : buckets) {
            bucketListNames.add(bucket.name());
        }
        return bucketListNames;
    }
 
    /**
     * 删除存储桶
     * @param bucketName 存储桶名
     */
    public static void removeBucket(String bucketName) {
        try{
            MinioConfig.client.removeBucket(RemoveBucketArgs.builder().bucket(bucketName).build());
        }catch (Exception e){
            logger.error("移除存储桶 发生异常",e);
            throw Exceptions.unchecked(e);
        }
    }
}
