/*
 * Drives one FTDI USB serial device through the D2xx library. The constructor opens the first
 * device found at 115200 baud with 8 data bits, no parity and 1 stop bit. Outgoing bytes go out in
 * one of two ways: they are queued and then flushed by ZapisDataZFronty, or ZapisData writes them
 * at once. DoRead polls the receive queue and passes what it reads to the IReadBytes callback.
 * Read failures raise a static flag, kept in the Zamek object, that is shared by all instances.
 */
package com.pritavel.mpt5lib;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.ArrayList;

public class FTDIrutiny
{
    D2xxManager ftd2xx = null;
    FT_Device ft_device;
    /**
     * Bytes waiting to be sent. Both PridejDataDoFrontyKOdeslani and ZapisDataZFronty lock on this
     * list itself.
     */
    ArrayList<Byte> FrontaKOdeslani = new ArrayList<>();
    /**
     * Reused by every DoRead call, so a single read never exceeds 1024 bytes. The callback gets
     * this same array, which the next read overwrites.
     */
    byte[] buffer = new byte[1024];
    MPT5.IReadBytes rozhrCteni = null;
    /**
     * Static, so one lock covers every instance; it is held around opening the device and around
     * the direct write in ZapisData.
     */
    static Object zamekFT_device = new Object();
    static boolean JeChybaCteni = false;
    static Zamek ZamekChybaCteni = new Zamek() {

        // returns the read error flag and clears it
        @Override
        boolean DoCode2() {
            boolean b = JeChybaCteni;
            if( JeChybaCteni )
                JeChybaCteni = false;
            return b;
        }

        // sets the read error flag
        @Override
        void DoCode1() {
            JeChybaCteni = true;
        }

        @Override
        boolean DoCode3() {
            return false;
        }

        @Override
        boolean DoCode4() {
            return false;
        }
    };

    /**
     * Start runs here, so a failure to open or configure the device propagates and no instance is
     * created.
     */
    public FTDIrutiny( Context context, MPT5.IReadBytes ReadBytes ) throws Exception
    {
        rozhrCteni = ReadBytes;

        try
        {
            Start( context );
        } catch( Exception ex )
        {
            throw ex;
        }
    }

    private void Start( Context context ) throws Exception
    {
        D2xxManager.DriverParameters d2xxDrvParam = new D2xxManager.DriverParameters();
        int devCount = 0;
        try
        {
            ftd2xx = D2xxManager.getInstance( context );
        } catch( D2xxManager.D2xxException ex )
        {
            throw new Exception();
        }

        // Throws a plain Exception with no message when no device is attached; the caller gets no
        // detail.
        devCount  = ftd2xx.createDeviceInfoList( context );
        if( devCount <= 0 )
        {
            throw new Exception();
        }
        D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[devCount];
        // The info list is filled, but only the device at index 0 is opened.
        ftd2xx.getDeviceInfoList( devCount, deviceList );
        synchronized( zamekFT_device )
        {
            ft_device = ftd2xx.openByIndex( context, 0, d2xxDrvParam );
        }
        if( ft_device.isOpen() == false )
        {
            throw new Exception();
        }

        // Resets the bit mode first so the chip works as a plain UART before the line settings are
        // applied.
        ft_device.setBitMode( ( byte ) 0, D2xxManager.FT_BITMODE_RESET );
        ft_device.setBaudRate( 115200 );
        ft_device.setDataCharacteristics( D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE );

        // The manager is only needed to open the device, so the reference is dropped afterwards.
        ftd2xx = null;
    }

    public void ZapisDataZFronty()
    {
        if(ft_device == null)
        {
            return;
        }
        try
        {
            if (ft_device.isOpen() )
            {
                synchronized( FrontaKOdeslani )
                {
                    if( FrontaKOdeslani.size() > 0 )
                    {
                        int iDelkaOdesilane = FrontaKOdeslani.size();
                        int iOdeslano = 0;
                        byte[] odesilane = new byte[iDelkaOdesilane];

                        for( int i = 0; i < FrontaKOdeslani.size(); i++ )
                        {
                            odesilane[i] = FrontaKOdeslani.get( i );
                        }
                        // write may accept fewer bytes than offered. For example, with 10 bytes
                        // queued and 6 written, bytes 6 to 9 stay queued for the next call.
                        iOdeslano = ft_device.write( odesilane, iDelkaOdesilane );

                        // keep the bytes that were not written for the next call
                        ArrayList<Byte> NovaFrontaKOdeslani = new ArrayList<>();
                        if( iOdeslano < FrontaKOdeslani.size() )
                            NovaFrontaKOdeslani.addAll( FrontaKOdeslani.subList( iOdeslano, FrontaKOdeslani.size() ) );
                        // If write throws, control never reaches here, so the queue stays as it
                        // was.
                        FrontaKOdeslani.clear();
                        FrontaKOdeslani.addAll( NovaFrontaKOdeslani );
                    }
                }
            }
        } catch( Exception ex )
        {
        }
    }

    /**
     * Thread-safe against a flush running at the same time, because both hold the list lock.
     */
    public void PridejDataDoFrontyKOdeslani( byte[] Data )
    {
        synchronized( FrontaKOdeslani )
        {
            for( int i = 0; i < Data.length; i++)
                FrontaKOdeslani.add( Data[i] );
        }

    }

    public int DoRead()
    {
        int iPrecteno = 0;
        int iAvailable = 0;

        try
        {
            if( ft_device.isOpen() )
            {
                iAvailable = ft_device.getQueueStatus();
            }
        } catch( Exception ex )
        {
            NastavChybaCteni();
            iAvailable = 0;
        }
        if( iAvailable > 0 )
        {
            // For example, with 1500 bytes waiting, 1024 are read now and the remaining 476 on a
            // later call.
            if( iAvailable > buffer.length )
            {
                iAvailable = buffer.length;
            }
            if( this.ft_device.isOpen() )
            {
                try
                {
                    // Returns the number of bytes read; it returns 0 when nothing is waiting or an
                    // exception occurs.
                    iPrecteno = this.ft_device.read( buffer, iAvailable );
                    rozhrCteni.ReadBytes( buffer, iPrecteno );
                } catch( Exception ex )
                {
                    NastavChybaCteni();
                }
            }
        }
        return iPrecteno;
    }

    public void close()
    {
        if (ft_device != null)
        {
            try
            {
                if( ft_device.isOpen() )
                    ft_device.close();
            } catch( Exception ex )
            {
            }
        }

        ftd2xx = null;
    }

    /**
     * Bypasses the queue and returns true only when the whole array is accepted in one write. An
     * empty array yields true whenever ft_device is not null.
     */
    public boolean ZapisData( byte[] Data )
    {
        boolean bRet = false;
        if(ft_device == null)
        {
            return bRet;
        }
        int iDelka = 0;
        if (ft_device.isOpen())
        {
            try
            {
                if (ft_device.isOpen())
                {
                    synchronized( zamekFT_device )
                    {
                        iDelka = ft_device.write( Data, Data.length );
                    }
                }
            } catch( Exception ex )
            {
            }
        }
        bRet = ( iDelka == Data.length );
        return bRet;
    }

    /**
     * Raises the shared read-error flag through the Zamek object.
     */
    public static void NastavChybaCteni()
    {
        ZamekChybaCteni.ExecuteCode( 1 );
    }

    /**
     * Reports the shared read-error flag through the Zamek object.
     */
    public static boolean NastalaChybaCteni()
    {
        return ZamekChybaCteni.ExecuteCode( 2 );
    }
}
