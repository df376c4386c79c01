/*
 * Serves one HTTP request per socket for a browser-based debug page. It reads lines until a GET
 * request line, takes the route, and dispatches on the route's prefix: JSON endpoints cover
 * database schemas, table columns, table rows, folder listings and device details, and any other
 * route is loaded as an asset under web. Databases come from DBHelper plus any map given to
 * setCustomDatabaseFiles, while folders come only from setCustomFolders. Each database is opened
 * for one request and closed after use. A null body is answered with a 500 status, otherwise a 200
 * with content type and length is sent, and both streams are then closed.
 */
package com.nordemex.debug.server;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nordemex.core.helper.ZFHelperSerialize;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFPhoneUtils;
import com.nordemex.debug.model.ModelDeviceInfo;
import com.nordemex.debug.model.ModelFilesTree;
import com.nordemex.debug.model.ModelTableData;
import com.nordemex.debug.model.ModelTableSchema;
import com.nordemex.debug.utils.DBHelper;
import com.nordemex.debug.utils.HtmlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHandler {

    /**
     * Asset folder that other routes resolve under, e.g. route app.js loads web/app.js.
     */
    private final String ROOT_PATH = "web";
    private final Context mContext;
    private final AssetManager mAssets;
    /**
     * Optional extra databases by name; getAllDBFile lets these replace same-named entries from
     * DBHelper.
     */
    private HashMap<String, File> mCustomDatabaseFiles;
    /**
     * Roots for the file browser, keyed by the name that forms the first segment of a tree node
     * id.
     */
    private HashMap<String, File> mCustomFolders;

    public RequestHandler(Context context) {
        mContext = context;
        mAssets = mContext.getResources().getAssets();
    }

    /**
     * Handles exactly one request; closing the output stream in finally also closes the socket,
     * and IOExceptions from reading or writing propagate to the caller.
     */
    public void handle(Socket socket) throws IOException {
        BufferedReader br = null;
        PrintStream ps = null;
        byte[] buffer = null;
        try {
            String route = null;
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // 1.Read and parse the request line, skipping lines until a GET request or the end
            String requestLine;
            do {
                requestLine = br.readLine();
            } while (!TextUtils.isEmpty(requestLine) && !requestLine.startsWith("GET /"));
            // A null or empty line means the stream or the header block ended without a GET,
            // leaving route null.
            if (!TextUtils.isEmpty(requestLine)) {
                // Get route
                int start = requestLine.indexOf('/') + 1;
                // Example: for GET /getDbSchema.json HTTP/1.1, start is 5 and end is the space
                // before HTTP, so route is getDbSchema.json with no leading slash; any query
                // string stays in the route.
                int end = requestLine.indexOf(' ', start);
                route = requestLine.substring(start, end);
            }

            ps = new PrintStream(socket.getOutputStream());
            // A bare slash, or no GET line at all, serves the index page.
            if (route == null || route.isEmpty()) {
                route = "index.html";
            }
            // Prefix matching lets a query string follow the endpoint name, e.g.
            // getTableData.json?dbName=a.db&tableName=t.
            if (route.startsWith("getDbSchema.json")) {
                buffer = getDbSchemaResponse().getBytes();
            } else if (route.startsWith("getTableSchema.json")) {
                buffer = getTableSchemaResponse(route).getBytes();
            } else if (route.startsWith("getTableData.json")) {
                buffer = getTableDataResponse(route).getBytes();
            } else if (route.startsWith("downloadDb")) {
                // Database download is not served; the empty buffer yields a server error
            } else if (route.startsWith("getFiles.json")) {
                buffer = getFilesRespons(route).getBytes();
            } else if (route.startsWith("getDeviceInfo.json")) {
                buffer = getDeviceInfoResponse(route).getBytes();
            } else {
                String filename = ROOT_PATH + "/" + route;
                buffer = HtmlHelper.loadContent(filename, mAssets);
            }
            // A null buffer, from downloadDb or from a null loadContent result, gets a status line
            // only.
            if (buffer == null) {
                writeServerError(ps);
            } else {
                ps.println("HTTP/1.0 200 OK");
                // HtmlHelper picks the MIME type from the route, query string included.
                String mime = HtmlHelper.detectMimeType(route);
                ps.println("Content-Type: " + mime);
                if (!route.startsWith("downloadDb"))
                    ps.println("Content-Length: " + buffer.length);
                ps.println();
                ps.write(buffer);
                ps.flush();
            }
        } finally {
            // Failures while closing are printed and swallowed, so they never replace an exception
            // thrown in the try block.
            try {
                if (ps != null) {
                    ps.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setCustomDatabaseFiles(HashMap<String, File> customDatabaseFiles) {
        mCustomDatabaseFiles = customDatabaseFiles;
    }

    public void setCustomFolders(HashMap<String, File> customFolders) {
        mCustomFolders = customFolders;
    }

    /**
     * Sends only a status line, with no headers or body.
     */
    private void writeServerError(PrintStream ps) {
        ps.println("HTTP/1.0 500 Internal Server Error");
        ps.flush();
    }

    /**
     * Opens read/write and creates the file if it is absent, so a path with no file yields an
     * empty database rather than an error.
     */
    private SQLiteDatabase openDatabase(File file) {
        return SQLiteDatabase.openOrCreateDatabase(file.getAbsolutePath(), null);
    }

    /**
     * putAll writes the custom entries into the map DBHelper returned, replacing any keys that are
     * already there.
     */
    private HashMap<String, File> getAllDBFile() {
        HashMap<String, File> dbFiles = DBHelper.getDatabaseFiles(mContext);
        if (mCustomDatabaseFiles != null) {
            dbFiles.putAll(mCustomDatabaseFiles);
        }
        return dbFiles;
    }

    private String getDbSchemaResponse() {
        HashMap<String, File> dbFiles = getAllDBFile();
        List<ModelTableSchema> schemaList = new ArrayList<>();
        if (dbFiles != null) {
            for (Map.Entry<String, File> entry : dbFiles.entrySet()) {
                String key = entry.getKey();
                // Names containing journal after the first character, such as app.db-journal, are
                // skipped rather than opened as databases.
                if (key.indexOf("journal") > 0) {
                    continue;
                }
                ModelTableSchema schema = new ModelTableSchema();
                schema.name = key;
                // Each database is opened just long enough to read its table names and version,
                // then closed before the next one.
                SQLiteDatabase database = openDatabase(entry.getValue());
                schema.tables = DBHelper.getAllTableName(database);
                schema.version = database.getVersion();
                database.close();
                schemaList.add(schema);
            }
        }
        return ZFHelperSerialize.JsonSerialize(schemaList);
    }

    private String getTableSchemaResponse(String route) {
        // The route is URL-decoded before parsing, so a request for my%20db.db matches the map key
        // my db.db.
        Uri uri = parseRoute(route);
        if (uri == null) {
            return ZFHelperSerialize.JsonSerialize("");
        }
        String dbName = uri.getQueryParameter("dbName");
        String tableName = uri.getQueryParameter("tableName");

        HashMap<String, File> dbFiles = getAllDBFile();
        // An unknown or missing dbName returns the serialized empty string instead of an error
        // status.
        if (!dbFiles.containsKey(dbName)) {
            return ZFHelperSerialize.JsonSerialize("");
        }
        File file = dbFiles.get(dbName);
        SQLiteDatabase database = openDatabase(file);
        // The tableName is passed to DBHelper exactly as received from the query.
        List<Map<String, String>> columns = DBHelper.getTableInfo(database, tableName);
        database.close();

        return ZFHelperSerialize.JsonSerialize(columns);
    }

    private String getTableDataResponse(String route) {
        Uri uri = parseRoute(route);
        if (uri == null) {
            return ZFHelperSerialize.JsonSerialize("");
        }
        String dbName = uri.getQueryParameter("dbName");
        String tableName = uri.getQueryParameter("tableName");

        HashMap<String, File> dbFiles = getAllDBFile();
        if (!dbFiles.containsKey(dbName)) {
            return ZFHelperSerialize.JsonSerialize("");
        }

        // Rows are wrapped in ModelTableData rather than sent as a bare list, unlike the column
        // response above.
        ModelTableData tableData = new ModelTableData();
        SQLiteDatabase database = openDatabase(dbFiles.get(dbName));
        tableData.rows = DBHelper.getTableData(database, tableName);
        database.close();

        return ZFHelperSerialize.JsonSerialize(tableData);
    }

    /**
     * Builds the HTML suffix shown after a tree node's name: direct subfolder and other-entry
     * counts for a folder, or the formatted size for a file. Example: a folder holding 2 folders
     * and 3 files gives Folder：2 and File：3.
     */
    private String getFileInfo(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A directory that cannot be listed gets no suffix at all.
            if (files == null)
                return "";
            int folderSize = 0;
            for (File f : files) {
                if (f.isDirectory()) {
                    folderSize++;
                }
            }
            stringBuilder.append("<span class='folder-info'>");
            stringBuilder.append(" Folder：" + folderSize + " 个 ");
            stringBuilder.append(" File：" + (files.length - folderSize) + " 个");
            stringBuilder.append("</span>");
        } else {
            String size = ZFFileUtils.getFormatSize(file.length());
            stringBuilder.append("<span class='file-info'>");
            stringBuilder.append(" Size：" + size);
            stringBuilder.append("</span>");
        }
        return stringBuilder.toString();
    }

    /**
     * Serves the tree one level at a time: without an id it lists every configured root, and with
     * an id such as root/sub it lists only that folder's direct children.
     */
    private String getFilesRespons(String route) {
        Uri uri = parseRoute(route);
        if (uri == null || mCustomFolders == null) {
            return ZFHelperSerialize.JsonSerialize("");
        }
        String id = uri.getQueryParameter("id");
        List<ModelFilesTree> children = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            for (Map.Entry<String, File> entry : mCustomFolders.entrySet()) {
                ModelFilesTree tree = new ModelFilesTree();
                tree.id = entry.getKey();
                tree.text = entry.getKey() + getFileInfo(entry.getValue());
                tree.icon = "fa fa-folder font-yellow";
                tree.children = true;
                children.add(tree);
            }

        } else {
            // The first path segment selects the configured root and the rest is joined onto that
            // root's path, e.g. id logs/a/b picks root logs and appends /a/b.
            String[] array = id.split("/");
            String rootName = array[0];
            if (mCustomFolders.containsKey(rootName)) {
                File rootFile = mCustomFolders.get(rootName);
                File file = ZFFileUtils.combinePath(rootFile.getAbsolutePath(), id.substring(rootName.length()));
                // The containment check stops ids with .. segments from listing outside the root,
                // and a non-directory target yields an empty list.
                if (isWithinFolder(rootFile, file) && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            ModelFilesTree tree = new ModelFilesTree();
                            // Child ids extend the parent id, so a later request for that child
                            // resolves the same path.
                            tree.id = id + "/" + f.getName();
                            tree.text = f.getName() + getFileInfo(f);
                            if (f.isDirectory()) {
                                tree.children = true;
                                tree.icon = "fa fa-folder font-yellow";
                            } else {
                                tree.children = false;
                                tree.icon = "fa fa-file font-green";
                            }
                            children.add(tree);
                        }
                    }
                }
            }
        }

        return ZFHelperSerialize.JsonSerialize(children);
    }

    /**
     * Compares canonical paths, so symlinks and .. segments are resolved first. The separator is
     * appended so that /data/app matches /data/app/x but not /data/app2. If resolving fails, the
     * file counts as outside.
     */
    private boolean isWithinFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return filePath.equals(folderPath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each permission-gated group is added only when its permission is granted, so a missing
     * permission shortens the list instead of throwing. The route argument is not read.
     */
    private String getDeviceInfoResponse(String route) {

        TelephonyManager phone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        List<ModelDeviceInfo> list = new ArrayList<>();
        list.add(new ModelDeviceInfo("设备型号", "Build.MODEL", "设备Model", ZFPhoneUtils.getDeviceModel(mContext)));

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            list.add(new ModelDeviceInfo("序列号", "phone.getDeviceId", "序列号IMEI", phone.getDeviceId()));
            list.add(new ModelDeviceInfo("手机号码", "phone.getLine1Number", "手机号码", phone.getLine1Number()));
            list.add(new ModelDeviceInfo("手机卡序列号", "phone.getSimSerialNumber", "手机卡序列号", phone.getSimSerialNumber()));
            list.add(new ModelDeviceInfo("IMSI", "phone.getSubscriberId", "IMSI", phone.getSubscriberId()));
            list.add(new ModelDeviceInfo("手机卡国家", "phone.getSimCountryIso", "手机卡国家", phone.getSimCountryIso()));
            list.add(new ModelDeviceInfo("运营商", "phone.getSimOperator", "运营商", phone.getSimOperator()));
            list.add(new ModelDeviceInfo("运营商名字", "phone.getSimOperatorName", "运营商名字", phone.getSimOperatorName()));
            list.add(new ModelDeviceInfo("国家iso代码", "phone.getNetworkCountryIso", "国家iso代码", phone.getNetworkCountryIso()));
            list.add(new ModelDeviceInfo("网络运营商类型", "phone.getNetworkOperator", "返回MCC+MNC代码\t(SIM卡运营商国家代码和运营商网络代码)(IMSI)", phone.getNetworkOperator()));
            list.add(new ModelDeviceInfo("网络类型名", "phone.getNetworkOperatorName", "返回移动网络运营商的名字(SPN)", phone.getNetworkOperatorName()));
            list.add(new ModelDeviceInfo("网络类型", "phone.getNetworkType", "", phone.getNetworkType() + ""));
            list.add(new ModelDeviceInfo("手机类型", "phone.getPhoneType", "手机类型", phone.getPhoneType() + ""));
            list.add(new ModelDeviceInfo("手机卡状态", "phone.getSimState", "", phone.getSimState() + ""));
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            list.add(new ModelDeviceInfo("mac地址", "wifi.getMacAddress", "mac地址", wifi.getConnectionInfo().getMacAddress()));
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Devices without Bluetooth return a null adapter, and the entry is then omitted.
            if (bluetoothAdapter != null)
                list.add(new ModelDeviceInfo("蓝牙名称", "blue.getName", "", bluetoothAdapter.getName()));
        }
        // This row's value is the literal text null, not a queried value.
        list.add(new ModelDeviceInfo("返回系统版本", "getDeviceSoftwareVersion", "", "null"));
        list.add(new ModelDeviceInfo("CPU型号", "cpuinfo", "CPU的型号", getCpuName()));

        // Two blank rows end the list.
        list.add(new ModelDeviceInfo("", "", "", ""));
        list.add(new ModelDeviceInfo("", "", "", ""));

        return ZFHelperSerialize.JsonSerialize(list);
    }

    /**
     * Returns the text after the first colon on the first /proc/cpuinfo line containing Hardware,
     * leading space included, e.g. Hardware\t: X gives " X". It returns null when no such line
     * exists or reading fails.
     */
    public static String getCpuName() {
        String line;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader localBufferedReader = new BufferedReader(fr);
            while ((line = localBufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    localBufferedReader.close();
                    return line.split(":")[1];
                }
            }

            localBufferedReader.close();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Decodes percent-escapes before Uri.parse; for a route without a query, getQueryParameter on
     * the result gives null.
     */
    private Uri parseRoute(String route) {
        Uri uri = null;
        try {
            uri = Uri.parse(URLDecoder.decode(route, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }

}
