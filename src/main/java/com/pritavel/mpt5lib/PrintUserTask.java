package com.pritavel.mpt5lib;

import android.os.SystemClock;

import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

import java.io.UnsupportedEncodingException;

//------------------------------------------------------------------------------------------------------
/**
 * Trieda obsahuje typy chyb a metody pre tlac uzivatelskej tlacovej ulohy
 * (textove riadky aj riadky rastrovej grafiky)
 */
public class PrintUserTask extends UtAndBmpMemoryTypes {
    MPT5 T_Mpt5;
    // hlavna inicializacia modulu
    PrintUserTask(MPT5 MyMPT5) {
        T_Mpt5 = MyMPT5;
    }

    //---------------------------------------
    // aplikacne premenne
    ErrorIDs_t T_PrintError = ErrorIDs_t.OK;
    State_t T_state = State_t.COMPLETED;
    static byte S8_Result;
    Console26 MyConsole26 = new Console26();
    Console33bold MyConsole33bold = new Console33bold();
    long dtLastSend = SystemClock.elapsedRealtime(); // cas posledneho odoslania ziadosti o udaje
    //---------------------------------------


    /**
     * typ chyby, ktora moze vzniknut pri tlaci
     */
    public enum ErrorIDs_t {
        /** OK tlac bola uspesna*/
        OK,
        /** tlacova uloha nie je dokoncena*/
        PRINTER_BUSSY,
        /** nepodarilo sa zapisat obsah tlacovej ulohy */
        MEMORY_WRITE_FAIL,
        /** obsah pamati je chybny*/
        INVALID_ELEMENT,
        /** koniec papiera*/
        END_OF_PAPER,
        /** iná chyba*/
        OTHER_ERROR,
        /** tlačiareň nie je dostupná*/
        CONNECTION_ERROR
    }

    /**
     * typ chyby ako ju hlasi tlaciaren
     */
    enum InternalErrorCodeIDs_t {

        /** no error*/
        PRINT_ERROR_NONE,
        /** prvok s chybnym obsahom*/
        PRINT_FAIL_ELEMENT_CONTENT,
        /** neplatné ID prveku*/
        PRINT_INVALID_ELEMENT_ID,
        /** chybny prikaz*/
        PRINT_INVALID_COMMAND_ID,
        /** chyba pri generovaní tela tlačovej ulohy*/
        PRINT_NEXT_PART_GENERING_ERR,
        /** timeout pri generovaní tela tlacovej ulohy*/
        PRINT_SET_BODY_GENERATION_TIMEOUT,
        /** vycerpany zasob papiera*/
        PRINT_END_OF_PAPER,
        /** riadok, ktorý sa tlači je príliš dlhý*/
        PRINT_FAIL_TOO_LONG_ROW,
        /** kontrolná polozka (sluzi na obmedzenie prechadzania cez enum)*/
        LAST_ITEM
    };

    /** variant tlačovej ulohy - s telom alebo bez tela, s hlavickou a s pätou alebo len s pätou*/
    public enum ExternalPrintVariant {
        /** tlač len tela úlohy*/
        WITHOUT_HEAD_AND_HEEL,
        /** tlač hlavičky, tela a päty úlohy*/
        WITH_HEAD_AND_HEEL,
        /** tlač hlavičky a tela úlohy*/
        WITH_HEAD_ONLY,
        /** tlač tela a päty úlohy*/
        WITH_HEEL_ONLY,
        /** tlač len hlavičky*/
        ONLY_HEAD_WITHOUT_BODY_OR_HEEL,
        /** tlač len päty*/
        ONLY_HEEL_WITHOUT_HEAD_OR_BODY,
        /** tlač tela úlohy, nie je generovaný posun papiera*/
        WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL
    }

    //-----------------------------------------------------------------------
    void v_DoOperations() {
    }

    //-----------------------------------------------------------------------
    /** detekcia timeoutu pri cakani na odpoved tlačiarne*/
    void v_CheckTimeout() {
        State_t ST = t_GetState();
        switch( ST )
        {
            case REQUEST_SENDED:
                // Only a pending request can time out. After 2000 ms with no reply since
                // dtLastSend, the result becomes CONNECTION_ERROR and the state becomes
                // FAILED.
                if( Utils.Timeout( dtLastSend, 2000 ) )
                {
                    S8_Result = (byte) ( ErrorIDs_t.CONNECTION_ERROR.ordinal() );
                    v_SetState( State_t.FAILED );
                }
                break;
        }
    }

    //-----------------------------------------------------------------------
    void v_SetState( State_t NewPrintState )
    {
        synchronized(T_state){
            T_state=NewPrintState;
        }
    }

    //-----------------------------------------------------------------------
    State_t t_GetState()
    {
        synchronized(T_state){
            return( T_state );
        }
    }

    //-----------------------------------------------------------------------
    void WaitForCompleted()
    {
        // At 10 ms per pass, n = 1000 caps the wait at about 10 s. An interrupted sleep does not
        // count down n.
        int n = 1000;
        // The wait ends as soon as a reply, finish event or error event moves the state off
        // REQUEST_SENDED.
        while( t_GetState() == State_t.REQUEST_SENDED )
        {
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
     * vnutorný typ na reprezentaciu stavu v ktorom sa nachádza modul z hľadiska tlačovej ulohy
     */
    enum State_t {
        /** tlačová úloha je dokoncená*/
        COMPLETED,
        /** tlačová úloha nastavená*/
        START,
        /** poziadavka bola odoslaná */
        REQUEST_SENDED,
        /** pri tlaci nastala chyba*/
        FAILED
    };

    //-----------------------------------------------------------------------
    /**
     * vyvolaná pri prijati odpovede z tlacarne po poziadavke na tlac
     * @param PrintAnswer odpoveď z tlačiarne
     */
    void OnPrintAnswer( byte PrintAnswer )
    {
        // Zero means the printer accepted the request. The state then stays as it is until
        // OnPrintTaskFinished or OnPrinterErrorEvent moves it. Any nonzero answer ends the task as
        // PRINTER_BUSSY.
        if( PrintAnswer != 0 )
        {
            v_SetState( State_t.FAILED );
            S8_Result=(byte)(ErrorIDs_t.PRINTER_BUSSY.ordinal());
        }
    }


    //-----------------------------------------------------------------------
    /**
     * vyvolaná pri dokončení tlacovej ulohy
     */
    void OnPrintTaskFinished()
    {
        v_SetState( State_t.COMPLETED );
    }


    //-----------------------------------------------------------------------
    /**
     * vyvolaná po prijati chybovej spravy z tlačiarne
     * @param PrintError chyba zo zoznamu InternalErrorCodeIDs_t
     */
    void OnPrinterErrorEvent( byte PrintError )
    {
        // Codes at or past LAST_ITEM are ignored and leave the state unchanged, so a waiting task
        // keeps waiting.
        if( PrintError >= InternalErrorCodeIDs_t.LAST_ITEM.ordinal() ) return;
        InternalErrorCodeIDs_t IntErr = InternalErrorCodeIDs_t.values()[PrintError];
        // PRINT_ERROR_NONE and PRINT_INVALID_COMMAND_ID leave S8_Result untouched. The caller then
        // reports whatever result was stored last.
        switch(IntErr)
        {
            case PRINT_ERROR_NONE:
                break;
            case PRINT_FAIL_TOO_LONG_ROW:
                S8_Result=(byte)(ErrorIDs_t.INVALID_ELEMENT.ordinal());
                break;
            case PRINT_FAIL_ELEMENT_CONTENT:
                S8_Result=(byte)(ErrorIDs_t.INVALID_ELEMENT.ordinal());
                break;
            case PRINT_END_OF_PAPER:
                S8_Result=(byte)(ErrorIDs_t.END_OF_PAPER.ordinal());
                break;
            case PRINT_INVALID_COMMAND_ID:
                break;
            case PRINT_INVALID_ELEMENT_ID:
                S8_Result=(byte)(ErrorIDs_t.INVALID_ELEMENT.ordinal());
                break;
            case PRINT_NEXT_PART_GENERING_ERR:
                S8_Result=(byte)(ErrorIDs_t.OTHER_ERROR.ordinal());
                break;
            case PRINT_SET_BODY_GENERATION_TIMEOUT:
                S8_Result=(byte)(ErrorIDs_t.OTHER_ERROR.ordinal());
                break;
        }

        // Every recognized code, PRINT_ERROR_NONE included, ends the task as FAILED.
        v_SetState( State_t.FAILED );
    }

    //-----------------------------------------------------------------------
    /**
     * vygeneruje tlačený element BmpUtElementIDs_t.BITMAP_LINE
     * @param Line riadok rastrovej grafiky
     */
    UtAndBmpElement GetElementFromBmpLine( byte[] Line ){

        UtAndBmpElement Bitmap = new UtAndBmpElement(1);

        // Element layout: alignment byte, three zero bytes, line width in pixels as two bytes
        // (high byte first), then the raster bytes. For example, 3 raster bytes give 24 px,
        // encoded as 0x00 0x18.
        UtAndBmpElement BitmapElement = new UtAndBmpElement(1);
        BitmapElement.ElementID = UtAndBmpMemories.BmpUtElementIDs_t.BITMAP_LINE;
        BitmapElement.add((byte) UtAndBmpMemories.ControlCharIDs_t.LEFT.ordinal());
        BitmapElement.add( (byte) 0 );
        BitmapElement.add((byte) 0);
        BitmapElement.add( (byte) 0 );
        BitmapElement.add( (byte) ( ( Line.length * 8 ) >> 8 ) ); // dlzka riadku v pixeloch
        BitmapElement.add( (byte) ( Line.length * 8 ) );
        for( int i = 0; i < Line.length; i ++ )
            BitmapElement.add( Line[ i ] );

        return BitmapElement;

    }
    //---------------------------------------------------------------------------------------------------
    /**
     * vyhľadá v súbore fontu informácie o znaku
     * @param MyFont font, v ktorom sa hľadá znak (prechádza sa zoznam pPropExt)
     * @param c_sign hľadaný znak
     * @param MyChar sem sa skopírujú informácie o znaku
     * @return 0 ak bol znak nájdený, 1 ak font znak neobsahuje
     */

    int GetCharInfo(FontGUI.GUI_FONT MyFont, int c_sign, FontGUI.GUI_CHARINFO_EXT MyChar)
    {
        // Walks the linked list of character ranges. The first range that contains c_sign selects
        // the glyph.
        FontGUI.GUI_FONT_PROP_EXT font_proprext = MyFont.pPropExt;
        while ( font_proprext != null )
        {
            if( ( c_sign >= font_proprext.FirstChar ) && ( c_sign <= font_proprext.LastChar ) )
            {
                // The glyph index is the range offset plus the distance from FirstChar. For
                // example, FirstChar 32 with IndexInCharInfoTable 0 maps code 65 to entry 33.
                FontGUI.GUI_CHARINFO_EXT charinfoext = MyFont.charInfoExtArr[ font_proprext.IndexInCharInfoTable + c_sign - font_proprext.FirstChar ];
                FontGUI.CopyCharInfo( charinfoext, MyChar );
                return( 0 );
            }
            else
            {
                font_proprext = font_proprext.pNextCharInfo;
            }
        }
        return( 1 );
    }



    //---------------------------------------------------------------------------------------------------
    /**
     * vráti požadovanú čiaru znaku vo forme pixelov
     * @param MyChar údaje o znaku
     * @param CharLine požadovaný riadok - číslo riadku obrázka znaku
     * @param PxLineStream výstup - pixely požadovaného riadku
     * @return šírka znaku v pixeloch, 0 ak sa riadok nezmestí do PxLineStream
     */
    int CharLine2PixelStream( FontGUI.GUI_CHARINFO_EXT MyChar, int CharLine, byte []PxLineStream ){
        int PxLineLength = (int)MyChar.Width;
        // Bytes per glyph row, rounded up. For example, width 13 px needs 2 bytes.
        int CharLineLength = (int)MyChar.Width/ 8;
        if((int)MyChar.Width % 8 > 0)
            CharLineLength++ ; // pridat este jeden

        // The buffer is cleared before the size check, so a glyph that is too wide yields a blank
        // row and width 0.
        for( int i = 0; i < PxLineStream.length; i ++ )
            PxLineStream[ i ] = 0;

        if( PxLineStream.length * 8 < PxLineLength )
            return 0;

        // Rows above or below the glyph's vertical extent stay zero but still report the full
        // width, so spacing is kept.
        if( ( CharLine >= MyChar.Yposition ) && ( CharLine <= MyChar.Yposition + MyChar.Height - 1 ) )
        {
            int Index = ( CharLine - MyChar.Yposition ) * CharLineLength; // zaciatok riadku
            for( int i = 0; i < CharLineLength; i++ )
            {
                PxLineStream[ i ] |= MyChar.pChar[ Index + i ];
            }
        }
        return( PxLineLength ); // dlzka riadka
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * pripojí pixely znaku do riadku na zadanú pozíciu
     * @param Dest pixely riadku, do ktorého sa znak pridáva
     * @param SourceLine pixely riadku znaku
     * @param PxLineLength dĺžka riadku znaku v pixeloch
     * @param LinePos pozícia znaku v riadku v pixeloch
     */
    void PixelStreamCat( byte[] Dest, byte[] SourceLine, int PxLineLength, int LinePos )
    {
        // Byte offset and bit shift of the glyph in the row. For example, LinePos 13 gives RelX 1,
        // SlideRight 5 and SlideLeft 3.
        int RelX = LinePos / 8;
        int SlideRight = LinePos % 8 ;
        int SlideLeft = 8 - SlideRight;
        // When the glyph is byte aligned, SlideLeft becomes 0, so no bits spill into the next
        // byte.
        SlideLeft &= 7;
        int Index = 0;
        while( PxLineLength > 0)
        {
            // Stops before writing the last byte of Dest, so the spilled half never goes past the
            // array end.
            if( RelX + 1 >= Dest.length ){
                return;}
            Dest[ RelX ] |= (byte)( ( SourceLine[ Index ] & 0xFF ) >> SlideRight );
            if( SlideLeft > 0 )
            {
                Dest[ RelX + 1 ] |= (byte)( ( SourceLine[ Index ] & 0xFF ) << SlideLeft );
            }
            RelX ++;
            // A final partial byte (8 bits or fewer left) is consumed in one pass.
            if( PxLineLength > 8 )
            {
                PxLineLength -= 8;
                Index ++;
            }
            else
            {
                PxLineLength = 0;
            }
        }

    }
    //---------------------------------------------------------------------------------------------------
    /**
     * vráti požadovaný riadok textu vo forme pixelov
     * @param MyFont font, z ktorého sa získavajú údaje o znakoch
     * @param Charr text, ktorý sa vykresľuje
     * @param SelectedLine číslo riadku obrázka znakov
     * @param StringLine výstup - pixely riadku
     * @param StringLengthPx výstup - dĺžka textu v pixeloch
     * @return počet spracovaných znakov, -1 ak font niektorý znak neobsahuje
     */
    int StringLine2PixelStream( FontGUI.GUI_FONT MyFont, String Charr , int SelectedLine, byte[] StringLine, int[] StringLengthPx )
    {
        // A 10-byte glyph row limits glyphs to 80 px wide. Wider glyphs come back from
        // CharLine2PixelStream with width 0.
        byte[] CharLine = new byte[ 10 ];
        int CharLineLength;
        FontGUI.GUI_CHARINFO_EXT[] MyChar = { new FontGUI.GUI_CHARINFO_EXT( 0,0,0,0,0, null ) };
        int Restart;
        int i;


        for( i = 0; i < 10; i ++ )
            CharLine[ i ] = 0;

        int LinePos = 0; // pozicia pismena
        int k=0, DisplayedCharCount=0;


        while(k < Charr.length())
        {


            DisplayedCharCount++;
            // The count is taken before the lookup. A character missing from the font aborts the
            // whole line with -1, leaving StringLengthPx unset.
            Restart = GetCharInfo( MyFont, Charr.charAt( k ), MyChar[0]);

            if (Restart != 0)
                return(-1);


            CharLineLength = CharLine2PixelStream( MyChar[0], SelectedLine, CharLine );

            int LinePosWithOffsets;

            LinePosWithOffsets = LinePos + (int)MyChar[0].Xposition;

            // A negative bearing on the first glyph is clamped to pixel 0.
            if(LinePosWithOffsets<0)
                LinePosWithOffsets = 0;
            PixelStreamCat( StringLine, CharLine, CharLineLength, LinePosWithOffsets);

            // Advances by CursorDist from the glyph's unshifted origin. If the position was
            // clamped, the later glyphs shift right by the clamped amount.
            LinePos = LinePosWithOffsets + (int)MyChar[0].CursorDist-(int)MyChar[0].Xposition;
            k++;
        }
        // Reports the pen position after the last character, not the last inked pixel.
        StringLengthPx[0] = LinePos ;

        return( DisplayedCharCount);
    }


    //---------------------------------------------------------------------------------------------------
    /**
     * vynuluje PxChar a vykreslí doň požadovaný riadok textu
     * @param MyFont font textu
     * @param char_line vykresľovaný text
     * @param Line číslo riadku obrázka znakov
     * @param PxChar výstup - pixely riadku
     * @param SlovaVpixeloch výstup - dĺžka textu v pixeloch
     */
    void GetPixelLineFromText( FontGUI.GUI_FONT MyFont, String char_line, int Line, byte[] PxChar, int[] SlovaVpixeloch)
    {
        for( int i = 0; i < PxChar.length; i ++ )
            PxChar[ i ] = 0;
        StringLine2PixelStream( MyFont, char_line, Line, PxChar, SlovaVpixeloch );
    }

    //---------------------------------------------------------------------------------------------------
    ErrorIDs_t PrintUserTask( UtAndBmpElement[] PrintData, ExternalPrintVariant ExternalPrintVar )
    {
        //---------------------------------------
        // stav zapisu a pamat pre tlacovu ulohu
        UtAndBmpMemories.ErrorIDs_t T_WriteStatus = UtAndBmpMemories.ErrorIDs_t.CONNECTION_ERROR;
        BmpUtMemoryIDs T_BitmapMemoryIndex = BmpUtMemoryIDs.USER_EXTERNAL_PRINTOUT;

        //---------------------------------------
        // zapis dat (tlacovej ulohy) do tlacoveho bufferu, soubor metod pre ulozenie tlacovej ulohy je v triede UtAndBmpMemories
        T_WriteStatus = T_Mpt5.T_UtAndBmpMemories.WriteUtBmp( T_BitmapMemoryIndex, PrintData );

        // A failed memory write returns before any print request is sent, and the state stays
        // untouched.
        if( T_WriteStatus != UtAndBmpMemories.ErrorIDs_t.OK )
        {
            return( ErrorIDs_t.MEMORY_WRITE_FAIL );
        }

        //---------------------------------------
        // pred odoslaním poziadavky sa zmeni interny stav na REQUEST_SENDED
        dtLastSend = SystemClock.elapsedRealtime();
        v_SetState( State_t.REQUEST_SENDED );

        //---------------------------------------
        // poziadavka na tlac
        if( ExternalPrintVar == ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL )
            Commands.PrintExternalPrintSetRequest( T_Mpt5 );
        else Commands.PrintExternalPrintSetRequestWithHeadOrHeel(T_Mpt5,(byte)ExternalPrintVar.ordinal()); // poziadavka na tlac s variantom hlavicky a paty
        // dalej sa caka vykonanie tlacovej ulohy
        WaitForCompleted();
        // WaitForCompleted returns either on a state change or after about 10 s.
        ErrorIDs_t MyErrorId;

        //---------------------------------------
        // ukoncenie tlacoveho cyklu
        switch( t_GetState() )
        {
            case COMPLETED:
                MyErrorId = ErrorIDs_t.OK;
                break;
            case FAILED:
                // S8_Result holds an ErrorIDs_t ordinal, so reordering ErrorIDs_t changes the
                // reported errors.
                MyErrorId = ErrorIDs_t.values()[S8_Result];
                break;
            // If the state is still REQUEST_SENDED after the wait, the printer never answered.
            default:
                MyErrorId = PrintUserTask.ErrorIDs_t.CONNECTION_ERROR;
        }

        return( MyErrorId );
    }
    //---------------------------------------------------------------------------------------------------
    /**
     * Metoda pre vytvorenie tlacoveho elementu TEXT_ROW
     * @param MyString tlačený reťazec
     * @param FontID typ fontu
     * @param Align zarovnanie
     * @param LeftRgtMargin rozmer odsadenia zľava alebo sprava v pixeloch
     * @param RowNum cislo riadku
     * @param HorField sirka policka horizontalneho
     * @param VerField sirka policka vertikalneho
     * @return UtAndBmpElement MyTextElement - element potrebný na tlač súboru, užívatel ho môže naplniť vlastným obsahom.
     */
    public UtAndBmpElement GetElementFromString( String MyString, UtAndBmpMemories.FontIDs_t FontID , UtAndBmpMemories.ControlCharIDs_t Align, int LeftRgtMargin, int RowNum, int HorField, int VerField)
    {
        // konverzia stringu na kodovanie Windows-1250
        byte[] MyByteString;
        try {
            // Windows-1250 encodes one byte per character, so the loop below can index the bytes
            // by character position.
            MyByteString = MyString.getBytes( "Windows-1250" );
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            MyByteString = new byte[0];
        }
        UtAndBmpElement Title = new UtAndBmpElement(1);
        Title.ElementID = UtAndBmpMemories.BmpUtElementIDs_t.TEXT_ROW; // textovy riadok
        Title.add( (byte)FontID.ordinal() ); // typ fontu
        // HorField goes in the high nibble and VerField in the low nibble. For example, 2 and 3
        // give 0x23. Only values 0 to 15 fit.
        Title.add((byte)(((byte)HorField<<4) | ((byte)VerField&15))); // pocet mrizok v sirke,vertikalne
        Title.add( (byte)RowNum ); // cislo riadku
        Title.add((byte)Align.ordinal()); // zarovnanie
        // The margin is sent as two bytes, high byte first.
        Title.add((byte)(LeftRgtMargin>>8)); //odsadenie v pixeloch
        Title.add((byte)(LeftRgtMargin<<0));
        // An empty string is sent as a single space. The row never carries empty text and always
        // ends with a zero byte.
        if(MyString.length() > 0 )
            for( int i = 0; i < MyString.length(); i ++ )
                Title.add( MyByteString[i] );
        else Title.add( (byte)( ' ' ) );
        Title.add((byte)0); // ukoncovacia nula
        return Title;
    }

    //---------------------------------------------------------------------------------------------------
    /**
     * generuje tlač textu v dodanom text array,
     * Lucida Console 13
     * @param HorField sirka policka horizontalneho
     * @param VerField sirka policka vertikalneho
     * @param PrintText dáta na vytlačenie
     * @param ExternalPrintVar variant tlače (hlavička, telo, päta)
     * @return ErrorIDs_t typ chyby
     */
    ErrorIDs_t PrintRowsInMonospaceFont_LucidaConsole13( int VerField, int HorField, String[] PrintText, ExternalPrintVariant ExternalPrintVar)
    {
        // Field counts above 10 are rejected before anything is written.
        if( ( HorField > 10 ) || (VerField > 10 ))
            return( ErrorIDs_t.OTHER_ERROR );

        // 1. vytvorit platu zo vsetkych tlacovych riadkov
        UtAndBmpElement [] Page = new UtAndBmpElement[PrintText.length];

        // Every line is left aligned with no margin and always uses row number 2.
        for( int k=0;k<PrintText.length;k++)
            Page[k] = GetElementFromString( PrintText[k], UtAndBmpMemories.FontIDs_t.LUCIDA_CONSOLE_13, UtAndBmpMemories.ControlCharIDs_t.LEFT,0,2, HorField, VerField); // vzdy pouzit 2. riadok

        // 2. odoslat platu na tlac
        return( PrintUserTask( Page, ExternalPrintVar ) );

    }

    //---------------------------------------------------------------------------------------------------
    /**
     * generuje tlač textu v dodanom text array fontom Consolas 26
     * @param Fine počet opakovaní každého pixelového riadku (vertikálne zväčšenie)
     * @param PrintText dáta na vytlačenie
     * @param ExternalPrintVar variant tlače (hlavička, telo, päta)
     * @return ErrorIDs_t typ chyby
     */
    ErrorIDs_t PrintRowsInMonospaceFont_Consolas26( int Fine, String[] PrintText, ExternalPrintVariant ExternalPrintVar)
    {
        FontGUI.GUI_FONT MyFont = MyConsole26.GUI_FontConsolas26;

        if( ( Fine > 10 ) )
            return( ErrorIDs_t.OTHER_ERROR );

        // Room for 10 grid passes, each of Fine times YSize raster lines.
        UtAndBmpElement[] BmpLine = new UtAndBmpElement[ Fine * 10 * MyFont.YSize ];

        int Len;
        int[] LenPX = new int[1];

        ErrorIDs_t Err = ErrorIDs_t.OK;

        if( ( Fine > 10 ) )
            return( ErrorIDs_t.OTHER_ERROR );

        // A head-only or heel-only request sends the array without filling it with text.
        if( ExternalPrintVar == ExternalPrintVariant.ONLY_HEAD_WITHOUT_BODY_OR_HEEL || ExternalPrintVar == ExternalPrintVariant.ONLY_HEEL_WITHOUT_HEAD_OR_BODY) // ak je nastavena len hlavicka alebo len pata
            return( PrintUserTask( BmpLine, ExternalPrintVar ) );
        else
        {
            if( ExternalPrintVar == ExternalPrintVariant.WITH_HEAD_AND_HEEL || ExternalPrintVar == ExternalPrintVariant.WITH_HEAD_ONLY ) // ak je nastavena hlavicka
            {
                // predtlacit header...

                Err = PrintUserTask( BmpLine, ExternalPrintVariant.ONLY_HEAD_WITHOUT_BODY_OR_HEEL ); // tlac hlavicky
                if( Err != ErrorIDs_t.OK ) // pri chybe sa dalej netlaci
                    return( Err );
            }

            for( int i = 0; i < PrintText.length; i++ ) // prechadzanie cez vsetky polozky
            {
                // 1. vytvorit riadky rastrovej grafiky z textu

                for( int g = 0; g < 10; g++) // kvoli postupu cez mriezky
                {
                        for( int j = 0; j < Fine * MyFont.YSize; j++ )
                        {
                            byte[] PxLine = new byte[ 70 ];
                            // Texts longer than 60 characters are rejected. Shorter texts are
                            // rendered into a 70-byte row, which is 560 px.
                            if( PrintText[ i ].length() > 60 ) // max pocet znakov
                                return( ErrorIDs_t.OTHER_ERROR );
                            // j/Fine repeats each font row Fine times. For example, with Fine 2, j
                            // = 0 and 1 both draw font row 0.
                            GetPixelLineFromText( MyFont, PrintText[ i ], j/Fine, PxLine, LenPX );
                            Len=LenPX[0];
                            // Bytes to send are px/8 + 1. For example, 100 px gives 13 bytes, and
                            // exact multiples of 8 get one extra zero byte.
                            Len=Len/8;
                            Len=Len+1;
                            byte[] NewLineBmp = new byte[Len];
                            for(int k=0;k<Len;k++)
                                NewLineBmp[k]=PxLine[k];

                            // Slot g*(Fine*YSize)+j keeps each grid pass in its own block of the
                            // array.
                            BmpLine[ g * ( Fine * MyFont.YSize ) + j ] = GetElementFromBmpLine( NewLineBmp ); // kazdy riadok znaku sa opakuje Fine krat
                        }

                }
                ExternalPrintVariant EPV = ExternalPrintVar; // dočasná premenná
                // Every text except the last is printed without paper scroll, so the texts join on
                // paper. The last one gets the heel or a plain body, depending on the requested
                // variant.
                switch( ExternalPrintVar )
                {
                    case WITH_HEAD_AND_HEEL:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        if(i==PrintText.length-1) EPV = ExternalPrintVariant.WITH_HEEL_ONLY; // ak je to posledna tlac, tlacim aj paticku
                        break;
                    case WITH_HEAD_ONLY:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        if(i==PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL; // ak je to posledna tlac, tlacim len telo
                        break;
                    case WITHOUT_HEAD_AND_HEEL:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        break;
                    case WITH_HEEL_ONLY:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        break;
                }

                // The head was already printed above, so each body part is sent as a separate
                // task.
                Err = PrintUserTask( BmpLine, EPV ); // tlacit telo - dynamicky zavisi od nastavenia

                // Printing stops at the first failed part, and that error is returned.
                if( Err != ErrorIDs_t.OK )
                    break;
            }

            return( Err );
        }

    }


    //---------------------------------------------------------------------------------------------------
    /**
     * generuje tlač textu v dodanom text array fontom Consolas 33 bold
     * @param Fine počet opakovaní každého pixelového riadku (vertikálne zväčšenie)
     * @param PrintText dáta na vytlačenie
     * @param ExternalPrintVar variant tlače (hlavička, telo, päta)
     * @return ErrorIDs_t typ chyby
     */
    ErrorIDs_t PrintRowsInMonospaceFont_Consolas33( int Fine, String[] PrintText, ExternalPrintVariant ExternalPrintVar)
    {
        FontGUI.GUI_FONT MyFont = MyConsole33bold.GUI_FontConsolas33bold;

        if( ( Fine > 10 ) )
            return( ErrorIDs_t.OTHER_ERROR );

        // Consolas 33 makes a single pass, so the array holds exactly Fine times YSize raster
        // lines.
        UtAndBmpElement[] BmpLine = new UtAndBmpElement[MyFont.YSize * Fine ];

        int Len;
        int[] LenPX = new int[1];

        ErrorIDs_t Err = ErrorIDs_t.OK;

        if( ExternalPrintVar == ExternalPrintVariant.ONLY_HEAD_WITHOUT_BODY_OR_HEEL || ExternalPrintVar == ExternalPrintVariant.ONLY_HEEL_WITHOUT_HEAD_OR_BODY) // ak je nastavena len hlavicka alebo len pata
            return( PrintUserTask( BmpLine, ExternalPrintVar ) );
        else
        {
            if( ExternalPrintVar == ExternalPrintVariant.WITH_HEAD_AND_HEEL || ExternalPrintVar == ExternalPrintVariant.WITH_HEAD_ONLY ) // ak je nastavena hlavicka
            {
                // predtlacit header...

                Err = PrintUserTask( BmpLine, ExternalPrintVariant.ONLY_HEAD_WITHOUT_BODY_OR_HEEL ); // tlac hlavicky
                if( Err != ErrorIDs_t.OK ) // pri chybe sa dalej netlaci
                    return( Err );
            }

            for( int i = 0; i < PrintText.length; i++ ) // prechadzanie cez vsetky polozky
            {
                // 1. vytvorit riadky rastrovej grafiky z textu

                    for( int j = 0; j < Fine * MyFont.YSize; j++ )
                    {
                        byte[] PxLine = new byte[ 70 ];
                        if( PrintText[ i ].length() > 60 ) // max pocet znakov
                            return( ErrorIDs_t.OTHER_ERROR );
                        // j/Fine repeats each font row Fine times, the same as in the Consolas 26
                        // variant.
                        GetPixelLineFromText( MyFont, PrintText[ i ], j/Fine, PxLine, LenPX );
                        Len=LenPX[0];
                        Len=Len/8;
                        Len=Len+1;
                        byte[] NewLineBmp = new byte[Len];
                        for(int k=0;k<Len;k++)
                            NewLineBmp[k]=PxLine[k];

                        BmpLine[ j  ] = GetElementFromBmpLine( NewLineBmp ); // kazdy riadok znaku sa opakuje Fine krat
                    }
                // Every text except the last is printed without paper scroll. The last one decides
                // whether the heel is printed.
                ExternalPrintVariant EPV = ExternalPrintVar; // dočasná premenná
                switch( ExternalPrintVar )
                {
                    case WITH_HEAD_AND_HEEL:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        if(i==PrintText.length-1) EPV = ExternalPrintVariant.WITH_HEEL_ONLY; // ak je to posledna tlac, tlacim aj paticku
                        break;
                    case WITH_HEAD_ONLY:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        if(i==PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL; // ak je to posledna tlac, tlacim len telo
                        break;
                    case WITHOUT_HEAD_AND_HEEL:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        break;
                    case WITH_HEEL_ONLY:
                        if(i<PrintText.length-1) EPV = ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL_AND_WITHOUT_PAPER_SCROLL; // ak je este co tlacit, bez posunu papiera
                        break;
                }

                Err = PrintUserTask( BmpLine, EPV ); // tlacit telo - dynamicky zavisi od nastavenia

                if( Err != ErrorIDs_t.OK )
                    break;
            }

            return( Err );
        }

    }

}
