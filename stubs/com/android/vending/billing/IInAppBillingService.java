/*
 * Stand-in for the legacy in-app billing service interface (com.android.vending.billing
 * IInAppBillingService, an AIDL of the Play Store, not served by Maven Central). Only the members
 * the app calls. Whatever binder it is given, it answers as a store where nothing was bought:
 * no owned product, and no buy intent (billing unavailable).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    /** RESPONSE_CODE 3 (billing unavailable), no BUY_INTENT. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** RESPONSE_CODE 0 with empty INAPP_PURCHASE_ITEM_LIST / DATA_LIST / SIGNATURE_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            return new Stub() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 3);
                    return answer;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return answer;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
