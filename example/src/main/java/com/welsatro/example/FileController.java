/*
 * Uploads multipart files to object storage through OSSClientComponent and streams them back.
 * upload returns whatever uploadFile gives, wrapped in a Result. get sends the stored bytes as an
 * octet-stream download.
 */
package com.welsatro.example;

import com.welsatro.library.common.Result;
import com.welsatro.library.common.ResultUtil;
import com.welsatro.library.oss.OSSClientComponent;

import java.io.InputStream;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class FileController {
    private final OSSClientComponent ossClientComponent;

    public FileController(OSSClientComponent ossClientComponent) {
        this.ossClientComponent = ossClientComponent;
    }

    @PostMapping("/files")
    public Result<String> upload(@RequestParam("file") MultipartFile file) {
        return ResultUtil.makeResult(() -> ossClientComponent.uploadFile(file));
    }

    @GetMapping("/files")
    public ResponseEntity<InputStreamResource> get(@RequestParam String key) throws Exception {
        // The pair holds the content stream on the left and its length as a decimal string on the
        // right; a non-numeric length makes parseLong throw. Exceptions are not wrapped in a
        // Result here, unlike upload.
        Pair<InputStream, String> file = ossClientComponent.getFile(key);
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .contentLength(Long.parseLong(file.getRight()))
                .body(new InputStreamResource(file.getLeft()));
    }
}
