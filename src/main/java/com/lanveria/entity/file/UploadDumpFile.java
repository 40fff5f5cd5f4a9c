/*
 * Compresses one dump file into a zip next to it, uploads the zip on a background thread and then
 * notifies Lua through NativeEvent.dumpFileUploadCallBack. execute fills the instance fields from
 * a JSON string and starts the thread, and run reads those fields. The zip is deleted after the
 * upload attempt, whatever its result.
 */
package com.lanveria.entity.file;

import com.lanveria.application.Game;
import com.lanveria.entity.common.RequestResult;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDumpFile implements Runnable {
    private String mUrl;

    private String mFilePath;

    private int mTimeout;

    private int mTime;

    private String mFileKey;

    private String mMimeType;

    private String mMid;

    private static final String kFileSuffix = ".zip";

    private static final String TAG = "UploadDumpFile";

    public UploadDumpFile() {
        
    }

    public void execute(String params) {
        try {
            // A missing key or malformed JSON ends up in the catch below, which calls Lua back at
            // once on the calling thread without starting the upload.
            JSONObject jsonResult = new JSONObject(params);
            mUrl = jsonResult.getString("url");
            mFilePath = jsonResult.getString("filePath");
            mTimeout = jsonResult.getInt("timeout");
            mTime = jsonResult.getInt("time");
            mFileKey = jsonResult.getString("fileKey");
            mMimeType = jsonResult.getString("mimeType");

            new Thread(this).start();
        }
        catch (JSONException e) {
            AppActivity.call_lua("NativeEvent.dumpFileUploadCallBack");
        }

    }

    @Override
    public void run() {
        RequestResult requestResult = new RequestResult();

        // filePath may list several comma-separated paths, and only the last one is sent. For
        // example, "a/log.txt,b/core.dmp" becomes "b/core.dmp", which is zipped to "b/core.zip"
        // and uploaded as "core.zip".
        String endFilePath = getEndFilePath(mFilePath);

        String zipFilePath = getZipFilePath(endFilePath);

        String zipFileName = getZipFileName(endFilePath);

        ZipUtil zipUtil = new ZipUtil();
        String zipResult = zipUtil.zipFile(endFilePath, zipFilePath);
        if (zipResult == null) {
            requestResult.code = -1; // no such directory or file or compression is fail
            callLua(requestResult);
        }
        else {
            FileUpload mFileUpload = new FileUpload();
            requestResult = mFileUpload.upload(mUrl, zipFilePath, zipFileName, mTimeout,
                    String.valueOf(mTime), mFileKey, mMimeType);
            FileUtil fileUtil = new FileUtil();
            fileUtil.deleteFile(zipFilePath);
            callLua(requestResult);
        }

    }

    private String getEndFilePath(String filePathStr) {
        String[] filePathArr = filePathStr.split(",");
        return filePathArr[filePathArr.length - 1];
    }

    // get zip file path
    private String getZipFilePath(String filePath) {
        return getFilePathPrefix(filePath) + kFileSuffix;
    }

    private void callLua(RequestResult requestResult) {
        // The callback runs on the Lua thread, not on this upload thread, and it resets the stored
        // "delete_dump" flag to 0 after notifying Lua.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                // call lua
                AppActivity.call_lua("NativeEvent.dumpFileUploadCallBack");
                Game.sys_set_int("delete_dump", 0);
            }
        });
    }

    // no suffix
    private String getFilePathPrefix(String filePath) {
        String filePathPrefix = "";
        // A path with no dot gives an empty prefix, so the zip path becomes just ".zip".
        int lastIndexOf = filePath.lastIndexOf(".");
        if (lastIndexOf != -1) {
            filePathPrefix = filePath.substring(0, lastIndexOf);
        }
        return filePathPrefix;
    }

    // get zip file name
    private String getZipFileName(String filePath) {
        String zipFileName = "";
        String filePathPrefix = getFilePathPrefix(filePath);
        int lastIndexOf = filePathPrefix.lastIndexOf("/");
        // Without a slash in the prefix, the name stays empty.
        if (lastIndexOf != -1) {
            zipFileName = filePathPrefix.substring(lastIndexOf + 1) + kFileSuffix;
        }
        return zipFileName;
    }
}
