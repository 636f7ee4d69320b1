/*
 * Holds the outcome of one request run by HttpApacheUtil: the response, a status code, an error
 * message and the client that sent the request. The status code comes from the response when one
 * is set and stays at 500 otherwise. Reading the body, as UTF-8 text or saved to a temporary file,
 * consumes the entity and closes the client, so the body is meant to be read once.
 */
package cn.net.brivedex.common.http.apache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;

/**
 * 请求结果
 */
public class HttpApacheResult {

    private HttpResponse response;

    /**
     * Defaults to 500, so a result whose response was never set reports failure and isOk returns
     * false.
     */
    private Integer statusCode = 500;

    private String message = "";

    private boolean download = false;

    /** 本次请求的客户端，读完响应体后关闭 */
    private HttpClient client;

    public HttpResponse getResponse() {
        return response;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
        // Takes the status from the status line; the error path in execute never calls this and
        // sets the status directly instead.
        this.statusCode = response.getStatusLine().getStatusCode();
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    void setClient(HttpClient client) {
        this.client = client;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String body() {
        return body(this.download);
    }

    public String body(boolean download) {
        String s = "";
        try {
            if (Objects.isNull(response)) {
                return s;
            }
            HttpEntity entity = response.getEntity();
            if (Objects.isNull(entity)) {
                return s;
            }
            // In download mode the body is written to a temp file named from the current millis,
            // an underscore and a random int, e.g. 12345_678.tmp, and the absolute path is
            // returned instead of the content.
            if (download) {
                Random random = new Random();
                File file = File.createTempFile(String.valueOf(System.currentTimeMillis()) + "_" + random.nextInt(), ".tmp");
                try (OutputStream os = new FileOutputStream(file)) {
                    entity.writeTo(os);
                }
                s = file.getAbsolutePath();
            } else {
                s = EntityUtils.toString(entity, Consts.UTF_8);
            }
            EntityUtils.consume(entity);
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on every path, including the early returns for a missing response or entity, so
            // any body call closes the client.
            HttpClientUtils.closeQuietly(client);
        }
    }

    public Map<String, List<String>> headers() {
        Map<String, List<String>> headers = new HashMap<>();
        if (Objects.isNull(response)) {
            return headers;
        }
        Header[] allHeaders = response.getAllHeaders();
        for (Header header : allHeaders) {
            // Repeated header names collect their values in arrival order, e.g. two Set-Cookie
            // headers give one key with a two-element list; names are matched case-sensitively.
            headers.computeIfAbsent(header.getName(), k -> new ArrayList<>()).add(header.getValue());
        }
        return headers;
    }

    public boolean isOk() {
        // Only exactly 200 counts; 201 or 204 return false.
        return 200 == this.statusCode;
    }

    /***************************************私有方法**********************************************/

    private File getResAsFile(InputStream stream) throws IOException {
        Random random = new Random();
        File file = File.createTempFile(String.valueOf(System.currentTimeMillis()) + random.nextInt(), ".tmp");
        BufferedInputStream bis = new BufferedInputStream(stream);
        OutputStream os = new FileOutputStream(file);
        byte[] arr = new byte[1024];
        int len;
        while ((len = bis.read(arr)) != -1) {
            os.write(arr, 0, len);
            os.flush();
        }
        os.close();
        bis.close();
        return file;
    }
}
