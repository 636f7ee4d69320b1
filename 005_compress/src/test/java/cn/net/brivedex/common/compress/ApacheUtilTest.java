/*
 * Round-trips files through ApacheUtil's gzip and tar helpers inside a JUnit temporary folder.
 * tarOf builds a one-entry tar directly with commons-compress, so a test can choose the entry name
 * freely. One such name is a nested path whose folder has no entry of its own, and another is a
 * path that leaves the target folder.
 */
package cn.net.brivedex.common.compress;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class ApacheUtilTest {

    @TempDir
    File dir;

    /**
     * Writes the text as UTF-8 into the temporary folder and returns the file.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** 只有一个文件条目（内容 x）的 tar */
    private File tarOf(String entryName) throws IOException {
        File tar = new File(dir, "one.tar");
        try (TarArchiveOutputStream taos = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            TarArchiveEntry entry = new TarArchiveEntry(entryName);
            // The size must be set before putArchiveEntry and must match the single byte written,
            // or commons-compress fails when the entry is closed.
            entry.setSize(1);
            taos.putArchiveEntry(entry);
            taos.write('x');
            taos.closeArchiveEntry();
        }
        return tar;
    }

    @Test
    void gzipGivesTheBytesBack() throws IOException {
        File input = write("a.sql", "insert into t values (1);\n数据");
        File gzip = new File(dir, "a.sql.gz");
        File output = new File(dir, "b.sql");
        ApacheUtil.gzipCompress(input, gzip);
        // This only shows that the output differs in length; the byte-for-byte check comes after
        // decompressing.
        assertNotEquals(input.length(), gzip.length());
        ApacheUtil.gzipDecompress(gzip, output);
        assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
    }

    @Test
    void tarOfTwoFilesUntarsBothIntoNewFolders() throws IOException {
        File tar = new File(dir, "ab.tar");
        ApacheUtil.tarCompress(new File[]{write("a.txt", "A"), write("b.txt", "BB")}, tar);
        File out = new File(dir, "out");
        // The folder out does not exist yet, so tarDecompress has to create it.
        ApacheUtil.tarDecompress(tar, out);
        assertEquals("A", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("BB", new String(Files.readAllBytes(new File(out, "b.txt").toPath()), StandardCharsets.UTF_8));

        // 文件条目所在的文件夹没有自己的条目
        ApacheUtil.tarDecompress(tarOf("sub/c.txt"), out);
        // The folder sub has to be created on the way, even though the tar holds no entry for it.
        assertEquals("x", new String(Files.readAllBytes(new File(out, "sub/c.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void entryOutsideTheFolderIsRefused() throws IOException {
        // Unpacking "../x" would write into dir itself. The IOException has to name the entry, and
        // no file x may appear next to out.
        File tar = tarOf("../x");
        File out = new File(dir, "out");
        out.mkdirs();
        IOException e = assertThrows(IOException.class, () -> ApacheUtil.tarDecompress(tar, out));
        assertTrue(e.getMessage().contains("../x"));
        assertFalse(new File(dir, "x").exists());
    }
}
