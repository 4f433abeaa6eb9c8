/*
 * Mirrors the Aliyun component against Huawei OBS: uploads get a date-and-UUID key, and reads
 * return the object stream with its length. Every upload and read goes through getBucket, which
 * creates the configured bucket when headBucket reports it missing. Only the injected client and
 * properties are held, and neither changes after construction.
 */
package com.welsatro.library.oss;

import com.obs.services.ObsClient;
import com.obs.services.model.ObsObject;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

public class HuaweiOSSComponent implements OSSClientComponent {
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final ConfigProperties appProperties;
    private final ObsClient obsClient;

    public HuaweiOSSComponent(ConfigProperties appProperties, ObsClient obsClient) {
        this.appProperties = appProperties;
        this.obsClient = obsClient;
    }

    public String getBucket() {
        String bucket = appProperties.getBucket();
        boolean found = obsClient.headBucket(bucket);
        if (!found){
            obsClient.createBucket(bucket);
        }

        return bucket;
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        return uploadFile(file.getInputStream(),file.getOriginalFilename(),file.getSize(),file.getContentType());
    }

    @Override
    public String uploadFile(InputStream inputStream, String fileName, long objectSize, String contentType) {
        if (fileName == null){
            fileName = "";
        }
        // Cuts from the front, not the end, so a name longer than 200 characters keeps its tail
        // and extension.
        if (fileName.length()>200){
            fileName = fileName.substring(fileName.length() - 200);
        }

        String datePrefix = dateFormatter.format(LocalDateTime.now());
        // A name such as a.txt becomes yyyyMMdd/<random UUID>/a.txt, so equal names uploaded on
        // the same day never collide.
        fileName = datePrefix + "/" + UUID.randomUUID() + "/" + fileName;

        obsClient.putObject(getBucket(), fileName, inputStream);
        return fileName;
    }

    @Override
    public Pair<InputStream, String> getFile(String objectName) {
        ObsObject response = obsClient.getObject(getBucket(), objectName);
        // The length is read from the object metadata and turned into a decimal string to fit the
        // Pair type.
        return Pair.of(response.getObjectContent(), String.valueOf(response.getMetadata().getContentLength()));
    }
}
