package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

import java.util.ArrayList;

public class UtAndBmpMemories {
final int USER_MEMORY_SIZE = 16*1024;
/**
 * Longer elements are rejected because ElementPacking returns null for any size above this.
 */
final int MAX_ELEMENT_LEN = 100;   //element nesmi byt vetsi, jinak se nezabali
final int SYNCHRO_ELEMENT_MARK = 0xa5;
/**
 * The header bytes plus the trailing CRC add up to 4, so a packed element is always size + 4
 * bytes.
 */
final int ELEMENT_HEAD_LEN = 4; //delka hlavicky u ukladaneho elementu,  [ 0xa5][ len ][ id][data... ][crc]
/**
 * Writes and reads move at most this many bytes per request.
 */
final int BATCH_SIZE = 200;  //batch velikost ukladanych dat v bytech
 public enum FontIDs_t{ARIAL_NARROW_26,ARIAL_NARROW_33_BOLD, LUCIDA_CONSOLE_13 };
 public enum ControlCharIDs_t  {NULL (0), LEFT(1), CENTER (2), RIGHT (3),ROW_UNDERLINE (4),ROW_FRAME(5),HORIZONTAL_TABULATOR(6),VERTICAL_TABULATOR(7);
     private final int id;
     ControlCharIDs_t (int value) {
         id = value;
     }
     public int getValue() { return id; }}

 public enum BmpUtElementIDs_t {TEXT_ROW,BITMAP_LINE,COMMAND};
enum CommandIDs_t {END_OF_PRINT_SUBSET,END_OF_PART_OF_SUBSET};
public enum ErrorIDs_t {OK,WRITE_FAILED, READ_FAIL, CONNECTION_ERROR};

MPT5 T_Mpt5;

 public UtAndBmpMemories (MPT5 Mpt5)
 {
     T_Mpt5=Mpt5;
 }
/**
 * Changes to the state are made under the lock of the current state object.
 */
void SetState(State_t n2State){ //nastav stav pameti
     synchronized (T_state){
         T_state=n2State;
     }
}
State_t t_GetState(){//vrat stav pameti
     synchronized (T_state) {
         return T_state;
     }

}

/**
 * Only an ERRCode of 0 counts as success; any other value marks the transfer as FAILED.
 */
void OnWriteAnswer(byte ERRCode){
     if(ERRCode==0)SetState(State_t.COMPLETED);
     else SetState(State_t.FAILED);
}

/**
 * The buffer is zeroed before the copy, so bytes past Data.length are 0 and not left over from an
 * earlier batch.
 */
void OnReadAnswer(byte ERRCode,byte [] Data){
     if(ERRCode==0) {
         for (int i = 0; i < MemoryData.length; i++)MemoryData[i] = 0;
         System.arraycopy(Data, 0, MemoryData, 0, Data.length);
         SetState(State_t.COMPLETED);
     }else
     {
         SetState(State_t.FAILED);
     }
}

/**
 * Example: a 1-byte element packs to 5 bytes: [0xa5][5][id][data][crc]. Data starts at index 3,
 * and the CRC covers indices 0..2+size.
 */
ArrayList<Byte> ElementPacking (UtAndBmpElement Element){
    byte[] pom = new byte[Element.size + ELEMENT_HEAD_LEN];
    ArrayList<Byte> pole=new ArrayList<>();
    byte crc;
    int i;
    if (Element.size > MAX_ELEMENT_LEN) return null;


    for (i = 0; i < Element.size; i++) { //daj element data
        pom[ELEMENT_HEAD_LEN - 1 + i] = Element.Data[i];
    }
    pom[0] = (byte) (SYNCHRO_ELEMENT_MARK);
    pom[1] = (byte) (Element.size + ELEMENT_HEAD_LEN);
    pom[2] = (byte) Element.ElementID.ordinal();
    crc = s8_GetCRC_SimpleXor8(pom, 3 + Element.size);
    pom[3 + Element.size] = crc;    //a dej tam crc
    for ( i = 0; i < Element.size + ELEMENT_HEAD_LEN; i++) {
        pole.add((Byte)pom[i]);//prekopiruj paket z pole do listu
    }
    return pole;
}
/**
 * The XOR starts from 0xCA, so this gives a different result than the zero-seeded Utils version on
 * the same bytes.
 */
byte s8_GetCRC_SimpleXor8(byte data[],int len){
    byte crc=(byte)0xCA;
    int i;
    for(i=0;i<len;i++){
        crc^=data[i];
    }
    return crc;
}
/**
 * Memory types outside the listed five map to 0x7f.
 */
byte s8_GetMemoryIDValue(UtAndBmpMemoryTypes.BmpUtMemoryIDs k){
    byte id=(byte)0x7f;
    switch (k){
        case UT_AND_BMP_1:id=(byte)0;
            break;
        case UT_AND_BMP_2:id=(byte)1;
            break;
        case UT_AND_BMP_COMMERCIAL_AREA_SERVICE:id=(byte)2;
            break;
        case USER_EXTERNAL_PRINTOUT:id=(byte)3;
            break;
        case UT_AND_BMP_COMMERCIAL_AREA_API:id=(byte)4;
            break;
        default: id=(byte)0x7f;
            break;
    }
    return id;
}

/**
 * Polls every 10 ms for about 1000 rounds, roughly 10 s. It returns on timeout without changing
 * the state, and an interrupt is only logged.
 */
void WaitForCompleted(){ //zdrz az budes mit
    int time = 1000;
    while (t_GetState() != State_t.COMPLETED) {
        try {
            Thread.sleep(10);
            time--;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (time < 0) return;
    }
}

ErrorIDs_t WriteUtBmp(UtAndBmpMemoryTypes.BmpUtMemoryIDs Id, UtAndBmpElement[] Elements){
    ArrayList<Byte> pipelineByteList=new ArrayList<Byte>();
    int ii,i,offset=0;
    byte s8Id;
    byte pole[];
    // Every write ends with this one-byte COMMAND element, so the device can find the end of the
    // print set.
    UtAndBmpElement EndOfPrintSet=new UtAndBmpElement(1);
    EndOfPrintSet.ElementID = BmpUtElementIDs_t.COMMAND; //element konce tiskove sady
    EndOfPrintSet.add ((byte) CommandIDs_t.END_OF_PRINT_SUBSET.ordinal());
    for(i=0;i<Elements.length;i++) //projdi postupne vsechny elementy od zacatku
    {
        if(Elements[i] == null) continue;
        ArrayList<Byte> packed = ElementPacking(Elements[i]); //zaenkoduj je do byte pole, pokud je moc velky, vrati null
        if (packed == null) return ErrorIDs_t.WRITE_FAILED;
        pipelineByteList.addAll(packed);
    }
    pipelineByteList.addAll(ElementPacking(EndOfPrintSet)); //pripoj zpres i END_OF_PRINT_SET

    offset=0;
    // The state is forced to COMPLETED here so the first batch can be sent.
    SetState(State_t.COMPLETED);
    // Example: 450 packed bytes are sent as 3 batches at offsets 0, 200 and 400. The last batch is
    // zero-padded to 200 bytes, because pole is newly allocated each round.
    for(ii=0;ii<pipelineByteList.size();)//slc po kouskach
    {
        s8Id= s8_GetMemoryIDValue(Id);
        pole=new byte[BATCH_SIZE];//200
        switch (t_GetState()) {
            case COMPLETED: //posli
                for(i=0;i<BATCH_SIZE;i++){//naplni batch
                    if(ii+i>=pipelineByteList.size())break;//pokud dosahneme konce, tak skoncime
                    pole[i]=pipelineByteList.get(ii+i);
                }
                SetState(State_t.REQUEST_SENDED);//zmen na posilam request
                Commands.WriteUserBmpUtMemory(s8Id,offset,pole,T_Mpt5);//posli
                offset+=BATCH_SIZE;
                ii+=BATCH_SIZE;
                WaitForCompleted();
                break;
            // The state is still REQUEST_SENDED after a timeout, or FAILED after an error answer,
            // so the next batch is not sent.
            default:
                return ErrorIDs_t.WRITE_FAILED;
        }
    }
    if (t_GetState() != State_t.COMPLETED) return ErrorIDs_t.WRITE_FAILED;
    return ErrorIDs_t.OK; //konec cely
    }

 /**
  * Returns true when nothing is read, which happens for null or for more than 4096 bytes, and when a
  * batch times out or is answered with an error. Returns false after all batches have been read.
  */
 boolean ReadMemoryModuleHead(int Id,byte [] Data){ //precti data po batchich
    int dataOffset;
    int length;
    if (Data==null)return true;// nic sem nedavej
    if(Data.length>4096) return true;  //vic nez 4096 bytu se necte
    // Example: 450 bytes are read as lengths 200, 200 and 50 at offsets 0, 200 and 400.
    for(dataOffset=0;dataOffset<Data.length;dataOffset+=length){
        if (dataOffset+BATCH_SIZE>Data.length){//pokud jdu za hranici pole
            length=Data.length-dataOffset;//precti jen zbytek
        }else{
            length=BATCH_SIZE; //maximalne cti batch
        }
        SetState(State_t.REQUEST_SENDED);//zmen na posilam request
        Commands.ReadHeadMemoryRequest(Id,dataOffset,length,T_Mpt5);
        WaitForCompleted();//pockej na odpoved
        if (t_GetState() != State_t.COMPLETED) return true; //timeout nebo chybova odpoved
        System.arraycopy(MemoryData,0,Data,dataOffset,length);//zkopiruj prijata data do vystupu
    }
    return false;
    }

byte[] MemoryData=new byte[BATCH_SIZE];//hlavni zasobarna pamet dat
State_t T_state = State_t.COMPLETED; //stav
enum State_t{COMPLETED,REQUEST_SENDED,FAILED}
}
