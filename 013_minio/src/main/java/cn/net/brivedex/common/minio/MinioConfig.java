/*
 * Builds one shared MinIO client when the class loads, from fixed static connection settings.
 */
package cn.net.brivedex.common.minio;

import io.minio.MinioClient;

public class MinioConfig {
    private static String endpoint = "203.0.113.10";
    private static int port = 9000;
    private static boolean secure = false;
    private static String accessKey = "YOUR_ACCESS_KEY";
    private static String secretKey = "YOUR_SECRET_KEY";
    private static String bucket = "seal-dev";

    /**
     * Must stay below the settings, since static initializers run in source order; placed earlier,
     * it would read null and zero.
     */
    public static MinioClient client = MinioClient.builder()
            .endpoint(endpoint,port,secure)
            .credentials(accessKey, secretKey)
            .build();
}
