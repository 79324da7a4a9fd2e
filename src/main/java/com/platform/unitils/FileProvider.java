package com.platform.unitils;

/**
 * The support library's FileProvider under the name the manifest declares and _installApk looks
 * up; its paths are the manifest's @xml/file_paths.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
