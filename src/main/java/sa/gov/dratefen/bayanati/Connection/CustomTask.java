/*
 * Runs one HTTP call to a web service off the UI thread and hands the first line of the reply, the
 * HTTP status and the request kind to an onTaskComplete listener on the UI thread. The constructor
 * fixes the URL, the input, the kind (type) and the bearer token, and doInBackground uses type to
 * pick how the request is built: a JSON POST with or without a token, a GET with or without a
 * token, a GET with the input appended to the URL, or a bodiless POST with the input appended.
 * httpResponseCode is written in doInBackground and read in onPostExecute. Arguments passed to
 * execute are ignored.
 */
package sa.gov.dratefen.bayanati.Connection;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CustomTask extends AsyncTask <String, Void, String> {
        /**
         * Endpoint URL; for types 2, 3, 4, 12 and 55 wsInput is concatenated to it with no
         * separator or encoding.
         */
        String wsUrl = "";
        /**
         * JSON body for types 0 and 9, URL suffix for types 2, 3, 4, 12 and 55, and unused by type
         * 11 and the default GET.
         */
        String wsInput = "";
        /**
         * Stays 0 when the call fails before a status is read, so the listener then gets code 0
         * with response "null".
         */
        int httpResponseCode = 0;
        String httpResponseMsg = "";
        /**
         * Selects the request shape in doInBackground and is passed back unchanged so a shared
         * listener can tell tasks apart.
         */
        int type = 0 ;
        String token = "";
        /**
         * Must be supplied through the five-argument constructor before execute, because
         * onPostExecute calls it with no null check.
         */
        private onTaskComplete taskCompleted;

        public CustomTask(){
        }
        /**
         * Type picks the branch in doInBackground; Token is only sent by the branches that add an
         * Authorization header.
         */
        public CustomTask(onTaskComplete listener,String inUrl,String inJsonString,int Type,String Token)
        {
            this.taskCompleted = listener;
            wsUrl = inUrl;
            wsInput = inJsonString;
            type  = Type;
            token = Token;
        }


        /**
         * Returns only the first line of the chosen stream (null for an empty body), a fixed "hi"
         * on 204 in the branches that test for it, or null after an exception.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if(type == 0) { // Post without token
                    URL url = new URL(wsUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setRequestProperty("Content-type", "application/json");
                    // The body is encoded as UTF-8 and the streams are closed before
                    // getResponseCode, which completes the request and waits for the status.
                    OutputStream output = new BufferedOutputStream(conn.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                    writer.write(wsInput);
                    writer.flush();
                    writer.close();
                    output.close();
                    httpResponseCode=conn.getResponseCode();
                    BufferedReader in;
                    // On 200 the body is read. On 204 there is no body, so "hi" is returned. For
                    // any other status the error stream is read, falling back to the input stream
                    // when there is none; for a 4xx or 5xx status with no error body,
                    // getInputStream throws IOException and the method returns null.
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    else if(httpResponseCode == 204)
                    {
                        return "hi";
                    }
                    else
                    {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }
                    return in.readLine();
                }
                // Get with the input appended to the endpoint
                else  if (type == 2 || type == 3 || type == 4 || type == 12  )
                {
                    // No request method is set, so this is a GET; e.g. a wsUrl ending in "id="
                    // with wsInput "42" requests "...id=42".
                    URL url = new URL(wsUrl + wsInput);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    httpResponseCode = conn.getResponseCode();
                    BufferedReader in;
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    else if(httpResponseCode == 204)
                    {
                        return "hi";
                    }
                    else
                    {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }
                    return in.readLine();
                }
                else if (type == 9 )     // Post with token
                {
                    URL url = new URL(wsUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    OutputStream output = new BufferedOutputStream(conn.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                    writer.write(wsInput);
                    writer.flush();
                    writer.close();
                    output.close();
                    // This branch has no 204 case: every status other than 200 is read from the
                    // error stream, or from the body when there is no error stream (2xx, 3xx).
                    httpResponseCode = conn.getResponseCode();
                    BufferedReader in;
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }
                    return in.readLine();
                }
                else if(type == 11) // Get without token
                {
                    URL url = new URL(wsUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A plain GET with no headers added.
                    httpResponseCode = conn.getResponseCode();
                    BufferedReader in;
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    else if(httpResponseCode == 204)
                    {
                        return "hi";
                    }
                    else
                    {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }

                    return in.readLine();
                }
                else if(type == 55) // Post with the input appended to the endpoint and no body
                {
                    // setDoOutput is true but nothing is written; getResponseCode sends the POST.
                    // With no 204 case, a 204 reply falls into the else, readLine gets null and
                    // the listener receives "null".
                    URL url = new URL(wsUrl + wsInput);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-type", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token);

                    httpResponseCode = conn.getResponseCode();
                    BufferedReader in;
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }
                    return in.readLine();
                }

                else   // Get with token
                {
                    // Any type not matched above, such as 1 or 5, lands in this branch.
                    URL url = new URL(wsUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                    httpResponseCode = conn.getResponseCode();
                    BufferedReader in;
                    if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    else if(httpResponseCode == 204)
                    {
                        return "hi";
                    }
                    else
                    {
                        in = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()));
                    }

                    return in.readLine();
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception; httpResponseCode keeps any status already read.
            return null;
        }

        /**
         * Runs on the UI thread; ""+value turns a null result into the string "null", so the
         * listener never receives null.
         */
        @Override
        protected void onPostExecute(String value) {
            taskCompleted.onTaskCompleted(""+value,httpResponseCode,type);
        }
    }
