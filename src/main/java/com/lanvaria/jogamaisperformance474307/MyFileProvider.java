package com.lanvaria.jogamaisperformance474307;

import androidx.core.content.FileProvider;

/**
 * Wrapper of {@link androidx.core.content.FileProvider}.
 */
public class MyFileProvider extends FileProvider {
}
