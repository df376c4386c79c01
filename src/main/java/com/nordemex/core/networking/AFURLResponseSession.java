/*
 * Captures a response's status code and headers; the manager later fills in the message on failure
 * or the body text on success, never both.
 */
package com.nordemex.core.networking;

import com.nordemex.core.utils.ZFDateUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * URL响应的封装
 */
public class AFURLResponseSession {
    private Map<String, List<String>> ResponseHeader;

    private int Code;
    private String Message;
    private String Content;

    public AFURLResponseSession(HttpURLConnection HttpConnection) throws IOException {
        // Asking for the response code makes HttpURLConnection send the request and read the
        // status line if it has not done so yet.
        this.Code = HttpConnection.getResponseCode();
        this.ResponseHeader = HttpConnection.getHeaderFields();
    }

    public boolean isSuccess() {
        // Redirect statuses count as success: 304 passes, 404 does not.
        return this.Code >= 200 && this.Code < 400;
    }

    public int getCode() {
        return this.Code;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String val) {
        this.Message = val;
    }

    public String getContent() {
        return this.Content;
    }

    public void setContent(String val) {
        this.Content = val;
    }

    public Map<String, List<String>> getResponseHeader() {
        return this.ResponseHeader;
    }

    public Date getResponseDate(Locale locale) {
        if (ResponseHeader == null)
            return null;

        if (!ResponseHeader.containsKey("Date"))
            return null;

        // Only the first Date value is used; the locale decides how day and month names are
        // parsed.
        String date = ResponseHeader.get("Date").get(0);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE,dd MMM yyyy HH:mm:ss 'GMT'", locale);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        return ZFDateUtils.GetDate(date, sdf);
    }
}
