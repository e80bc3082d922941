/*
 * Makes one blocking HTTP request per call and parses the whole reply body as a single JSON
 * object. For POST, the params go out URL-encoded as the request body; for any other method they
 * are not sent. Any failure is logged and turned into an empty JSONObject, so a caller cannot tell
 * a failure from an empty reply: a failed connection, an HTTP error status (getInputStream
 * throws), or a body that is not a JSON object.
 */
package in.brisara.sbs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Sends the params as a form to the portal and returns the JSON object it answers.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        String result = "";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 10 s waiting on a read; either one
            // expiring ends in the catch and an empty object.
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);
            con.setRequestMethod(method);
            con.setDoInput(true);
            if (method.equals("POST")) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = con.getOutputStream();
                os.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
                os.close();
            }
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminators, so a newline is put back after each line;
                // the built text is kept in result for the error log.
                sb.append(line).append("\n");
            }
            is.close();
            result = sb.toString();
            return new JSONObject(result);
        } catch (Exception e) {
            // result is still empty unless the body was fully read and only parsing failed, so the
            // raw reply shows up in the log only in that case.
            Log.e("JSON Parser", "Error with " + url + ": " + e + " " + result);
        }
        return new JSONObject();
    }
}
