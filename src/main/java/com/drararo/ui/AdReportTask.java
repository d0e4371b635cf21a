/*
 * Runnable, queued by AdDialogView.downloadApk, that reports the ad to RequestManager as a
 * PaymentRequest of type TYPE_AD_REPORT with value "1"; the view is held only for its context.
 */
package com.drararo.ui;

import com.drararo.sdk.entity.AdItem;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.util.RequestManager;

class AdReportTask implements Runnable {
  final AdDialogView adView;
  final AdItem ad;

  AdReportTask(AdDialogView adDialogView, AdItem ad) {
    adView = adDialogView;
    this.ad = ad;
  }

  @Override
  public void run() {
    PaymentRequest payment = new PaymentRequest();
    payment.type = RequestManager.TYPE_AD_REPORT;
    payment.value = "1";
    RequestManager.getInstance(adView.getContext()).report(ad, payment);
    
  }
}
