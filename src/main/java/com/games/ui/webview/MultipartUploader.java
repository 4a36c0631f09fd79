/*
 * Sends one file plus optional text fields to a URL as a multipart/form-data POST. It returns the
 * HTTP status, or a negative code: -2 when no file is given and -1 when an exception is thrown.
 * The response body is kept in the static lastResponse, shared by all calls, so it holds the body
 * of the most recent upload.
 */
package com.games.ui.webview;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class MultipartUploader {
    /**
     * Reset to empty at the start of each upload with a file, and left empty when that upload
     * throws.
     */
    protected static String lastResponse;

    public static int upload(final File file, final String fileMIME, final URL url, final String fieldName, final Map<String, String> params) {
        if (file == null) {
            return -2;
        }
        lastResponse = "";

        int status;
        String response = "";
        try {
            // A random UUID is used as the boundary, which makes it unlikely to appear inside the
            // file bytes.
            String boundary = UUID.randomUUID().toString();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            setupConnection(connection, boundary);
            writeMultipartBody(connection, boundary, file, fileMIME, fieldName, params);

            // getResponseCode completes the request and waits for the status line.
            status = connection.getResponseCode();

            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is preceded by a newline; the trim below removes the leading one.
                response = response + "\n" + line;
            }
            reader.close();

            // Double quotes become single quotes, so {"ok":1} is stored as {'ok':1}.
            lastResponse = response.trim().replaceAll("\"", "'");
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return status;
    }

    private static void setupConnection(HttpURLConnection connection, String boundary) {
        // Both connecting and reading give up after 30 seconds.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);

        connection.setDoInput(true);
        connection.setDoOutput(true);

        try {
            // A ProtocolException is only printed; the body is still written.
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    private static void writeMultipartBody(HttpURLConnection connection, String boundary, File file, String fileMIME, String fieldName, Map<String, String> params) throws IOException {
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();

                // Each field is written as a boundary line, a disposition header, a blank line and
                // the value; writeBytes keeps only the low byte of each char, so non-ASCII text
                // changes.
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                outputStream.writeBytes(value + "\r\n");
            }
        }

        outputStream.writeBytes("--" + boundary + "\r\n");
        // The file's own name is sent as filename.
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\n");
        outputStream.writeBytes("Content-Type: " + fileMIME + "\r\n\r\n");
        InputStream fileInputStream = new FileInputStream(file);
        // Copies in 1 KB chunks, so the file is never read into memory whole.
        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            fileInputStream.close();
        }
        outputStream.writeBytes("\r\n");

        // The closing delimiter carries two trailing dashes, which ends the body.
        outputStream.writeBytes("--" + boundary + "--" + "\r\n");

        //finish outputStream
        outputStream.flush();
    }
}
