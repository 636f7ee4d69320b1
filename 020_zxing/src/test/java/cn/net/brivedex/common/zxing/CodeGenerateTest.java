/*
 * Round-trips generated codes through ZXing. QRCodeGenerate and BarCodeGenerate write image files
 * or streams, and the tests decode them back to check size and content. QRCodeGenerate's own parse
 * reads a file, while the private read helper decodes images already in memory. The logo case
 * checks that an overlaid image lands in the middle of the QR code and that the code still
 * decodes.
 */
package cn.net.brivedex.common.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class CodeGenerateTest {

    /**
     * JUnit creates a fresh temporary directory for the files written here and removes it
     * afterwards.
     */
    @TempDir
    File dir;

    @Test
    void qrCodeFileParsesBackWithAndWithoutLogo() throws IOException {
        File plain = QRCodeGenerate.build().qrcodeFile(new File(dir, "plain.png")).generateFile("https://例子.cn/?a=1");
        // With no qrcodeSize set, the image is expected to be 300 pixels wide.
        assertEquals(300, ImageIO.read(plain).getWidth());
        // The text holds non-ASCII characters, so parse must return it unchanged.
        assertEquals("https://例子.cn/?a=1", QRCodeGenerate.build().qrcodeFile(plain).parse());

        // A solid red 120×120 logo makes the overlay easy to detect from a single pixel's colour.
        BufferedImage logo = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        File logoFile = new File(dir, "logo.png");
        ImageIO.write(logo, "png", logoFile);
        File withLogo = QRCodeGenerate.build().qrcodeFile(new File(dir, "logo_qr.png")).logoFile(logoFile)
                .generateFile("brivedex");
        BufferedImage image = ImageIO.read(withLogo);
        // Pixel (150, 150) is the centre of the default 300-pixel code, so the logo must be drawn
        // there.
        assertEquals(Color.RED.getRGB(), image.getRGB(150, 150));
        // The code must still decode with the logo covering its middle.
        assertEquals("brivedex", QRCodeGenerate.build().qrcodeFile(withLogo).parse());
        // Parsing a file that does not exist gives null, not an exception.
        assertNull(QRCodeGenerate.build().qrcodeFile(new File(dir, "missing.png")).parse());
    }

    @Test
    void qrCodeOutWritesAnImage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream variant writes a 200-pixel image into the caller's stream instead of a file.
        QRCodeGenerate.build().qrcodeSize(200).qrcodeOut(out).generateOut("hello");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(200, image.getWidth());
        assertEquals("hello", read(image));
    }

    @Test
    void barCodeFileAndOutHaveTheSizeAndContent() throws Exception {
        File file = BarCodeGenerate.build().width(300).height(80).file(new File(dir, "bar.png")).generateFile("ABC-12345");
        BufferedImage image = ImageIO.read(file);
        assertEquals(300, image.getWidth());
        assertEquals(80, image.getHeight());
        assertEquals("ABC-12345", read(image));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With no size set, the bar code is expected to be 200 by 100 pixels, and the 13-digit
        // content must decode back unchanged.
        BarCodeGenerate.build().out(out).generateOut("6901234567892");
        image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals("6901234567892", read(image));
    }

    /**
     * HybridBinarizer turns the image's luminance into black and white, and MultiFormatReader
     * tries each format it supports, so both QR codes and bar codes decode here. decode throws
     * when it finds no code.
     */
    private static String read(BufferedImage image) throws Exception {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        return new MultiFormatReader().decode(bitmap).getText();
    }
}
