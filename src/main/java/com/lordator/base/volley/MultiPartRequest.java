/*
 * Contract for requests that collect named string fields and files for a multipart upload.
 */
package com.lordator.base.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest
{
    void addStringUpload(String name, String value);

    void addFileUpload(String name, File value);

    Map<String, String> getStringUploads();
    Map<String, File> getFileUploads();
}
