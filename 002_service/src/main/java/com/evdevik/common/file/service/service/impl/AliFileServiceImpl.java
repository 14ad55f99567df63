/*
 * Implements FileService for one bucket on the Aliyun OSS SDK. Each instance builds its own OSS
 * client from the endpoint and keys in its OssConfig, and every call targets that config's bucket
 * except the source side of the copy methods. Reads return lines, a string, bytes or the raw
 * stream, uploads take a File or an InputStream, and access URLs are presigned GET links that
 * expire. Several methods log failures and return null, while the stream upload, stream read and
 * copy paths let SDK exceptions reach the caller.
 */
package com.evdevik.common.file.service.service.impl;

import com.evdevik.common.file.service.common.FileUtils;
import com.evdevik.common.file.service.config.OssConfig;
import com.evdevik.common.file.service.service.FileService;
import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.utils.IOUtils;
import com.aliyun.oss.common.utils.StringUtils;
import com.aliyun.oss.event.ProgressEventType;
import com.aliyun.oss.event.ProgressListener;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

public class AliFileServiceImpl implements FileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AliFileServiceImpl.class);

    private OssConfig ossConfig;

    private OSS ossClient;

    /**
     * Set by FileFactory and FileFactoryRefreshConfigure; no method in this class reads it.
     */
    private String ossSwitch;


    public AliFileServiceImpl(OssConfig ossConfig) {
        this.ossConfig = ossConfig;
        // The client is built from endpoint, access id and key only; the zone in OssConfig is not
        // passed.
        this.ossClient = new OSSClientBuilder().build(ossConfig.getEndpoint(), ossConfig.getAccessId(), ossConfig.getAccessKey());
    }

    @Override
    public String putObject(File file, String remoteFileName) {
        // The key sent to OSS is the name after FileUtils.removeStartString, while the caller gets
        // back the unchanged remoteFileName.
        final String tempRemoteFileName = FileUtils.removeStartString(remoteFileName);
        PutObjectRequest putObjectRequest = new PutObjectRequest(ossConfig.getBucket(), tempRemoteFileName, file);
        //设置上传进度回调
        ProgressListener progressListener = progressEvent -> {
            // The listener only logs completion; progress events of other types are ignored.
            if (progressEvent.getEventType().equals(ProgressEventType.TRANSFER_COMPLETED_EVENT)) {
                LOGGER.info("{} upload success", tempRemoteFileName);
            }
        };
        putObjectRequest.setProgressListener(progressListener);
        try {
            ossClient.putObject(putObjectRequest);
            return remoteFileName;
        } catch (Exception e) {
            LOGGER.error("upload failed", e);
            // Any upload failure is logged and reported as null rather than thrown.
            return null;
        }
    }

    @Override
    public String getAccessUrl(String path, Long expireTime) {
        if(null == path){
            return null;
        }
        URI uri = null;
        try {
            uri = new URI(path);
        } catch (URISyntaxException e) {
            return null;
        }
        // 如果是完整的路径，则不解析
        if(!StringUtils.isNullOrEmpty(uri.getHost())){
            return path;
        }
        path = FileUtils.removeStartString(path);
        if(null == expireTime){
            // A null expiry defaults to one hour: 3600 * 1000 = 3,600,000 ms, added to the current
            // time below.
            expireTime = 3600 * 1000L;
        }
        // 生成签名URL
        GeneratePresignedUrlRequest req =
                new GeneratePresignedUrlRequest(ossConfig.getBucket(), path, HttpMethod.GET);
        req.setExpiration(new Date(System.currentTimeMillis() + expireTime));
        URL signedUrl = ossClient.generatePresignedUrl(req);
        return signedUrl.toString();
    }


    @Override
    public String getAccessUrlWithResolution(String path, Integer width, Long expireTime) {
        // A width of 0 or less gives null. expireTime has no default here, unlike getAccessUrl,
        // and must be non-null because it is unboxed for the addition below.
        if(StringUtils.isNullOrEmpty(path) || width <= 0){
            return null;
        }
        // The path goes through FileUtils.getRelativePath instead of the host check that
        // getAccessUrl makes.
        path = FileUtils.getRelativePath(path);
        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(ossConfig.getBucket(), path, HttpMethod.GET);
        if (null != width){
            // For width 200 the process string is image/resize,w_200, an OSS image-processing
            // parameter that is signed into the URL.
            String process = "image/resize,w_" + width;
            urlRequest.setProcess(process);
        }
        urlRequest.setExpiration(new Date(System.currentTimeMillis() + expireTime));
        URL signedUrl = ossClient.generatePresignedUrl(urlRequest);
        return signedUrl.toString();
    }

    @Override
    public String getResolutionUrlInfo(String path, Integer width, Long expireTime) {
        return getAccessUrlWithResolution(path, width, expireTime);
    }

    @Override
    public String getUrlInfo(String path, Long expireTime) {
        return getAccessUrl(path, expireTime);
    }

    @Override
    public List<String> getObject(String ossFilePath){
        long startTime = System.currentTimeMillis();
        // The finally block logs the cost in ms and Y or N for every call that gets past the
        // empty-name check, including failures.
        String success = "Y";
        if (StringUtils.isNullOrEmpty(ossFilePath)) {
            LOGGER.info("get null getObject param");
            return null;
        }
        try {
            // Each line of the object becomes one list element, read with the platform default
            // charset, with line terminators dropped.
            List<String> contents = new ArrayList<>();
            GetObjectRequest getObjectRequest = new GetObjectRequest(ossConfig.getBucket(), ossFilePath);
            OSSObject ossObject = ossClient.getObject(getObjectRequest);
            //处理ossObject
            try (BufferedReader br = new BufferedReader(new InputStreamReader(ossObject.getObjectContent()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    contents.add(line);
                }
            }
            return contents;
        } catch (Exception e) {
            LOGGER.error("getObject Exception, fileName=" + ossFilePath, e);
            success = "N";
            return null;
        } finally {
            StringBuilder log = new StringBuilder("aliOss[getObject]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success).append(",fileName=").append(ossFilePath);
            LOGGER.info(log.toString());
        }
    }

    @Override
    public String getObjectContent(final String ossFilePath) {

        if (StringUtils.isNullOrEmpty(ossFilePath)) {
            LOGGER.info("get null getObject param");
            return null;
        }

        final long startTime = System.currentTimeMillis();
        String success = "Y";
        try {
            // readFileFromOSS does the fetch; any exception from it, including an IOException from
            // the read, is logged as a warning and gives null.
            return readFileFromOSS(ossFilePath);
        } catch (final Exception e) {
            LOGGER.warn("getObjectContent Exception, fileName=" + ossFilePath, e);
            success = "N";
            return null;
        } finally {
            final StringBuilder log = new StringBuilder("qingstor[getObjectContent]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success).append(",fileName=").append(ossFilePath);
            LOGGER.info(log.toString());
        }
    }

    /**
     * Shared by getObjectContent and getObjectBase; the finally closes the content stream even
     * when the conversion throws.
     */
    private String readFileFromOSS(String objectKey) throws IOException {
        InputStream inputStream = null;
        try {
            GetObjectRequest getObjectRequest = new GetObjectRequest(ossConfig.getBucket(), objectKey);
            OSSObject ossObject = ossClient.getObject(getObjectRequest);
            inputStream = ossObject.getObjectContent();
            return FileUtils.convertInputStreamToString(inputStream);
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
    }


    @Override
    public byte[] getObjectBase(String ossFilePath) {
        try {
            // Only IOException is caught, so SDK runtime exceptions reach the caller; the bytes
            // come from getBytes with the platform default charset.
            return readFileFromOSS(ossFilePath).getBytes();
        }
        catch (IOException e){
            LOGGER.error("read file error: ", e);
            return null;
        }
    }


    @Override
    public String getRelativeUrl(String url) {
        return FileUtils.getRelativeUrl(url);
    }

    @Override
    public String putObject(String fileContentType, InputStream fileStream, String objectKey, Long fileLength) {
        // Upload failures are not caught here. On success the result comes from getAccessUrl: a
        // one-hour presigned link, or objectKey itself if it carries a host.
        uploadFileToOSS(fileContentType, objectKey, fileStream, fileLength);
        return this.getAccessUrl(objectKey, null);
    }

    private void uploadFileToOSS(String fileContentType, String objectKey, InputStream fileStream, Long fileLength) {
        uploadFileToBucketOSS(fileContentType, objectKey, fileStream, fileLength, ossConfig.getBucket());
    }

    private void uploadFileToBucketOSS(String fileContentType, String objectKey, InputStream fileStream, Long fileLength, String bucket) {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // A null length or type simply leaves that field out of the request metadata.
        if(null != fileLength) {
            objectMetadata.setContentLength(fileLength);
        }
        if(null != fileContentType) {
            objectMetadata.setContentType(fileContentType);
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, objectKey, fileStream, objectMetadata);
        // The stream is left open here; copyObject and putObjectAsync close it themselves, and the
        // stream overload of putObject does not.
        ossClient.putObject(putObjectRequest);
    }


    @Override
    public InputStream getObjectStream(String fileName) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(ossConfig.getBucket(), fileName);
        OSSObject ossObject = ossClient.getObject(getObjectRequest);
        // The caller gets the open object stream and is responsible for closing it.
        return ossObject.getObjectContent();
    }

    @Override
    public String putObjectAsync(String fileContentType, InputStream fileStream, String objectKey, Long fileLength) {
        // The upload runs on another thread, which closes the stream and logs a failure when it
        // ends, so the call returns at once.
        CompletableFuture.runAsync(() -> syncUploadFile(fileContentType, fileStream, objectKey, fileLength))
                .whenComplete((done, e) -> {
                    // The stream is closed on success and failure alike, so the caller must not
                    // reuse it.
                    IOUtils.safeClose(fileStream);
                    if (e != null) {
                        LOGGER.error("async upload failed, objectKey=" + objectKey, e);
                    }
                });
        // Because the call returns at once, objectKey is the only handle to the stored file, and
        // the object may not exist yet.
        return objectKey;
    }

    @Async
    public void syncUploadFile(String fileContentType, InputStream fileStream, String objectKey, Long fileLength){
        uploadFileToOSS(fileContentType, objectKey, fileStream, fileLength);
    }

    @Override
    public String copyObject(String destFileName, String srcFileName, String sourceBucketName) {
        // Reads from sourceBucketName but writes into this service's own bucket, streaming the
        // content through this process.
        GetObjectRequest getObjectRequest = new GetObjectRequest(sourceBucketName, srcFileName);
        OSSObject ossObject = ossClient.getObject(getObjectRequest);
        InputStream inputStream = ossObject.getObjectContent();
        try {
            uploadFileToOSS(null,  destFileName, inputStream, null);
        } finally {
            // The source stream is closed whether or not the upload succeeds, and an upload
            // exception still propagates.
            IOUtils.safeClose(inputStream);
        }
        return this.getAccessUrl(destFileName, null);
    }

    @Override
    public String copyObjectAsync(String destFileName, String srcFileName, String sourceBucketName) {
        GetObjectRequest getObjectRequest = new GetObjectRequest(sourceBucketName, srcFileName);
        OSSObject ossObject = ossClient.getObject(getObjectRequest);
        InputStream inputStream = ossObject.getObjectContent();
        // putObjectAsync closes the source stream once the upload ends. Returns the destination
        // key rather than an access URL.
        putObjectAsync(null, inputStream, destFileName, null);
        return destFileName;
    }

    @Override
    public OssConfig getConifg() {
        // FileFactory compares this config with a new entry to decide whether to rebuild the
        // service.
        return ossConfig;
    }

    @Override
    public String setSwitch(String ossSwitch) {
        this.ossSwitch = ossSwitch;
        return ossSwitch;
    }

}
