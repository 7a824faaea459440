package org.evtenix.main.manager.file;

/**
 * 上传文件列表项: FileUploadService 只按待上传文件的个数建立它的数组。
 */
public class FileList {
}
