package com.km.inapppurchase;

import android.content.Context;
import android.os.AsyncTask;

import com.android.vending.billing.IInAppBillingService;

/**
 * Runs once the legacy billing service is bound: restores a purchase the service reports (the
 * user then counts as pro) and tells the listener when done, so the screen can refresh its
 * upgrade button.
 */
public class BillingInitTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnCompleteListener {
        void onComplete();
    }

    private final Context context;
    private final IInAppBillingService service;
    private final OnCompleteListener listener;

    public BillingInitTask(Context context, IInAppBillingService service, OnCompleteListener listener) {
        this.context = context.getApplicationContext();
        this.service = service;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return BillingHelper.restorePurchase(service, context);
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        if (listener != null) listener.onComplete();
    }
}
