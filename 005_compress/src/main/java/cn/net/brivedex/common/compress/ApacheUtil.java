/*
 * Wraps Apache Commons Compress to gzip one file into another and back, and to pack a list of
 * files into a flat tar archive and extract one into a directory. Each method opens its streams in
 * try-with-resources, so they are closed even when a copy throws. The gzip pair and the tar pair
 * share no state, and main runs each compress step before its matching decompress on fixed
 * relative paths.
 */
package cn.net.brivedex.common.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Apache gzip压缩与解压缩
 * Apache tar压缩与解压缩
 */
public class ApacheUtil {

    /**
     * 使用Gzip算法压缩文件
     *
     * @param inputFile  需要压缩的文件
     * @param outputFile 压缩后的文件
     * @throws IOException IO异常
     */
    public static void gzipCompress(File inputFile, File outputFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(inputFile);
             GzipCompressorOutputStream gzos = new GzipCompressorOutputStream(new FileOutputStream(outputFile))) {
            // IOUtils.copy moves data in buffered chunks until end of input; the gzip trailer is
            // only written when gzos is closed at the end of the try block.
            IOUtils.copy(fis, gzos);
        }
    }

    /**
     * 使用Gzip算法解压缩文件
     *
     * @param inputFile  需要解压缩的文件
     * @param outputFile 解压缩后的文件
     * @throws IOException IO异常
     */
    public static void gzipDecompress(File inputFile, File outputFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(inputFile);
             GzipCompressorInputStream gzis = new GzipCompressorInputStream(fis);
             FileOutputStream fos = new FileOutputStream(outputFile))
        {
            IOUtils.copy(gzis, fos);
        }
    }

    /**
     * 使用Tar算法压缩文件
     *
     * @param inputFiles 需要压缩的文件
     * @param outputFile 压缩后的文件
     * @throws IOException IO异常
     */
    public static void tarCompress(File[] inputFiles, File outputFile) throws IOException {
        try (TarArchiveOutputStream taos = new TarArchiveOutputStream(new FileOutputStream(outputFile))) {
            // GNU long-name mode stores entry names longer than the classic 100-character tar
            // field instead of rejecting them.
            taos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            for (File inputFile : inputFiles) {
                // Only the base name is used, so the archive is flat; the entry size comes from
                // the file length at this moment.
                TarArchiveEntry entry = taos.createArchiveEntry(inputFile, inputFile.getName());
                taos.putArchiveEntry(entry);
                try (FileInputStream fis = new FileInputStream(inputFile)) {
                    // The bytes copied must match the size recorded in the entry, otherwise
                    // closeArchiveEntry throws.
                    IOUtils.copy(fis, taos);
                }
                taos.closeArchiveEntry();
            }
        }
    }

    /**
     * 使用Tar算法解压缩文件
     *
     * @param inputFile 需要解压缩的文件
     * @param outputDir 解压缩后的文件夹
     * @throws IOException IO异常
     */
    public static void tarDecompress(File inputFile, File outputDir) throws IOException {
        try (TarArchiveInputStream tais = new TarArchiveInputStream(new FileInputStream(inputFile))) {
            String outputDirPath = outputDir.getCanonicalPath();
            ArchiveEntry entry;
            // getNextEntry returns null at the end of the archive, which ends the loop.
            while ((entry = tais.getNextEntry()) != null) {
                String entryName = entry.getName();
                File outputFile = new File(outputDir, entryName);
                // 防止条目名称（如 "../"）逃逸出解压目录
                String outputFilePath = outputFile.getCanonicalPath();
                // Canonical paths resolve "..", so with outputDir /out the entry "../x" becomes /x
                // and is rejected; adding the separator stops a sibling such as /outside from
                // passing the prefix test for /out.
                if (!outputFilePath.equals(outputDirPath)
                        && !outputFilePath.startsWith(outputDirPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entryName);
                }
                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    // The check above puts outputFile inside outputDir, so its parent exists as a
                    // path and the missing directories are created first.
                    outputFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                        // The tar stream only yields the current entry's bytes, so this copy stops
                        // at the entry's end.
                        IOUtils.copy(tais, fos);
                    }
                }
            }
        }
    }

    /**
     * 测试一下以上的方法
     *
     * @param args 无
     */
    public static void main(String[] args) {
        try {
            File inputFile = new File("input.txt");
            File gzipFile = new File("output.gz");
            File outputFile = new File("output.txt");
            File[] tarInputFiles = new File[]{new File("file1.txt"), new File("file2.txt")};
            File tarFile = new File("output.tar");

            gzipCompress(inputFile, gzipFile);
            gzipDecompress(gzipFile, outputFile);

            tarCompress(tarInputFiles, tarFile);
            tarDecompress(tarFile, new File("outputDir"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
