/*
 * Writes the request body onto an already configured HttpURLConnection in one of three forms: a
 * multipart form of text fields and file streams, a single serialized object, or no body at all.
 * Each connect method sets its headers before calling connect, because request properties cannot
 * change once the connection is open, and then writes and closes the output stream. The
 * configuration supplies the serialization type for text content and the character encoding for
 * every written string.
 */
package com.nordemex.core.networking;

import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFSerializeUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * URL缓冲的封装
 */
public class AFURLRequestSession {
    private HttpURLConnection HttpConnection;
    private AFURLSessionConfiguration Configuration;

    public AFURLRequestSession(HttpURLConnection connection, AFURLSessionConfiguration configuration)
            throws IOException {
        this.HttpConnection = connection;
        this.Configuration = configuration;
    }

    public HttpURLConnection getHttpConnection() {
        return this.HttpConnection;
    }

    /**
     * Fixed multipart separator; every part starts with CRLF, '--' and this value, and the body
     * ends with '--', this value and '--'.
     */
    private final String BOUNDARY = "---------------------------123821742118716";
    /**
     * Serves as both the chunk size for streaming mode and the read buffer size when copying file
     * streams.
     */
    private final int blockSize = 1024;

    protected void connectWithMultipartForm(Map<String, Object> parameters, Map<String, InputStream> inputStream, AFReadFileCallBack callBack) throws IOException {
        this.HttpConnection.setDoOutput(true);
        this.HttpConnection.setDoInput(true);
        // Chunked streaming sends the body as it is written instead of buffering it all to compute
        // a Content-Length, which lets upload progress follow actual sending.
        this.HttpConnection.setChunkedStreamingMode(blockSize);
        this.HttpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        this.HttpConnection.connect();

        OutputStream out = this.HttpConnection.getOutputStream();

        // Text fields are written before all file parts, each group in its map's iteration order.
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                appendPartWithFormData(out, key, parameters.get(key));
            }
        }

        int index = 0;

        // Indexes handed to progress start at 0 and follow the stream map's iteration order.
        for (String key : inputStream.keySet()) {
            appendPartWithInputStream(index++, out, key, inputStream.get(key), callBack);
        }

        out.write(new StringBuffer()
                .append("\r\n")
                .append("--").append(BOUNDARY).append("--")
                .toString().getBytes(this.Configuration.getEncoding()));
        out.flush();
        out.close();
    }

    protected <T> void connectWithSerialization(T parameters, Class<T> clt) throws IOException {
        this.HttpConnection.setDoOutput(true);
        this.HttpConnection.setDoInput(true);

        String data = "";

        // With null parameters no Content-Type is set, yet an empty body is still written.
        if (parameters != null) {
            switch (this.Configuration.getSerializationType()) {
                case JSON:
                    this.HttpConnection.setRequestProperty("Content-Type", "application/json");
                    data = ZFSerializeUtils.JsonSerialize(parameters, clt);
                    break;
                case XML:
                    this.HttpConnection.setRequestProperty("Content-Type", "application/xml");
                    data = ZFSerializeUtils.XmlSerialize(parameters, clt);
                    break;
                case NONE:
                    this.HttpConnection.setRequestProperty("Content-Type", "text/html");
                    data = String.format("%s", parameters);
                    break;
            }
        }

        this.HttpConnection.connect();
        OutputStream out = this.HttpConnection.getOutputStream();
        out.write(data.getBytes(this.Configuration.getEncoding()));
        out.flush();
        out.close();
    }

    protected void connectWithNone() throws IOException {
        // GET sends no body, so only the header is set and the connection opened; the query lives
        // in the URL.
        this.HttpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        this.HttpConnection.connect();
    }

    private void appendPartWithFormData(OutputStream out, String key, Object obj) throws IOException {
        String data = "";

        switch (this.Configuration.getSerializationType()) {
            case JSON:
                data = ZFSerializeUtils.JsonSerialize(obj, Object.class);
                break;
            case XML:
                data = ZFSerializeUtils.XmlSerialize(obj, Object.class);
                break;
            case NONE:
                data = String.format("%s", obj);
                break;
        }

        StringBuffer sb = new StringBuffer()
                .append("\r\n")
                .append("--")
                .append(BOUNDARY)
                .append("\r\n")
                .append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n")
                .append(data);

        out.write(sb.toString().getBytes(this.Configuration.getEncoding()));
    }

    /**
     * The key serves as both the part name and the filename, and the part's MIME type is looked up
     * from that key.
     */
    private void appendPartWithInputStream(int index, OutputStream out, String key, InputStream file, AFReadFileCallBack callBack) throws IOException {
        String mimeType = ZFFileUtils.getMimeType(key);

        StringBuffer sb = new StringBuffer()
                .append("\r\n")
                .append("--").append(BOUNDARY)
                .append("\r\n")
                .append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + "\"\r\n")
                .append("Content-Type:" + mimeType + "\r\n\r\n");

        out.write(sb.toString().getBytes(this.Configuration.getEncoding()));

        byte[] bytes = new byte[blockSize];
        DataInputStream inputStream = new DataInputStream(file);

        int len = 0;
        // The total comes from available(), which for a FileInputStream is the remaining file
        // size; e.g. a 2,500-byte file reports 1,024, 2,048 and 2,500 read, then a final 2,500 of
        // 2,500 after the loop.
        int totalLen = file.available();
        int totalReadLen = 0;

        while ((len = inputStream.read(bytes)) > 0) {

            totalReadLen += len;
            out.write(bytes, 0, len);

            if (callBack != null)
                callBack.progress(index, totalReadLen, totalLen);
        }

        if (callBack != null)
            callBack.progress(index, totalLen, totalLen);
    }
}
