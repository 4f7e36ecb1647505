/*
 * Default socket operations for subclasses to override. Stream access, keep-alive, timeout and
 * read all throw, the two Zavri methods do nothing, and close reports false.
 */
package com.pritavel.mpt5lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AbsMujSocket
{
    

    InputStream getInputStream() throws Exception   
    { 
        throw new Exception();
    }
    OutputStream getOutputStream()throws Exception   
    { 
        throw new Exception();
    }
    void setKeepAlive(boolean keepAlive) throws Exception 
    { 
            throw new Exception();
    }
    void setSoTimeout(int i_Timeout)  throws Exception 
    { 
            throw new Exception();
    }
   
    int read(byte[]buffer, int byteOffset, int byteCount) throws IOException 
    {
        throw new IOException();
    }
   
    void ZavriInPutStream()
    {
        
    }
    
    void ZavriOutPutStream()
    {
        
    }
    
    /**
     * Nothing is closed here, so the result is always false.
     */
    boolean close()
    {
        boolean ret = false;
        return ret;
    }
    
}
