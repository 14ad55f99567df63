/*
 * Integration tests for the file services that FileFactory builds per bucket. The properties
 * supply the aliyun and qingyun connection configs and a three-bucket list, and the switch starts
 * at "1". Tests upload, read, copy and sign objects against live endpoints. The factory returns
 * shared service instances, so any test that changes a service's switch or replaceDomain restores
 * it in a finally block. The last test pushes a changed config through Apollo and waits for the
 * factory and the existing services to take it up.
 */
package com.evdevik.common.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.apollo.internals.DefaultConfig;
import com.evdevik.common.file.service.service.FileFactory;
import com.evdevik.common.file.service.service.FileService;
import com.evdevik.common.file.service.service.impl.AliFileServiceImpl;
import com.evdevik.common.file.service.service.impl.FileServiceImpl;
import com.qingstor.sdk.request.QSOkHttpRequestClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.ConnectionPool;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(classes = FileServiceTest.App.class, properties = {
        "apollo.bootstrap.enabled=true", "app.id=file-service-test",
        FileServiceTest.ALIYUN, FileServiceTest.QINGYUN, FileServiceTest.LIST, "TD.file.service.switch=1"})
class FileServiceTest {

    // The aliyun config points at a local endpoint over plain HTTP; the qingyun config names an
    // endpoint and a zone.
    static final String ALIYUN = "TD.file.aliyun.config={\"endpoint\":\"http://127.0.0.1:9000\",\"accessId\":\"ak\",\"accessKey\":\"as\"}";
    static final String QINGYUN = "TD.file.qingyun.config={\"endpoint\":\"qingstor.com\",\"accessId\":\"qk\",\"accessKey\":\"qs\",\"zone\":\"pek3b\"}";
    // q-files is the qingyun bucket with a-backup as its backup. a-backup is also listed as an
    // aliyun bucket, so it gets its own service, and a-files is a second aliyun bucket.
    static final String LIST = "TD.file.qing.list=[{\"bucket\":\"q-files\",\"type\":\"qingyun\",\"backupBucket\":\"a-backup\"},"
            + "{\"bucket\":\"a-backup\",\"type\":\"aliyun\"},{\"bucket\":\"a-files\",\"type\":\"aliyun\"}]";

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private FileFactory fileFactory;

    @TempDir
    File tempDir;

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    // Opens the URL with no credentials, so the read succeeds only if the URL is a working signed
    // or public link.
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Makes up to 51 reads 100 ms apart, about 5 s, until one returns non-null. It returns the
    // last value, possibly null, so the assertion shows what was seen; boolean checks are wrapped
    // as a value or null.
    private static <T> T eventually(Supplier<T> read) throws InterruptedException {
        T value = read.get();
        for (int i = 0; i < 50 && value == null; i++) {
            Thread.sleep(100);
            value = read.get();
        }
        return value;
    }

    /** QingStor connections of the SDK's shared client that still hold an open response. */
    private static int qingConnectionsInUse() {
        // Connections in use are the total minus the idle ones.
        ConnectionPool pool = QSOkHttpRequestClient.getInstance(null).getSafetyClient().connectionPool();
        return pool.connectionCount() - pool.idleConnectionCount();
    }

    // Reaches by reflection through the private fields ossClient, serviceClient and
    // connectionManager, so it depends on those exact field names; leased counts the pooled
    // connections that have been checked out and not yet returned.
    private static Integer aliConnectionsLeased(FileService ali) {
        Object client = ReflectionTestUtils.getField(ReflectionTestUtils.getField(ali, "ossClient"), "serviceClient");
        return ((PoolingHttpClientConnectionManager) ReflectionTestUtils.getField(client, "connectionManager")).getTotalStats().getLeased();
    }

    // Every call overwrites the same file in the temp directory.
    private File file(String text) throws Exception {
        File file = new File(tempDir, "upload.txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void factoryGivesServicePerBucket() {
        // An unknown bucket gives null, not an exception.
        assertInstanceOf(FileServiceImpl.class, fileFactory.getService("q-files"));
        assertInstanceOf(AliFileServiceImpl.class, fileFactory.getService("a-files"));
        assertNull(fileFactory.getService("unknown"));
    }

    @Test
    void qingStorService() throws Exception {
        FileService qing = fileFactory.getService("q-files");
        // The file upload returns the key, and getObject returns the content split into lines.
        assertEquals("docs/a.txt", qing.putObject(file("line1\nline2"), "docs/a.txt"));
        assertEquals(List.of("line1", "line2"), qing.getObject("docs/a.txt"));
        // For qingyun a stream upload returns the key; for aliyun, at the same call below, it
        // returns a signed URL.
        assertEquals("b.txt", qing.putObject("text/plain", stream("bytes"), "b.txt", 5L));
        // The qingyun text read ends each line with a newline, so "bytes" comes back as "bytes\n",
        // while getObjectBase and getObjectStream return the raw bytes.
        assertEquals("bytes\n", qing.getObjectContent("b.txt"));
        assertArrayEquals("bytes".getBytes(), qing.getObjectBase("b.txt"));
        try (InputStream in = qing.getObjectStream("b.txt")) {
            assertEquals("bytes", new String(in.readAllBytes()));
        }
        // The async upload returns the key at once, and the content appears later.
        assertEquals("c.txt", qing.putObjectAsync("text/plain", stream("later"), "c.txt", 5L));
        assertEquals("later\n", eventually(() -> qing.getObjectContent("c.txt")));

        // Arguments are destination key, source key and source bucket; the second copy shows that
        // leading slashes are stripped from both keys.
        assertEquals("copy.txt", qing.copyObject("copy.txt", "b.txt", "q-files"));
        assertEquals("bytes\n", qing.getObjectContent("copy.txt"));
        assertEquals("copy2.txt", qing.copyObjectAsync("/copy2.txt", "/b.txt", "q-files"));
        assertEquals("bytes\n", eventually(() -> qing.getObjectContent("copy2.txt")));
        // Copying a missing source gives null, not an exception.
        assertNull(qing.copyObject("x.txt", "missing.txt", "q-files"));

        // A null expiry still yields a signed link, built from the zone, the endpoint and a bucket
        // path.
        String signed = qing.getAccessUrl("/b.txt", null);
        assertTrue(signed.startsWith("https://pek3b.qingstor.com/q-files/b.txt?"), signed);
        assertEquals("bytes", fetch(signed));
        assertEquals("bytes", fetch(qing.getUrlInfo("b.txt", null)));
        // A value that is already an absolute URL is returned unchanged.
        assertEquals("https://cdn.example.com/b.txt", qing.getAccessUrl("https://cdn.example.com/b.txt", null));
        // The resolution variant adds a width parameter, here w_200.
        String resized = qing.getAccessUrlWithResolution("b.txt", 200, null);
        assertTrue(resized.contains("w_200"), resized);

        // An empty key, an empty content type or an empty destination gives null for qingyun, and
        // reading a missing object also gives null.
        assertNull(qing.getAccessUrl("", null));
        assertNull(qing.getAccessUrlWithResolution("", 200, null));
        assertNull(qing.putObject("", stream("x"), "d.txt", 1L));
        assertNull(qing.copyObject("", "b.txt", "q-files"));
        assertNull(qing.getObject(""));
        assertNull(qing.getObjectContent("missing.txt"));

        // The config object belongs to the shared service, so the replacement domain is cleared in
        // the finally block; while it is set, the signed link keeps the bucket path and query but
        // swaps scheme, host and port.
        qing.getConifg().setReplaceDomain("https://files.example.com");
        try {
            String replaced = qing.getAccessUrl("b.txt", null);
            assertTrue(replaced.startsWith("https://files.example.com/q-files/b.txt?"), replaced);
        } finally {
            qing.getConifg().setReplaceDomain(null);
        }
    }

    @Test
    void backupBucket() throws Exception {
        FileService qing = fileFactory.getService("q-files");
        FileService backup = fileFactory.getService("a-backup");
        // A qingyun upload also writes to the backup bucket; the backup's own read returns the
        // text without the trailing newline.
        assertEquals("dual.txt", qing.putObject("text/plain", stream("qing"), "dual.txt", 4L));
        assertEquals("qing", backup.getObjectContent("dual.txt"));
        assertEquals("qing\n", qing.getObjectContent("dual.txt"));

        // a backup-only object tells which store a read comes from
        backup.putObject("text/plain", stream("backup"), "only-backup.txt", 6L);
        // With the switch at "1", reads go only to q-files, so the object that exists only in the
        // backup is not found.
        assertNull(qing.getObjectContent("only-backup.txt"));
        // The in-use count is taken before reading from the backup so that it can be compared
        // afterwards.
        int inUse = qingConnectionsInUse();
        // Switch "0" sends reads and signed links to the backup bucket; the finally block restores
        // "1" because the service is shared.
        qing.setSwitch("0");
        try {
            assertEquals("backup", qing.getObjectContent("only-backup.txt"));
            assertEquals(List.of("backup"), qing.getObject("only-backup.txt"));
            // a read from the backup opens no QingStor response
            try (InputStream in = qing.getObjectStream("dual.txt")) {
                assertEquals("qing", new String(in.readAllBytes()));
            }
            assertEquals(inUse, qingConnectionsInUse());
            // The link is now signed against the backup's endpoint and bucket.
            assertTrue(qing.getAccessUrl("only-backup.txt", null).startsWith("http://127.0.0.1:9000/a-backup/only-backup.txt"));
        } finally {
            qing.setSwitch("1");
        }
    }

    @Test
    void aliyunService() throws Exception {
        FileService ali = fileFactory.getService("a-files");
        // The aliyun file upload returns the key exactly as given, leading slash included, and a
        // read without the slash finds the object.
        assertEquals("/docs/a.txt", ali.putObject(file("one\ntwo"), "/docs/a.txt"));
        assertEquals(List.of("one", "two"), ali.getObject("docs/a.txt"));
        String url = ali.putObject("text/plain", stream("bytes"), "b.txt", 5L);
        assertTrue(url.startsWith("http://127.0.0.1:9000/a-files/b.txt?"), url);
        assertEquals("bytes", fetch(url));
        assertEquals("bytes", ali.getObjectContent("b.txt"));
        assertArrayEquals("bytes".getBytes(), ali.getObjectBase("b.txt"));
        try (InputStream in = ali.getObjectStream("b.txt")) {
            assertEquals("bytes", new String(in.readAllBytes()));
        }
        assertEquals("bytes", fetch(ali.getAccessUrl("/b.txt", 60_000L)));

        // The source is seeded through the a-backup service; an aliyun copy returns a signed URL
        // of the new object, which is fetched directly.
        fileFactory.getService("a-backup").putObject("text/plain", stream("other"), "src.txt", 5L);
        assertEquals("other", fetch(ali.copyObject("copy.txt", "src.txt", "a-backup")));
        assertEquals("copy2.txt", ali.copyObjectAsync("copy2.txt", "src.txt", "a-backup"));
        assertEquals("other", eventually(() -> ali.getObjectContent("copy2.txt")));

        // an async put returns before its stream has given any bytes
        PipedOutputStream out = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(out);
        // If putObjectAsync blocked reading the pipe, the preemptive timeout would fail after 5 s;
        // the bytes are written only once the call has returned.
        assertEquals("async.txt", assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> ali.putObjectAsync("text/plain", in, "async.txt", 5L)));
        out.write("later".getBytes());
        out.close();
        assertEquals("later", eventually(() -> ali.getObjectContent("async.txt")));

        // a copy whose upload is refused gives its source connection back
        assertThrows(IllegalArgumentException.class, () -> ali.copyObject("", "src.txt", "a-backup"));
        // The synchronous copy threw, yet no connection stays leased.
        assertEquals(0, aliConnectionsLeased(ali));
        // The async copy with an empty key returns that empty key at once and fails in the
        // background, so the leased count is polled until it drops to 0.
        assertEquals("", ali.copyObjectAsync("", "src.txt", "a-backup"));
        assertEquals(0, eventually(() -> aliConnectionsLeased(ali) == 0 ? 0 : null));

        assertNull(ali.getObject("missing.txt"));
        assertNull(ali.getObjectContent("missing.txt"));
        assertTrue(ali.getAccessUrlWithResolution("b.txt", 100, 60_000L).contains("w_100"));
    }

    // Reads the private ossSwitch field of each service and returns the single value when all
    // agree, or else the set; so "0".equals only matches once every service has switched.
    private static Object switchOf(Collection<FileService> services) {
        Set<Object> values = new HashSet<>();
        services.forEach(service -> values.add(ReflectionTestUtils.getField(service, "ossSwitch")));
        return values.size() == 1 ? values.iterator().next() : values;
    }

    @Test
    void refreshReachesServices() throws Exception {
        // The cast gives access to onRepositoryChange, which feeds a change to the listeners as if
        // the server had pushed it.
        DefaultConfig config = (DefaultConfig) ConfigService.getAppConfig();
        FileService qing = fileFactory.getService("q-files");
        // The services are copied before the push, so the checks below target the instances that
        // existed beforehand.
        List<FileService> services = new ArrayList<>(fileFactory.getServiceMap().values());
        Properties pushed = new Properties();
        // Takes the JSON after the first '=' in LIST and replaces its only closing bracket so that
        // a fourth bucket, a-new, is appended.
        pushed.setProperty("TD.file.qing.list", LIST.substring(LIST.indexOf('=') + 1).replace("]",
                ",{\"bucket\":\"a-new\",\"type\":\"aliyun\"}]"));
        pushed.setProperty("TD.file.service.switch", "0");
        try {
            // Apollo hands a change to its listeners on its own threads
            config.onRepositoryChange("application", pushed);
            assertInstanceOf(AliFileServiceImpl.class, eventually(() -> fileFactory.getService("a-new")));
            // A bucket whose config did not change keeps its existing service instance.
            assertSame(qing, fileFactory.getService("q-files"));
            assertEquals("0", eventually(() -> "0".equals(switchOf(services)) ? "0" : null));
        } finally {
            // The same list is pushed again with switch "1", so a-new stays registered and only
            // the switch returns to "1".
            pushed.setProperty("TD.file.service.switch", "1");
            config.onRepositoryChange("application", pushed);
        }
        assertEquals("1", eventually(() -> "1".equals(switchOf(services)) ? "1" : null));
    }
}
