/*
 * Forwards inspiration clicks from an InspirationsView to the owning SingleStoreHomeView's
 * homeClickListener. The field is read on each click, and a click is ignored while the listener is
 * null.
 */
package com.torroto.plaza.viewMVC.home;

import com.torroto.plaza.dtos.InspirationCategory;

class SingleStoreInspirationListener implements InspirationsView.InspirationsListener {

    final SingleStoreHomeView owner;

    SingleStoreInspirationListener(SingleStoreHomeView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(InspirationCategory campaignItem) {
        if (owner.homeClickListener != null) {
            owner.homeClickListener.inspirationClicked(campaignItem);
        }
    }
}
