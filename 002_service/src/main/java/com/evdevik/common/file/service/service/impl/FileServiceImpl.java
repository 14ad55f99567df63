/*
 * Uploads, copies, downloads and signs access URLs for objects in a QingStor bucket, optionally
 * mirroring uploads to a backup FileService that fileFactory supplies. Writes always go to
 * QingStor and, when a backup bucket is configured, also to the backup service. The ossSwitch
 * value then decides which result is returned. Reads and URL generation go to the backup only when
 * the switch selects it and a backup exists; otherwise they use QingStor. Every QingStor call
 * shares the single bucket handle built in the constructor, and most of them log their elapsed
 * time in a finally block.
 */
package com.evdevik.common.file.service.service.impl;

import com.evdevik.common.file.service.common.FileUtils;
import com.evdevik.common.file.service.config.OssConfig;
import com.evdevik.common.file.service.service.FileFactory;
import com.evdevik.common.file.service.service.FileService;
import com.aliyun.oss.common.utils.StringUtils;
import com.qingstor.sdk.client.ImageProcessClient;
import com.qingstor.sdk.config.EnvContext;
import com.qingstor.sdk.exception.QSException;
import com.qingstor.sdk.request.ResponseCallBack;
import com.qingstor.sdk.service.Bucket;
import com.qingstor.sdk.service.QingStor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * @Description:青云对象存储实现
 */
public class FileServiceImpl implements FileService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileServiceImpl.class);

    /**
     * Created once in the constructor from the config's credentials, zone and bucket name, then
     * shared by every QingStor call in this class.
     */
    private Bucket bucket;

    private OssConfig ossConfig;

    /**
     * Defaults to "1", which keeps QingStor as the primary store. Any other value makes isAliOss
     * true, so reads come from the backup and put results are taken from it.
     */
    @Value("${TD.file.service.switch:1}")
    private String ossSwitch;

    private static final String QCloudSwitch = "1";

    /**
     * A copy that fails with this error code returns null without logging an error or retrying.
     */
    private static final String OBJECT_NOT_EXIST = "object_not_exists";

    private FileFactory fileFactory;

    /**
     * The QingStor client is built here from the access id, key and zone, so a config that is
     * wrong fails at construction rather than at the first upload.
     */
    public FileServiceImpl(OssConfig ossConfig, FileFactory fileFactory) {
        this.ossConfig = ossConfig;
        EnvContext env = new EnvContext(ossConfig.getAccessId(), ossConfig.getAccessKey());
        QingStor storService = new QingStor(env, ossConfig.getZone());
        bucket = storService.getBucket(ossConfig.getBucket(), ossConfig.getZone());
        this.fileFactory = fileFactory;
    }

    @Override
    public String putObject(File file, String remoteFileName) {
        // The QingStor upload always runs. The backup upload runs only when getAliService finds a
        // service. putResult then picks which return value the caller sees.
        String qingResult = putQObject(file, remoteFileName);
        String aliResult = Optional.ofNullable(getAliService()).map(x -> x.putObject(file, remoteFileName)).orElse(null);
        return putResult(qingResult, aliResult);
    }

    @Override
    public String putObject(String fileContentType, InputStream in, String fileName, Long fileLength) {
        //如果要双推，需要先copy流，保证存在qing的和存在ali中的文件是一致的
        FileService aliService = getAliService();
        // An InputStream can be read only once, so mirroring to two stores needs two independent
        // copies of the same bytes.
        if (aliService != null) {
            List<InputStream> res = null;
            try {
                // If copying fails, null is returned and neither store receives the file.
                res = FileUtils.copyStream(in, 2);
            } catch (Exception e) {
                LOGGER.error("copy stream error: ", e);
                return null;
            }
            String qingResult = putQObject(fileContentType, res.get(0), fileName, fileLength);
            String aliResult = aliService.putObject(fileContentType, res.get(1), fileName, fileLength);
            return putResult(qingResult, aliResult);
        }
        // Without a backup, the caller's stream goes straight to QingStor with no copying.
        return putQObject(fileContentType, in, fileName, fileLength);
    }


    /**
     * When the switch selects the backup, the backup's result is returned even if it is null, as
     * happens when no backup service is configured. The QingStor result is then discarded.
     */
    private String putResult(String qingResult, String aliResult) {
        if (isAliOss()) {
            return aliResult;
        }
        return qingResult;
    }


    private String putQObject(String fileContentType, InputStream in, String fileName, Long fileLength) {
        String result = null;
        long startTime = System.currentTimeMillis();
        String success = "Y";
        // Both the content type and the key are required. Empty values return null before any
        // request is sent, and before the timing log.
        if (StringUtils.isNullOrEmpty(fileContentType) || StringUtils.isNullOrEmpty(fileName)) {
            LOGGER.error("get null putObject param, empty filename or filecontenttype");
            return null;
        }
        try {
            Bucket.PutObjectInput input = new Bucket.PutObjectInput();
            input.setBodyInputStream(in);
            input.setContentType(fileContentType);
            input.setContentLength(fileLength);
            // The SDK reports an error through the output's code field, so a null code is treated
            // as a successful upload.
            Bucket.PutObjectOutput output = bucket.putObject(fileName, input);
            //无返回代表成功
            if (output.getCode() == null) {
                return fileName;
            } else {
                LOGGER.error("put object failed, code=" + output.getCode()
                        + ",msg=" + output.getMessage()
                        + ",requestId=" + output.getRequestId());
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("QSException, fileName=" + fileName, e);
            success = "N";
            return null;
        } finally {
            // This runs on every exit from the try block, including error returns, so each attempt
            // gets one timing line.
            StringBuilder log = new StringBuilder("qingstor[putObject]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success);
            log.append(",fileName=").append(fileName).append(",rsp=").append(result);
            LOGGER.info(log.toString());
        }
    }

    private String putQObject(File file, String remoteFileName) {
        // 创建上传对象
        Bucket.PutObjectInput input = new Bucket.PutObjectInput();
        // The SDK reads the body from the file itself, so no content type or length is set here.
        input.setBodyInputFile(file);
        try {
            Bucket.PutObjectOutput output = bucket.putObject(remoteFileName, input);
            //无返回代表成功
            if (output.getCode() == null) {
                return remoteFileName;
            } else {
                LOGGER.error("upload file:{} to qing stor failed, errorCode:{}", file.getName(), output.getCode());
                return null;
            }
        } catch (QSException e) {
            LOGGER.error("upload file:{} to qing stor failed", file.getName(), e);
            return null;
        }
    }

    @Override
    public String getAccessUrl(String path, Long expireTime) {
        // orElse evaluates getAccessString before the choice is made, so the QingStor signing path
        // runs even when the backup supplies the URL.
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getAccessUrl(path, expireTime)).orElse(getAccessString(path, expireTime));
    }

    private String getAccessString(String path, Long expireTime) {
        // An empty or null path returns null rather than a URL.
        if (StringUtils.isNullOrEmpty(path)) {
            LOGGER.error("path is null");
            return null;
        }
        URI uri = null;
        try {
            uri = new URI(path);
        } catch (URISyntaxException e) {
            LOGGER.error("getSignUrl error: ", e);
            return null;
        }
        //如果不包含host或者包含的host和oss的host一样，则需要返回签过名的url, 否则直接返回这个路径
        if (StringUtils.isNullOrEmpty(uri.getHost()) || uri.getHost().endsWith(getEndPoint())) {
            String tempPath;
            if (StringUtils.isNullOrEmpty(uri.getHost())) {
                tempPath = path;
            } else {
                tempPath = uri.getPath();
            }
            // Object keys are bucket-relative, so only the first leading slash is removed before
            // signing.
            if (tempPath.startsWith("/")) {
                tempPath = tempPath.replaceFirst("/", "");
            }

            return getFullUrl(tempPath, expireTime);
        }
        // URLs that point to some other host are returned exactly as given.
        return path;
    }

    @Override
    public String getAccessUrlWithResolution(String path, Integer width, Long expireTime) {
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getAccessUrlWithResolution(path, width, expireTime))
                .orElse(getAccessStringWithResolution(path, width, expireTime));
    }

    public String getAccessStringWithResolution(String path, Integer width, Long expireTime) {
        // A missing path or a width of zero or less yields null.
        if (StringUtils.isNullOrEmpty(path) || width <= 0) {
            return null;
        }
        if (expireTime == null) {
            // The expiry is in epoch seconds. When none is given, it defaults to 600 seconds after
            // the current time.
            expireTime = System.currentTimeMillis() / 1000 + 10 * 60;
        }
        // Full URLs are reduced to bucket-relative keys before building the image request.
        path = FileUtils.getRelativePath(path);

        ImageProcessClient actionClient = new ImageProcessClient(path, getBucket());
        // Asks the image service to resize to the requested width using mode 0.
        actionClient.resize(new ImageProcessClient.ResizeParam.Builder()
                .width(width).mode(0).build());
        try {
            String url = actionClient.getImageProgressExpiredUrlRequest(expireTime).getExpiresRequestUrl();
            // The signed URL's host is swapped for the configured replace domain, if there is one.
            return replaceDomainUrl(url);
        } catch (Exception e) {
            LOGGER.error(" fail to get resolution url,path:{}", path, e);
            return null;
        }
    }

    @Override
    public String getResolutionUrlInfo(String path, Integer width, Long expireTime) {
        // Behaves exactly like getAccessUrlWithResolution, so it follows the same backup switch.
        return getAccessUrlWithResolution(path, width, expireTime);
    }

    @Override
    public String getUrlInfo(String path, Long expireTime) {
        // Same routing as getAccessUrl: the backup's URL when selected, otherwise a QingStor
        // signed URL or the unchanged external path.
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getAccessUrl(path, expireTime)).orElse(getAccessString(path, expireTime));
    }

    private String getFullUrl(String path, Long expireTime) {

        try {
            if (expireTime == null) {
                // Same ten-minute default as the resized URL, expressed in epoch seconds.
                expireTime = System.currentTimeMillis() / 1000 + 10 * 60;
            }
            String url = getBucket().GetObjectSignatureUrl(path, expireTime);
            // With no replace domain configured, the URL signed by the SDK is returned as is.
            if (StringUtils.isNullOrEmpty(ossConfig.getReplaceDomain())) {
                return url;
            }
            return replaceDomainUrl(url);
        } catch (QSException e) {
            LOGGER.error("QSException:", e);
            return null;
        }
    }

    @Override
    public String putObjectAsync(String fileContentType, InputStream in, String fileName, Long fileLength) {
        // Does not mirror to the backup service; only QingStor receives the upload.
        String result = null;
        long startTime = System.currentTimeMillis();
        String success = "Y";
        if (StringUtils.isNullOrEmpty(fileContentType) || StringUtils.isNullOrEmpty(fileName)) {
            LOGGER.error("get null putObjectAsync param");
            return null;
        }
        try {
            Bucket.PutObjectInput input = new Bucket.PutObjectInput();
            input.setBodyInputStream(in);
            input.setContentType(fileContentType);
            input.setContentLength(fileLength);
            // The callback runs after this method has returned. A failure there is only logged,
            // when the code is set or the status is not 201 Created, and never reaches the caller.
            ResponseCallBack<Bucket.PutObjectOutput> callback = new ResponseCallBack<Bucket.PutObjectOutput>() {
                @Override
                public void onAPIResponse(Bucket.PutObjectOutput output) throws QSException {
                    //无返回代表成功
                    if (output.getCode() != null
                            || output.getStatueCode() == null
                            || output.getStatueCode() != HttpStatus.CREATED.value()) {
                        LOGGER.error("put object async failed, code={},msg={},requestId={},url={}",
                                output.getCode(), output.getMessage(), output.getRequestId(), output.getUrl());
                    }
                }
            };
            getBucket().putObjectAsync(fileName, input, callback);
            // Returning the file name confirms only that the request was submitted, not that the
            // object was stored.
            return fileName;
        } catch (Exception e) {
            LOGGER.error("QSException, fileName=" + fileName, e);
            success = "N";
            return null;
        } finally {
            StringBuilder log = new StringBuilder("qingstor putObject async:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success);
            log.append(",fileName=").append(fileName).append(",rsp=").append(result);
            LOGGER.info(log.toString());
        }
    }


    @Override
    public String copyObject(String destFileName, String srcFileName, String sourceBucketName) {
        long startTime = System.currentTimeMillis();
        String success = "Y";
        // Both keys are required, and so is sourceBucketName on the next check. The later fallback
        // to getBucketName therefore never takes effect.
        if (StringUtils.isNullOrEmpty(destFileName) || StringUtils.isNullOrEmpty(srcFileName)) {
            LOGGER.error("null copyObject param");
            return null;
        }
        if (StringUtils.isNullOrEmpty(sourceBucketName)) {
            return null;
        }
        try {
            Bucket.PutObjectInput input = new Bucket.PutObjectInput();
            String bucketName = getBucketName();
            if (!StringUtils.isNullOrEmpty(sourceBucketName)) {
                bucketName = sourceBucketName;
            }
            // For example, bucket "b" and source "x/y.png" give "/b/x/y.png". A put with this
            // copy-source header and no body asks the server to copy the object into destFileName.
            input.setXQSCopySource("/" + bucketName + "/" + srcFileName);
            Bucket.PutObjectOutput output = getBucket().putObject(destFileName, input);
            //无返回代表成功
            if (output.getCode() != null
                    || output.getStatueCode() == null
                    || output.getStatueCode() != HttpStatus.CREATED.value()) {
                // A missing source object returns null quietly. Other error codes are thrown so
                // that the catch block logs them and marks success as "N".
                if (!OBJECT_NOT_EXIST.equals(output.getCode())) {
                    LOGGER.error("copy object failed, code=" + output.getCode()
                            + ",msg=" + output.getMessage()
                            + ",requestId=" + output.getRequestId());
                    throw new Exception(output.getCode());
                }
                return null;
            }
            return destFileName;
        } catch (Exception e) {
            LOGGER.error("Exception, fileName=" + destFileName, e);
            success = "N";
            return null;
        } finally {
            StringBuilder log = new StringBuilder("qingstor[copyObject]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success);
            log.append(",srcFileName=").append(srcFileName).append(",destFileName=").append(destFileName);
            LOGGER.info(log.toString());
        }
    }

    @Override
    public String copyObjectAsync(String destFileName, String srcFileName, String sourceBucketName) {
        long startTime = System.currentTimeMillis();
        String success = "Y";
        // Empty arguments are logged at info level here and return null, unlike the error-level
        // log in copyObject.
        if (StringUtils.isNullOrEmpty(srcFileName) || StringUtils.isNullOrEmpty(destFileName) || StringUtils.isNullOrEmpty(sourceBucketName)) {
            LOGGER.info("null copyObject param");
            return null;
        }
        try {
            // Both keys are normalised to relative paths so the copy-source header and the
            // destination key are bucket-relative.
            destFileName = FileUtils.getRelativePath(destFileName);
            srcFileName = FileUtils.getRelativePath(srcFileName);

            String bucketName = getBucketName();
            if (!StringUtils.isNullOrEmpty(sourceBucketName)) {
                bucketName = sourceBucketName;
            }
            Bucket.PutObjectInput input = new Bucket.PutObjectInput();
            input.setXQSCopySource("/" + bucketName + "/" + srcFileName);
            // The anonymous callback can capture only effectively final locals, so the reassigned
            // destFileName is copied first.
            String finalDestFileName = destFileName;
            ResponseCallBack<Bucket.PutObjectOutput> callback = new ResponseCallBack<Bucket.PutObjectOutput>() {
                @Override
                public void onAPIResponse(Bucket.PutObjectOutput output) throws QSException {
                    if (output.getCode() != null
                            || output.getStatueCode() == null
                            || output.getStatueCode() != HttpStatus.CREATED.value()) {

                        if (!OBJECT_NOT_EXIST.equals(output.getCode())) {
                            LOGGER.error("copy object async failed, code={},msg={},requestId={},url={}",
                                    output.getCode(), output.getMessage(), output.getRequestId(), output.getUrl());

                            // A failure other than a missing source triggers one synchronous retry
                            // with the same input. Its result is not checked, and any exception it
                            // throws leaves the callback.
                            getBucket().putObject(finalDestFileName, input);
                        }
                    }
                }
            };
            // Returns as soon as the copy is submitted, so the object may not exist yet when the
            // caller uses the returned name.
            getBucket().putObjectAsync(destFileName, input, callback);
            return destFileName;

        } catch (Exception e) {
            LOGGER.error("Exception, fileName=" + srcFileName, e);
            success = "N";
            return null;
        } finally {
            LOGGER.info("qingstor async [copyObject]:cost={}, success={}, sourceSrcFileName={}",
                    System.currentTimeMillis() - startTime, success, srcFileName);
        }
    }

    private String getBucketName() {
        return ossConfig.getBucket();
    }

    private Bucket getBucket() {
        return bucket;
    }

    /**
     * The configured endpoint is used only by getAccessString, to decide whether a URL's host
     * belongs to this storage.
     */
    private String getEndPoint() {
        return ossConfig.getEndpoint();
    }

    /**
     * For example, a signed URL with path /a.png and query sig=x becomes the replace domain
     * followed by /a.png?sig=x. If the URL cannot be parsed, it is returned unchanged.
     */
    public String replaceDomainUrl(String path) {
        if (StringUtils.isNullOrEmpty(ossConfig.getReplaceDomain())) {
            return path;
        }
        try {
            URI uri = new URI(path);
            // Raw parts are used so the percent-encoding inside the signature query is kept
            // exactly as signed.
            String pathAndQuery = uri.getRawPath() + "?" + uri.getRawQuery();
            return ossConfig.getReplaceDomain() + pathAndQuery;
        } catch (URISyntaxException e) {
            LOGGER.error("uri exception:", e);
            return path;
        }
    }

    @Override
    public List<String> getObject(String ossFilePath) {
        // orElseGet reads QingStor only when no backup service answers.
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getObject(ossFilePath)).orElseGet(() -> getQObject(ossFilePath));
    }

    /**
     * Returns the object as a list of lines, or null for an empty path, a non-200 response, a
     * missing body or any exception.
     */
    private List<String> getQObject(String ossFilePath) {
        long startTime = System.currentTimeMillis();
        String success = "Y";
        BufferedReader br = null;
        if (StringUtils.isNullOrEmpty(ossFilePath)) {
            LOGGER.info("get null getObject param");
            return null;
        }
        try {
            Bucket.GetObjectInput input = new Bucket.GetObjectInput();
            Bucket.GetObjectOutput getObjectOutput = bucket.getObject(ossFilePath, input);
            // Only a 200 response that carries a body counts as success. Any other status is
            // logged and returns null.
            if (getObjectOutput != null
                    && getObjectOutput.getBodyInputStream() != null
                    && getObjectOutput.getStatueCode() != null
                    && getObjectOutput.getStatueCode() == HttpStatus.OK.value()) {
                List<String> contents = new ArrayList<>();
                // InputStreamReader without a charset decodes with the platform default, and
                // readLine drops the line terminators.
                br = new BufferedReader(new InputStreamReader(getObjectOutput.getBodyInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    contents.add(line);
                }
                return contents;
            } else {
                LOGGER.error("getObject failed, ossFilePath=" + ossFilePath);
                success = "N";
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("getObject Exception, fileName=" + ossFilePath, e);
            success = "N";
            return null;
        } finally {
            // Closing the reader also closes the response body stream. It is safe when br is null,
            // as on the early failure paths.
            closeQuietly(br);
            StringBuilder log = new StringBuilder("qingstor[getObject]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success);
            log.append(",fileName=").append(ossFilePath);
            LOGGER.info(log.toString());
        }
    }

    @Override
    public String getObjectContent(String ossFilePath) {
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getObjectContent(ossFilePath)).orElseGet(() -> getQObjectContent(ossFilePath));
    }


    @Override
    public String getRelativeUrl(String url) {
        return FileUtils.getRelativeUrl(url);
    }

    /**
     * Returns the whole object as one string. Unlike getQObject, it logs failures as warnings and
     * writes no timing line.
     */
    private String getQObjectContent(String ossFilePath) {
        BufferedReader br = null;
        if (StringUtils.isNullOrEmpty(ossFilePath)) {
            LOGGER.info("get null getObject param");
            return null;
        }
        try {
            Bucket.GetObjectInput input = new Bucket.GetObjectInput();
            Bucket.GetObjectOutput getObjectOutput = bucket.getObject(ossFilePath, input);
            if (getObjectOutput != null
                    && getObjectOutput.getBodyInputStream() != null
                    && getObjectOutput.getStatueCode() != null
                    && getObjectOutput.getStatueCode() == HttpStatus.OK.value()) {
                StringBuilder contents = new StringBuilder();
                br = new BufferedReader(new InputStreamReader(getObjectOutput.getBodyInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // Every line gets a "\n", so "a\r\nb" becomes "a\nb\n". Line endings are
                    // normalised and a final newline is always added.
                    contents.append(line).append("\n");
                }
                return contents.toString();
            } else {
                LOGGER.warn("getObject failed, ossFilePath=" + ossFilePath);
                return null;
            }
        } catch (Exception e) {
            LOGGER.warn("getObjectContent Exception, fileName=" + ossFilePath, e);
            return null;
        } finally {
            closeQuietly(br);
        }
    }

    /**
     * Close errors are printed rather than thrown, so cleanup in a finally block cannot replace
     * the method's return value.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getObjectBase(String ossFilePath) {
        // The QingStor download runs only when no backup service answers.
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getObjectBase(ossFilePath)).orElseGet(() -> getQObjectBase(ossFilePath));
    }

    private byte[] getQObjectBase(String ossFilePath) {
        if (StringUtils.isNullOrEmpty(ossFilePath)) {
            return null;
        }
        // The key is normalised to a relative path here, which getQObject and getQObjectContent do
        // not do.
        ossFilePath = FileUtils.getRelativePath(ossFilePath);
        long startTime = System.currentTimeMillis();
        String success = "Y";
        try {
            Bucket.GetObjectInput input = new Bucket.GetObjectInput();
            Bucket.GetObjectOutput getObjectOutput = bucket.getObject(ossFilePath, input);
            if (getObjectOutput != null
                    && getObjectOutput.getBodyInputStream() != null
                    && getObjectOutput.getStatueCode() != null
                    && getObjectOutput.getStatueCode() == HttpStatus.OK.value()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(getObjectOutput.getBodyInputStream());
                    // Copies the body in 1024-byte chunks until read returns -1, then returns the
                    // collected bytes.
                    int bufSize = 1024;
                    byte[] buffer = new byte[bufSize];
                    int len = 0;
                    while (-1 != (len = in.read(buffer, 0, bufSize))) {
                        bos.write(buffer, 0, len);
                    }
                    return bos.toByteArray();
                } finally {
                    closeQuietly(in);
                    // Closing a ByteArrayOutputStream releases nothing. Its bytes were already
                    // copied out by toByteArray.
                    bos.close();
                }
            } else {
                LOGGER.warn("getObjectBase failed,url:{}", ossFilePath);
                return null;
            }
        } catch (Exception e) {
            LOGGER.error("getObjectBase Exception, fileName=" + ossFilePath, e);
            success = "N";
            return null;
        } finally {
            String log = "qingstor[getObjectBase]:cost=" + (System.currentTimeMillis() - startTime) + ",success=" + success + ",fileName=" + ossFilePath;
            LOGGER.info(log);
        }
    }

    @Override
    public InputStream getObjectStream(String fileName) {
        return Optional.ofNullable(getAliServiceWithSwitch()).map(x -> x.getObjectStream(fileName)).orElseGet(() -> getInputStream(fileName));
    }

    /**
     * Returns the open response body, which the caller must read and close. Only the error code is
     * checked, not the HTTP status.
     */
    private InputStream getInputStream(String fileName) {
        Boolean success = false;
        String result = null;
        long startTime = System.currentTimeMillis();
        if (StringUtils.isNullOrEmpty(fileName)) {
            LOGGER.error("get null getObjectStream param");
            return null;
        }

        try {
            Bucket.GetObjectInput input = new Bucket.GetObjectInput();
            Bucket.GetObjectOutput output = getBucket().getObject(fileName, input);
            //有错误码代表失败
            if (output.getCode() != null) {
                LOGGER.error("get getObjectStream failed, code=" + output.getCode()
                        + ",msg=" + output.getMessage()
                        + ",requestId=" + output.getRequestId());
                return null;
            }
            // Set only after an error-free response, so the timing log reports false for both
            // failures and exceptions.
            success = true;
            return output.getBodyInputStream();
        } catch (Exception e) {
            LOGGER.error("QSException, fileName=" + fileName, e);
            return null;
        } finally {
            StringBuilder log = new StringBuilder("qingstor[getObjectStream]:");
            log.append("cost=").append(System.currentTimeMillis() - startTime);
            log.append(",success=").append(success);
            log.append(",fileName=").append(fileName).append(",rsp=").append(result);
            LOGGER.info(log.toString());
        }
    }


    /**
     * alioss开关开启并且备用桶不为空
     */
    private FileService getAliServiceWithSwitch() {
        // With the switch at its default "1", reads and URL calls never consult the backup.
        if (!isAliOss()) {
            return null;
        }
        return getAliService();
    }

    /**
     * Ignores the switch, so uploads are mirrored to the backup whenever a backup bucket is
     * configured. Returns null when none is configured or the factory has no service for it.
     */
    private FileService getAliService() {
        FileService fileService = null;
        if (!StringUtils.isNullOrEmpty(ossConfig.getBackupBucket())) {
            fileService = fileFactory.getService(ossConfig.getBackupBucket());
            if (null == fileService) {
                LOGGER.error("config backupbucket,but no service:{}", ossConfig.getBucket());

            }
        }
        return fileService;
    }

    /**
     * True for any switch value other than "1", including null.
     */
    private boolean isAliOss() {
        return !QCloudSwitch.equals(ossSwitch);
    }

    @Override
    public String setSwitch(String ossSwitch) {
        this.ossSwitch = ossSwitch;
        return ossSwitch;
    }

    @Override
    public OssConfig getConifg() {
        return ossConfig;
    }
}
