/*
 * Checks that the file provider, under the authority application id plus ".provider", serves a
 * file written in the files directory: the content URI it issues opens and reads back exactly the
 * bytes written.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {
    @Test
    public void contentUriOfAFileInTheFilesDirOpensForReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "locationfile-1");
        byte[] bytes = "{\"input_type\":\"gps\"}\n".getBytes();
        Files.write(file.toPath(), bytes);

        // getUriForFile throws when no configured path covers the file, so reaching the read
        // already shows the files directory is shared.
        Uri uri = FileProvider.getUriForFile(app, BuildConfig.APPLICATION_ID + ".provider", file);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
