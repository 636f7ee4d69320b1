/*
 * Generates QR code images with ZXing, optionally stamps a logo in the centre, and decodes a QR
 * image back to text. A fluent builder holds the shared settings (charset, image format, size,
 * output file or stream, logo options) that the generate and parse methods read. The public
 * generateOut and generateFile route to the variants ending in 2, which go through
 * generateBufferedImage. That method encodes to a BitMatrix with high error correction, paints it
 * pixel by pixel into an RGB image, and draws the logo on top before writing. parse reads
 * qrcodeFile, so it decodes whatever the last generateFile call or the qrcodeFile setter left
 * there.
 */
package cn.net.brivedex.common.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRCodeGenerate {
    private static Logger logger = LoggerFactory.getLogger(QRCodeGenerate.class);

    // 二维码编码字符串
    private String charset = "UTF-8";
    // 二维码图标格式
    private String formatName = "png";
    // 二维码大小
    private int qrcodeSize = 300;
    // 二维码文件
    private File qrcodeFile;
    // 二维码输出流
    private OutputStream qrcodeOut;
    // 二维码logo大小
    private int logoSize = 60;
    // 二维码logo文件
    private File logoFile;
    // 二维码logo是否压缩
    private boolean logoCompress = true;

    public QRCodeGenerate() {
        // 创建临时文件
        try {
            // The suffix comes from the default formatName, because field initializers run before
            // this body; if creation fails, qrcodeFile stays null until qrcodeFile() sets it.
            qrcodeFile = File.createTempFile("qrcode_", "." + formatName);
        } catch (Exception ignored) {
        }
    }


    public QRCodeGenerate charset(String charset) {
        this.charset = charset;
        return this;
    }

    public QRCodeGenerate formatName(String formatName) {
        this.formatName = formatName;
        return this;
    }

    public QRCodeGenerate qrcodeSize(int qrcodeSize) {
        this.qrcodeSize = qrcodeSize;
        return this;
    }

    public QRCodeGenerate qrcodeFile(File qrcodeFile) {
        this.qrcodeFile = qrcodeFile;
        return this;
    }

    public QRCodeGenerate qrcodeOut(OutputStream qrcodeOut) {
        this.qrcodeOut = qrcodeOut;
        return this;
    }

    public QRCodeGenerate logoSize(int logoSize) {
        this.logoSize = logoSize;
        return this;
    }

    public QRCodeGenerate logoFile(File logoFile) {
        this.logoFile = logoFile;
        return this;
    }

    public QRCodeGenerate logoCompress(boolean logoCompress) {
        this.logoCompress = logoCompress;
        return this;
    }

    public static QRCodeGenerate build() {
        return new QRCodeGenerate();
    }

    /**
     * Delegates to generateOut2, so the stream output includes the logo; generateOut1 would write
     * the bare matrix without one.
     */
    public File generateOut(String data) {
        return generateOut2(data);
    }

    /**
     * Writes the plain matrix to qrcodeOut with no logo. The returned value is the configured
     * qrcodeFile, not the stream, and null signals that encoding or writing threw.
     */
    public File generateOut1(String data) {
        try {
            // 生成二维码BitMatrix对象
            BitMatrix bitMatrix = generateBitMatrix(data);
            // 二维码写入到流
            MatrixToImageWriter.writeToStream(bitMatrix, formatName, qrcodeOut);
            logger.info("二维码已生成并保存到: {}", qrcodeFile.getAbsolutePath());
        } catch (Exception e) {
            logger.error("二维码生成异常: " + e.getMessage(), e);
            return null;
        }
        return qrcodeFile;
    }

    /**
     * Same return contract as generateOut1. Here the image goes through generateBufferedImage, so
     * it carries the logo when one is configured. qrcodeOut is left open for the caller.
     */
    public File generateOut2(String data) {
        try {
            // 生成二维码BufferedImage对象
            BufferedImage bufferedImage = generateBufferedImage(data);
            // 二维码写入到流
            ImageIO.write(bufferedImage, formatName, qrcodeOut);
            logger.info("二维码已生成并保存到: {}", qrcodeFile.getAbsolutePath());
        } catch (Exception e) {
            logger.error("二维码生成异常: " + e.getMessage(), e);
            return null;
        }
        return qrcodeFile;
    }

    /**
     * Delegates to generateFile2, the path that adds the logo.
     */
    public File generateFile(String data) {
        return generateFile2(data);
    }

    /**
     * Writes the bare matrix to qrcodeFile. If qrcodeFile is null, the toPath call throws inside
     * the try and the method returns null.
     */
    public File generateFile1(String data) {
        try {
            // 生成二维码BitMatrix对象
            BitMatrix bitMatrix = generateBitMatrix(data);
            // 二维码写入到文件
            MatrixToImageWriter.writeToPath(bitMatrix, formatName, qrcodeFile.toPath());
            logger.info("二维码已生成并保存到: {}", qrcodeFile.getAbsolutePath());
        } catch (Exception e) {
            logger.error("二维码生成异常: " + e.getMessage(), e);
            return null;
        }
        return qrcodeFile;
    }

    /**
     * Writes the image with the logo to qrcodeFile; a later parse() call reads this same file.
     */
    public File generateFile2(String data) {
        try {
            // 生成二维码BufferedImage对象
            BufferedImage bufferedImage = generateBufferedImage(data);
            // 二维码写入到文件
            ImageIO.write(bufferedImage, formatName, qrcodeFile);
            logger.info("二维码已生成并保存到: {}", qrcodeFile.getAbsolutePath());
        } catch (Exception e) {
            logger.error("二维码生成异常: " + e.getMessage(), e);
            return null;
        }
        return qrcodeFile;
    }

    /**
     * 生成二维码BitMatrix对象
     *
     * @param content 编码内容
     * @return 二维码
     * @throws WriterException WriterException
     */
    public BitMatrix generateBitMatrix(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        // Level H lets a reader recover roughly 30 percent of damaged codewords. That is what lets
        // the centred logo cover part of the symbol and still decode.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // One module of quiet zone, in place of ZXing's default of four, keeps more of qrcodeSize
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);//边框宽度设置
        MultiFormatWriter writer = new MultiFormatWriter();
        // ZXing scales the modules up to fill the qrcodeSize square, so with the default of 300
        // the matrix is 300 by 300 and each bit becomes one pixel later.
        return writer.encode(content, BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize, hints);
    }

    /**
     * 生成二维码BufferedImage对象
     *
     * @param content 编码内容
     * @return 二维码
     * @throws WriterException WriterException
     */
    public BufferedImage generateBufferedImage(String content) throws WriterException {
        // Order matters here: the logo is painted onto the finished RGB image, so the encoded
        // matrix itself never changes and decoding relies on error correction.
        BitMatrix bitMatrix = generateBitMatrix(content);
        BufferedImage bufferedImage = toBufferedImage(bitMatrix);
        addLogo(bufferedImage);
        return bufferedImage;
    }

    /**
     * 解析二维码内容
     *
     * @return 解析后的字符串
     */
    public String parse() {
        String content = null;
        try {
            // Returns null without logging when there is nothing to read. Any read or decode
            // failure, including a NotFoundException when no code is found, is logged and also
            // yields null.
            if (qrcodeFile == null || !qrcodeFile.exists()) {
                return null;
            }
            // ImageIO.read returns null for an unrecognised format, which makes the luminance
            // source throw and lands in the catch.
            BufferedImage image = ImageIO.read(qrcodeFile);

            LuminanceSource source = new BufferedImageLuminanceSource(image);
            // HybridBinarizer picks thresholds per local block, which copes with uneven lighting
            // in photographed codes.
            Binarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap bitmap = new BinaryBitmap(binarizer);

            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, charset);

            Result result = new MultiFormatReader().decode(bitmap, hints);
            content = result.getText();
        } catch (Exception e) {
            logger.error("二维码解析异常: " + e.getMessage(), e);
        }
        return content;
    }

    /**
     * 往二维码中间加入logo图片
     *
     * @param source 二维码图片
     */
    private void addLogo(BufferedImage source) {
        // Routes to addLogo1, the centred variant with a clamped size.
        addLogo1(source);
    }

    /**
     * 往二维码中间加入logo图片
     *
     * @param sourceQrcode 二维码图片
     */
    private void addLogo2(BufferedImage sourceQrcode) {
        try {
            // 二维码大小
            Graphics2D g2 = sourceQrcode.createGraphics();
            int w = sourceQrcode.getWidth();
            int h = sourceQrcode.getHeight();
            BufferedImage img = ImageIO.read(logoFile);    // 读取Logo图片
            int width = img.getWidth();    // 读取Logo图片大小
            int height = img.getHeight();
            // With a 300 pixel code, aa and bb are 60, so the logo is drawn at 120,120 with a 60
            // by 60 size. That centres it, since the logo takes one fifth and leaves two fifths on
            // each side.
            int aa = w / 5;        // logo绘制开始x坐标为aa * 2
            int bb = h / 5;        // logo绘制开始y坐标为bb * 2
            int ww = w / 5;        // logo宽度
            int hh = h / 5;        // logo高度
            g2.drawImage(img, aa * 2, bb * 2, ww, hh, null);    // 绘制图像
            // This outline uses the logo file's own width and height rather than ww and hh. It is
            // drawn with the stroke in effect before the next line, so the white 5 pixel round
            // stroke applies only to the drawRect below.
            g2.drawRoundRect(aa * 2, bb * 2, width, height, 15, 15);    // 圆角大小
            g2.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setColor(Color.white);
            g2.drawRect(aa * 2, bb * 2, width, height);
            g2.dispose();
            sourceQrcode.flush();
        } catch (Exception e) {
            logger.error("二维码添加logo异常: " + e.getMessage(), e);
        }
    }

    /**
     * 往二维码中间加入logo图片
     *
     * @param source 二维码图片
     */
    private void addLogo1(BufferedImage source) {
        try {
            // Without a readable logo file the QR image stays unchanged, so a logo appears only
            // after logoFile() is set.
            if (logoFile == null || !logoFile.exists()) {
                return;
            }
            //读取logo图片
            Image logoImage = ImageIO.read(logoFile);

            //压缩Logo图
            int width = logoImage.getWidth(null);
            int height = logoImage.getHeight(null);
            // Each side is clamped to logoSize on its own, so the aspect ratio is not kept. A 120
            // by 80 logo with logoSize 60 becomes 60 by 60, while a 40 by 30 logo stays as it is.
            // With logoCompress false, the logo is drawn at its native size.
            if (logoCompress) {
                if (width > logoSize) {
                    width = logoSize;
                }
                if (height > logoSize) {
                    height = logoSize;
                }
                Image temp = logoImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
                BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = tag.getGraphics();
                g.drawImage(temp, 0, 0, null);
                g.dispose();
                // From here on, the smoothly scaled image is the one drawn onto the code.
                logoImage = temp;
            }

            //在二维码中加入图片
            Graphics2D graph = source.createGraphics();
            // Centres the logo: on a 300 pixel code with a 60 pixel logo, logoX and logoY are (300
            // - 60) / 2 = 120.
            int logoX = (source.getWidth() - width) / 2;
            int logoY = (source.getHeight() - height) / 2;
            graph.drawImage(logoImage, logoX, logoY, width, height, null);
            // A 3 pixel rounded outline with 6 pixel arcs is drawn over the logo's edge in the
            // graphics' current colour.
            Shape shape = new RoundRectangle2D.Float(logoX, logoY, width, height, 6, 6);
            graph.setStroke(new BasicStroke(3f));
            graph.draw(shape);
            graph.dispose();
        } catch (Exception e) {
            logger.error("二维码添加logo异常: " + e.getMessage(), e);
        }
    }

    private BufferedImage toBufferedImage(BitMatrix bitMatrix) {
        return toBufferedImage1(bitMatrix);
    }

    /**
     * Sets every pixel from the matrix, black for set modules and white otherwise. TYPE_INT_RGB
     * has no alpha, so any transparent parts of a logo drawn later show the code beneath.
     */
    private BufferedImage toBufferedImage1(BitMatrix bitMatrix) {
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, bitMatrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        return image;
    }

    /**
     * Lets MatrixToImageWriter render the matrix with the on and off colours given in the config,
     * instead of the manual loop in toBufferedImage1.
     */
    private BufferedImage toBufferedImage2(BitMatrix bitMatrix) {
        MatrixToImageConfig config = new MatrixToImageConfig(0xFF000001, 0xFFFFFFFF);
        return MatrixToImageWriter.toBufferedImage(bitMatrix, config);
    }
}
