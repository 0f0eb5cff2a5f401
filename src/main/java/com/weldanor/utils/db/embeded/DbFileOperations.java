package com.weldanor.utils.db.embeded;

import android.content.Context;

import com.weldanor.utils.db.UpdateUtils;

import java.util.Map;

/**
 * Data passed between UpdateUtils.Application, DataBase and UpdateService when the database file
 * is checked and downloaded.
 */
public class DbFileOperations {

    /**
     * path is the database file itself; filename names the downloaded archive
     * ("tmp_<filename>.binary").
     */
    public static class DbPath {
        public final String path;
        public final String filename;

        public DbPath(String path, String filename) {
            this.path = path;
            this.filename = filename;
        }

        /**
         * A file named after the app's key in the app's files directory.
         */
        public DbPath(Context context) {
            this(UpdateUtils.getAbsolutePathForDb(context) + "/" + UpdateUtils.Application.fromContext(context).getAppForLinks(),
                    UpdateUtils.Application.fromContext(context).getAppForLinks());
        }
    }

    /**
     * The version check request and the download request.
     */
    public static class UpdateData {
        public RequestEntry check;
        public RequestEntry update;
    }

    public static class RequestEntry {
        public final String url;
        public final Map<String, String> params;

        public RequestEntry(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        /**
         * The address with the parameters as its query. A null url stands for the update server's
         * check.php (UpdateUtils.Application.getCheckPhp).
         */
        public String getUrl(Context context) {
            StringBuilder address = new StringBuilder(url != null ? url : UpdateUtils.Application.getCheckPhp(context));
            char separator = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                address.append(separator).append(param.getKey()).append('=').append(param.getValue());
                separator = '&';
            }
            return address.toString();
        }
    }

    public enum UpgradeState {
        CRITICAL,
        TO_UPDATE,
        UP_TO_DATE,
        ERROR
    }

    /**
     * The downloaded archive: its directory and file name.
     */
    public static class TmpFileData {
        public final String dirPath;
        public final String fileName;

        public TmpFileData(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public String getFilePath() {
            return dirPath + "/" + fileName;
        }
    }
}
