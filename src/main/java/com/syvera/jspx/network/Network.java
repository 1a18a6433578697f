package com.syvera.jspx.network;

import com.syvera.jspx.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Network
{

    /**
     * Form-encoded request over HttpURLConnection. When Post is true, Data is written as the body
     * and must not be null; otherwise a GET is sent and Data is ignored. The body is decoded with
     * Charset, or with UTF-8 when Charset is null.
     */
    public static String HttpOLD(String Host, String Url, boolean Post, String Data, String Ref, String Charset) throws IOException, HttpException
    {
        InputStream is;
        OutputStream os;
        String Bodystr;
        URL url = new URL("http://" + Host + Url);
        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
        os = null;
        is = null;
        // Only the connect timeout is set here; the read timeout stays at the connection's
        // default.
        hc.setConnectTimeout(6000);
        hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null Ref sends an empty Referer header instead of leaving the header out.
        hc.setRequestProperty("Referer", Ref == null ? "" : Ref);
        hc.setRequestProperty("Accept", "*/*");
        hc.setRequestProperty("Accept-Charset", Charset == null ? "UTF-8" : Charset);
        // Because gzip is requested explicitly, the read loop below does the decompression itself.
        hc.setRequestProperty("Accept-Encoding", "gzip");
        hc.setRequestProperty("Username", AppConstants.username);
        hc.setRequestProperty("Password", AppConstants.password);
        hc.setRequestProperty("proid", AppConstants.proid);
        hc.setRequestProperty("Connection", "close");
        if (Post)
        {
            // Output must be enabled before connect and getOutputStream. The body is fully written
            // and closed before the status is read.
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod("POST");
            hc.connect();
            os = hc.getOutputStream();
            os.write(Data.getBytes());
            os.flush();
            os.close();
        }
        else
        {
            hc.setRequestMethod("GET");
            hc.connect();
        }
        try
        {
            // getResponseCode blocks until the status line arrives. Any code other than 200,
            // including other 2xx codes such as 204, throws HttpException.
            if (hc.getResponseCode() != HttpsURLConnection.HTTP_OK)
                throw new HttpException(hc.getResponseCode());

            is = hc.getInputStream();

            ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
            byte b[] = new byte[1024];
            int ch;
            // Any Content-Encoding value, not only gzip, sends the stream through GZIPInputStream.
            if (hc.getHeaderField("Content-Encoding") != null)
            {
                GZIPInputStream gzip = new GZIPInputStream(is);
                while ((ch = gzip.read(b)) >= 0)
                    bStrm.write(b, 0, ch);
            }
            else
                while ((ch = is.read(b)) >= 0)
                    bStrm.write(b, 0, ch);
            // All bytes are collected first and decoded once, so a multibyte character split
            // across two 1024-byte chunks still decodes correctly.
            Bodystr = new String(bStrm.toByteArray(), Charset == null ? "UTF-8" : Charset);
            bStrm.close();
        }
        finally
        {
            // A failure while closing is printed and swallowed, so it cannot replace the
            // HttpException or read error already propagating from the try block.
            if (is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        if (os != null)
            os.close();
        if (hc != null)
            hc.disconnect();
        return Bodystr;
    }

    /**
     * OkHttp version that builds a new client on each call, with timeout seconds applied to
     * connect, read and write. Charset only fills the Accept-Charset header here; body().string()
     * decodes using the charset in the response's Content-Type, or UTF-8 when none is given.
     */
    public static String Http(String Host, String Url, boolean Post, String Data, String Ref, String Charset, int timeout) throws IOException, HttpException
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();

        Request request;
        // The media type carries charset=utf-8, so RequestBody.create encodes Data as UTF-8.
        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        if (Post)
        {
            RequestBody body = RequestBody.create(FORM, Data);
            request = new Request.Builder().url("http://" + Host + Url).
                    addHeader("Content-Type", "application/x-www-form-urlencoded").
                    addHeader("Referer", Ref == null ? "" : Ref).
                    addHeader("Accept", "*/*").
                    addHeader("Accept-Charset", Charset == null ? "UTF-8" : Charset).
                    addHeader("Username", AppConstants.username).
                    addHeader("Password", AppConstants.password).
                    addHeader("proid", AppConstants.proid).
                    post(body).
                    build();
        }
        else
        {
            // A GET carries no body, so Data is not used on this branch.
            request = new Request.Builder().url("http://" + Host + Url).
                    addHeader("Content-Type", "application/x-www-form-urlencoded").
                    addHeader("Referer", Ref == null ? "" : Ref).
                    addHeader("Accept", "*/*").
                    addHeader("Accept-Charset", Charset == null ? "UTF-8" : Charset).
                    addHeader("Username", AppConstants.username).
                    addHeader("Password", AppConstants.password).
                    addHeader("proid", AppConstants.proid).
                    build();
        }

        // execute blocks the calling thread until the response headers arrive; a timeout or
        // connection failure surfaces as an IOException.
        Response response = okHttpClient.newCall(request).execute();

        // Only 200 counts as success. The response is closed before throwing so its connection is
        // released.
        if (response.code() != HttpsURLConnection.HTTP_OK)
        {
            response.close();
            throw new HttpException(response.code());
        }

        if (!response.isSuccessful())
            throw new IOException("Unexpected code " + response);

        // string() reads the whole body into memory and closes the response.
        return response.body().string();
    }

    public static String Http(String Host, String Url, boolean Post, String Data, String Ref, String Charset) throws IOException, HttpException
    {
        // Same request with a 10-second timeout for connect, read and write.
        return Http(Host, Url, Post, Data, Ref, Charset, 10);
    }

    /**
     * Sends a DELETE with the shared headers and returns the decoded body; a status other than 200
     * throws HttpException.
     */
    public static String HttpDELETE(String Host, String Url, String Ref, String Charset) throws IOException, HttpException
    {

        URL url = new URL("http://" + Host + Url);
        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
        hc.setConnectTimeout(6000);
        hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        hc.setRequestProperty("Referer", Ref == null ? "" : Ref);
        hc.setRequestProperty("Accept", "*/*");
        hc.setRequestProperty("Accept-Charset", Charset == null ? "UTF-8" : Charset);
        hc.setRequestProperty("Accept-Encoding", "gzip");
        hc.setRequestProperty("Username", AppConstants.username);
        hc.setRequestProperty("Password", AppConstants.password);
        hc.setRequestProperty("proid", AppConstants.proid);
        hc.setRequestProperty("Connection", "close");

        hc.setRequestMethod("DELETE");
        hc.connect();
        if (hc.getResponseCode() != HttpsURLConnection.HTTP_OK)
            throw new HttpException(hc.getResponseCode());

        InputStream is = hc.getInputStream();

        // Wrapping is decided by whether the header is present, not by its value. Closing the
        // wrapper later also closes the underlying stream.
        if (hc.getHeaderField("Content-Encoding") != null)
            is = new GZIPInputStream(is);

        ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
        byte b[] = new byte[2048];
        int ch;
        while ((ch = is.read(b)) != -1)
            bStrm.write(b, 0, ch);
        // Decoding once after the full read keeps multibyte characters intact across buffer
        // boundaries; a null Charset means UTF-8.
        String Bodystr = new String(bStrm.toByteArray(), Charset == null ? "UTF-8" : Charset);
        bStrm.close();

        if (is != null)
            is.close();
        if (hc != null)
            hc.disconnect();
        return Bodystr;
    }

    /**
     * Works like HttpOLD but sends Content-Type application/json, reads with a 2048-byte buffer
     * and treats 401 specially. Data must be non-null when Post is true, because getBytes is
     * called on it.
     */
    public static String PostJson(String Host, String Url, boolean Post, String Data, String Ref, String Charset) throws IOException, HttpException
    {
        InputStream is = null;
        OutputStream os = null;
        String Bodystr;
        URL url = new URL("http://" + Host + Url);
        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
        hc.setConnectTimeout(6000);
        hc.setRequestProperty("Content-Type", "application/json");
        hc.setRequestProperty("Referer", Ref == null ? "" : Ref);
        hc.setRequestProperty("Accept", "*/*");
        hc.setRequestProperty("Accept-Charset", Charset == null ? "UTF-8" : Charset);
        hc.setRequestProperty("Accept-Encoding", "gzip");
        hc.setRequestProperty("Username", AppConstants.username);
        hc.setRequestProperty("Password", AppConstants.password);
        hc.setRequestProperty("proid", AppConstants.proid);
        hc.setRequestProperty("Connection", "close");

        if (Post)
        {
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod("POST");
            hc.connect();
            os = hc.getOutputStream();
            os.write(Data.getBytes());
            os.flush();
            os.close();
        }
        else
        {
            hc.setRequestMethod("GET");
            hc.connect();
        }

        try
        {
            // The HttpException thrown here is not an IOException, so it passes through the catch
            // below unchanged.
            if (hc.getResponseCode() != HttpsURLConnection.HTTP_OK)
                throw new HttpException(hc.getResponseCode());

            is = hc.getInputStream();
            if (hc.getHeaderField("Content-Encoding") != null)
                is = new GZIPInputStream(is);
            ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
            byte b[] = new byte[2048];
            int ch;
            while ((ch = is.read(b)) != -1)
                bStrm.write(b, 0, ch);
            Bodystr = new String(bStrm.toByteArray(), Charset == null ? "UTF-8" : Charset);
            bStrm.close();

            if (is != null)
                is.close();
        }
        catch (IOException e)
        {
            // An IOException raised while reading is checked against the status. A 401 becomes
            // HttpException(401), so callers see the same type as for other bad statuses; any
            // other IOException is rethrown as is.
            if (hc.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED)
                throw new HttpException(HttpsURLConnection.HTTP_UNAUTHORIZED);
            else
                throw e;
        }
        // Reached only after a full read. Closing the already closed output stream again is
        // harmless, and disconnect releases the connection.
        if (os != null)
            os.close();
        if (hc != null)
            hc.disconnect();
        return Bodystr;
    }
}
