/*
 * Contract the storage backends implement: uploads return the generated object key, which getFile
 * takes back to return the content stream and its length.
 */
package com.welsatro.library.oss;

import java.io.InputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

public interface OSSClientComponent {
    String uploadFile(MultipartFile file) throws Exception;

    String uploadFile(InputStream inputStream, String name, long objectSize, String contentType) throws Exception;

    Pair<InputStream, String> getFile(String objectName) throws Exception;
}
