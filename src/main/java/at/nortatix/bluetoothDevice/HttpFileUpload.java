package at.nortatix.bluetoothDevice;

import android.util.Log;

import at.norvatix.utils.FahrerappUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Posts one file as multipart/form-data field "update" and reports success only for HTTP 200 with
 * "SUCCESS" in the body.
 */
public class HttpFileUpload {
    URL connectURL;

    FileInputStream fileInputStream = null;
    String iFileName ="";

    private static final String TAG = "TstMini";

    HttpFileUpload(String urlString, String fileName){

        try
        {
            // Any failure here (bad URL or missing file) is only logged, leaving connectURL or
            // fileInputStream null; Send then fails and returns false.
            connectURL = new URL(urlString);

            // URL Connection (POST file)
            // pass FileInputStream

            fileInputStream = new FileInputStream( new File(fileName) );
            // extract filename from the path
            iFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        catch(Exception ex)
        {
            Log.i("HttpFileUpload","URL Malformatted");
        }

    }

    public boolean Send() {

        boolean retVal = false;

        // boundary for header
        final String boundry = "*****";

        try
        {
            Log.d(TAG,"Starting Http File Sending to URL");

            // Open a HTTP connection to the URL
            HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();

            // Allow Inputs
            conn.setDoInput(true);

            // Allow Outputs
            conn.setDoOutput(true);

            // Don't use a cached copy.
            conn.setUseCaches(false);

            // Use a post method.
            conn.setRequestMethod("POST");

            // set Connection header
            conn.setRequestProperty("Connection", "Keep-Alive");

            // set special Headers
            conn.setRequestProperty("Content-Type", "multipart/form-data;"  + "boundary=" + boundry);

            // create DataOutputStream for writing
            DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());

            // start content send file to server
            // add additional headers

            dataOutputStream.writeBytes("--" + boundry + "\r\n");
            // The filename is inserted unescaped into the header.
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"update\";filename=\""  + iFileName + "\"" + "\r\n" );
            dataOutputStream.writeBytes("Content-Type: application/octet-stream"+"\r\n");
            dataOutputStream.writeBytes("\r\n");

            Log.d(TAG,"Headers are written");

            // create a buffer of maximum size
            int bytesAvailable = fileInputStream.available();
            // Chunks are at most 1024 bytes. Sizes follow available(), so a file of 2500 bytes
            // goes out as 1024, 1024, 452.
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            // The loop ends when available() reaches 0, since the read size then becomes 0 and
            // read returns 0.
            while (bytesRead > 0)
            {
                dataOutputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            // send multipart form data necesssary after file data...
            dataOutputStream.writeBytes("\r\n");
            // The closing boundary must exactly match the one in Content-Type, with a trailing
            // "--".
            dataOutputStream.writeBytes("--" + boundry  + "--" + "\r\n");

            // close streams
            fileInputStream.close();
            dataOutputStream.flush();

            // getResponseCode sends the request and waits for the response; everything written
            // after this would be lost.
            Log.d(TAG,"File Sent, Response: "+String.valueOf(conn.getResponseCode()));

            // ответ
            InputStream is = conn.getInputStream();

            // считываем ответ
            int ch;
            StringBuffer sb = new StringBuffer();
            while( ( ch = is.read() ) != -1 )
            {
                sb.append( (char) ch );
            }

            String s = sb.toString();
            Log.d(TAG,"Response: "+ s);

            // --- verificar resposta do carregar para o servidor!!
            if(conn.getResponseCode()==200 && s.contains("SUCCESS")){
                retVal = true;
            } else {
                FahrerappUtils.sendDebugMsgToServer("TSDmini Update Error: ResponseCode: "+conn.getResponseCode()+" Response: "+s);
            }

            dataOutputStream.close();
        }
        catch(MalformedURLException ex)
        {
            Log.e(TAG, "URL error: " + ex.getMessage());
        }

        catch(IOException ioe)
        {
            Log.e(TAG, "IO error: " + ioe.getMessage());
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        // False on any exception, since all exceptions are caught and only logged.
        return retVal;
    }
}
