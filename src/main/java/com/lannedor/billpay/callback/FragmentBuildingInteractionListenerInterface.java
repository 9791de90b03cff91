/*
 * Single callback that passes a tag string to its implementer.
 */
package com.lannedor.billpay.callback;

public interface FragmentBuildingInteractionListenerInterface {

        public void onFragmentInteraction(String Tag);

}
