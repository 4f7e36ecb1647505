/*
 * Callback contract through which a synchronous communication hands back its int result.
 */
package com.pritavel.mpt5lib;

//****************************************************************************************************
//                        Interface, ktery vraci hodnotu synchronni komunikace
//****************************************************************************************************

public interface ResultInt
{
    void SetResult(int result);  
}
