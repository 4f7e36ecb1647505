/*
 * Growable byte buffer: Data holds the bytes and size counts those in use. Capacity doubles when
 * full and halves when less than a quarter is used, but never drops below the starting size.
 */
package com.pritavel.mpt5lib;

public class UtAndBmpElement
{
    public byte[] Data;
    public UtAndBmpMemories.BmpUtElementIDs_t ElementID;
    int size = 0;
    int defaultSize;
    public UtAndBmpElement(int arraySize){
        defaultSize = arraySize;
        Data = new byte[arraySize];
    }

    public void add(byte data){
        if(size == Data.length) enlarge();
        Data[size] = data;
        size++;
    }

    private void enlarge(){
        byte[] dat = new byte[size * 2];
        for(int i = 0;i < size;i++){
            dat[i] = Data[i];
        }
        Data = dat;
    }

    private void trim(){
        if(Data.length/4 > size){
            if(Data.length/2 >= defaultSize){
                byte[] dat = new byte[Data.length/2];
                for(int i = 0;i < size;i++) dat[i] = Data[i];
                Data = dat;
            }
        }
    }

    public void remove(int index){
        // The last byte fills the removed slot, so order is not kept. For example, with capacity
        // 64 and default size 16, a removal that leaves size 15 trims capacity to 32.
        Data[index] = Data[size -1];
        size--;
        trim();        
    }

}
