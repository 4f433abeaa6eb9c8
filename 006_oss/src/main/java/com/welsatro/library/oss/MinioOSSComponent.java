/*
 * Stores and reads files through a MinIO client, following the same flow as the other backends.
 * The stream overload trims the name, prefixes it with the date and a random UUID, and puts it
 * with the given size and content type. Before every put or get it resolves the bucket through
 * getBucket, which creates the bucket when it does not exist. The MinIO calls throw checked
 * exceptions, so unlike the other components every method here except the constructor declares
 * Exception.
 */
package com.welsatro.library.oss;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetObjectResponse;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

public class MinioOSSComponent implements OSSClientComponent {
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
    private final ConfigProperties appProperties;
    private final MinioClient minioClient;

    public MinioOSSComponent(ConfigProperties appProperties, MinioClient minioClient) {
        this.appProperties = appProperties;
        this.minioClient = minioClient;
    }

    /**
     * Called inside each put and get, so a missing bucket is created before the first object
     * reaches it.
     */
    public String getBucket() throws Exception {
        String bucket = appProperties.getBucket();
        boolean found = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        if (!found) {
            minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());
        }

        return bucket;
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception{
        return uploadFile(file.getInputStream(),file.getOriginalFilename(),file.getSize(),file.getContentType());
    }

    @Override
    public String uploadFile(InputStream inputStream, String fileName, long objectSize, String contentType) throws Exception {
        if (fileName == null){
            fileName = "";
        }
        // Keeps the last 200 characters; a 250-character name drops its first 50 and keeps its
        // extension.
        if (fileName.length()>200){
            fileName = fileName.substring(fileName.length() - 200);
        }

        String datePrefix = dateFormatter.format(LocalDateTime.now());
        fileName = datePrefix + "/" + UUID.randomUUID() + "/" + fileName;

        // objectSize has to match the stream length; the part size of -1 leaves the SDK to work
        // out the part size from it.
        minioClient.putObject(PutObjectArgs.builder()
                .bucket(getBucket())
                .object(fileName)
                .stream(inputStream, objectSize, -1)
                .contentType(contentType)
                .build());
        return fileName;
    }

    @Override
    public Pair<InputStream, String> getFile(String objectName) throws Exception{
        GetObjectResponse response = minioClient.getObject(GetObjectArgs.builder().bucket(getBucket()).object(objectName).build());
        // The response is itself the InputStream, so the caller must close it; the length is the
        // raw Content-Length header text.
        return Pair.of(response, response.headers().get("Content-Length"));
    }
}
