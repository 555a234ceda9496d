/*
 * Callback that is handed the partner list when a partner-list task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Partners;

import java.util.ArrayList;

public interface PartnerTaskInterface {
    void onPartnerListTaskComplete(ArrayList<Partners> partnerArrayList);
}
