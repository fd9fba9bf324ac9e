/*
 * Builds a SOAP 1.1 envelope around one service method and its parameters, posts it to
 * SOAP_ADDRESS and reads back one element's text. The four public methods only name the method and
 * pair each element name with its value, and call does the rest. SOAP_ADDRESS is a mutable static,
 * so changing it redirects every later call.
 */
package com.welnodor.bharat.app;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * SOAP 1.1 client of the app's web service. Each call returns the text of its result element,
 * or, on failure, the exception's text (a timeout reads "java.net.SocketTimeoutException", a
 * server error carries the service's fault text), which the callers check for.
 */
public class CallSoap {
    public static String SOAP_ADDRESS = "http://www.stream-host.example/Service.asmx";
    public static final String NAMESPACE = "http://tempuri.org/";
    private static final int TIMEOUT = 15000;

    public String GetIMEINoInfo(String imeiNo, String isDeleted, String appId) {
        return call("GetIMEINoInfo", "IMEINo", imeiNo, "IsDeleted", isDeleted, "AppId", appId);
    }

    public String InsertUser(String uName, String password, String imeiNo, String mobileNo, String fcmId,
                             String isDeleted, String appId, String isActive) {
        return call("InsertUser", "UName", uName, "Password", password, "IMEINo", imeiNo, "MobileNo", mobileNo,
                "FCMId", fcmId, "IsDeleted", isDeleted, "AppId", appId, "IsActive", isActive);
    }

    public String UpdateFCMId(String imeiNo, String fcmId, String appId, String userId) {
        return call("UpdateFCMId", "IMEINo", imeiNo, "FCMId", fcmId, "AppId", appId, "UserId", userId);
    }

    public String UpdateMobileNo(String imeiNo, String mobileNo, String appId, String userId) {
        return call("UpdateMobileNo", "IMEINo", imeiNo, "MobileNo", mobileNo, "AppId", appId, "UserId", userId);
    }

    /** Posts the envelope of method with its parameters, given as name, value pairs. */
    private String call(String method, String... params) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + method + " xmlns=\"" + NAMESPACE + "\">");
        for (int i = 0; i < params.length; i += 2) {
            // Only &, < and > are escaped, with & first so the entities added after it are not
            // escaped twice. A null value becomes an empty element.
            String value = params[i + 1] == null ? "" : params[i + 1]
                    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            body.append('<').append(params[i]).append('>').append(value).append("</").append(params[i]).append('>');
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SOAP_ADDRESS).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Status 400 and above is read from the error stream, where the service puts a SOAP
            // fault. Its faultstring is rethrown, so the caller gets "java.io.IOException: "
            // followed by that text.
            boolean ok = conn.getResponseCode() < 400;
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                throw new IOException(doc.getElementsByTagName("faultstring").item(0).getTextContent());
            }
            // The answer sits in an element named after the method plus Result, such as
            // InsertUserResult. If it is missing, item(0) is null and the NullPointerException's
            // text is returned instead.
            return doc.getElementsByTagName(method + "Result").item(0).getTextContent();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
