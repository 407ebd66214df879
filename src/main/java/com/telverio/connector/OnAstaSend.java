/*
 * Callback that receives a market entry together with an action.
 */
package com.telverio.connector;

import com.telverio.adapters.AstaAzione;
import com.telverio.adapters.MercatoColumns;

public interface OnAstaSend {

	public void onReceiveAsta(MercatoColumns asta, AstaAzione azione);
}
