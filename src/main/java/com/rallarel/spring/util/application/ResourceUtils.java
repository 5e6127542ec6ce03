/*
 * Helpers that read classpath resources through the context class loader, either into memory or
 * into a file in the system temp directory, and name temp files. Files are marked for deletion
 * when the JVM exits. A read failure is logged and turned into an ApplicationException with a
 * file-not-found key.
 */
package com.rallarel.spring.util.application;

import com.rallarel.spring.util.application.exception.ApplicationException;

import java.io.File;
import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

@Slf4j
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Only builds the File object; nothing is created on disk. The millisecond prefix keeps names
     * apart, but two calls with the same name in one millisecond get the same file.
     */
    public static File createTempFile(final String name) {
        File tmpFile = new File(FileUtils.getTempDirectory(), System.currentTimeMillis() + "-" + name);
        tmpFile.deleteOnExit();

        return tmpFile;
    }

    public static byte[] loadResourceData(final String path) {
        InputStream is = null;
        try {
            is = Thread.currentThread()
                .getContextClassLoader()
                .getResourceAsStream(path);

            // A missing resource yields a null stream, which fails here and ends in the
            // file-not-found exception below.
            return IOUtils.toByteArray(is);
        } catch (final Exception e) {
            log.error("Exception", e);
            throw new ApplicationException("service.error.file-not-found");
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public static File loadResourceFile(final String path) {
        InputStream is = null;
        try {
            // the temp file name is derived from the resource path, so an existing copy is reused
            final String hash = DigestUtils.md5Hex(path);
            final String extension = FilenameUtils.getExtension(path);
            final File tmpFile = new File(FileUtils.getTempDirectory(), hash + "." + extension);

            if (!tmpFile.exists()) {
                is = Thread.currentThread()
                    .getContextClassLoader()
                    .getResourceAsStream(path);

                try {
                    // A partial copy is deleted, otherwise the exists check above would reuse a
                    // truncated file on the next call.
                    FileUtils.copyInputStreamToFile(is, tmpFile);
                } catch (final Exception e) {
                    FileUtils.deleteQuietly(tmpFile);
                    throw e;
                }
                tmpFile.deleteOnExit();
            }

            return tmpFile;
        } catch (final Exception e) {
            log.error("Exception", e);
            throw new ApplicationException("service.error.file-not-found");
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
