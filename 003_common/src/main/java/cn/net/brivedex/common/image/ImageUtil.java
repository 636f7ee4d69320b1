/*
 * Detects images by their content, not their file name, by asking ImageIO for a reader that
 * accepts the file's bytes.
 */
package cn.net.brivedex.common.image;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.File;
import java.util.Iterator;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 是否为图片文件
     */
    public static boolean isImage(File file) {
        return getSuffix(file) != null;
    }

    /**
     * 图片格式名（如 png、jpeg），不是图片时返回 null
     */
    public static String getSuffix(File file) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            if (iis == null) {
                return null;
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            // The first matching reader's format name is used, in lowercase.
            return readers.hasNext() ? readers.next().getFormatName().toLowerCase() : null;
        } catch (Exception e) {
            // Any failure while opening or probing, such as a missing file, also yields null, so
            // isImage returns false instead of throwing.
            return null;
        }
    }
}
