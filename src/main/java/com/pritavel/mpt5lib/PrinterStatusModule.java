package com.pritavel.mpt5lib;

import android.os.SystemClock;

/**
 * Reads the printer status (busy, out of paper) through the parameter channel and blocks the
 * caller until an answer arrives or about 10 s pass.
 */
public class PrinterStatusModule {

    PrinterStatus MyPrinterStatus = new PrinterStatus();
    State_t T_state = State_t.COMPLETED;
    MPT5 T_Mpt5;
    long dtLastSend = SystemClock.elapsedRealtime();

    public class PrinterStatus {
        /** údaj o platnosti Printer status*/
        public Validity Validity;
        /** tlačiareň je obsadená*/
        public boolean Busy;
        /** koniec papiera*/
        public boolean NoPaper;
    }

    /**
     ** druh validity parametrov v Printer status
     */
    public enum Validity {
        /** parameter nemá aktuálnu platnosť*/
        INVALID,
        /** parameter je v poriadku*/
        VALID
    }

    /**
     * inicializácia modulu
     * @param MyMPT5 odkaz na nastavenu triedu MPT5
     */
    PrinterStatusModule(MPT5 MyMPT5) {
        T_Mpt5 = MyMPT5;
    }


    void v_SetState(State_t NewPrintState)
    {
        synchronized( T_state ){
            T_state = NewPrintState;
        }
    }

    State_t t_GetState()
    {
        synchronized( T_state ){
            return( T_state );
        }
    }

    void WaitForCompleted()
    {
        int n = 1000;
        int[] Result = new int[1];
        // A false return from Get_PrinterStatus is treated as the answer having arrived. The loop
        // gives up after about 1000 passes of 10 ms.
        while( t_GetState() != State_t.COMPLETED )
        {
            if( !T_Mpt5.T_Parameters.Get_PrinterStatus( Result ) )
                v_SetState( State_t.COMPLETED );

            try {
                Thread.sleep( 10 );
                n--;
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
            if( n < 0 ) break;

        }
    }

    /**
     * vnutorný typ na reprezentaciu stavu
     */
    enum State_t {
        /** nie je žiadny získavaný údaj*/
        COMPLETED,
        /** začiatok komunikácie*/
        START,
        /** poziadavka bola odoslaná*/
        REQUEST_SENDED
    }

    /**
     * metóda prenáša z bufferu tlačiarne informácie o jej stave
     * @return PrinterStatus MyPrinterStatus. MyPrinterStatus.Validity == Validity.INVALID - pri chybnej komunikácii
     */
    PrinterStatus GetPrinterStatus()
    {
        int[] Result = new int[1];
        PrinterStatus MyPrinterStatus2 = new PrinterStatus();
        MyPrinterStatus2.Validity = Validity.INVALID;
        dtLastSend = SystemClock.elapsedRealtime();

        // Without a Bluetooth connection, the result is INVALID and no request is sent.
        if( !MyBluetoothSocket.IsConnected() )
            return( MyPrinterStatus2 );

        T_Mpt5.T_Parameters.UpdateParameter_PrinterStatus();

        // The state is set after the update request goes out, and WaitForCompleted then polls for
        // the answer.
        v_SetState( State_t.REQUEST_SENDED );

        WaitForCompleted();

        // If the wait timed out, the result stays INVALID and the Busy and NoPaper flags are left
        // unset.
        if( t_GetState() != State_t.COMPLETED )
            return( MyPrinterStatus2 );

        T_Mpt5.T_Parameters.Get_PrinterStatus( Result );

        // Bit 0 of the status word is busy and bit 1 is out of paper. Other bits are ignored.
        if((Result[0] & 1)==1) MyPrinterStatus2.Busy = true; else MyPrinterStatus2.Busy = false;
        if((Result[0] & 2)==2) MyPrinterStatus2.NoPaper = true; else MyPrinterStatus2.NoPaper = false;

        MyPrinterStatus2.Validity = Validity.VALID;
        return( MyPrinterStatus2 );

    }

}
