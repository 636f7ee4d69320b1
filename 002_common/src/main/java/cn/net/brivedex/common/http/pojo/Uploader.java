/*
 * Pairs one form field name with the list of files sent under it.
 */
package cn.net.brivedex.common.http.pojo;

import cn.net.brivedex.common.http.jdk.pojo.UploadFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件的数据载体（表单字段名及其文件）
 */
public class Uploader implements Serializable {

    /**
     * 表单字段名
     */
    private String name;

    /**
     * 上传的文件
     */
    private List<UploadFile> files = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * files starts as an empty ArrayList, so callers can add to the returned list directly;
     * setFiles replaces the whole list, and passing null removes that guarantee.
     */
    public List<UploadFile> getFiles() {
        return files;
    }

    public void setFiles(List<UploadFile> files) {
        this.files = files;
    }
}
