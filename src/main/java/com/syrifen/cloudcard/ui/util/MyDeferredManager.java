/*
 * Caches one deferred manager per type key in a SparseArray for keys up to MAX (5), negative keys
 * included, so getInstance(3) returns the same manager on every call. Keys above 5 get a new
 * manager each call that is never cached, so getInstance(6) twice gives two managers.
 */
package com.syrifen.cloudcard.ui.util;

import android.util.SparseArray;

import org.jdeferred.impl.DefaultDeferredManager;

public class MyDeferredManager extends DefaultDeferredManager {

    private static SparseArray<MyDeferredManager> managerSparseArray = new SparseArray<>();
    private static int MAX = 5;
    public static MyDeferredManager getInstance(int type){
        MyDeferredManager myDeferredManager;
        if (type > MAX){
            myDeferredManager = new MyDeferredManager();
        }else {
            myDeferredManager = managerSparseArray.get(type);
            if(myDeferredManager == null){
                myDeferredManager = new MyDeferredManager();
                managerSparseArray.put(type, myDeferredManager);
            }
        }
        return myDeferredManager;
    }
}
