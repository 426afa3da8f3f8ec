package app.menu;

import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.auth.BasicScheme;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFetcher {
	public static final Integer DEFAULT_TIMEOUT = 5 * 1000;  // in milliseconds: 5 s

    /**
     * The result of this instance's latest call; each call resets only responseText and
     * parsedResult.
     */
    public InputStream responseStream = null;
    public JSONObject parsedResult = null;
    public String responseText = null;

    public String lastResponse = "";
	
	public ResponseFetcher (){
		super();
           // Lets network I/O run without StrictMode penalties, but only on the thread that
           // creates this object.
           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
           StrictMode.setThreadPolicy(policy);              
    }

    /**
     * Send a request to the URL and return the result as JSONObject.
     * 
     * @param reqType
     *            "jsonpost", "post" or "get".
     * @param reqURL
     *            is the request url; spaces are removed.
     * @param data
     *            the JSON body of a "jsonpost" request.
     * @param rqOptions
     *            not used.
     * @param timeout
     *            in seconds for the request execution, or null for the default.
     * @return the request response, or null if it is not valid JSON.
     */
	 public JSONObject sendRequest(String reqType, String reqURL, String data, HttpContext rqOptions, Integer timeout) {
		//导置请求清空
        lastResponse = "";
		// A null URL is passed on unchanged; only the space character is removed, not tabs or
		// other whitespace.
		if (reqURL != null) {
			// remove blank characters.
			reqURL = reqURL.replaceAll(" ", "");
		}
        // Request failures are only printed; responseText then stays null and the method returns
        // null.
        try {
            // reset buffers
            responseText = null;
            parsedResult = null;

            HttpResponse httpResponse = null;
            BasicHttpParams httpParams = new BasicHttpParams();
	        // Timeout is in seconds, and the second value gets 2000 ms extra. For example, 3 gives
	        // 3000 and 5000; null or 0 gives 5000 and 7000.
	        if (timeout == null || timeout <= 0) {
                HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
	        	HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT + 2000);
			} else {
                HttpConnectionParams.setConnectionTimeout(httpParams, timeout * 1000);
				//读数据超时
                HttpConnectionParams.setSoTimeout(httpParams, (timeout * 1000) + 2000);
			}
			
            // Create a new executor with the custom params
            DefaultHttpClient httpExecutor = new DefaultHttpClient(httpParams);
		
            
            // reqType must not be null. Any value other than the three handled ones sends no
            // request and leaves httpResponse null.
            if (reqType.equals("jsonpost")) {
            	HttpPost rqPost = new HttpPost(reqURL);
                Header httpHeader = BasicScheme.authenticate(new UsernamePasswordCredentials("service",
                        "<password>"), "UTF-8", false);

				// Add the header element to the header group.
                rqPost.addHeader(httpHeader);
                //json格式
                rqPost.setHeader("Accept", "application/json");
                rqPost.setHeader("Content-type", "application/json");
                StringEntity postStringBody = new StringEntity(data, ContentType.APPLICATION_JSON);
				// add the json string content to this posting request
                rqPost.setEntity(postStringBody);
                
                // Execute the post request
                httpResponse = httpExecutor.execute(rqPost);            	
            }            
            if (reqType.equals("post")) {
            	HttpPost rqPost = new HttpPost(reqURL);
				// no content for this posting request
            	rqPost.setEntity(null);
                Header httpHeader = BasicScheme.authenticate(new UsernamePasswordCredentials("service",
                        "<password>"), "UTF-8", false);
                // Add the header element to the header group.
                rqPost.addHeader(httpHeader);
				// Execute the post request
                httpResponse = httpExecutor.execute(rqPost);            	
            }
            if (reqType.equals("get")) {
            	HttpGet rqGet = new HttpGet(reqURL);
                Header httpHeader = BasicScheme.authenticate(new UsernamePasswordCredentials("service",
                        "<password>"), "UTF-8", false);
                // Add the header element to the header group.
                rqGet.addHeader(httpHeader);
 				            	
            	httpResponse = httpExecutor.execute(rqGet);
            }
            if (httpResponse != null) {
                responseStream = httpResponse.getEntity().getContent();
            }

            // read the response only when the request did not fail
            try {
                // A null stream or a read failure lands in the catch below, which logs it and
                // leaves responseText null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        responseStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so each line is rejoined with "\n" and
                    // non-empty text always ends with one.
                    sb.append(line + "\n");
                }
                responseStream.close();
                responseText = sb.toString();
            } catch (Exception e) {
                Log.d("Buffer Error", "Error converting result " + e.toString());
            } finally {
                httpExecutor.getConnectionManager().shutdown();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    	
        // try to parse the string to a JSON object
        try {
            if (responseText != null) {
                // lastResponse keeps the raw text even when it fails to parse as JSON.
                lastResponse = responseText;
                parsedResult = new JSONObject(responseText);
            } else {
                parsedResult = null;
            }
        } catch (JSONException e) {
            parsedResult = null;
            Log.d("JSON Parser", "Error parsing data " + e.toString());
        }
        // return the parsed JSON object
        return parsedResult;
	 }
}
