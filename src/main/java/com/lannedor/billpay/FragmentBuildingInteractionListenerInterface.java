/*
 * Callback through which a building fragment passes a title to its host.
 */
package com.lannedor.billpay;

public interface FragmentBuildingInteractionListenerInterface {

    void onFragmentInteraction(String title);
}
