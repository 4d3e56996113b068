/*
 * Cosmox-specific MTO type; declares nothing beyond MTO's own members.
 */
package com.torroto.shops.cosmox.mto;

import com.torroto.mto.MTO;

public class CosmoxMTO extends MTO {

}
