/*
 * Concrete MTO subtype for this shop; the generator builds one and Gson parses into it.
 */
package com.torroto.shops.euroflorist.mto;

import com.torroto.mto.MTO;

public class EuroFloristMTO extends MTO {

}
