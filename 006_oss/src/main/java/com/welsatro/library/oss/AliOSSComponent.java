/*
 * Stores uploaded files in an Aliyun OSS bucket and streams them back by key. Both upload
 * overloads end in the stream overload, which builds a unique object key and puts the stream under
 * it. Each upload and each read calls getBucket first, so the configured bucket is created on
 * first use if it is absent. Besides the formatter, the class holds only the injected client and
 * properties, which are fixed at construction.
 */
package com.welsatro.library.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.model.OSSObject;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

public class AliOSSComponent implements OSSClientComponent {
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final ConfigProperties appProperties;
    private final OSS ossClient;

    public AliOSSComponent(ConfigProperties appProperties, OSS ossClient) {
        this.appProperties = appProperties;
        this.ossClient = ossClient;
    }

    /**
     * Runs an existence check on every call, so each upload or read costs one extra request to the
     * service.
     */
    public String getBucket() {
        String bucket = appProperties.getBucket();
        boolean found = ossClient.doesBucketExist(bucket);
        if (!found){
            ossClient.createBucket(bucket);
        }

        return bucket;
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        return uploadFile(file.getInputStream(), file.getOriginalFilename(), file.getSize(), file.getContentType());
    }

    @Override
    public String uploadFile(InputStream inputStream, String fileName, long objectSize, String contentType) {
        if (fileName == null){
            fileName = "";
        }
        // Keeps the last 200 characters so the extension survives: a 250-character name keeps
        // characters 50 to 249.
        if (fileName.length()>200){
            fileName = fileName.substring(fileName.length() - 200);
        }

        String datePrefix = dateFormatter.format(LocalDateTime.now());
        fileName = datePrefix + "/" + UUID.randomUUID() + "/" + fileName;

        ossClient.putObject(getBucket(), fileName, inputStream);
        return fileName;
    }

    @Override
    public Pair<InputStream, String> getFile(String objectName) {
        OSSObject response = ossClient.getObject(getBucket(), objectName);
        return Pair.of(response.getObjectContent(), String.valueOf(response.getObjectMetadata().getContentLength()));
    }
}
