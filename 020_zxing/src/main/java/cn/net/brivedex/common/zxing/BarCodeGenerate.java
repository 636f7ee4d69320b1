/*
 * Builds one-dimensional CODE_128 barcode images with ZXing through a fluent builder. build() or
 * the constructor makes an instance that already has a temp output file, and the setters change
 * encoding, size, image format and targets and return this for chaining. generateOut or
 * generateFile then encode the data through generateBitMatrix and write the image. Both generators
 * log and return null on any failure instead of throwing.
 */
package cn.net.brivedex.common.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarCodeGenerate {
    private static Logger logger = LoggerFactory.getLogger(BarCodeGenerate.class);

    // 条形码编码字符串
    private String charset = "UTF-8";
    // 条形码图片格式
    private String formatName = "png";
    // 条形码宽
    private int width = 200;
    // 条形码高
    private int height = 100;

    // 条形码保存文件
    private File file;
    // 条形码输出流
    private OutputStream out;

    public BarCodeGenerate() {
        // 创建临时文件
        try {
            // The suffix is read from formatName at this point, when it still holds the default
            // png, so a later formatName call changes the encoded image type but not this file's
            // suffix. If creation fails, file stays null, and generateFile then fails inside its
            // try and returns null unless file() supplies a target.
            file = File.createTempFile("barcode_", "." + formatName);
        } catch (Exception ignored) {
        }
    }

    public BarCodeGenerate charset(String charset) {
        this.charset = charset;
        return this;
    }

    public BarCodeGenerate formatName(String formatName) {
        this.formatName = formatName;
        return this;
    }

    public BarCodeGenerate width(int width) {
        this.width = width;
        return this;
    }

    public BarCodeGenerate height(int height) {
        this.height = height;
        return this;
    }

    public BarCodeGenerate file(File file) {
        this.file = file;
        return this;
    }

    public BarCodeGenerate out(OutputStream out) {
        this.out = out;
        return this;
    }

    public static BarCodeGenerate build() {
        return new BarCodeGenerate();
    }

    /**
     * Writes the encoded image to the stream set by out() and returns that same stream; this
     * method does not close it, so the caller owns it.
     */
    public OutputStream generateOut(String data) {
        try {
            // 生成条形码BitMatrix对象
            BitMatrix bitMatrix = generateBitMatrix(data);
            // 条形码写入到流
            MatrixToImageWriter.writeToStream(bitMatrix, formatName, out);
            logger.info("条形码已生成并保存到: {}", file);
        } catch (Exception e) {
            logger.error("条形码生成异常：" + e.getMessage(), e);
            return null;
        }
        return out;
    }

    /**
     * Overwrites the target file with the image and returns the same File; null means the encoding
     * or the write threw.
     */
    public File generateFile(String data) {
        try {
            // 生成条形码BitMatrix对象
            BitMatrix bitMatrix = generateBitMatrix(data);
            // 条形码写入到文件
            MatrixToImageWriter.writeToPath(bitMatrix, formatName, file.toPath());
            logger.info("条形码已生成并保存到: {}", file);
        } catch (Exception e) {
            logger.error("条形码生成异常：" + e.getMessage(), e);
            return null;
        }
        return file;
    }

    /**
     * 生成条形码BitMatrix对象
     *
     * @param content 编码内容
     * @return 条形码
     * @throws WriterException WriterException
     */
    public BitMatrix generateBitMatrix(String content) throws WriterException {
        // 重要: 使用BarcodeFormat.CODE_128编码
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        MultiFormatWriter writer = new MultiFormatWriter();
        // The result can be wider than width when the content needs more bar modules than fit in
        // it; height sets the bar length.
        return writer.encode(content, BarcodeFormat.CODE_128, width, height, hints);
    }
}
