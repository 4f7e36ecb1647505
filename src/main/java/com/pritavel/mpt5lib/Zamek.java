/*
 * Runs one of four subclass operations under a single ReentrantLock. ExecuteCode busy-waits on
 * tryLock until it gets the lock, calls the hook chosen by its number, and releases the lock in a
 * finally block even if the hook throws.
 */
package com.pritavel.mpt5lib;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock funguje jako Mutex.
 */
abstract class Zamek {
    final Lock lock = new ReentrantLock();

    boolean LzePouzit() {
        Boolean inTime = false;
        return inTime | lock.tryLock();
    }

     /**
      * Returns the hook's result for 2, 3 or 4. For 1 it runs DoCode1 and returns false, and any
      * other number also returns false. The wait loop never sleeps.
      */
     boolean ExecuteCode(int platnyPrikaz) {
        while (!LzePouzit()) {
            //cekej na zamek
        }


        try {
            if (platnyPrikaz == 1) DoCode1();
            else
			if (platnyPrikaz == 2 )
                {
                 return DoCode2();
                }
            if (platnyPrikaz == 3 )
                {
                 return DoCode3();
                }
                if (platnyPrikaz == 4 )
                {
                    return DoCode4();
                }
        } finally {
            lock.unlock();
        }
        return false;//prikaz 1 nebo prikaz mimo podporovany rozsah
    }
    abstract void DoCode1();
    abstract boolean DoCode2();
    abstract boolean DoCode3();
    abstract boolean DoCode4();

}
