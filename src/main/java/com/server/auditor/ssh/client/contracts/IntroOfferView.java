/*
 * A Moxy view contract for paging an introductory offer, with retry count and loading.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface IntroOfferView extends MvpView {

    void showRetryCount(Integer count);

    void close();

    void showPage(int currentItem);

    void showIntroOffer(IntroductoryOfferGranted introductoryOffer);

    void hideLoading();
}
