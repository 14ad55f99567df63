package com.evdevik.common.file.service.service;

import com.evdevik.common.file.service.config.OssConfig;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * oss service 接口
 */
public interface FileService {

    /**
     * 上传文件
     * @param file 文件
     * @param remoteFileName 文件路径和文件名
     * @return 文件访问路径
     */
    String putObject(File file, String remoteFileName);


    /**
     * 获取访问oss文件url
     * @param path 文件路径 存入数据库的，或者通过putObject上传成功后获得的字符串
     * @param expireTime 链接的过期时间，毫秒。为空则默认1小时
     * @return 文件访问路径，已解析oss存入路径
     */
    String getAccessUrl(String path, Long expireTime);

    /**
     * 获取访问oss url 带尺寸
     * @param path 文件访问url,上传oss获得
     * @param width 宽度分辨率
     * @param expireTime 链接的过期时间，毫秒
     * @return 带尺寸的文件url
     */
    String getAccessUrlWithResolution(String path, Integer width, Long expireTime);

    /**
     * 获取访问oss文件url,带解析度
     * @param path 文件路径 存入数据库的，或者通过putObject上传成功后获得的字符串
     * @param width 宽度分辨率
     * @param expireTime 链接的过期时间，毫秒
     * @return 文件访问路径，已解析oss存入路径
     */
    String getResolutionUrlInfo(String path, Integer width, Long expireTime);

    /**
     * 获取访问oss文件url
     * @param path 文件路径 存入数据库的，或者通过putObject上传成功后获得的字符串
     * @param expireTime 链接的过期时间，毫秒。为空则默认1小时
     * @return 文件访问路径，已解析oss存入路径
     */
    String getUrlInfo(String path, Long expireTime);

    /**
     *
     * 从oss中获取文件
     *
     * @param fileName 文件的全路径，不能有桶名称
     */
    List<String> getObject(String fileName);

    /**
     * 从OSS中获取文件内容
     */
    String getObjectContent(String fileName);

    /**
     * Returns the object's bytes. The Ali implementation uses the argument as an object key in its
     * own bucket. It reads the object as text through FileUtils, then re-encodes it with
     * String.getBytes() in the platform default charset. It returns null when reading throws
     * IOException.
     */
    byte[] getObjectBase(String fileUrl);


    /**
     * 获取相对路径，用于更新缓存使用
     * @param url 图片全路径
     * @return 文件的全路径，不能有桶名称
     */
    String getRelativeUrl(String url);

    /**
     * 上传文件到OSS(流上传)
     * @param fileContentType 文件类型
     * @param fileStream 文件流
     * @param objectKey 对象存入位置
     * @param fileLength 文件大小
     * @return 上传后的文件访问url
     */
    String putObject(String fileContentType, InputStream fileStream, String objectKey, Long fileLength);


    /**
     * 改方法类似于putObject，但是不等上传完成就直接返回。需要使用方知道自己传入的参数是什么，不然无法获取正确的url。
     * @param fileContentType 文件类型
     * @param fileStream 文件流
     * @param objectKey 对象存入位置
     * @param fileLength 文件大小
     * @return 正确的获取方式为传入参数objectKey获取正确的存入OSS位置
     */
    String putObjectAsync(String fileContentType, InputStream fileStream, String objectKey, Long fileLength);



    /**
     * key/value的key复制文件
     * @param destFileName  key/value的key
     * @param srcFileName key/value的key
     * @param sourceBucketName  源文件bucket
     * @return 新图片访问路径
     */
    String copyObject(String destFileName, String srcFileName, String sourceBucketName);

    /**
     * key/value的key复制文件
     * @param destFileName  key/value的key 目标文件
     * @param srcFileName key/value的key 源文件
     * @param sourceBucketName  源文件bucket
     * @return 目标文件的key
     */
    String copyObjectAsync(String destFileName, String srcFileName, String sourceBucketName);

    /**
     * 获取配置信息
     */
    OssConfig getConifg();

    /**
     * 设置开关
     */
    String setSwitch(String ossSwitch);

    /**
     * 获取文件流
     * @param fileName 文件名，相对路径+文件名称
     */
    public InputStream getObjectStream(String fileName);
}
