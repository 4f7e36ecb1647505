/*
 * Fetches the absolute discount list from the MPT5 device one item at a time. For each item,
 * GetList sends a request through Commands.GetListItem and then blocks in WaitForCompleted.
 * OnItemData receives the device answer, decodes it into ReceivedItem and sets the shared state to
 * COMPLETED or FAILED, which ends the wait. Items are copied into the caller's list from the last
 * index down to 0.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.io.UnsupportedEncodingException;

class AbsDiscountList extends NationalParameters
{
    
    enum State_t
    {
        COMPLETED,
        REQUEST_SENDED,
        FAILED
    }
    
    /**
     * Number of items fetched per list. GetList requests indexes LIST_ITEMS-1 down to 0, so 5
     * gives indexes 4, 3, 2, 1, 0.
     */
    int LIST_ITEMS=5;
    
    private int Requests= LIST_ITEMS;
    State_t T_state=State_t.COMPLETED;
    /**
     * OnItemData overwrites this for every answer, and GetList copies it into the caller's list
     * after each wait.
     */
    GeneralTypes.BasicListItem ReceivedItem= new GeneralTypes().new BasicListItem();
    MPT5 T_Mpt5;
    byte Result;
    
    AbsDiscountList(MPT5 i_Mpt5)
    {
       T_Mpt5=i_Mpt5; 
    }  
    
    /**
     * Returns true on failure and false on success. It fails when ToList has fewer than LIST_ITEMS
     * slots, or when an answer is FAILED or never arrives. It returns false only after all
     * requests complete.
     */
    boolean GetList(GeneralTypes.BasicList ToList)
    {
        Requests= LIST_ITEMS;
        
        if (ToList.ListItemCount < LIST_ITEMS) return true;
        
        v_SetState(State_t.COMPLETED);
        // The loop stops at the first request whose state is not COMPLETED after waiting, so the
        // remaining lower indexes are never requested.
        while(Requests >0 && t_GetState()==State_t.COMPLETED)
        {
            v_SetState(State_t.REQUEST_SENDED);
            Commands.GetListItem(Lists_t.ABSOLUTE_DISCOUNT_LIST.ordinal(),Requests-1,T_Mpt5);
            WaitForCompleted();
            ReceivedItem.CopyTo(ToList.Items[Requests-1]);
            Requests--;
        }
        
            switch(t_GetState())
            {
            case COMPLETED:
                return false;
            
            default:
                return true;
                
            
        }
    }
    
    
   
    
    
    void v_SetState(State_t state)
    {
        synchronized(T_state)
        {
        T_state=state;
        }
    }
    
    State_t t_GetState()
    {
        synchronized(T_state)
        {
            return T_state;
        }
        
    }
    
    
    void OnItemData(byte result, int itemNumber,byte[] ba)
    {
        Result=result;
        if (result!=0)
        {
            v_SetState(State_t.FAILED);
            
        }
        else
        {
            String descr="";
            
            // item layout: 11 bytes of zero-terminated description followed by a 4-byte value
            try 
            {
             byte[] descrArr = new byte[11];                 
             int descrCount = 0;
             for(int i=0;i<11;i++)
             {
                 // Copies bytes until the first zero, so at most 11 characters are decoded.
                 if(ba[i] != 0){descrArr[i] = ba[i]; descrCount++;}
                 else break;
             }
             descr = descr + new String(descrArr,0,descrCount,"windows-1250");
            }
            catch (UnsupportedEncodingException e) { descr = descr + "?";}                           
            int Value=Utils.getMSBLSB(ba, 11, 4);
            // The value is stored in hundredths, so a decoded 1250 becomes 12.5.
            ReceivedItem.Value=(double)Value/100;
            ReceivedItem.TextDescription=descr;
            // COMPLETED is set last, so WaitForCompleted returns only after ReceivedItem is
            // filled.
            v_SetState(State_t.COMPLETED);
        
        
        }
    }
    
    /**
     * Polls every 10 ms while the state is REQUEST_SENDED and gives up after about 1000 sleeps,
     * roughly 10 s. The state is then left as REQUEST_SENDED, which GetList counts as failure.
     */
    void WaitForCompleted()
    {
        int timeout= 1000;
        while (t_GetState() == State_t.REQUEST_SENDED)
        {	    	
            try 
            {
                Thread.sleep(10);
                timeout = timeout - 1;
            } catch (InterruptedException e) 
            {	    		
                e.printStackTrace();
            }	    	
            if (timeout < 0) break;
        }    	
    }
    
}
