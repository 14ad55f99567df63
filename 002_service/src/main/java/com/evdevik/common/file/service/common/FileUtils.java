/*
 * Static helpers that turn a path or URL into an object key without a leading slash, read a whole
 * stream as UTF-8 text, and split one stream into several in-memory copies.
 */
package com.evdevik.common.file.service.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件路径与流的工具类
 */
public final class FileUtils {

    /**
     * A private constructor so the class cannot be instantiated.
     */
    private FileUtils() {
    }

    /**
     * 去掉开头的 "/"
     */
    public static String removeStartString(String key) {
        // Strips only one leading slash, so "//a" becomes "/a"; null passes through.
        if (key != null && key.startsWith("/")) {
            return key.substring(1);
        }
        return key;
    }

    /**
     * 对象的相对路径：完整 url 取其 path，去掉开头的 "/"
     */
    public static String getRelativePath(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        try {
            URI uri = new URI(pathOrUrl);
            if (uri.getHost() != null) {
                pathOrUrl = uri.getPath();
            }
        } catch (URISyntaxException e) {
            // 不是合法 url，按对象 key 处理
        }
        return removeStartString(pathOrUrl);
    }

    /**
     * 获取相对路径
     */
    public static String getRelativeUrl(String url) {
        return getRelativePath(url);
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Reads the whole stream into memory and leaves it open for the caller to close.
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * 读出流中全部字节，复制成 n 个独立的流
     */
    public static List<InputStream> copyStream(InputStream inputStream, int n) throws IOException {
        // The source is read fully once. Each copy wraps the same byte array with its own read
        // position, and n of 0 still consumes the source but returns an empty list.
        byte[] bytes = inputStream.readAllBytes();
        List<InputStream> streams = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            streams.add(new ByteArrayInputStream(bytes));
        }
        return streams;
    }
}
