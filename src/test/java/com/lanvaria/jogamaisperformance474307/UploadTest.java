/*
 * Calls JMFS.upload as JavaScript does, with a file name, a user id and an email, against a local
 * UploadServer, then inspects what the server received: the file gzipped with a user line
 * appended. A file that does not exist, or no listening server, makes the promise resolve false.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.upload.UploadServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A bare name such as locationfile-1 is enough: the file is looked up in the files directory,
     * where these tests write it.
     */
    private Object upload(String filePath) {
        JMFSModule jmfs = new JsSide().module("JMFS");
        return JsSide.call(promise -> jmfs.upload(filePath, "user-7", "player@example.org", promise));
    }

    @Test
    public void uploadingARecordedFileSendsItsGzipWithTheUserLine() throws Exception {
        Files.write(new File(app.getFilesDir(), "locationfile-1").toPath(), List.of("{\"a\":1}", "{\"b\":2}"));
        // The upload succeeds only while this server listens on port 443;
        // anUploadThatFailsResolvesFalse has no server running.
        UploadServer server = new UploadServer(443);
        server.start();
        try {
            assertEquals(true, upload("locationfile-1"));
        } finally {
            server.stop();
        }

        assertEquals(1, server.getFiles().size());
        List<String> lines = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                new ByteArrayInputStream(server.getFiles().get(0))))).lines().collect(Collectors.toList());
        // The two recorded lines followed by the appended user line.
        assertEquals(3, lines.size());
        assertEquals("{\"b\":2}", lines.get(1));
        JSONObject user = new JSONObject(lines.get(2));
        assertEquals("user-fallback", user.getString("input_type"));
        assertEquals("user-7", user.getString("user_id"));
        assertEquals("player@example.org", user.getString("user_email"));
        // The files directory still holds only the original file, so the upload leaves no
        // compressed copy behind.
        assertEquals(List.of("locationfile-1"), List.of(app.getFilesDir().list()));
    }

    @Test
    public void aMissingFileResolvesFalse() {
        assertEquals(false, upload("locationfile-missing"));
    }

    @Test
    public void anUploadThatFailsResolvesFalse() throws Exception {
        Files.write(new File(app.getFilesDir(), "locationfile-1").toPath(), List.of("{\"a\":1}"));
        assertEquals(false, upload("locationfile-1"));
    }
}
